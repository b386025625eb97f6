/*
 * Chain node that appends the same fixed text on every call, ignoring both context and message;
 * the parser creates one for each run of literal pattern text.
 */
package kr.co.lansano.live.log.format;

/**
 * Fixed String 형식을 로그에 기록하기 위한 PatternFormatter
 * 
 */

public class ConstantFormatter extends PatternFormatter
{
    private String text = null;
    
    public ConstantFormatter( String text )
    {
        this.text = text;
    }
    
    public void format( StringBuilder sbuf, Object message)
    {
        sbuf.append(text);
    }

    public void format( StringBuilder sbuf, Object context, Object message)
    {
        sbuf.append(text);
    }
}
