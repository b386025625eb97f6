/*
 * Holds one mapping element that yields a value for a row index, either from a literal value or
 * from a referenced source, and a name that may embed ${value} and ${count}. Subclasses supply
 * replaceRepeatRef, which builds a copy with ${repeat_ref} filled in. The constructors record
 * which of the three patterns occur, so later calls skip regex work when a pattern is absent.
 * getName(idx, ...) first resolves the output value through getOutputValue and then puts it and
 * the 1-based row number into the name. A default set by setDefaultValue replaces a null or empty
 * result.
 */
package kr.co.lansano.live.web.mapper.element;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;

public abstract class Entity
{
	/**
	 * ${value} in the name is replaced by the resolved output value, and ${count} in the name or
	 * the literal value by the row index plus one.
	 */
	protected static final Pattern patternValue = Pattern.compile("\\$\\{value\\}");
	protected static final Pattern patternCount = Pattern.compile("\\$\\{count\\}");
	protected String name = null;
	protected String ref1 = null;
	protected String ref2 = null;
	protected String value = null;
	protected String defValue = null;
	protected String description = null;
	protected boolean hasValuePattern = false;
	protected boolean hasCountPattern = false;
	protected boolean hasRepeatRefPattern = false;
	/**
	 * ref is divided by StringHelper.split on the dot into ref1, the source key, and ref2, the
	 * column; a null ref leaves both null. The pattern flags are computed last because they read
	 * the fields assigned above.
	 */
	public Entity(String nm, String ref, String val, String desc)
	{
		name = nm;
		if(null != ref)
		{
			List refList = StringHelper.split(ref, ".", 2, (String)null);
			ref1 = (String)refList.get(0);
			ref2 = (String)refList.get(1);
		}
		value = val;
		description = desc;
		hasRepeatRefPattern = checkRepeatRefPattern();
		hasValuePattern = checkValuePattern();
		hasCountPattern = checkCountPattern();
	}
	public Entity(String nm, String r1, String r2, String val, String desc)
	{
		name = nm;
		ref1 = r1;
		ref2 = r2;
		value = val;
		description = desc;
		hasRepeatRefPattern = checkRepeatRefPattern();
		hasValuePattern = checkValuePattern();
		hasCountPattern = checkCountPattern();
	}
	public String getName() {
		return name;
	}
	public String getRef()
	{
		if(null==ref1&&null==ref2)
			return "";
		if(null==ref2)
			return ref1;
		return ref1+"."+ref2;
	}
	public String getValueDef()
	{
		return value;
	}
	/**
	 * Example: name "col_${count}" with count 0 gives "col_1"; a null value turns ${value} into
	 * the text "null".
	 */
	public String replaceName(Object value, int count)
	{
		String replacedName = name;
		if(true == hasValuePattern)
			replacedName = patternValue.matcher(replacedName).replaceAll(String.valueOf(value));
		if(true == hasCountPattern)
			replacedName = patternCount.matcher(replacedName).replaceAll(String.valueOf(count+1));
		return replacedName;	
	}
	public String getName(int idx, ValueObjectAssembler voa)
	{
		Object value = getOutputValue(idx, voa, null);
		return replaceName(value, idx);
	}
	public String getName(int idx, Map<String, Object> map)
	{
		Object value = getOutputValue(idx, map, null);
		return replaceName(value, idx);
		
	}
	public String getDescription() {
		return description;
	}
	public void setDefaultValue(String def)
	{
		defValue = def;
	}
	public abstract Entity replaceRepeatRef(String repeatRef);
	public boolean hasRepeatRef()
	{
		return hasRepeatRefPattern;
	}
	public void markRepeatRef()
	{
		hasRepeatRefPattern = true;
	}
	/**
	 * A literal value always wins over the reference. Otherwise both ref1 and ref2 are needed: row
	 * idx, column ref2 of the ValueObject under ref1 is read, and an idx past its size gives null.
	 * When the result is null or "" and a default exists, the default is returned and, if sb is
	 * given, the name plus a comma is appended so callers can collect which entries fell back.
	 */
	protected Object getOutputValue(int idx, ValueObjectAssembler voa, StringBuilder sb)
	{
		Object writeObject = null;
		if(null != value)
			writeObject = replaceValue(idx);
		else
		{
			
			ValueObject vo = null;
			if(null!=ref2&&null!=voa && null != (vo=voa.get(ref1)) )
				if(idx<vo.size())
					writeObject = vo.get(idx, ref2);
			
		}
		if(null!=defValue&&isEmpty(writeObject))
		{
			if(null != sb)
			{
				sb.append(name);
				sb.append(",");
			}
			writeObject = defValue;
		}
		return writeObject;
	}
	/**
	 * ref1 is the map key. A ValueObject entry is read at row idx, column ref2; without ref2 a
	 * List or array is indexed by idx, and any other object is returned as-is for every idx. With
	 * ref2 set but a non-ValueObject entry, the result stays null before the default is applied.
	 */
	protected Object getOutputValue(int idx, Map<String, Object> map, StringBuilder sb)
	{
		Object writeObject = null;
		if(null != value)
			writeObject = replaceValue(idx);
		else
		{
			Object refObj = null;
			if(null != map && null != (refObj=map.get(ref1)) )
			{
				if(null != ref2 && refObj instanceof ValueObject)
				{
					ValueObject vo = (ValueObject)refObj;
					if(idx<vo.size())
						writeObject = vo.get(idx, ref2);
				}
				else if(null == ref2 && refObj instanceof List)
				{
					List list = (List)refObj;
					if(idx<list.size())
						writeObject = list.get(idx);
				}
				else if(null == ref2 && (refObj instanceof Object[]))
				{
					Object[] arr = (Object[])refObj;
					if(idx<arr.length)
						writeObject = arr[idx];
				}
				else if(null == ref2)
					writeObject = refObj;
			}
		}
		if(null != defValue && true == isEmpty(writeObject))
		{
			if(null != sb)
			{
				sb.append(name);
				sb.append(",");
			}
			writeObject = defValue;
		}
		return writeObject;
	}
	/**
	 * Only ${count} is substituted here; a ${value} inside the literal value is left as written.
	 */
	protected String replaceValue(int count)
	{
		String replacedValue = value;
		if(true == hasCountPattern)
			replacedValue = (String)patternCount.matcher(replacedValue).replaceAll(String.valueOf(count+1));
		return replacedValue;
	}
	/**
	 * Only null and the empty string count as empty; whitespace-only strings and any other objects
	 * do not.
	 */
	protected boolean isEmpty(Object source)
	{
		if(null == source)
			return true;
		if(source instanceof String)
		{
			String str = (String)source;
			if("".equals(str))
				return true;
			else
				return false;
		}
		return false;
	}
	/**
	 * True when any of name, ref1, ref2 or value contains ${repeat_ref}.
	 */
	private  boolean checkRepeatRefPattern()
	{
		if(false == Table.checkRepeatRef(name)&&false == Table.checkRepeatRef(ref1)
				&&false == Table.checkRepeatRef(ref2) && false == Table.checkRepeatRef(value))
			return false;
		else
			return true;
		
	}
	private boolean checkValuePattern()
	{
		if(false == StringHelper.isNull(name)){
			Matcher matcher = patternValue.matcher(name);
			if(matcher.find())
				return true;
			else
				return false;
		}
		else
			return false;
	}
	/**
	 * ${count} is looked for in both name and value, because replaceName and replaceValue share
	 * this one flag.
	 */
	private boolean checkCountPattern()
	{
		if(false == StringHelper.isNull(name))
		{
			Matcher matcher = patternCount.matcher(name);
			if(matcher.find())
				return true;
		}
		if(false == StringHelper.isNull(value))
		{
			Matcher matcher = patternCount.matcher(value);
			if(matcher.find())
				return true;
		}
		return false;
	}
}
