package kr.co.lansano.live.delegator;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * 서비스 잡(Commander) EJB 의 home 인터페이스.<br>
 * JNDI 이름은 "live.ejb.commander.jndi" 값(기본 live_ejb_commander) 뒤에 "Home" 을 붙인 것이다.
 * 
 * @see kr.co.lansano.live.aop.target.EJBDelegatorTargetProxy
 */
public interface EJBCommanderHome extends EJBHome {

	/** 서비스 잡 EJB 를 만든다. */
	EJBCommander create() throws CreateException, RemoteException;
}
