package kr.co.lansano.live.web.mapper.input;

import javax.servlet.http.HttpServletRequest;

import kr.co.lansano.live.vo.ValueObject;

/**
 * map 파일의 &lt;input&gt; 정의대로 요청을 읽어 table 마다 ValueObject 를 만든다.
 */
public interface RequestReader {

	/** 요청을 읽어 &lt;input&gt; 의 table 순서대로 ValueObject 배열을 반환한다. */
	public ValueObject[] read(HttpServletRequest req);
}
