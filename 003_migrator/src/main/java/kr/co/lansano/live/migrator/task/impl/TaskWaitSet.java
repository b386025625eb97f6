/*
 * Holds task names in a concurrent queue: TaskRunner.setWait adds each runner's name, and a
 * finished runner calls notify on this object's monitor so that a thread waiting on it can wake. A
 * repeated name is stored again.
 */
package kr.co.lansano.live.migrator.task.impl;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskWaitSet {

	private ConcurrentLinkedQueue<String> waitSet = null;
	
	public TaskWaitSet() {
		this.waitSet = new ConcurrentLinkedQueue<String>();
	}
	
	public void add(String name) {
		this.waitSet.add(name);
	}
	
	public void reset() {
		this.waitSet.clear();
	}
	
	public int size() {
		return this.waitSet.size();
	}
	
	/**
	 * String representation of this Object
	 * @return string
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[TaskWaitSet:");
		buffer.append(waitSet);
		buffer.append("]");
		
		return buffer.toString();
	}
}
