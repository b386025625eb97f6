/*
 * Appends the system property named between parentheses in the pattern, read anew on every call,
 * unlike the environment formatter; an absent property appends "null".
 */
package kr.co.lansano.live.log.format;

/**
 * 시스템 속성 정보(System Property)를 로그에 기록하기 위한 PatternFormatter
 * 
 */
public class SystemPropertyFormatter extends PatternFormatter
{
    private String key = null;
    
    public SystemPropertyFormatter( String key )
    {
        this.key = key;
    }
    
    public void format( StringBuilder sbuf, Object message )
    {
        sbuf.append( System.getProperty(key) );
    }
    
    public void format( StringBuilder sbuf, Object context, Object message )
    {
        sbuf.append( System.getProperty(key) );
    }
}
