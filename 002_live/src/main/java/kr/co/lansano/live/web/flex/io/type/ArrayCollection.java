package kr.co.lansano.live.web.flex.io.type;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;

/**
 * Holds the items of a collection as an Object[], exchanged under the
 * flex.messaging.io.ArrayCollection class name.
 */
public class ArrayCollection extends FlexObject implements Externalizable {

	protected Object[] array = null;

	/**
	 * Default constructor
	 */
	public ArrayCollection() {
		super("flex.messaging.io.ArrayCollection");
	}

	/**
	 * Construct a new ArrayCollection with given source.
	 * 
	 * @param items
	 */
	public ArrayCollection(Object[] items) {
		this();
		this.array = items;
	}

	/**
	 * Set source list
	 * 
	 * @param items
	 */
	public void setArray(Object[] items) {
		this.array = items;
	}

	/**
	 * Returns resource list from internal array
	 * 
	 * @return
	 */
	public Object[] getArray() {
		return array;
	}

	/**
	 * Returns size of collection
	 * 
	 * @return
	 */
	public int size() {
		// A null array counts as an empty collection.
		if (array == null) {
			return 0;
		}
		return array.length;
	}

	/**
	 * Reads array instance from input.
	 * 
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		Object obj = input.readObject();

		// An array is kept as is and a Collection is copied into an array in its iteration order;
		// anything else, null included, becomes a single item, so size() is 1.
		if (obj instanceof Object[]) {
			array = (Object[]) obj;
		} else if (obj instanceof Collection) {
			Collection<?> collection = (Collection<?>) obj;
			// convert collection into array
			array = collection.toArray(new Object[collection.size()]);
		} else {
			// entry as a single collection item
			array = new Object[] { obj };
		}

	}

	/**
	 * Writes internal array into output.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		// The array form is always written, so a Collection that was read in goes back out as an
		// array.
		output.writeObject(array);
	}
}
