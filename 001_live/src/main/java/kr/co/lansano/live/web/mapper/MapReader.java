package kr.co.lansano.live.web.mapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * map 파일 디렉토리에서 <code>[group/]id.xml</code> 파일을 읽어 ActionMap 을 만든다.
 */
public abstract class MapReader {
	/** map 파일 디렉토리 */
	private String path = null;

	public MapReader(String dir) {
		this.path = dir;
	}

	/** map 파일 디렉토리를 반환한다. */
	public String getPath() {
		return path;
	}

	/**
	 * group 과 id 의 ActionMap 을 반환한다.
	 *
	 * @param group map 그룹 (하위 디렉토리), 없으면 null
	 * @param id map id (submit_id)
	 * @exception IOException map 파일이 없을 때
	 * @exception SAXException map 파일 파싱 에러
	 */
	public abstract ActionMap getMap(String group, String id) throws IOException, SAXException;

	/** group 과 id 의 map 파일이다. */
	protected File getFile(String group, String id) {
		File dir = (group == null) ? new File(path) : new File(path, group);
		return new File(dir, id + ".xml");
	}

	/** map 파일을 파싱하여 ActionMap 을 만든다. */
	protected ActionMap readMap(File file, String id) throws IOException, SAXException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		return new ActionMap(new MapParser().parse(file, id));
	}
}
