package kr.co.lansano.live.web.flex.io.type;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

/**
 * Holds object properties in a map, exchanged under the flex.messaging.io.ObjectProxy class name.
 */
public class ObjectProxy extends FlexObject implements Externalizable {

	protected Map<String, Object> map = null;

	/**
	 * Default constructor
	 */
	public ObjectProxy() {
		super("flex.messaging.io.ObjectProxy");
	}

	/**
	 * Construct a new ObjectProxy with given map.
	 * 
	 * @param data
	 */
	public ObjectProxy(Map<String, Object> data) {
		this();
		this.map = data;
	}

	/**
	 * Returns object data from internal map
	 * 
	 * @return
	 */
	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * Set object data into internal map
	 * 
	 * @param data
	 */
	public void setData(Map<String, Object> data) {
		// The given map is stored itself, not copied, so later changes by the caller show through.
		this.map = data;
	}

	/**
	 * Returns size of proxy
	 * 
	 * @return
	 */
	public int size() {
		// A null map counts as zero entries.
		if (map == null) {
			return 0;
		}
		return map.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// The cast is unchecked: a payload that is not a Map throws ClassCastException here, and
		// the key types are never checked.
		map = (Map<String, Object>) input.readObject();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(map);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuilder("<ObjectProxy=").append(String.valueOf(map)).append(">").toString();
	}

}
