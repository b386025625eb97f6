package kr.co.lansano.live.migrator.source;

import java.util.List;

import kr.co.lansano.live.migrator.element.Column;

/**
 * <pre>
 * ClassName   : MigrationSource
 * Description : 단순 데이터 이관을 위한 Source
 * 기존의 데이터를 먼저 읽어 들여 데이터의 컬럼 구성을 알 수 있어야 함
 * </pre>
 */
public interface MigrationSource extends Source
{
	/**
	 * 데이터 fetch 수 설정
	 * @param max
	 */
	public void setMaxFetch(int max);
	
	/**
	 * 현재 까지 fetch 된 데이터 수
	 */
	public int getFetchCount();
	
	/**
	 * 읽어온 column 정보 반환
	 */
	public List<Column> getColumns();
}
