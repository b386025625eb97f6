/*
 * Common life cycle of the outputs: setProperties configures, open(mode, uid) prepares, put writes
 * one ValueObject of rows or parameters, getReturn reports the results, and close releases
 * resources.
 */
package kr.co.lansano.live.migrator.target;

import java.util.Properties;

import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskWriteException;
import kr.co.lansano.live.vo.ValueObject;

public interface Target {
	public void open(int mode, String uid) throws TaskOpenException;
	public void close();
	public void put(ValueObject parameterVO) throws TaskWriteException;
	public ValueObject getReturn();
	public void setProperties(Properties prop);
}
