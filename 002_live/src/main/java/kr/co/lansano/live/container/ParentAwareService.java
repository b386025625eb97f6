package kr.co.lansano.live.container;

/**
 * @see ServiceContainer 에 등록된 Service 중 부모 객체 참조가 필요한 경우 implements 한다.
 */
public interface ParentAwareService {
	
	/**
	 * 부모 서버 인스턴스를 받을 때 사용 된다.
	 * 
	 * @param parent 부모 인스턴스
	 */
	public void setParent(Object parent);
}
