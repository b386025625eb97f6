package sample.order;

/**
 * 주문.
 */
public class Order {

	/** 주문 번호 */
	public String id;

	/** 수량 */
	public int count;
}
