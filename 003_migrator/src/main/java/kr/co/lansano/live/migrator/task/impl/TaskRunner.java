package kr.co.lansano.live.migrator.task.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kr.co.lansano.live.migrator.exception.TaskException;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.util.ConsoleLogger;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task 수행시 사용되는 step단위의 task wrapper 로서,
 * multi thread 형식으로 task 를 수행하도록 하기 위해 Thread 로 구성되었다.
 */
public class TaskRunner extends Thread {
	
	private static final Log log = LogFactory.getLog(TaskRunner.class);
	
	/**
	 * Run states of a runner. A runner starts at TASK_NOT_STARTED, run() moves it to
	 * TASK_HAS_STARTED and then to one of the two finished values. isFinished() counts both
	 * finished values as done.
	 */
	public static int TASK_NOT_STARTED    = 0;
	public static int TASK_HAS_STARTED    = 1;
	public static int TASK_FINISHED_OK    = 2;
	public static int TASK_FINISHED_ERROR = 3;
	
	/** 선행 task 명칭 목록 */
	private List<String> predecessorNames = new ArrayList<String>();
	/** task 객체 */
	private Task task = null;
	
	private ValueObject paramVO = null;
	/** step parameter 정보 */
	private Map<String, String> stepPram = null;
	private ValueObject retVO = null;
	private boolean mandatory;
	/** 실행 모드 */
	private int taskMode = 0;
	private String taskUID = "";
	private int runState=TASK_NOT_STARTED;
	private TaskWaitSet waitSet;
	/**
	 * Constructor
	 * @param name 명칭
	 * @param t    Task 객체
	 */
	public TaskRunner(String name, Task t) {
		
		// The thread name also serves as the task name. It becomes the task's log file prefix
		// ("name_"), appears in the log lines and is what equals compares.
		super(name);
		task = t;
		stepPram = new HashMap<String, String>();
		runState=TASK_NOT_STARTED;
		Properties prop = new Properties();
		prop.setProperty("logfile_prefix", name+"_");
		task.setProperties(prop);
	}
	
	/**
	 * 파라미터값 셋팅
	 * @param pVO value object
	 */
	public void setParameters(ValueObject pVO) {
		
		// Step parameters are laid over a clone of pVO, so a step value wins over a key of the
		// same name. setStepParameters must therefore come before this call. A null map set there
		// makes this loop throw.
		this.paramVO = ValueObjectUtil.clone(pVO);
		Set<String> keySet = this.stepPram.keySet();
		Iterator<String> iter = keySet.iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			String value = (String)stepPram.get(key);
			this.paramVO.set(key, value);
		}
	}
	
	/**
	 * 실행모드 셋팅
	 * @param mode 모드
	 */
	public void setMode(int mode) {
		this.taskMode = mode;
	}
	
	/**
	 * 태스크 UID 셋팅
	 * @param uid UID
	 */
	public void setUID(String uid) {
		this.taskUID = uid;
	}
	
	/**
	 * 스텝 파라미터값들을 셋팅
	 * @param parameters 실행 파라미터
	 */
	public void setStepParameters(Map<String, String> parameters) {
		this.stepPram = parameters;
	}
	
	/**
	 * 스텝 파라미터 조회
	 * @return 스텝 파라미터
	 */
	public Map<String, String> getStepParameters() {
		return this.stepPram;
	}
	
	public void setWait(TaskWaitSet ws) {
		this.waitSet = ws;
		// Registers this runner's name in the shared set. run() synchronizes on this set when it
		// ends, so setWait must be called before start().
		this.waitSet.add(this.getName());
	}
	
	public void run() {
		long stime = 0L;
		long etime = 0L;
		boolean errorOccurs = false;
		try {
			this.runState = TASK_HAS_STARTED;
			stime = System.currentTimeMillis();
			
			// 설정된 Task를 수행한다.
			retVO = task.execute(paramVO, taskMode, taskUID);
			
			// MigrationTask 의 경우 실패 건수로 오류 여부를 판단한다.
			if (task instanceof MigrationTask) {
				MigrationTask mtask = (MigrationTask)task;
				// A migration that returns normally still counts as an error if any row failed.
				if (mtask.getTarget().getFailCount() > 0) {
					errorOccurs = true;
				}
			}
			
			ConsoleLogger.println("");
			ConsoleLogger.dump(retVO, log);
		} catch(TaskException ex) {
			errorOccurs = true;
			log.error("", ex);
		} catch(RuntimeException ex) {
			errorOccurs = true;
			log.error("", ex);
		} finally {
			// A failed task that is not mandatory is recorded as TASK_FINISHED_OK, so its
			// dependants still run. Only a mandatory failure ends in TASK_FINISHED_ERROR.
			if (errorOccurs) {
				if (this.mandatory) {
					this.runState = TASK_FINISHED_ERROR;
					log.error("[Task:"+this.getName()+"] finished with error.");
				} else {
					this.runState = TASK_FINISHED_OK;
					log.error("[Task:"+this.getName()+"] finished with error but ignored.");
				}
			} else {
				this.runState = TASK_FINISHED_OK;
				log.error("Task ["+this.getName()+"] finished ok.");
			}
			
			etime = System.currentTimeMillis();
			ConsoleLogger.printRuntime(etime - stime);
		}
		
		// This runs after the finally block, so a waiter woken here already sees the final state.
		// Only TaskException and RuntimeException are caught. Any other Throwable leaves run()
		// before this notify.
		synchronized (waitSet) {
			waitSet.notify();
		}
	}

	public boolean isFinished() {
		return this.runState == TASK_FINISHED_OK || this.runState == TASK_FINISHED_ERROR;
	}

	public boolean isFinishedWithError() {
		return this.runState == TASK_FINISHED_ERROR;
	}
	
	/**
	 * 관련 Task중 문제 발생 등의 경우 markFinishedWithError 함수를 
	 * 호출함으로써, 해당 Thread를 무시할 수 있도록 한다.
	 */
	public void markFinishedWithError() {
		// This can be called on a runner that never started. isRunnable() then returns false, so
		// the runner is skipped.
		this.runState = TASK_FINISHED_ERROR;
	}
	
	public int getRunState() {
		return this.runState;
	}

	public boolean isRunnable() {
		return this.runState == TASK_NOT_STARTED;
	}
	
	/**
	 * previous name list count
	 * @return count
	 */
	public int predecessorNameSize() {
		return this.predecessorNames.size();
	}

	/**
	 * retrieve predecessor name by index
	 * @param index position
	 * @return predecessor name
	 */
	public String getPredecessorName(int index) {
		return this.predecessorNames.get(index);
	}
	
	/**
	 * execution result
	 * @return execution result
	 */
	public ValueObject getReturn() {
		return retVO;
	}

	/**
	 * each scripts are separated into each tasks
	 * after that each tasks predecessor tasks is stored into this object.
	 * @param name predecessor name
	 */
	public void addPredecessorName(String name) {
		this.predecessorNames.add(name);
	}
	
	/**
	 * each scripts are separated into each tasks
	 * after that each tasks predecessor tasks is stored into this object.
	 * @param names predecessor names
	 */
	public void addPredecessorNames(List<String> names) {
		this.predecessorNames.addAll(names);
	}
	
	/**
	 * Override from super class
	 * @param o object
	 * @return true means same instance.
	 */
	public boolean equals(Object o) {
		if ( this == o ) {
			return true;
		}
        
		if ( !super.equals( o ) ) return false;
        if ( o == null ) return false;
        if ( o.getClass() != this.getClass() ) return false;
        
        TaskRunner castedObj = (TaskRunner)o;
		return this.getName().equals(castedObj.getName());
	}
	
	/**
	 * String representation of this Object
	 * @return string
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[TaskStep:");
		buffer.append("name: ");
		buffer.append(this.getName());
		buffer.append("]");
		
		return buffer.toString();
	}

	public List<String> getPredecessorNames() {
		return predecessorNames;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
	public boolean isMandatory() {
		return this.mandatory;
	}
}
