package sample.order;

import java.util.HashMap;
import java.util.Map;

/**
 * 메모리에 주문을 보관하는 주문 관리 구현.
 */
public class OrderMgtImpl implements OrderMgt {

	/** 마지막에 등록한 주문 */
	protected Order last;

	private Map<String, Order> orders = new HashMap<String, Order>();

	/** 번호로 보관한다. */
	public int register(Order order, boolean force) {
		// Without force an existing id is left as it is and 0 is returned. last changes only when
		// an order is stored.
		if (!force && orders.containsKey(order.id)) {
			return 0;
		}
		orders.put(order.id, order);
		last = order;
		return 1;
	}

	public Order find(String id) {
		return orders.get(id);
	}
}
