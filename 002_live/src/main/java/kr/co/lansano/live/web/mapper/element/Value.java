/*
 * A nameless Entity bound to a reference and/or literal value; replaceRepeatRef returns itself
 * unless ${repeat_ref} occurs, else a copy with ref1, ref2 and value substituted and the default
 * carried over.
 */
package kr.co.lansano.live.web.mapper.element;

public class Value extends Entity{
	public Value(String ref, String value)
	{
		super(null, ref, value, null);
	}
	public Value(String ref1, String ref2, String value)
	{
		super(null, ref1, ref2, value, null);
	}
	public Entity replaceRepeatRef(String repeatRef)
	{
		if(false == hasRepeatRef())
			return this;
		String parsedRef1 = Table.replaceRepeatRef(ref1, repeatRef);
		String parsedRef2 = Table.replaceRepeatRef(ref2, repeatRef);
		String parsedValue = Table.replaceRepeatRef(value, repeatRef);
		Value replacedValue = new Value(parsedRef1, parsedRef2, parsedValue);
		replacedValue.setDefaultValue(defValue);
		return replacedValue;
	}
}
