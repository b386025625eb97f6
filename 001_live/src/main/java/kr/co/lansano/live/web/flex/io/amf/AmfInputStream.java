package kr.co.lansano.live.web.flex.io.amf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

/**
 * AMF 입력 스트림의 공통 부분.<br>
 * AMF0 와 AMF3 스트림이 같은 입력을 번갈아 읽으므로 버퍼를 두지 않는다.
 */
public abstract class AmfInputStream extends DataInputStream implements ObjectInput
{
	private byte[] buffer = new byte[256];

	/** 입력에서 읽는 스트림을 만든다. */
	public AmfInputStream(InputStream in)
	{
		super(in);
	}

	/** 다음 AMF 값을 읽는다. */
	public abstract Object readObject() throws IOException, ClassNotFoundException;

	/** 참조 테이블을 비운다. */
	public abstract void reset();

	/** 부호 없는 8bit 정수를 읽는다. */
	public int readU8() throws IOException
	{
		return readUnsignedByte();
	}

	/** 부호 없는 16bit 정수를 읽는다. */
	public int readU16() throws IOException
	{
		return readUnsignedShort();
	}

	/** 부호 있는 16bit 정수를 읽는다. */
	public int readS16() throws IOException
	{
		return readShort();
	}

	/** 32bit 정수를 읽는다. */
	public int readU32() throws IOException
	{
		return readInt();
	}

	/** AMF3 의 가변 길이 29bit 정수(U29)를 읽는다. */
	public int readU29() throws IOException
	{
		int value = 0;
		for (int i=0; i<3; i++)
		{
			int b = readUnsignedByte();
			if ((b & 0x80) == 0)
				return (value << 7) | b;
			value = (value << 7) | (b & 0x7F);
		}
		return (value << 8) | readUnsignedByte();
	}

	/** null 값을 돌려준다. */
	public Object readNull()
	{
		return null;
	}

	/** 길이 len 이상인 작업 버퍼를 돌려준다. */
	public byte[] getBuffer(int len)
	{
		if (buffer.length < len)
			buffer = new byte[len];
		return buffer;
	}
}
