/*
 * Holds one request parameter either as raw rows or as a small table. A single value is split by
 * the row separator. If that yields several rows, the first is taken as a header naming the
 * columns and each later row is split by the column separator, so get(colName, row) reads a cell.
 * Multiple values, or a single value with no row separator, are kept raw for get(rowIdx).
 */
package kr.co.lansano.live.web.mapper.input.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.mapper.input.RequestData;

public class URLEncodedRequestData implements RequestData {
    /**
     * Maps each header name to its column position. It stays null unless a header row was parsed,
     * and that null check is what the two get methods test.
     */
    private Map<String, Integer> colMap = null;
    private List<String> headers = null;
    private String[] paramRows = null;
    private String[][] splitRows = null;
    
    public URLEncodedRequestData(String[] parameterValues, String rowSep, String colSep) {
        if (parameterValues.length == 1)
            build(parameterValues[0], colSep, rowSep);
        else
            build(parameterValues);

    }
    
    @Override
    public int columnCount() {
        return colMap.size();
    }

    @Override
    public int rowCount() {
        if (paramRows == null) return 0;
        
        return paramRows.length;
    }

    @Override
    public Object get(String colName, int rowIdx) {
        if (colMap == null || rowIdx >= paramRows.length) return null;
        
        Integer colIdx = colMap.get(colName);
        if (colIdx == null)
            return null;
        else
            return splitRows[rowIdx][colIdx.intValue()];
    }

    @Override
    public Object get(int rowIdx) {
        // Raw rows are served only when no header was parsed; tabular data must be read by column
        // name.
        if (colMap != null || rowIdx >= paramRows.length) return null;

        return paramRows[rowIdx];
    }

    private void build(String[] rows) {
        paramRows = rows;
    }
    
    private void build(final String reqStr, final String colSep, final String rowSep) {
        if (reqStr == null)
            return;
        
        List<String> rows = StringHelper.split(reqStr, rowSep);
        // A value without the row separator is kept as one raw row, leaving colMap and splitRows
        // null.
        if (rows.size() == 1) {
            paramRows = new String[]{ rows.get(0) };
            return;
        }
        
        // 마지막 row 가 빈 문자열이면 버린다.
        if (rows.get(rows.size() - 1).length() == 0)
            rows.remove(rows.size() - 1);
        
        String headLine = rows.get(0);
        headers = StringHelper.split(headLine, colSep);
        
        int headerCount = headers.size();
        colMap = new HashMap<String, Integer>();
        
        Integer prevIdx = null;
        for (int i=0; i<headerCount; i++) {
            // header 가 중복되면 뒤의 index 가 앞의 것을 덮어쓴다.
            prevIdx = colMap.put(headers.get(i), new Integer(i));
        }
        
        // Example: if the rows are 'a,b', '1,2' and '3,4' with ',' as the column separator,
        // headers is [a, b] and colMap is {a=0, b=1}. get("b", 1) then reads the second cell of
        // '3,4'.
        paramRows = new String[rows.size() - 1];
        splitRows = new String[rows.size() - 1][];
        
        for (int i=1; i<rows.size(); i++) {
            paramRows[i-1] = rows.get(i);
            // Each data row gets exactly one slot per header, whatever its own field count.
            splitRows[i-1] = new String[headerCount];
            StringHelper.split(rows.get(i), colSep, splitRows[i-1], null);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        if (headers != null) {
            sb.append("(header)");
            sb.append(headers);
        }
        
        if (splitRows != null) {
            for (int i=0; i<splitRows.length; i++) {
                sb.append("(").append(i).append(")[");
                int j;
                for (j=0; j<splitRows[i].length-1; j++)
                    sb.append(splitRows[i][j]).append(",");
                sb.append(splitRows[i][j]).append("]");
            }
        } else if (paramRows.length == 1) {
            sb.append(paramRows[0]);
        } else {
            for (int i=0; i<paramRows.length; i++) {
                sb.append("(").append(i).append(")");
                sb.append(paramRows[i]);
            }
        }
        
        return sb.toString();
    }
}
