/*
 * Runs named TaskRunner steps as a dependency graph in which each step lists its predecessors by
 * name. process repeatedly starts the steps whose predecessors have all finished, then waits on a
 * shared TaskWaitSet monitor until a runner notifies it. This repeats until no step is unfinished.
 * A step whose predecessor finished with error is marked failed and is not started. Verify mode
 * first walks the graph with inspect, which throws if a name repeats along one path, and then runs
 * normally.
 */
package kr.co.lansano.live.migrator.task.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kr.co.lansano.live.migrator.exception.TaskException;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskReadException;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessTask implements Task {
	private static final Log log = LogFactory.getLog(ProcessTask.class);
	private TaskWaitSet waitSet = new TaskWaitSet();
	private List<TaskRunner> taskRunners = new ArrayList<TaskRunner>();

	@Override
	public ValueObject execute(ValueObject paramVO, int mode, String uid) throws TaskException {
		ValueObject retVO = null;

		switch (mode) {
		case 0:
		case 1:
			retVO = process(paramVO, mode, uid);
			break;
		case 2:
			inspect();
			retVO = process(paramVO, mode, uid);
			break;
		default:
			throw new TaskOpenException("unsupported task mode : " + mode);
		}
		
		return retVO;
	}

	public ValueObject process(ValueObject paramVO, int mode, String uid) throws TaskException {
		// Each pass works from the current runner states. Whether a step that has already started
		// is picked again depends on TaskRunner.isRunnable.
		while (hasUnfinishedTask()) {
			List<TaskRunner> runnableTaskList = getRunnableTaskList();

			for (int i = 0; i < runnableTaskList.size(); i++) {
				TaskRunner runner = runnableTaskList.get(i);
				runner.setParameters(paramVO);
				runner.setMode(mode);
				runner.setUID(uid);
				start(runner);
			}

			// The wait happens under the waitSet monitor that each runner receives through
			// setWait, and only when the set reports a non-zero size. reset follows every wakeup,
			// and an interrupt is ignored so the loop simply checks again.
			synchronized (this.waitSet) {
				try {
					if (this.waitSet.size() > 0) {
						log.debug("[ProcessTask] before wait : " + this.waitSet);
						log.debug(this.waitSet);
						this.waitSet.wait();
						
						log.debug("[ProcessTask] after wait : " + this.waitSet);

						this.waitSet.reset();
					}
				} catch (InterruptedException ignored) {
				}
			}
		}
		
		return null;
	}

	private boolean hasUnfinishedTask() {
		for (int i = 0; i < this.taskRunners.size(); i++) {
			if (!this.taskRunners.get(i).isFinished()) {
				return true;
			}
		}

		return false;
	}

	public List<TaskRunner> getRunnableTaskList() {
		List<TaskRunner> runnableTaskList = new ArrayList<TaskRunner>();

		for (int i = 0; i < this.taskRunners.size(); i++) {
			TaskRunner taskRunner = this.taskRunners.get(i);

			if (isRunnable(taskRunner)) {
				runnableTaskList.add(taskRunner);
			}
		}

		return runnableTaskList;
	}

	/**
	 * Returns false while any predecessor is unfinished. Every predecessor name must match a
	 * registered runner, compared case-insensitively.
	 */
	private boolean isRunnable(TaskRunner taskRunner) {
		TaskRunner predecessorRunner = null;
		String predecessorName = null;

		for (int i = 0; i < taskRunner.predecessorNameSize(); i++) {
			predecessorName = taskRunner.getPredecessorName(i);
			predecessorRunner = getTaskRunner(predecessorName);

			if (!predecessorRunner.isFinished()) {
				return false;
			}
		}

		return taskRunner.isRunnable();
	}

	private void start(TaskRunner taskRunner) {
		TaskRunner predecessorRunner = null;
		String predecessorName = null;

		for (int i = 0; i < taskRunner.predecessorNameSize(); i++) {
			predecessorName = taskRunner.getPredecessorName(i);
			predecessorRunner = getTaskRunner(predecessorName);

			// One failed predecessor is enough: the step is marked finished with error and returns
			// without starting.
			if (predecessorRunner.isFinishedWithError()) {
				taskRunner.markFinishedWithError();

				if (log.isDebugEnabled()) {
					log.debug(
							"can't start step('" + taskRunner.getName() + "') because predecessor('" + predecessorRunner.getName() + "') has finished with error");
				}

				return;
			}
		}

		taskRunner.setWait(this.waitSet);
		taskRunner.start();

		if (log.isDebugEnabled()) {
			log.debug("start step('" + taskRunner.getName() + "')");
		}
	}

	public void addTaskRunner(TaskRunner step) {
		this.taskRunners.add(step);
	}

	public int size() {
		return this.taskRunners.size();
	}

	/**
	 * Matching ignores case and the first runner with the name wins. Returns null when nothing
	 * matches.
	 */
	public TaskRunner getTaskRunner(String name) {
		for (int i = 0; i < this.taskRunners.size(); i++) {
			TaskRunner step = this.taskRunners.get(i);

			if (step.getName().equalsIgnoreCase(name)) {
				return step;
			}
		}

		return null;
	}

	public TaskRunner getTaskRunner(int index) {
		return this.taskRunners.get(index);
	}

	public void setProperties(Properties prop) {
	}

	public void inspect() throws TaskReadException {
		inspect("", "");
	}

	public void inspect(String branch, String path) throws TaskReadException {
		// Wrapping path and name in slashes matches whole segments only. Branch B with path /A/B
		// throws, while path /AB does not.
		if ((path + "/").contains("/" + branch + "/")) {
			throw new TaskReadException("Path : [" + path + "] already has " + branch);
		}

		path = path + "/" + branch;

		System.out.println("branch step : " + branch + ",path : " + path);
		List<TaskRunner> branchList = getBranchList(branch);

		for (int i = 0; i < branchList.size(); i++) {
			TaskRunner taskRunner = branchList.get(i);
			inspect(taskRunner.getName(), path);
		}
	}

	/**
	 * Collects the runners that name branch as a predecessor. A runner that lists the same name
	 * twice is added twice.
	 */
	private List<TaskRunner> getBranchList(String branch) {
		List<TaskRunner> branchList = new ArrayList<TaskRunner>();

		for (int i = 0; i < this.taskRunners.size(); i++) {
			TaskRunner step = this.taskRunners.get(i);

			for (int j = 0; j < step.predecessorNameSize(); j++) {
				String predecessorName = step.getPredecessorName(j);

				if (predecessorName.equalsIgnoreCase(branch)) {
					branchList.add(step);
				}
			}
		}

		return branchList;
	}
}
