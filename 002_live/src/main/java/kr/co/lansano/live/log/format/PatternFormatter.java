/*
 * Base node of a singly linked formatter chain: formatMessage starts at this node, follows next
 * links to the end and lets each node append its piece to one shared builder, returning the joined
 * string.
 */
package kr.co.lansano.live.log.format;

/**
 * 로그 형식 변경을 위해 지원되는 패턴에 대한 Formatter
 * 
 */

public class PatternFormatter
{
    private PatternFormatter next = null;
    
    public PatternFormatter()
    {
        
    }
    
    public PatternFormatter next()
    {
        return next;
    }
    
    public void setNext( PatternFormatter next )
    {
        this.next = next;
    }
    
    /**
     * The base overloads throw UnsupportedOperationException, so every node in a chain must
     * override whichever overload formatMessage will call.
     */
    public void format( StringBuilder sbuf, Object message)
    {
        throw new UnsupportedOperationException("format() method not implemented.");
    }

    public void format( StringBuilder sbuf, Object context, Object message)
    {
        throw new UnsupportedOperationException("format() method not implemented.");
    }
    
    public String formatMessage(Object context, Object message)
    {
        StringBuilder sb = new StringBuilder(1024);
        for( PatternFormatter fm = this; fm != null; fm = fm.next() )
        {
            fm.format( sb, context, message);
        }
        return sb.toString();
    }

    public String formatMessage(Object message)
    {
        StringBuilder sb = new StringBuilder(1024);
        for( PatternFormatter fm = this; fm != null; fm = fm.next() )
        {
            fm.format( sb, message);
        }
        return sb.toString();
    }
}
