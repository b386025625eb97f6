/*
 * Appends the role value stored under the key written between braces in the pattern, fetching the
 * current context from ContextManager on every call; the passed context and message are not used.
 */
package kr.co.lansano.live.log.format;

import kr.co.lansano.live.context.ContextManager;

/**
 * ServiceTransaction에서 관리되는 문자열 정보를 연제해서 로그에 기록하기 위한 PatternFormatter
 * 
 */
public class ServiceRoleFormatter extends PatternFormatter
{
    private String key = null;
    
    public ServiceRoleFormatter( String key )
    {
        this.key = key;
    }
    
    public void format( StringBuilder sbuf, Object svcCtx )
    {
        sbuf.append( ContextManager.getServiceContext().getRole(key) );
    }

    public void format( StringBuilder sbuf, Object svcCtx, Object dummy )
    {
        sbuf.append( ContextManager.getServiceContext().getRole(key) );
    }

}
