/*
 * Keeps one ActionMap per [group/]id key together with the modification time of the file it was
 * parsed from, and parses the file again whenever that time differs at lookup.
 */
package kr.co.lansano.live.web.mapper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

/**
 * map 파일의 수정 시각이 바뀌면 다시 읽는 MapReader 이다.
 */
public class AutoReloadMapReader extends MapReader {
	/** [group/]id 별 ActionMap 과 읽은 파일의 수정 시각 */
	private Map<String, Object[]> maps = new ConcurrentHashMap<String, Object[]>();

	public AutoReloadMapReader(String dir) {
		super(dir);
	}

	@Override
	public ActionMap getMap(String group, String id) throws IOException, SAXException {
		String key = (group == null) ? id : group + "/" + id;
		File file = getFile(group, id);
		long lastModified = file.lastModified();
		Object[] entry = maps.get(key);
		// Any change of the timestamp, earlier or later, causes a new parse; a missing file gives
		// lastModified 0, and readMap then throws FileNotFoundException.
		if (entry == null || ((Long) entry[1]).longValue() != lastModified) {
			entry = new Object[] { readMap(file, id), Long.valueOf(lastModified) };
			maps.put(key, entry);
		}
		return (ActionMap) entry[0];
	}
}
