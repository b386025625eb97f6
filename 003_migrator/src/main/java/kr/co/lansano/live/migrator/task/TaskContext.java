/*
 * Keeps one static, concurrent key/value map that every TaskContext instance and subclass shares,
 * read and changed only through protected put, get and remove methods.
 */
package kr.co.lansano.live.migrator.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskContext {
	private static Map<String, Object> globalMap = new ConcurrentHashMap<String, Object>();
	
	protected void setGlobal(String key, Object value) {
		globalMap.put(key, value);
	}
	
	protected Object getGlobal(String key) {
		return globalMap.get(key);
	}
	
	protected void removeGlobal(String key) {
		globalMap.remove(key);
	}
}
