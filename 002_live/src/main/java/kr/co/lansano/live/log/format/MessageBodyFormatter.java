/*
 * Appends the message argument through String.valueOf, so null prints as "null"; the
 * three-argument form ignores its context argument.
 */
package kr.co.lansano.live.log.format;

/**
 * 로그 메시지에 대한 Format을 지정하기 위한 PatternFormatter
 * 
 */
public class MessageBodyFormatter extends PatternFormatter
{
    
    public void format( StringBuilder sbuf, Object msg )
    {
        sbuf.append( String.valueOf(msg) );
    }

    public void format( StringBuilder sbuf, Object dummy, Object msg )
    {
        sbuf.append( String.valueOf(msg) );
    }
    
}
