/*
 * Builds a ProcessTask from a process XML file. getTask parses the file with external general
 * entities turned off and checks that the root is process. It then turns each child step element,
 * in document order, into a TaskRunner through buildRunner. buildRunner reads that step's own task
 * file through TaskReaderFactory and sets the trimmed name, the predecessor names split by names,
 * the mandatory flag and the property map. Parser setup, parse and I/O failures, unexpected
 * elements and missing step attributes all surface as TaskBuildException.
 */
package kr.co.lansano.live.migrator.reader.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.lansano.live.migrator.exception.TaskBuildException;
import kr.co.lansano.live.migrator.reader.TaskReader;
import kr.co.lansano.live.migrator.reader.TaskReaderFactory;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.task.impl.ProcessTask;
import kr.co.lansano.live.migrator.task.impl.TaskRunner;
import kr.co.lansano.live.util.StringHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <PRE>
 * *.proc.xml 파일을 읽어 {@link ProcessTask}를 만든다.
 * 
 * &lt;process&gt;
 *   &lt;step name="load" task="emp.task.xml" mandatory="true"&gt;
 *     &lt;property name="dept" value="10"/&gt;
 *   &lt;/step&gt;
 *   &lt;step name="count" task="count.task.xml" predecessor="load"/&gt;
 * &lt;/process&gt;
 * 
 * step 의 task 는 작업 파일(TaskReaderFactory 가 읽는 이름), predecessor 는 먼저 끝나야 할 step 이름들(쉼표 구분),
 * mandatory 는 실패시 뒤 step 들을 멈출지 여부(기본 false), property 는 step 파라미터이다.
 * </PRE>
 */
public class XmlProcessReaderImpl implements TaskReader {

	private final File file;

	public XmlProcessReaderImpl(File file) {
		this.file = file;
	}

	@Override
	public Task getTask() throws TaskBuildException {
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 일반 엔티티는 읽지 않는다
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parsing happens on every getTask call, so each call reads the file again and builds
			// a fresh ProcessTask.
			root = builder.parse(file).getDocumentElement();
		} catch (SAXException e) {
			throw new TaskBuildException(e.getMessage(), e);
		} catch (IOException e) {
			throw new TaskBuildException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new TaskBuildException(e.getMessage(), e);
		}
		// The root tag is compared ignoring case, so PROCESS or Process is also accepted.
		if (!"process".equalsIgnoreCase(root.getTagName())) {
			throw new TaskBuildException("unknown element <" + root.getTagName() + ">.");
		}

		ProcessTask process = new ProcessTask();
		NodeList steps = root.getChildNodes();
		for (int i = 0; i < steps.getLength(); i++) {
			// Whitespace text and comment nodes between steps are skipped, but any other element
			// here aborts the whole build.
			if (steps.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
			Element step = (Element) steps.item(i);
			if (!"step".equalsIgnoreCase(step.getTagName())) {
				throw new TaskBuildException("unknown element <" + step.getTagName() + ">.");
			}
			Map<String, String> params = new HashMap<String, String>();
			// getElementsByTagName matches case-sensitively and at any depth under the step. If
			// two properties share a name, the later one overwrites the earlier one in the map.
			NodeList props = step.getElementsByTagName("property");
			for (int j = 0; j < props.getLength(); j++) {
				Element prop = (Element) props.item(j);
				params.put(prop.getAttribute("name"), prop.getAttribute("value"));
			}
			// Runners are added in document order, and each step's task file is read before the
			// next step is looked at.
			process.addTaskRunner(buildRunner(step.getAttribute("name"), step.getAttribute("task"),
					step.getAttribute("predecessor"), step.getAttribute("mandatory"), params));
		}
		return process;
	}

	/** 작업 파일을 읽어 step 하나를 만든다. */
	static TaskRunner buildRunner(String name, String taskFile, String predecessors, String mandatory,
			Map<String, String> params) throws TaskBuildException {
		if (StringHelper.isNull(name)) throw new TaskBuildException("step must have a name.");
		if (StringHelper.isNull(taskFile)) throw new TaskBuildException("step '" + name + "' must have a task file.");
		// Reading the nested task can itself throw TaskBuildException, which propagates unchanged
		// and stops the whole process build.
		Task task = TaskReaderFactory.getTaskReader(taskFile.trim()).getTask();
		TaskRunner runner = new TaskRunner(name.trim(), task);
		runner.addPredecessorNames(names(predecessors));
		// Boolean.valueOf is true only for "true" in any case. "yes" or "1" gives false, and so
		// does a missing attribute through the "false" default.
		runner.setMandatory(Boolean.valueOf(StringHelper.null2string(mandatory, "false").trim()).booleanValue());
		runner.setStepParameters(params);
		return runner;
	}

	/** 쉼표로 구분된 이름 목록. 빈 이름은 뺀다. */
	static List<String> names(String list) {
		List<String> names = new ArrayList<String>();
		// For " a, ,b " the blank middle entry is dropped and the result is [a, b].
		for (String name : StringHelper.split(list, ",")) {
			if (!StringHelper.isNull(name.trim())) names.add(name.trim());
		}
		return names;
	}
}
