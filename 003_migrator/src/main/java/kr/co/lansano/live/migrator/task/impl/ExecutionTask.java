/*
 * Runs one ExecutionTarget once per call. setProperties passes the handler class name and all
 * properties to the target, so setTarget must come first. In normal mode the target is opened,
 * given the whole parameter object in a single put, and asked for its result. It is then closed in
 * a finally block.
 */
package kr.co.lansano.live.migrator.task.impl;

import java.util.Properties;

import kr.co.lansano.live.migrator.exception.TaskException;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.handler.ExecutionHandler;
import kr.co.lansano.live.migrator.target.ExecutionTarget;
import kr.co.lansano.live.migrator.target.Target;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.task.TaskOption;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.vo.ValueObject;

public class ExecutionTask implements Task {
	private ExecutionTarget target = null;
	protected String handlerClass = null;

	public void setTarget(ExecutionTarget t) {
		this.target = t;
	}

	public void setProperties(Properties prop) {
		this.handlerClass = prop.getProperty(TaskOption.HANDLER_CLASS, this.handlerClass);
		this.target.setProperties(prop);
	}

	public Target getTarget() {
		return this.target;
	}

	public ValueObject execute(ValueObject paramVO, int mode, String uid) throws TaskException {
		ValueObject retVO = null;

		// Mode 1 throws, and mode 2 does nothing and returns null. Any value other than 0, 1 or 2
		// throws.
		switch (mode) {
		case 0:
			retVO = executeInternal(paramVO, mode, uid);
			break;
		case 1:
			throw new TaskOpenException("resume task mode is not supported.");
		case 2:
			break;
		default:
			throw new TaskOpenException("unsupported task mode : " + mode);
		}

		return retVO;
	}

	private ValueObject executeInternal(ValueObject paramVO, int mode, String uid) throws TaskException {
		if (this.target == null) {
			throw new TaskOpenException("target not defined.");
		}

		// A new handler is built from the class name on every call and attached before the target
		// opens. Any instantiation failure is wrapped in a TaskOpenException.
		if (this.handlerClass != null) {
			try {
				ExecutionHandler executionHandler = (ExecutionHandler) ObjectHelper.instantiate(this.handlerClass);
				this.target.setHandler(executionHandler);
			} catch (Exception ex) {
				throw new TaskOpenException("cannot instantiated handler. " + this.handlerClass, ex);
			}
		}

		ValueObject retVO = null;
		try {
			this.target.open(mode, uid);

			this.target.put(paramVO);

			retVO = this.target.getReturn();
		} finally {
			this.target.close();
		}

		return retVO;
	}
}
