package kr.co.lansano.live.web.mapper.action;

import kr.co.lansano.live.context.ApplicationContext;

/**
 * map 파일의 &lt;action&gt; 이 가리키는 서비스를 호출한다.
 */
public interface ActionDelegator {

	/** 인자 타입과 값으로 서비스 메소드를 호출한다. 인자 타입이 null 이면 값으로 메소드를 찾는다. */
	public Object execute(Class<?>[] argTypes, Object[] argValues, ApplicationContext ctx) throws Throwable;
}
