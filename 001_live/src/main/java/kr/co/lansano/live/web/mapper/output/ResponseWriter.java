package kr.co.lansano.live.web.mapper.output;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.vo.ValueObjectAssembler;

/**
 * 서비스 수행 결과를 map 파일의 &lt;output&gt; 정의대로 응답전문으로 쓴다.
 */
public interface ResponseWriter {

	/**
	 * 결과(또는 예외)를 응답으로 쓴다.
	 *
	 * @param voa 서비스 결과
	 * @param thr 서비스 수행 중 발생한 예외, 없으면 null
	 * @return 응답 후 forward 할 경로, 없으면 null
	 */
	public String write(ValueObjectAssembler voa, Throwable thr, HttpServletRequest req, HttpServletResponse res)
			throws IOException;
}
