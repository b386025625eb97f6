package sample.order;

/**
 * 주문 관리 인터페이스.
 */
public interface OrderMgt {

	/**
	 * 주문을 등록한다.
	 * <p>같은 번호가 있으면 덮어쓴다.</p>
	 * @param order 등록할 주문
	 * @param force 덮어쓰기 여부
	 * @return 등록 건수
	 * @throws IllegalStateException 저장소가 닫혀 있을 때
	 */
	int register(Order order, boolean force);

	/**
	 * 주문을 찾는다.
	 * @param id 주문 번호
	 * @return 주문, 없으면 null
	 */
	Order find(String id);
}
