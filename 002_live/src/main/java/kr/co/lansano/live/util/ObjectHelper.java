package kr.co.lansano.live.util;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import javax.transaction.UserTransaction;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;

/**
 * 객체 생성과 reflection 호출 유틸리티이다.
 */
public final class ObjectHelper {

	private ObjectHelper() {
	}

	/** 클래스 이름으로 객체를 만든다 (public 기본 생성자). */
	@SuppressWarnings("deprecation")
	public static Object instantiate(String className)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		return Class.forName(className).newInstance();
	}

	/** 배열의 길이를 반환한다. null 이면 0 이다. */
	public static int getLength(Object[] array) {
		return (array == null) ? 0 : array.length;
	}

	/**
	 * 서비스 결과의 건수를 반환한다 (진단 로그용).<br>
	 * ValueObject 는 행 수, 묶음(ValueObjectAssembler, Collection, Map, 배열)은 depth 단계까지 내려가 건수를 더한다.
	 * null 은 0, 그 밖의 객체는 1 이다.
	 */
	public static int getCount(Object result, int depth) {
		if (result == null) {
			return 0;
		}
		if (result instanceof ValueObject) {
			return ((ValueObject) result).size();
		}
		if (result instanceof ValueObjectAssembler) {
			// Each kind of bundle is turned into a Collection so the counting below treats them
			// the same way.
			result = ((ValueObjectAssembler) result).getValues();
		} else if (result instanceof Map<?, ?>) {
			result = ((Map<?, ?>) result).values();
		} else if (result instanceof Object[]) {
			result = java.util.Arrays.asList((Object[]) result);
		} else if (result.getClass().isArray()) {
			return Array.getLength(result);
		}
		if (!(result instanceof Collection<?>)) {
			return 1;
		}
		Collection<?> items = (Collection<?>) result;
		// Depth 1 counts the items. Deeper levels add up each item's own count: a list of two
		// ValueObjects with 3 and 4 rows gives 2 at depth 1 and 7 at depth 2.
		if (depth <= 1) {
			return items.size();
		}
		int count = 0;
		for (Object item : items) {
			count += getCount(item, depth - 1);
		}
		return count;
	}

	/** 클래스 이름으로 메소드를 호출한다. target 이 null 이면 static 메소드이다. */
	public static Object invoke(String className, Object target, String method, Class<?>[] argTypes, Object[] args)
			throws Exception {
		return invoke(Class.forName(className), target, method, argTypes, args, false);
	}

	/**
	 * 메소드를 reflection 으로 호출한다. 호출된 메소드가 던진 예외는 그대로 던진다.
	 * @param cls 메소드를 찾을 클래스 (null 이면 target 의 클래스)
	 * @param target 대상 객체 (static 이면 null)
	 * @param method 메소드 이름
	 * @param argTypes 인자 타입 (null 이면 인자 값으로 찾는다)
	 * @param args 인자 값
	 * @param findByArgs argTypes 로 찾지 못할 때 인자 값에 맞는 메소드를 찾을지 여부
	 */
	public static Object invoke(Class<?> cls, Object target, String method, Class<?>[] argTypes, Object[] args,
			boolean findByArgs) throws Exception {
		if (cls == null) {
			// When cls is null, target must not be null.
			cls = target.getClass();
		}
		Method m = findMethod(cls, method, argTypes, args, findByArgs);
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			// The reflection wrapper is removed so callers see the method's own exception. Only a
			// cause that is neither Exception nor Error stays wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw e;
		}
	}

	/**
	 * 트랜잭션 안에서 메소드를 호출한다 (ContextManager 의 UserTransaction).<br>
	 * 정상 종료면 commit (ServiceContext 가 rollback-only 이면 rollback), 예외면 rollback 후 예외를 그대로 던진다.
	 * rollback-only 표시는 이 트랜잭션에만 적용되어 호출이 끝나면 지운다.
	 * @param timeout 트랜잭션 timeout (밀리초, 0 이면 기본값)
	 */
	public static Object invokeWithTransaction(Class<?> cls, Object target, String method, Class<?>[] argTypes,
			Object[] args, boolean findByArgs, long timeout) throws Exception {
		UserTransaction ut = ContextManager.getUserTransaction();
		if (timeout > 0) {
			// timeout is in milliseconds, but UserTransaction takes seconds. Rounding up gives
			// 1500 ms as 2 s and 1 ms as 1 s, never 0, which would mean the default.
			ut.setTransactionTimeout((int) ((timeout + 999) / 1000));
		}
		Object result = null;
		boolean rollbackOnly = false;
		try {
			ut.begin();
			try {
				result = invoke(cls, target, method, argTypes, args, findByArgs);
			} catch (Exception e) {
				ut.rollback();
				throw e;
			} catch (Error e) {
				ut.rollback();
				throw e;
			} finally {
				// The flag is read and cleared in finally, so it is reset even when the call fails
				// and never carries into the next transaction on this context.
				rollbackOnly = ContextManager.getRollbackOnly();
				ContextManager.getServiceContext().clearRollbackOnly();
			}
			// A rollback-only mark rolls back even without an exception; the result is still
			// returned.
			if (rollbackOnly) {
				ut.rollback();
			} else {
				ut.commit();
			}
		} finally {
			// timeout 은 이 트랜잭션에만 쓰고 끝나면 기본값으로 되돌린다
			if (timeout > 0) {
				ut.setTransactionTimeout(0);
			}
		}
		return result;
	}

	/**
	 * argTypes 로 public 메소드를 찾고, 없으면 (findByArgs 일 때) 인자 값에 맞는 메소드를 찾는다.<br>
	 * 기본형 파라미터는 wrapper 값에, null 인자는 기본형이 아닌 파라미터에 맞는다.
	 */
	public static Method findMethod(Class<?> cls, String name, Class<?>[] argTypes, Object[] args,
			boolean findByArgs) throws NoSuchMethodException {
		if (argTypes != null) {
			try {
				// getMethod finds public methods only, including inherited ones.
				return cls.getMethod(name, argTypes);
			} catch (NoSuchMethodException e) {
				if (!findByArgs) {
					throw e;
				}
			}
		}
		// Null args counts as zero arguments.
		int argCount = getLength(args);
		// The first method with this name and argument count whose parameters accept the values is
		// returned.
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == argCount
					&& isAssignable(m.getParameterTypes(), args)) {
				return m;
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name + " (" + argCount + " args)");
	}

	private static boolean isAssignable(Class<?>[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			// A new primitive array holds a default value, and reading it back boxes it, so this
			// gives the wrapper class, e.g. int gives Integer.
			Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
			// A null argument fails only against a primitive parameter.
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
