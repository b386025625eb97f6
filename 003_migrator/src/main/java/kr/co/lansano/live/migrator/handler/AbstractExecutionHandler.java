package kr.co.lansano.live.migrator.handler;

import kr.co.lansano.live.migrator.task.TaskContext;

/**
 * 실행 루틴(execution task) 수행시의 handler에 대한 추상 클래스이다.
 * @see   kr.co.lansano.live.migrator.handler.DefaultExecutionHandler
 */
public abstract class AbstractExecutionHandler extends TaskContext implements ExecutionHandler {

}
