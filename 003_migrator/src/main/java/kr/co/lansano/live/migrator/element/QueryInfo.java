/*
 * Holds one named SQL statement of a task and turns it into an SqlQuery. The caller sets a path or
 * inline text, then must call buildQuery before getQuery or getQueryType, because sqlQuery stays
 * null until then. buildQuery reads a .sql file into one text, looks the name up in a .xml query
 * page, or falls back to the inline text. getQueryType renders the built query with given
 * parameters and classifies it by its first keyword.
 */
package kr.co.lansano.live.migrator.element;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.lansano.live.dao.supporter.DbmsSupporter;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.query.SqlQuery;
import kr.co.lansano.live.query.SqlQueryPage;
import kr.co.lansano.live.query.element.SqlParameter;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 
 * <PRE>
 * 
 * 작업 내에서 쿼리 정보를 유지하는 클래스이다.
 * 
 * </PRE>
 *
 */
public class QueryInfo {
    /**
     * Statement kinds returned by getQueryType.
     */
    public static final int QUERY_SELECT = 0;
    public static final int QUERY_UPDATE = 1;
    public static final int QUERY_CALL = 2;
    
    /**
     * Line separator of the running platform, appended after every line read from a .sql file.
     */
    public static final String NEWLINE = System.getProperty("line.separator");
    
    /**
     * When set, the path takes priority over sqlText in buildQuery.
     */
    private String sqlPath = null;
    private String sqlName = null;
    private String sqlText = null;
    private SqlQuery sqlQuery = null;
    
    /**
     * The name serves as the lookup key only for .xml paths; .sql files and inline text ignore it
     * when building.
     */
    public QueryInfo(String name){
        this.sqlName = name;
    }

    public void setPath(String path){
        this.sqlPath = path;
    }
    
    /**
     * 쿼리 텍스트를 작업에서 직접 지정한다.
     * @param text 쿼리의 내용
     */
    public void setText(String text){
        this.sqlText = text;
    }
    
    /**
     * 쿼리를 구축용 텍스트로부터 구축한다.
     * 경로가 있으면 .sql 또는 .xml 파일에서, 없으면 지정된 텍스트에서 구축한다.
     * @throws TaskOpenException 쿼리 구축에 실패할 경우
     */
    public void buildQuery() throws TaskOpenException{
        // The extension check is case-insensitive, so "Q.SQL" counts as .sql; any other extension
        // is rejected even when text is also set.
        if (!StringHelper.isNull(this.sqlPath)){
            String sqlPathLowerCase = this.sqlPath.toLowerCase();
            if (sqlPathLowerCase.endsWith(".sql")){
                try {
                    this.sqlQuery = new SqlQuery(this.readSqlFile(this.sqlPath));
                } catch (IOException e) {
                    // Passes on the cause of the IOException, which may be null, rather than the
                    // IOException itself.
                    throw new TaskOpenException("cannot set query.", e.getCause());
                }
            }else if (sqlPathLowerCase.endsWith(".xml")){
                SqlQueryPage sqls = new SqlQueryPage(this.sqlPath);
                try {
                    this.sqlQuery = sqls.getQuery(this.sqlName);
                } catch (LiveException e) {
                    throw new TaskOpenException("cannot set query.", e.getCause());
                }
            }else{
                throw new TaskOpenException("not supported file extension. ["+this.sqlPath+"]");
            }
        }else{
            // Text that is empty with no path fails here instead of producing an empty query.
            if (StringHelper.isNull(this.sqlText)){
                throw new TaskOpenException("empty sql.");
            }
            this.sqlQuery = new SqlQuery(this.sqlText);
        }
        
    }
    
    /**
     * 구축된 쿼리 객체를 반환한다.
     * @return 쿼리문
     */
    public SqlQuery getQuery(){
        return this.sqlQuery;
    }

    /**
     * 쿼리이름
     * @return
     */
    public String getName(){
        return this.sqlName;
    }

    /**
     * Renders the SQL with paramVO and the DBMS supporter into a throwaway buffer, discarding the
     * collected parameters, then matches the trimmed lowercase start. For example, "  WITH t AS
     * (...) SELECT" gives QUERY_SELECT and "{call p(?)}" gives QUERY_CALL, while INSERT, DELETE,
     * "{ call" with a space, or anything else gives QUERY_UPDATE.
     */
    public int getQueryType(ValueObject paramVO, DbmsSupporter supporter){
        StringBuilder sb = new StringBuilder();
        List<SqlParameter> sqlParams = new ArrayList<SqlParameter>();
        this.sqlQuery.appendSql(paramVO, sb, sqlParams, supporter);
        String sql = sb.toString().trim().toLowerCase();
        if (sql.startsWith("select") || sql.startsWith("with")){
            return QUERY_SELECT;
        }else if (sql.startsWith("{call") || sql.startsWith("call")){
            return QUERY_CALL;
        }else{
            return QUERY_UPDATE;
        }
    }
    
    public boolean equals(Object o) {

        if (this == o)
            return true;
        
        if (o == null) { 
            return false;
        }
        else if (o.getClass() != this.getClass()) { 
            return false;
        }
        
        QueryInfo castedObj = (QueryInfo)o;

        // All four fields must match; the sqlQuery comparison relies on SqlQuery's own equals.
        if (
                (this.sqlPath==null?castedObj.sqlPath==null:this.sqlPath.equals(castedObj.sqlPath))&&
                (this.sqlName==null?castedObj.sqlName==null:this.sqlName.equals(castedObj.sqlName))&&
                (this.sqlText==null?castedObj.sqlText==null:this.sqlText.equals(castedObj.sqlText))&&
                (this.sqlQuery==null?castedObj.sqlQuery==null:this.sqlQuery.equals(castedObj.sqlQuery))
           ) {    
            return true;
        }
        
        return false;
    }
    
    public String toString() {
        
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("[QueryInfo:");
        buffer.append(" sqlPath: "); buffer.append(this.sqlPath);
        buffer.append(" sqlName: "); buffer.append(this.sqlName);
        buffer.append(" sqlText: "); buffer.append(this.sqlText);
        buffer.append(" sqlQuery: "); buffer.append(this.sqlQuery);
        buffer.append("]");
        
        return buffer.toString();        
    }     
    
    /**
     * 쿼리 파일내용을 텍스트로 변환
     * UTF-8 변환 안하고 있음
     * @param filePath
     * @return
     * @throws IOException
     */
    private String readSqlFile(String filePath) throws IOException {
        BufferedReader br = null;
        String lineStr = null;
        StringBuilder sb = new StringBuilder();
        try {
            // The path is resolved as a resource file and read with FileReader, which decodes with
            // the platform default charset; each line gets NEWLINE appended, so the text always
            // ends with a separator when the file has any line.
            File sqlFile = SystemHelper.getResourceAsFile(filePath);
            br= new BufferedReader(new FileReader(sqlFile));
            while ((lineStr = br.readLine()) != null) {
                sb.append(lineStr).append(NEWLINE);
            }
        } finally {
            // A failure on close is swallowed so it cannot replace an exception thrown while
            // reading.
            try{
                if (br != null) br.close();
            }catch (IOException e){
                
            }
        }
        return sb.toString();
    }

}
