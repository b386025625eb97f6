package kr.co.lansano.live.web.flex.io.type;

/**
 * The message that names a service and an operation to invoke on the server.
 */
public class RemotingMessage extends FlexMessage {

	private static final long serialVersionUID = 5452508167990652304L;

	/**
	 * constructor
	 */
	public RemotingMessage() {
		// With no class name given, the standard flex.messaging.messages.RemotingMessage name is
		// used.
		this("flex.messaging.messages.RemotingMessage");
	}

	/**
	 * Constructs a new RemotingMessage with give class name.
	 * 
	 * @param cname
	 */
	protected RemotingMessage(String cname) {
		super(cname);
		// These property names are registered in addition to the ones the parent constructor adds,
		// and subclasses get them through this constructor.
		addSerializedProperties("remoteUsername");
		addSerializedProperties("remotePassword");

		addSerializedProperties("source");
		addSerializedProperties("operation");
	}

	// get/set methods

	/**
	 * Returns remote user name when trying authentication.
	 * 
	 * @return
	 */
	public String getRemoteUsername() {
		return getString("remoteUsername");
	}

	/**
	 * Set remote user name for authentication.
	 * 
	 * @param value
	 */
	public void setRemoteUsername(String value) {
		put("remoteUsername", value);
	}

	/**
	 * Returns password to authenticate the remote user.
	 * 
	 * @return
	 */
	public String getRemotePassword() {
		return getString("remotePassword");
	}

	/**
	 * Set password to authenticate the remote user.
	 * 
	 * @param value
	 */
	public void setRemotePassword(String value) {
		put("remotePassword", value);
	}

	/**
	 * Returns source.
	 * 
	 * @return
	 */
	public String getSource() {
		// LocalServiceDelegator looks this value up as a service name in the service container.
		return getString("source");
	}

	/**
	 * Set source.
	 * 
	 * @param value
	 */
	public void setSource(String value) {
		put("source", value);
	}

	/**
	 * Returns remote operation to call.
	 * 
	 * @return
	 */
	public String getOperation() {
		// LocalServiceDelegator calls this value as a method name on the service found by source.
		return getString("operation");
	}

	/**
	 * Set remote operation to call.
	 * 
	 * @param operation
	 */
	public void setOperation(String operation) {
		put("operation", operation);
	}

}
