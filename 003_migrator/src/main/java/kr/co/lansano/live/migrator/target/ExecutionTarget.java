/*
 * Target that can be given an ExecutionHandler; the database implementation consults it after each
 * query it runs.
 */
package kr.co.lansano.live.migrator.target;

import kr.co.lansano.live.migrator.handler.ExecutionHandler;

public interface ExecutionTarget extends Target{
	public void setHandler(ExecutionHandler handler);
}
