/*
 * Builds a MigrationTask or an ExecutionTask from a *.task.properties file. getTask chooses the
 * kind from task.type. A migration task needs a source built from source.* keys and a target built
 * from target.* keys. An execution task needs only a DBMS target and its queries. In both cases
 * the option.* properties are set on the task. The helpers turn prefixed keys into ConnectionInfo,
 * QueryInfo and Column lists, in the order given by the sqls and columns name lists. An unknown
 * type in any branch ends in TaskBuildException.
 */
package kr.co.lansano.live.migrator.reader.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.element.QueryInfo;
import kr.co.lansano.live.migrator.exception.TaskBuildException;
import kr.co.lansano.live.migrator.reader.TaskReader;
import kr.co.lansano.live.migrator.source.MigrationSource;
import kr.co.lansano.live.migrator.source.impl.DbmsMigrationSource;
import kr.co.lansano.live.migrator.source.impl.DelimetedFileSource;
import kr.co.lansano.live.migrator.target.ExecutionTarget;
import kr.co.lansano.live.migrator.target.MigrationTarget;
import kr.co.lansano.live.migrator.target.impl.ConsoleMigrationTarget;
import kr.co.lansano.live.migrator.target.impl.DbmsExecutionTarget;
import kr.co.lansano.live.migrator.target.impl.DbmsMigrationTarget;
import kr.co.lansano.live.migrator.target.impl.DelimetedFileTarget;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.task.impl.ExecutionTask;
import kr.co.lansano.live.migrator.task.impl.MigrationTask;
import kr.co.lansano.live.util.PropertyHelper;
import kr.co.lansano.live.util.StringHelper;

/**
 * <PRE>
 * *.task.properties 파일을 읽어 task 를 만든다. {@link XmlTaskReaderImpl}의 요소를 키로 적는다.
 * 
 * task.type=migration
 * option.mode=replace
 * source.type=dbms
 * source.connection.type=h2
 * source.connection.url=jdbc:h2:./data/src
 * source.sqls=get
 * source.sql.get=SELECT id, name FROM emp
 * target.type=dbms
 * target.connection.table=emp_copy
 * target.columns=id,name
 * target.column.id.type=number
 * target.column.id.key=true
 * 
 * sqls, columns 는 순서대로 적은 이름 목록(쉼표 구분)이다.
 * sql.&lt;name&gt;.source=file 이면 sql 값은 .sql/.xml 파일 경로이다.
 * column.&lt;name&gt; 아래 키는 ref, value, type, format, length, key 이다.
 * </PRE>
 */
public class PropertiesTaskReaderImpl implements TaskReader {

	private final File file;

	public PropertiesTaskReaderImpl(File file) {
		this.file = file;
	}

	@Override
	public Task getTask() throws TaskBuildException {
		Properties prop = PropertiesProcessReaderImpl.load(file);
		String taskType = prop.getProperty("task.type");
		Properties option = PropertyHelper.findProperties("option", prop);
		// A missing task.type is null, so it matches neither branch and fails with "unknown task
		// type. null".
		if (MIGRATION_TASK_TYPE.equalsIgnoreCase(taskType)) {
			MigrationTask task = new MigrationTask();
			task.setSource(buildSource(prop));
			task.setTarget(buildMigrationTarget(prop));
			task.setProperties(option);
			return task;
		} else if (EXECUTION_TASK_TYPE.equalsIgnoreCase(taskType)) {
			ExecutionTask task = new ExecutionTask();
			task.setTarget(buildExecutionTarget(prop));
			task.setProperties(option);
			return task;
		}
		throw new TaskBuildException("unknown task type. " + taskType);
	}

	private MigrationSource buildSource(Properties prop) throws TaskBuildException {
		String type = prop.getProperty("source.type");
		// The connection is built before source.type is checked, so the dbms and file branches
		// share it.
		ConnectionInfo cinfo = connection("source", prop);
		if (DBMS_SOURCE_TYPE.equalsIgnoreCase(type)) {
			List<QueryInfo> sqls = queries("source", prop);
			DbmsMigrationSource source = new DbmsMigrationSource(cinfo);
			// Only the first query in source.sqls is used. If the list is empty, get(0) throws
			// IndexOutOfBoundsException instead of TaskBuildException.
			source.setQuery(sqls.get(0));
			return source;
		} else if (FILE_SOURCE_TYPE.equalsIgnoreCase(type)) {
			// A file source accepts only the delimited connection type. This check uses
			// case-sensitive equals, unlike the type checks around it.
			if (!FILE_DELIMETED_TYPE.equals(cinfo.getType())) {
				throw new TaskBuildException("unknown source file type. " + cinfo.getType());
			}
			DelimetedFileSource source = new DelimetedFileSource(cinfo);
			source.addColumn(columns("source", prop));
			return source;
		}
		throw new TaskBuildException("unknown source type. " + type);
	}

	private MigrationTarget buildMigrationTarget(Properties prop) throws TaskBuildException {
		String type = prop.getProperty("target.type");
		if (DBMS_TARGET_TYPE.equalsIgnoreCase(type)) {
			DbmsMigrationTarget target = new DbmsMigrationTarget(connection("target", prop));
			target.addColumn(columns("target", prop));
			return target;
		} else if (FILE_TARGET_TYPE.equalsIgnoreCase(type)) {
			ConnectionInfo cinfo = connection("target", prop);
			if (!FILE_DELIMETED_TYPE.equals(cinfo.getType())) {
				throw new TaskBuildException("unknown target file type. " + cinfo.getType());
			}
			DelimetedFileTarget target = new DelimetedFileTarget(cinfo);
			target.addColumn(columns("target", prop));
			return target;
		} else if (CONSOLE_TARGET_TYPE.equalsIgnoreCase(type)) {
			ConsoleMigrationTarget target = new ConsoleMigrationTarget();
			target.addColumn(columns("target", prop));
			return target;
		}
		throw new TaskBuildException("unknown target type. " + type);
	}

	private ExecutionTarget buildExecutionTarget(Properties prop) throws TaskBuildException {
		String type = prop.getProperty("target.type");
		// Unlike buildMigrationTarget, this check is case-sensitive: target.type=DBMS is accepted
		// for a migration task but rejected here.
		if (!DBMS_TARGET_TYPE.equals(type)) {
			throw new TaskBuildException("unknown target type. " + type);
		}
		DbmsExecutionTarget target = new DbmsExecutionTarget(connection("target", prop));
		// An execution target takes every query in target.sqls, in list order.
		target.addQuery(queries("target", prop));
		return target;
	}

	/** root.connection.* 키로 접속 정보를 만든다. 빠진 값은 cinfo.properties 와 기본값을 따른다. */
	private ConnectionInfo connection(String root, Properties prop) {
		return ConnectionInfo.getConnectionInfo(root, PropertyHelper.findProperties(root + ".connection", prop));
	}

	/** root.sqls 에 적힌 순서대로 쿼리 정보를 만든다. */
	private List<QueryInfo> queries(String root, Properties prop) {
		List<QueryInfo> queries = new ArrayList<QueryInfo>();
		for (String name : XmlProcessReaderImpl.names(prop.getProperty(root + ".sqls"))) {
			QueryInfo query = new QueryInfo(name);
			// A missing sql.<name> key becomes an empty string, not null.
			String body = StringHelper.null2void(prop.getProperty(root + ".sql." + name));
			// With source=file (any case), the value is a .sql/.xml path and surrounding spaces
			// are trimmed. Otherwise the value is SQL text, stored untrimmed.
			if ("file".equalsIgnoreCase(prop.getProperty(root + ".sql." + name + ".source"))) {
				query.setPath(body.trim());
			} else {
				query.setText(body);
			}
			queries.add(query);
		}
		return queries;
	}

	/** root.columns 에 적힌 순서대로 열 정보를 만든다. */
	private List<Column> columns(String root, Properties prop) {
		List<Column> columns = new ArrayList<Column>();
		for (String name : XmlProcessReaderImpl.names(prop.getProperty(root + ".columns"))) {
			Properties attrs = PropertyHelper.findProperties(root + ".column." + name, prop);
			// Missing length and key default to "0" and "false", and both are trimmed before
			// parsing. A length that is not a number throws NumberFormatException. key is true
			// only for "true", ignoring case. For example, target.columns=id,name with
			// target.column.id.key=true gives id key true and name key false, both with length 0.
			columns.add(new Column(name, attrs.getProperty("ref"), attrs.getProperty("value"), attrs.getProperty("type"),
					attrs.getProperty("format"), Integer.parseInt(attrs.getProperty("length", "0").trim()),
					Boolean.valueOf(attrs.getProperty("key", "false").trim()).booleanValue()));
		}
		return columns;
	}
}
