/*
 * Describes a response target: a path, row and column separators, a type, an encoding, a content
 * type and an ordered list of Table definitions. The path can be literal, or a "${name.key}"
 * reference that is resolved against a ValueObjectAssembler at call time. Column formats from all
 * tables are gathered into one lookup keyed by format string.
 */
package kr.co.lansano.live.web.mapper.element;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;

public class Output {
    private String path = null;
    private String colSep = null;
    private String rowSep = null;
    private String type = null;
    private String encoding = null;
    private String contentType = null;
    private List<Table> tables = new ArrayList<Table>();
    
    public Output(String p, String rowsep, String colsep, String type, String encoding, String ctype) {
        this.path = p;
        this.rowSep = rowsep;
        this.colSep = colsep;
        this.type = type;
        this.encoding = encoding;
        this.contentType = ctype;
    }
    
    public void addTable(Table tbl) {
        tables.add(tbl);
    }
    
    /**
     * Only a path wrapped exactly in "${" and "}" is resolved, and the name and key are split on
     * dots. For example, "${user.dir}" gives refs ["user","dir"] and returns
     * vos.get("user").getString("dir", ""). If vos is null or has no object under that name, the
     * result is "". A path without the wrapper, including null, is returned unchanged.
     */
    public String getPath(ValueObjectAssembler vos) {
        if(path != null && path.startsWith("${") && path.endsWith("}")) {
            String ref = path.substring(2, path.length()-1);
            String[] refs = ref.split("\\.");
            System.out.println(new StringBuilder().append(refs[0]).append(",").append(refs[1]).toString());
            if(vos != null && vos.get(refs[0]) != null) {
                ValueObject vo = vos.get(refs[0]);
                return vo.getString(refs[1], "");
            }
            return "";
        }
        return path;
    }
    
    public String getPath() {
        return path;
    }
    
    public int getTableCount() {
        return tables.size();
    }
    
    public Table getTable(int idx) {
        return tables.get(idx);
    }
    
    public String getRowSeperator() {
        return rowSep;
    }
    
    public String getColumnSeperator() {
        return colSep;
    }
    
    public String getType() {
        return type;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * A new map is built on each call, and tables are visited in list order; the first table to
     * supply a format string keeps its Format.
     */
    public Map<String, Format> buildFormatMap() {
        Map<String, Format> formatMap = new HashMap<String, Format>();
        for(int i = 0; i < tables.size(); i++) {
            tables.get(i).buildFormat(formatMap);
        }
        
        return formatMap;
    }
    
    public String toString() {
        return new StringBuilder("<output ").append(path).append(",").append(rowSep)
            .append(",").append(colSep).append(",").append(tables).append(">").toString();
    }
}
