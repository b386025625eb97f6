/*
 * Holds the chain being built as head and tail references; addToList links a node after the tail
 * in constant time, and getHeader returns the first node, or null if none was added.
 */
package kr.co.lansano.live.log.format;

/**
 * 패턴 형식을 지정하기 위한 상위 계층
 * 
 */

public abstract class PatternParser
{
    private PatternFormatter head = null;
    private PatternFormatter tail = null;

    public PatternParser()
    {
        
    }
    
    protected void addToList( PatternFormatter fm )
    {
        if( head == null )
        {
            tail = head = fm;
        }
        else
        {
            tail.setNext(fm);
            tail = fm;
        }
    }
    
    protected void clearList()
    {
        head = tail = null;
    }
    
    protected PatternFormatter getHeader()
    {
        return head;
    }
    
    public abstract PatternFormatter parse( String pattern );
    
}
