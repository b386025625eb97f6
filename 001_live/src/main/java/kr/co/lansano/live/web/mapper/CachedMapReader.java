package kr.co.lansano.live.web.mapper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

/**
 * 한 번 읽은 map 을 계속 쓰는 MapReader 이다 (파일이 바뀌어도 다시 읽지 않는다).
 */
public class CachedMapReader extends MapReader {
	/** [group/]id 별 ActionMap */
	private Map<String, ActionMap> maps = new ConcurrentHashMap<String, ActionMap>();

	public CachedMapReader(String dir) {
		super(dir);
	}

	@Override
	public ActionMap getMap(String group, String id) throws IOException, SAXException {
		String key = (group == null) ? id : group + "/" + id;
		ActionMap map = maps.get(key);
		if (map == null) {
			map = readMap(getFile(group, id), id);
			maps.put(key, map);
		}
		return map;
	}
}
