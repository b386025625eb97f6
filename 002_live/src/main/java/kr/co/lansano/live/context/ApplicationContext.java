/*
 * Contract exposing an application's name and its service container.
 */
package kr.co.lansano.live.context;

import kr.co.lansano.live.container.ServiceContainer;

public interface ApplicationContext {

	public String getApplicationName();
	public ServiceContainer getServiceContainer();
}
