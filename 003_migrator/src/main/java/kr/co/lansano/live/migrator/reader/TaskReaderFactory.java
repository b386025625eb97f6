package kr.co.lansano.live.migrator.reader;

import java.io.File;
import java.io.IOException;

import kr.co.lansano.live.migrator.exception.TaskBuildException;
import kr.co.lansano.live.migrator.reader.impl.PropertiesProcessReaderImpl;
import kr.co.lansano.live.migrator.reader.impl.PropertiesTaskReaderImpl;
import kr.co.lansano.live.migrator.reader.impl.XmlProcessReaderImpl;
import kr.co.lansano.live.migrator.reader.impl.XmlTaskReaderImpl;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;

/**
 * 메타 정보를 읽어들여 task를 생성하는 {@link TaskReader}의 인스턴스를 생성한다.
 */
public class TaskReaderFactory {
	public static final String PROP_IMPL_FILE_TASK_SUFFIX = ".task.properties";
	public static final String XML_IMPL_FILE_TASK_SUFFIX = ".task.xml";
	public static final String PROP_IMPL_FILE_PROC_SUFFIX = ".proc.properties";
	public static final String XML_IMPL_FILE_PROC_SUFFIX = ".proc.xml";
	
	/**
	 * <p> 파일의 이름을 분석해 적절한 {@link TaskReader}를 생성 후 반환한다.</p>
	 * <p> classpath 상의 해당 파일이 *.task.xml이라면 {@link XmlTaskReaderImpl}를,
	 * *.proc.xml이라면 {@link XmlProcessReaderImpl}를, *.task.properties 인
	 * 경우 {@link PropertiesTaskReaderImpl}를, *.proc.properties인 경우  {@link PropertiesProcessReaderImpl}를 생성해 반환한다.</p>
	 * @param fileName task reader가 읽어들일 파일명.
	 * @return  파일을 읽어들이 자식 클래스.
	 */
	public static TaskReader getTaskReader(String fileName) throws TaskBuildException {
		fileName = StringHelper.null2void(fileName);
		File file = null;
		try {
			// The classpath lookup runs before the suffix check. A missing file fails with "not
			// found" even when its suffix is unknown.
			file = SystemHelper.getResourceAsFile(fileName);
		}catch(IOException ex) {
			throw new TaskBuildException(fileName + " is not found in classpath.", ex);
		}
		TaskReader reader = null;
		
		// Matching is by case-sensitive suffix, so "job.TASK.xml" matches nothing and is rejected.
		// The four suffixes never overlap, so the order of the checks does not change the result.
		if(fileName.endsWith(XML_IMPL_FILE_TASK_SUFFIX)) {
			reader = new XmlTaskReaderImpl(file);
		}else if(fileName.endsWith(XML_IMPL_FILE_PROC_SUFFIX)) {
			reader = new XmlProcessReaderImpl(file);
		}else if(fileName.endsWith(PROP_IMPL_FILE_TASK_SUFFIX)) {
			reader = new PropertiesTaskReaderImpl(file);
		}else if(fileName.endsWith(PROP_IMPL_FILE_PROC_SUFFIX)) {
			reader = new PropertiesProcessReaderImpl(file);
		}else {
			// Unknown suffixes throw instead of returning null, so callers always get either a
			// reader or an exception.
			throw new TaskBuildException("unknown file type. " + fileName);
		}
		
		return reader;
	}
}
