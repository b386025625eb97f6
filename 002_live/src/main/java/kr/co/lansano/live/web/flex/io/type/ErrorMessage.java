/*
 * Builds an error reply whose fault fields come from a LiveException or any Throwable. The
 * protected constructor declares the property names that are serialized with it.
 */
package kr.co.lansano.live.web.flex.io.type;

import kr.co.lansano.live.exception.LiveException;

public class ErrorMessage extends AcknowledgeMessage {

	private static final long serialVersionUID = -6497094197763397856L;

	public ErrorMessage(LiveException ex) {
		this("flex.messaging.messages.ErrorMessage");

		// A LiveException supplies its own key as the fault code and its localized text as the
		// detail.
		this.put("faultCode", ex.getKey());
		this.put("faultString", ex.getMessage());
		this.put("faultDetail", ex.getLocalizedMessage());

		if (ex.getCause() != null) {
			this.put("rootCause", ex.getCause().getMessage());
		}
	}

	public ErrorMessage(Throwable thr) {
		this("flex.messaging.messages.ErrorMessage");

		// Any other Throwable gets the fixed code "error", and its faultString includes the class
		// name through toString.
		this.put("faultCode", "error");
		this.put("faultString", thr.toString());
		this.put("faultDetail", thr.getMessage());

		// rootCause holds only the cause's message and is set only when a cause exists.
		if (thr.getCause() != null) {
			this.put("rootCause", thr.getCause().getMessage());
		}
	}

	protected ErrorMessage(String cname) {
		super(cname);

		addSerializedProperties("faultCode");
		addSerializedProperties("faultString");
		addSerializedProperties("faultDetail");
		addSerializedProperties("rootCause");
		addSerializedProperties("extendedData");
	}

}
