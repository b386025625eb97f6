package kr.co.lansano.live.web.flex.io.amf;

import java.io.Externalizable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.web.flex.io.type.FlexObject;

/**
 * AMF3 값을 쓰는 스트림.<br>
 * 문자열, 객체(배열/날짜/바이트 배열 포함), traits 는 참조 테이블로 다시 쓰지 않는다.
 */
public class Amf3OutputStream extends AmfOutputStream
{
	private static final int INT_MIN = -0x10000000;
	private static final int INT_MAX = 0x0FFFFFFF;

	protected Map<String, Integer>          stringRefTable = null;
	protected Map<Object, Integer>          objectRefTable = null;
	protected Map<String, Integer>          traitsRefTable = null;

	/** 출력에 쓰는 스트림을 만든다. */
	public Amf3OutputStream(OutputStream out)
	{
		super(out);

		stringRefTable = new HashMap<String, Integer>();
		objectRefTable = new IdentityHashMap<Object, Integer>();	// FlexObject 등 Map 은 내용으로 같아지므로 동일성으로 찾는다
		traitsRefTable = new HashMap<String, Integer>();
	}

	/** 참조 테이블을 비운다. */
	public void reset()
	{
		stringRefTable.clear();
		objectRefTable.clear();
		traitsRefTable.clear();
	}

	/** AMF3 값을 쓴다. */
	public void writeObject(Object obj) throws IOException
	{
		if (obj == null)
			write(1);
		else if (obj instanceof String)
		{
			write(6);
			writeString((String) obj);
		}
		else if (obj instanceof Boolean)
			write(((Boolean) obj).booleanValue() ? 3 : 2);
		else if (obj instanceof Character)
		{
			write(6);
			writeString(obj.toString());
		}
		else if (obj instanceof Number)
			writeNumber((Number) obj);
		else if (obj instanceof Date)
			writeDate((Date) obj);
		else if (obj instanceof Calendar)
			writeDate(((Calendar) obj).getTime());
		else if (obj instanceof byte[])
			writeByteArray((byte[]) obj);
		else if (obj instanceof Object[])
			writeArray(obj, (Object[]) obj);
		else if (obj instanceof FlexObject)
			writeFlexObject((FlexObject) obj);
		else if (obj instanceof Map)
			writeMap((Map<?, ?>) obj);
		else if (obj instanceof Collection)
			writeArray(obj, ((Collection<?>) obj).toArray());
		else if (obj instanceof Iterable)
		{
			// ValueObject 처럼 행을 차례로 내주는 객체
			List<Object> items = new ArrayList<Object>();
			for (Object item : (Iterable<?>) obj)
				items.add(item);
			writeArray(obj, items.toArray());
		}
		else
			throw new AmfMessageException("Not supported AMF3 type:" + obj.getClass().getName());
	}

	/** 29bit 범위의 정수는 integer 로, 나머지는 double 로 쓴다. */
	protected void writeNumber(Number num) throws IOException
	{
		if ((num instanceof Integer || num instanceof Short || num instanceof Byte)
				&& num.intValue() >= INT_MIN && num.intValue() <= INT_MAX)
		{
			write(4);
			writeU29(num.intValue() & 0x1FFFFFFF);
		}
		else
		{
			write(5);
			writeDouble(num.doubleValue());
		}
	}

	/** 날짜를 쓴다. */
	protected void writeDate(Date d) throws IOException
	{
		write(8);
		if (writeObjectRef(d))
			return;
		writeU29(1);
		writeDouble(d.getTime());
	}

	/** 바이트 배열을 쓴다. */
	protected void writeByteArray(byte[] ba) throws IOException
	{
		write(12);
		if (writeObjectRef(ba))
			return;
		writeU29((ba.length << 1) | 1);
		write(ba, 0, ba.length);
	}

	/** 원소들을 dense 배열로 쓴다. obj 는 참조 테이블의 키이다. */
	protected void writeArray(Object obj, Object[] items) throws IOException
	{
		write(9);
		if (writeObjectRef(obj))
			return;
		writeU29((items.length << 1) | 1);
		writeString("");		// 연관 부분 없음
		for (int i=0; i<items.length; i++)
			writeObject(items[i]);
	}

	/** Map 을 이름 없는 dynamic 객체로 쓴다. */
	protected void writeMap(Map<?, ?> map) throws IOException
	{
		write(10);
		if (writeObjectRef(map))
			return;
		if (!writeTraitsRef(""))
		{
			writeU29(0x0B);		// inline, dynamic, sealed 0
			writeString("");
		}
		for (Map.Entry<?, ?> entry : map.entrySet())
		{
			writeString(String.valueOf(entry.getKey()));
			writeObject(entry.getValue());
		}
		writeString("");
	}

	/** FlexObject 를 클래스 이름이 있는 객체로 쓴다. Externalizable 이면 writeExternal 에 맡긴다. */
	protected void writeFlexObject(FlexObject fo) throws IOException
	{
		write(10);
		if (writeObjectRef(fo))
			return;
		String className = fo.getClassName();
		if (fo instanceof Externalizable)
		{
			if (!writeTraitsRef(className))
			{
				writeU29(0x07);		// inline, externalizable
				writeString(className);
			}
			((Externalizable) fo).writeExternal(this);
			return;
		}

		List<String> props = fo.getSerializedProperties();
		if (!writeTraitsRef(className))
		{
			writeU29((props.size() << 4) | 0x03);	// inline, sealed
			writeString(className);
			for (String prop : props)
				writeString(prop);
		}
		for (String prop : props)
			writeObject(fo.get(prop));
	}

	/** 문자열을 마커 없이 쓴다. 빈 문자열이 아니면 참조 테이블에 둔다. */
	protected void writeString(String s) throws IOException
	{
		if (s.length() == 0)
		{
			writeU29(1);
			return;
		}

		Integer ref = stringRefTable.get(s);
		if (ref != null)
		{
			writeU29(ref.intValue() << 1);
			return;
		}
		stringRefTable.put(s, stringRefTable.size());

		byte[] buf = getBuffer(s.length() * 3);
		int utflen = encodeUTF(s, buf);
		writeU29((utflen << 1) | 1);
		write(buf, 0, utflen);
	}

	/** 이미 쓴 객체면 참조를 쓰고 true, 아니면 참조 테이블에 두고 false 를 돌려준다. */
	protected boolean writeObjectRef(Object obj) throws IOException
	{
		Integer ref = objectRefTable.get(obj);
		if (ref != null)
		{
			writeU29(ref.intValue() << 1);
			return true;
		}
		objectRefTable.put(obj, objectRefTable.size());
		return false;
	}

	/** 이미 쓴 traits 면 참조를 쓰고 true, 아니면 참조 테이블에 두고 false 를 돌려준다. */
	protected boolean writeTraitsRef(String className) throws IOException
	{
		Integer ref = traitsRefTable.get(className);
		if (ref != null)
		{
			writeU29((ref.intValue() << 2) | 1);
			return true;
		}
		traitsRefTable.put(className, traitsRefTable.size());
		return false;
	}

	/** AMF3 의 가변 길이 29bit 정수(U29)를 쓴다. */
	protected void writeU29(int v) throws IOException
	{
		if (v < 0x80)
			write(v);
		else if (v < 0x4000)
		{
			write(((v >> 7) & 0x7F) | 0x80);
			write(v & 0x7F);
		}
		else if (v < 0x200000)
		{
			write(((v >> 14) & 0x7F) | 0x80);
			write(((v >> 7) & 0x7F) | 0x80);
			write(v & 0x7F);
		}
		else
		{
			write(((v >> 22) & 0x7F) | 0x80);
			write(((v >> 15) & 0x7F) | 0x80);
			write(((v >> 8) & 0x7F) | 0x80);
			write(v & 0xFF);
		}
	}
}
