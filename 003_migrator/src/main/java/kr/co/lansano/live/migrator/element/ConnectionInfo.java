package kr.co.lansano.live.migrator.element;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kr.co.lansano.live.transaction.datasource.DataSourceFactory;
import kr.co.lansano.live.util.PropertyHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;

/**
 * 
 * <PRE>
 * DB 접속 정보이다.
 * 
 * 접속 관련 정의에 대한 원본의 속성 뭉치(prop)를 유지한다.
 * 
 * 접속의 유형(type)와 접속의 이름(name)이 있다. 
 * 유형의 기본값은 dbms이다.
 * 접속 이름의 기본값은 기본 데이터소스 이름이다.
 * </PRE>
 *
 */
public class ConnectionInfo {
    
    /** 접속 유형  - dbms, file */
    private String type = null;
    /** 접속 이름 */
    private String name = null;
    /** 추가 접속 속성 */
    private Properties prop = new Properties();
    
    private static final String CONNECTION_DEF_FILE_KEY = "task.cinfo";
    private static final String CONNECTION_DEF_FILE = "cinfo.properties";
    
    private static final String DEFAULT_CONNECTION_TYPE = "dbms";
    /**
     * Resolved once, when the class is loaded.
     */
    private static final String DEFAULT_CONNECTION_NAME = DataSourceFactory.getDefaultDataSourceName();

    private static Properties defaultProp = null;
    
    static {
        // The file name comes from the task.cinfo system property, with cinfo.properties as the
        // default. A read failure leaves the defaults empty, and lookups then fall back to the
        // built-in type and name.
        String cinfoFilename = System.getProperty(CONNECTION_DEF_FILE_KEY, CONNECTION_DEF_FILE);
        defaultProp = new Properties();
        try {
            InputStream is = SystemHelper.getResourceAsStream(cinfoFilename);
            defaultProp.load(is);
        } catch (IOException e) {
            
        }
    }
    
    /**
     * Task 파일에서 정의된 연결 정보를 구축한다.
     * Property 객체에서 정의된 타입과 이름을 보고 그에 해당되는 설정 정보를 반영해서 완전한 정보를 생성한다.
     * System Property task.cinfo에 지정된 파일(기본값 cinfo.properties)에서 
     * root.connection에 해당하는 설정을 찾는다.
     * prop에 타입이나 이름이 없으면 그 설정값을 사용하고, 그것도 없으면 기본값을 사용한다.
     * 
     * @param root Task.source 또는 Task.target
     * @param prop task.source에 속한 속성(connection 문구까지)
     * @return conInfo
     */
    public static ConnectionInfo getConnectionInfo(String root, Properties prop){
        // For example, a root of "task.source" reads the "task.source.connection" settings from
        // the defaults file.
        Properties conProp = PropertyHelper.findProperties(root+".connection", defaultProp);
        String conType = prop.getProperty("type");
        String conName = prop.getProperty("name");
        // Precedence for type and name: the task's prop first, then the defaults file, then "dbms"
        // or the default data source name.
        if (StringHelper.isNull(conType)){
            conType = conProp.getProperty("type", DEFAULT_CONNECTION_TYPE);
        }
        if (StringHelper.isNull(conName)) {
            conName = conProp.getProperty("name", DEFAULT_CONNECTION_NAME);
        }
        ConnectionInfo cinfo = new ConnectionInfo(conType, conName);
        // This order matters. prop is merged last, so its keys override the defaults file entries
        // that have the same key.
        cinfo.setProperties(conProp);
        cinfo.setProperties(prop);
        return cinfo;
    }

    public ConnectionInfo(String type, String name){
        this.type = type;
        this.name = name;

    }
    
    /**
     * 접속 속성 추가
     * @param p
     */
    public void setProperties(Properties p){
        // Merges into the existing properties. A key that is already present gets the new value.
        prop.putAll(p);
    }
    
    /**
     * 하나의 접속 속성값을 추가한다.
     * @param key 속성 키
     * @param value 속성 값
     */
    public void setProperty(String key, String value){
        prop.setProperty(key, value) ;
    }

    
    /**
     * 접속타입 게터(dbms, file등)
     * @return 접속 타입
     */
    public String getType(){ return this.type; }
    /**
     * 접속이름 게터
     * @return 접속 이름
     */
    public String getName(){ return this.name; }
    
    /**
     * 추가 접속 속성 게터
     * @param key 접속 속성 키
     * @return 속성값
     */
    public String getProperty(String key){ 
        return prop.getProperty(key);
    }

    /**
     * 추가 접속 속성 게터
     * @param key 접속 속성 키
     * @param defval 기본값
     * @return 속성값
     */
    public String getProperty(String key, String defval){ 
        return prop.getProperty(key, defval);
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("ConnectionInfo(");
        sb.append(this.type).append(",").append(this.name).append(",");
        sb.append(this.prop).append(")");
        return sb.toString();
    }
    
}
