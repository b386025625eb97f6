package kr.co.lansano.live.migrator.source;

import java.util.Properties;

import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskReadException;
import kr.co.lansano.live.vo.ValueObject;

/**
 * <pre>
 * ClassName   : Source
 * Description : 데이터 이관을 위한 Source
 * </pre>
 */
public interface Source
{
	/**
	 * Callers open the source before get and close it afterwards. The implementations here throw
	 * TaskReadException from get when the source is not open.
	 */
	public void open() throws TaskOpenException;
	public void close();
	public boolean isClosed();
	
	public void setParameters(ValueObject paramVO);
	public void setProperties(Properties prop);
	
	/**
	 * 데이터 한 건씩 읽어오기
	 * 더 이상 읽을 데이터가 없을 경우 null 반환
	 * 읽는 중 문제 발생 시 예외 발생
	 * @throws TaskReadException
	 */
	public ValueObject get() throws TaskReadException;
}
