/*
 * Builds one Task from an XML task file by streaming it through a SAX parser, with this object as
 * its own event handler. startElement and endElement switch on element names, and a dotted path
 * string in currentPath records where the parser is: option, source or target, or their
 * connection, sql and columns children, with ".start"/".end" suffixes for connection and sql.
 * Attributes, properties, columns and SQL text build up in per-side fields. Closing source or
 * target turns them into the matching Source or Target, and closing task attaches those and the
 * options to the Task created when task opened. getTask runs the parse with this handler and
 * returns the result.
 */
package kr.co.lansano.live.migrator.reader.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.element.QueryInfo;
import kr.co.lansano.live.migrator.exception.TaskBuildException;
import kr.co.lansano.live.migrator.reader.TaskReader;
import kr.co.lansano.live.migrator.source.MigrationSource;
import kr.co.lansano.live.migrator.source.Source;
import kr.co.lansano.live.migrator.source.impl.DbmsMigrationSource;
import kr.co.lansano.live.migrator.source.impl.DelimetedFileSource;
import kr.co.lansano.live.migrator.target.ExecutionTarget;
import kr.co.lansano.live.migrator.target.MigrationTarget;
import kr.co.lansano.live.migrator.target.Target;
import kr.co.lansano.live.migrator.target.impl.ConsoleMigrationTarget;
import kr.co.lansano.live.migrator.target.impl.DbmsExecutionTarget;
import kr.co.lansano.live.migrator.target.impl.DbmsMigrationTarget;
import kr.co.lansano.live.migrator.target.impl.DelimetedFileTarget;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.task.impl.ExecutionTask;
import kr.co.lansano.live.migrator.task.impl.MigrationTask;
import kr.co.lansano.live.util.StringHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX callbacks and getTask share the instance fields below, which fill up during the parse of
 * file.
 */
public class XmlTaskReaderImpl extends DefaultHandler implements TaskReader {

	/**
	 * Element names, always compared with equalsIgnoreCase, so <Task> and <TASK> match too.
	 */
	private static final String TASK_NODE = "task";
	private static final String OPTION_NODE = "option";
	private static final String PROPERTY_NODE = "property";
	private static final String SOURCE_NODE = "source";
	private static final String SQLS_NODE = "sqls";
	private static final String SQL_NODE = "sql";
	private static final String CONNECTION_NODE = "connection";
	private static final String TARGET_NODE = "target";
	private static final String COLUMNS_NODE = "columns";
	private static final String COLUMN_NODE = "column";
	
	private final File file;
	/**
	 * Still null until an option, source or target element opens; the columns, sqls and sql
	 * branches call startsWith on it, so it must be set by then.
	 */
	private String currentPath = null;
	
	/**
	 * ".start" marks an open connection or sql element, ".end" an sql element that has closed.
	 */
	private static final String PATH_START = ".start";
	private static final String PATH_END = ".end";
	
	/**
	 * Every source-side path starts with "source" and every target-side path with "target"; the
	 * startsWith checks rely on this to tell the sides apart.
	 */
	private static final String PATH_SOURCE = "source";
	private static final String PATH_SOURCE_CONNECTION = PATH_SOURCE + ".connection";
	private static final String PATH_SOURCE_SQL = PATH_SOURCE + ".sql";
	private static final String PATH_SOURCE_COLUMNS = PATH_SOURCE + ".columns";
	private static final String PATH_TARGET = "target";
	private static final String PATH_TARGET_CONNECTION = PATH_TARGET + ".connection";
	private static final String PATH_TARGET_SQLS = PATH_TARGET + ".sqls";
	private static final String PATH_TARGET_SQL = PATH_TARGET + ".sql";
	private static final String PATH_TARGET_COLUMNS = PATH_TARGET + ".columns";
	
	
	/**
	 * taskType keeps the raw type attribute even when it matches no Task class, and it alone
	 * decides which Source and Target classes are built.
	 */
	private Task task = null;
	private String taskType = null;
	/**
	 * Filled from property elements inside option and handed to the task as its properties.
	 */
	private Properties option = new Properties();
	
	private Source source = null;
	private String sourceType = null;
	/**
	 * Connection type and name attributes plus connection property children, turned into a
	 * ConnectionInfo when source closes.
	 */
	private Properties sourceProp = new Properties();
	private List<Column> sourceColumns = new ArrayList<Column>();
	
	private Target target = null;
	private String targetType = null;
	private Properties targetProp = new Properties();
	private List<Column> targetColumns = new ArrayList<Column>();
	
	/**
	 * Attributes of the sql element that is open, cleared again by endSqlElement.
	 */
	private String sqlName;
	private String sqlSource;
	/**
	 * One QueryInfo per closed sql element, kept in document order per side.
	 */
	private List<QueryInfo> sourceSqlList = new ArrayList<QueryInfo>();
	private List<QueryInfo> targetSqlList = new ArrayList<QueryInfo>();
	/**
	 * Null between sql elements; characters creates it on first text.
	 */
	private StringBuilder textBuffer = null;
	
	/**
	 * Only stores the file; nothing is read until getTask.
	 */
	public XmlTaskReaderImpl(File file) {
		this.file = file;
		
	}

	@Override
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		// Any element name not listed here aborts the parse with a SAXException.
		if(TASK_NODE.equalsIgnoreCase(qName)) {
			startTaskElement(attrs);
		} else if(OPTION_NODE.equalsIgnoreCase(qName)) {
			currentPath = OPTION_NODE;
		} else if(PROPERTY_NODE.equalsIgnoreCase(qName)) {
			startPropertyElement(attrs);
		} else if(SOURCE_NODE.equalsIgnoreCase(qName)) {
			sourceType = attrs.getValue("type");
			currentPath = PATH_SOURCE;
		} else if(CONNECTION_NODE.equalsIgnoreCase(qName)) {
			startConnectionElement(attrs);
		} else if(COLUMNS_NODE.equalsIgnoreCase(qName)) {
			// Picks the side from the current path, e.g. "source.connection.start" starts with
			// "source" and becomes "source.columns"; on any other path it stays unchanged.
			if(currentPath.startsWith(PATH_SOURCE))
				currentPath = PATH_SOURCE_COLUMNS;
			else if (currentPath.startsWith(PATH_TARGET))
				currentPath = PATH_TARGET_COLUMNS;
		} else if(COLUMN_NODE.equalsIgnoreCase(qName)) {
			startColumnElement(attrs);
		} else if(SQLS_NODE.equalsIgnoreCase(qName)) {
			// Any path not starting with "source" becomes "target.sqls", even outside a target
			// element.
			if(currentPath.startsWith(PATH_SOURCE)) 
				throw new SAXException("source element can't have sqls element");
		 	else currentPath = PATH_TARGET_SQLS;
		} else if(SQL_NODE.equalsIgnoreCase(qName)) {
			startSqlElement(attrs);
		} else if(TARGET_NODE.equalsIgnoreCase(qName)) {
			String type = attrs.getValue("type");
			targetType  = type;
			currentPath = PATH_TARGET;
		} else {
			throw new SAXException("unknown element <" + qName + ">.");
		}
	}

	/**
	 * Acts only when the path is exactly "source" or "target", so connection must be the first of
	 * these children under its parent; otherwise its attributes are dropped and
	 * endConnectionElement then throws.
	 */
	private void startConnectionElement(Attributes attrs) throws SAXException {
		String type = attrs.getValue("type");
		String name = attrs.getValue("name");
		if(PATH_SOURCE.equalsIgnoreCase(currentPath)) {
			currentPath = PATH_SOURCE_CONNECTION.concat(PATH_START);
			// Stored under the keys "type" and "name"; a later property child with one of those
			// names replaces the value, as setProperty overwrites.
			if(!StringHelper.isNull(type)) this.sourceProp.setProperty("type", type);
			if(!StringHelper.isNull(name)) this.sourceProp.setProperty("name", name);
		} else if(PATH_TARGET.equalsIgnoreCase(currentPath)) {
			currentPath = PATH_TARGET_CONNECTION.concat(PATH_START);
			if(!StringHelper.isNull(type)) this.targetProp.setProperty("type", type);
			if(!StringHelper.isNull(name)) this.targetProp.setProperty("name", name);
		}
		
	}

	/**
	 * 
	 * 소스 sql파일 read위치(name: required, source: required(text|file))
	 * 예)  string없이 위치 정보만 가질 경우
	 *  <sql name="get" source="file"></sql>
	 *  예) 직접 쿼리문을 입력하는 경우, 옵션 값이 존재 할 경우 아래와 같이 사용가능
	 *  <sql name="get" source="text">
	 *  	select * from emp
	 *  </sql>
	 * @param attrs
	 * @throws SAXException
	 */
	private void startSqlElement(Attributes attrs) throws SAXException {
		// name, source attribute required
		String name = StringHelper.null2void(attrs.getValue("name")).trim();
		// A missing attribute becomes an empty string before trimming, so the checks below reject
		// both missing and blank values.
		String source = StringHelper.null2void(attrs.getValue("source")).trim();
		
		if(StringHelper.isNull(name)) throw new SAXException("<sql> must have 'name' attribute");
		if(StringHelper.isNull(source)) throw new SAXException("<sql> must have 'source' attribute");
		
		this.sqlName = name;
		this.sqlSource = source;
		
		// Inside target.sqls, for instance, the path becomes "target.sql.start", which turns on
		// text buffering in characters.
		if(currentPath.startsWith(PATH_SOURCE)) currentPath = PATH_SOURCE_SQL.concat(PATH_START);
		else if (currentPath.startsWith(PATH_TARGET)) currentPath = PATH_TARGET_SQL.concat(PATH_START);
	}
	
	private void startColumnElement(Attributes attrs) {
		String name = attrs.getValue("name");
		String ref = attrs.getValue("ref");
		String value = attrs.getValue("value");
		String type = attrs.getValue("type");
		String format = attrs.getValue("format");
		// A missing length gives 0 and a non-numeric one makes Integer.parseInt throw
		// NumberFormatException; key is true only for "true" in any case.
		int length = Integer.parseInt(StringHelper.null2string(attrs.getValue("length"), "0"));
		boolean key = Boolean.valueOf(StringHelper.null2string(attrs.getValue("key"), "false")).booleanValue();
		Column column = new Column(name, ref, value, type, format, length, key);
		// A column is kept only while the path is exactly a columns path; anywhere else it is
		// built and dropped.
		if(PATH_SOURCE_COLUMNS.equalsIgnoreCase(this.currentPath)) {
			this.sourceColumns.add(column);
		} else if(PATH_TARGET_COLUMNS.equalsIgnoreCase(this.currentPath)) {
			this.targetColumns.add(column);
		}
	}

	private void startPropertyElement(Attributes attrs) {
		String name = attrs.getValue("name");
		String value = attrs.getValue("value");
		// Routed by path to options or the open source or target connection; a property anywhere
		// else is ignored.
		if(OPTION_NODE.equalsIgnoreCase(this.currentPath))
			this.option.setProperty(name, value);
		else if((PATH_SOURCE_CONNECTION + PATH_START).equalsIgnoreCase(this.currentPath))
			this.sourceProp.setProperty(name, value);
		else if((PATH_TARGET_CONNECTION + PATH_START).equalsIgnoreCase(this.currentPath))
			this.targetProp.setProperty(name, value);
	}

	/**
	 * An unknown or missing type leaves task null while taskType still records the value.
	 */
	private void startTaskElement(Attributes attrs) {
		String type = attrs.getValue("type");
		if("migration".equalsIgnoreCase(type)) task = new MigrationTask();
		else if("execution".equalsIgnoreCase(type)) task = new ExecutionTask();
		taskType = type;
	}

	@Override
	public void characters(char[] buffer, int offset, int length) throws SAXException {
		// SAX may split one text node over several calls, so chunks are appended, whitespace
		// included, and only while an sql element is open.
		if( (PATH_SOURCE_SQL+PATH_START).equalsIgnoreCase(currentPath)
				|| (PATH_TARGET_SQL+PATH_START).equalsIgnoreCase(currentPath)) {
			if(textBuffer == null) textBuffer = new StringBuilder();
			textBuffer.append(buffer, offset, length);
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
		// Closing option, property, columns, column or sqls does nothing and leaves currentPath as
		// it was.
		if(SQL_NODE.equalsIgnoreCase(qName)) {
			endSqlElement();
		} else if(SOURCE_NODE.equalsIgnoreCase(qName)) {
			endSourceElement();
		} else if(CONNECTION_NODE.equalsIgnoreCase(qName)) {
			endConnectionElement();
		} else if(TARGET_NODE.equalsIgnoreCase(qName)) {
			endTargetElement();
		} else if(TASK_NODE.equalsIgnoreCase(qName)) {
			endTaskElement();
		}
	}

	/**
	 * Only checks that a connection was open; it changes no state, so the path keeps its ".start"
	 * suffix.
	 */
	private void endConnectionElement() throws SAXException {
		if((PATH_SOURCE_CONNECTION + PATH_START).equalsIgnoreCase(this.currentPath)) {
		} else if((PATH_TARGET_CONNECTION + PATH_START).equalsIgnoreCase(this.currentPath)) {
		} else throw new SAXException("unknown current path for connection element. " + this.currentPath);
	}

	private void endTaskElement() throws SAXException {
		// Dispatches on the runtime class; a migration task needs a MigrationSource and
		// MigrationTarget here, an execution task only an ExecutionTarget.
		if(this.task instanceof MigrationTask) {
			((MigrationTask)this.task).setSource((MigrationSource)this.source);
			((MigrationTask)this.task).setTarget((MigrationTarget)this.target);
			((MigrationTask)this.task).setProperties(this.option);
		} else if(this.task instanceof ExecutionTask) {
			((ExecutionTask)this.task).setTarget((ExecutionTarget)this.target);
			((ExecutionTask)this.task).setProperties(this.option);
		} else throw new SAXException("unknown task type. " + this.task.getClass().getName());
		
		
	}

	private void endTargetElement() throws SAXException {
		// Built from targetProp before the type checks, so it happens for console targets too.
		ConnectionInfo targetConnectionInfo = ConnectionInfo.getConnectionInfo(PATH_TARGET, this.targetProp);
		if("migration".equalsIgnoreCase(this.taskType)) {
			// Target type is matched ignoring case, but the file connection type must be exactly
			// "delimeted" in lowercase.
			if("dbms".equalsIgnoreCase(this.targetType)) {
				this.target = new DbmsMigrationTarget(targetConnectionInfo);
				((DbmsMigrationTarget)this.target).addColumn(this.targetColumns);
			} else if ("file".equalsIgnoreCase(this.targetType)) {
				String targetConnectionType = targetConnectionInfo.getType();
				if("delimeted".equals(targetConnectionType)) {
					this.target = new DelimetedFileTarget(targetConnectionInfo);
					((DelimetedFileTarget)this.target).addColumn(this.targetColumns);
				} else if("fixed".equals(targetConnectionType)) {
					throw new SAXException("unknown target file type. " + targetConnectionType);
				} else if("csv".equals(targetConnectionType)) {
					throw new SAXException("unknown target file type. " + targetConnectionType);
				} else if("xls".equals(targetConnectionType)) {
					throw new SAXException("unknown target file type. " + targetConnectionType);
				} else throw new SAXException("unknown target file type. " + targetConnectionType);
			} else if ("console".equalsIgnoreCase(this.targetType)) {
				// Console output needs no connection, only the target columns.
				ConsoleMigrationTarget target = new ConsoleMigrationTarget();
				target.addColumn(this.targetColumns);
				this.target = target;
			} else throw new SAXException("unknown target type. " + this.targetType);
		} else if("execution".equalsIgnoreCase(this.taskType)) {
			// An execution task accepts only "dbms" in exact lowercase and gets every target query
			// in document order.
			if("dbms".equals(this.targetType)) {
				this.target = new DbmsExecutionTarget(targetConnectionInfo);
				((DbmsExecutionTarget)this.target).addQuery(this.targetSqlList);
			} else throw new SAXException("unknown target type. " + this.targetType);
		}
		
	}

	private void endSourceElement() throws SAXException {
		// Built from sourceProp before the type checks, exactly as on the target side.
		ConnectionInfo sourceConnectionInfo = ConnectionInfo.getConnectionInfo(PATH_SOURCE, this.sourceProp);
		if("migration".equalsIgnoreCase(this.taskType)) {
			if("dbms".equalsIgnoreCase(this.sourceType)) {
				// A DBMS source uses only the first source query; with none collected, get(0)
				// throws IndexOutOfBoundsException.
				this.source = new DbmsMigrationSource(sourceConnectionInfo);
				((DbmsMigrationSource)this.source).setQuery(this.sourceSqlList.get(0));
			} else if ("file".equalsIgnoreCase(this.sourceType)) {
				String sourceConnectionType = sourceConnectionInfo.getType();
				if("delimeted".equals(sourceConnectionType)) {
					this.source = new DelimetedFileSource(sourceConnectionInfo);
					((DelimetedFileSource)this.source).addColumn(this.sourceColumns);
				} else if("fixed".equals(sourceConnectionType)) {
					throw new SAXException("unknown source file type. " + sourceConnectionType);
				} else if("csv".equals(sourceConnectionType)) {
					throw new SAXException("unknown source file type. " + sourceConnectionType);
				} else if("xls".equals(sourceConnectionType)) {
					throw new SAXException("unknown source file type. " + sourceConnectionType);
				} else throw new SAXException("unknown source file type. " + sourceConnectionType);
			}
		} else throw new SAXException("unknown task type. " + this.taskType);
	}

	private void endSqlElement() {
		
		QueryInfo queryInfo = null;
		// Only "file" and "text" build a QueryInfo; any other source value leaves queryInfo null,
		// and that null is what gets added below.
		if(this.sqlSource.equalsIgnoreCase("file") || this.sqlSource.equalsIgnoreCase("text")) {
			queryInfo = new QueryInfo(this.sqlName);
			// An empty element body yields an empty text or path instead of null.
			if(this.textBuffer == null) this.textBuffer = new StringBuilder();
			if(this.sqlSource.equalsIgnoreCase("text")) {
				// For text the body is the SQL itself; for file it is the path, e.g. <sql
				// name="get" source="file">q/get.sql</sql> sets path "q/get.sql", untrimmed.
				queryInfo.setText(this.textBuffer.toString());
			} else if (this.sqlSource.equalsIgnoreCase("file")) {
				queryInfo.setPath(this.textBuffer.toString());
			}
			this.sqlName = null;
			this.sqlSource = null;
			this.textBuffer = null;
		} 
		// Switching to ".end" stops characters from buffering any text that follows.
		if(this.currentPath.equalsIgnoreCase(PATH_SOURCE_SQL + PATH_START)) {
			this.sourceSqlList.add(queryInfo);
			currentPath = PATH_SOURCE_SQL + PATH_END;
		} else if(this.currentPath.equalsIgnoreCase(PATH_TARGET_SQL + PATH_START)) {
			this.targetSqlList.add(queryInfo);
			currentPath = PATH_TARGET_SQL + PATH_END;
		}
	}

	@Override
	public Task getTask() throws TaskBuildException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(true);
		try {
			// external general entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			SAXParser parser = factory.newSAXParser();
			// The parse drives every callback above on this object; each of the three checked
			// exceptions is wrapped in a TaskBuildException with its message and cause.
			parser.parse(file, this);
		} catch (SAXException e) {
			throw new TaskBuildException(e.getMessage(), e);
		} catch (IOException e) {
			throw new TaskBuildException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new TaskBuildException(e.getMessage(), e);
		}
		// Null if the task type attribute was neither migration nor execution.
		return this.task;
	}
	
	/**
	 * The options collected by the last parse.
	 */
	public Properties getOption() {
		return option;
	}

	public String getCurrentPath() {
		return currentPath;
	}

}
