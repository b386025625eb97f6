/*
 * Appends the service transaction ID of the argument cast to ServiceContext: the message in the
 * two-argument form, the context in the three-argument form; any other type throws
 * ClassCastException.
 */
package kr.co.lansano.live.log.format;

import kr.co.lansano.live.context.ServiceContext;

/**
 * serviceTransactionID를 로그에 기록하기 위한 PatternFormatter
 * 
 */
public class ServiceIdFormatter extends PatternFormatter
{

    public ServiceIdFormatter()
    {
        
    }
    
    public void format( StringBuilder sbuf, Object svcCtx )
    {
        sbuf.append( ((ServiceContext)svcCtx).getServiceTransactionID() );
    }

    public void format( StringBuilder sbuf, Object svcCtx, Object dummy )
    {
        sbuf.append( ((ServiceContext)svcCtx).getServiceTransactionID() );
    }
    
}
