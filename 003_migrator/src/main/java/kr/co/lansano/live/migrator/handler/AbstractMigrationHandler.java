package kr.co.lansano.live.migrator.handler;

import kr.co.lansano.live.migrator.task.TaskContext;

/**
 * 이관 루틴(migration task) 수행시의 handler에 대한 추상 클래스이다.
 * @see   kr.co.lansano.live.migrator.handler.DefaultMigrationHandler
 */
public abstract class AbstractMigrationHandler extends TaskContext implements MigrationHandler {

}
