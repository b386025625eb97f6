/*
 * Appends an environment variable read once when the node is built, so the value is fixed for the
 * node's life; an unset variable is stored as null and appended as "null".
 */
package kr.co.lansano.live.log.format;

/**
 * OS나 WAS 등 환경변수 값을 로그에 기록하기 위한 PatternFormatter
 * 
 */
public class EnvironmentValueFormatter extends PatternFormatter
{
    private String value = null;
    
    public EnvironmentValueFormatter( String key )
    {
        value = (String)System.getenv().get(key);
    }
    
    public void format( StringBuilder sbuf, Object message )
    {
        sbuf.append( value );
    }

    public void format( StringBuilder sbuf, Object context, Object message )
    {
        sbuf.append( value );
    }
    
}
