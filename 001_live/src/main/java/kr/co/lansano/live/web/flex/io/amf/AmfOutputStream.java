package kr.co.lansano.live.web.flex.io.amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * AMF 출력 스트림의 공통 부분.<br>
 * AMF0 와 AMF3 스트림이 같은 출력에 번갈아 쓰므로 버퍼를 두지 않는다.
 */
public abstract class AmfOutputStream extends DataOutputStream implements ObjectOutput
{
	private byte[] buffer = new byte[256];

	/** 출력에 쓰는 스트림을 만든다. */
	public AmfOutputStream(OutputStream out)
	{
		super(out);
	}

	/** AMF 값을 쓴다. */
	public abstract void writeObject(Object obj) throws IOException;

	/** 참조 테이블을 비운다. */
	public abstract void reset();

	/** 부호 있는 16bit 정수를 쓴다. */
	public void writeS16(int v) throws IOException
	{
		writeShort(v);
	}

	/** 부호 없는 16bit 정수를 쓴다. */
	public void writeU16(int v) throws IOException
	{
		writeShort(v);
	}

	/** 32bit 정수를 쓴다. */
	public void writeU32(int v) throws IOException
	{
		writeInt(v);
	}

	/** 길이 len 이상인 작업 버퍼를 돌려준다. */
	public byte[] getBuffer(int len)
	{
		if (buffer.length < len)
			buffer = new byte[len];
		return buffer;
	}

	/** 문자열을 UTF-8 로 buf 에 담고 바이트 수를 돌려준다. buf 는 글자 수의 3배 이상이어야 한다. */
	public int encodeUTF(String s, byte[] buf)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, buf, 0, b.length);
		return b.length;
	}
}
