package kr.co.lansano.live.migrator.reader;

import kr.co.lansano.live.migrator.exception.TaskBuildException;
import kr.co.lansano.live.migrator.task.Task;

/**
 * 메타 정보를 읽어들인다.
 * @see   kr.co.lansano.live.migrator.task.Task
 */
public interface TaskReader {
	String MIGRATION_TASK_TYPE = "migration";
	String EXECUTION_TASK_TYPE = "execution";
	
	/**
	 * Sources and targets share the strings "dbms" and "file", so a value alone does not say which
	 * side it names.
	 */
	String DBMS_SOURCE_TYPE = "dbms";
	String FILE_SOURCE_TYPE = "file";
	String DBMS_TARGET_TYPE = "dbms";
	String FILE_TARGET_TYPE = "file";
	String CONSOLE_TARGET_TYPE = "console";

	String FILE_DELIMETED_TYPE = "delimeted";			
	String FILE_FIXED_TYPE = "fixed";					
	String FILE_CSV_TYPE = "csv";					
	String FILE_EXCEL_TYPE = "xls";					
	
	/**
	 * task 메타 정보로부터 task 객체를 생성해 반환한다.
	 * @return 생성된 task 객체를 반환한다.
	 */
	Task getTask() throws TaskBuildException;
	
}
