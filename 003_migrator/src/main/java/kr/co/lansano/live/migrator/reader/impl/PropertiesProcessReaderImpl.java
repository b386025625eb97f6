/*
 * Reads a UTF-8 *.proc.properties file and builds a ProcessTask with one task runner per step.
 * Step names are the text before the first dot of each key that findProperties returns for "step"
 * (step.load.task gives load). Each step's task, predecessor, mandatory and property.* values go
 * to XmlProcessReaderImpl.buildRunner. The static load method is also used by
 * PropertiesTaskReaderImpl.
 */
package kr.co.lansano.live.migrator.reader.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import kr.co.lansano.live.migrator.exception.TaskBuildException;
import kr.co.lansano.live.migrator.reader.TaskReader;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.task.impl.ProcessTask;
import kr.co.lansano.live.util.PropertyHelper;

/**
 * <PRE>
 * *.proc.properties 파일을 읽어 {@link ProcessTask}를 만든다. {@link XmlProcessReaderImpl}의 step 을 키로 적는다.
 * 
 * step.load.task=emp.task.properties
 * step.load.mandatory=true
 * step.load.property.dept=10
 * step.count.task=count.task.xml
 * step.count.predecessor=load
 * </PRE>
 */
public class PropertiesProcessReaderImpl implements TaskReader {

	private final File file;

	public PropertiesProcessReaderImpl(File file) {
		this.file = file;
	}

	@Override
	public Task getTask() throws TaskBuildException {
		Properties prop = load(file);
		Properties steps = PropertyHelper.findProperties("step", prop);
		TreeSet<String> names = new TreeSet<String>();
		for (Object key : steps.keySet()) {
			String name = String.valueOf(key);
			// Keys with no dot, or that start with a dot, are skipped. The TreeSet merges
			// load.task and load.mandatory into one step, load, and sorts the steps by name rather
			// than by their order in the file.
			if (name.indexOf('.') > 0) names.add(name.substring(0, name.indexOf('.')));
		}

		ProcessTask process = new ProcessTask();
		for (String name : names) {
			Properties step = PropertyHelper.findProperties(name, steps);
			Map<String, String> params = new HashMap<String, String>();
			for (Map.Entry<Object, Object> e : PropertyHelper.findProperties("property", step).entrySet()) {
				params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
			// Missing predecessor or mandatory keys are passed on as null.
			process.addTaskRunner(XmlProcessReaderImpl.buildRunner(name, step.getProperty("task"),
					step.getProperty("predecessor"), step.getProperty("mandatory"), params));
		}
		return process;
	}

	/** properties 파일을 UTF-8 로 읽는다. */
	static Properties load(File file) throws TaskBuildException {
		Properties prop = new Properties();
		try {
			Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
			try {
				prop.load(in);
			} finally {
				// Closing in finally releases the file even when parsing fails.
				in.close();
			}
		} catch (IOException e) {
			// IOException is rethrown as TaskBuildException with the same message.
			throw new TaskBuildException(e.getMessage(), e);
		}
		return prop;
	}
}
