package kr.co.lansano.live.web.flex.io.amf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** AMF0 패킷(버전, 헤더들, 메시지들). */
public class AmfPacket
{
	protected int version = 3;
	protected List<AmfMessage> messages = new ArrayList<AmfMessage>();
	protected int nextIndex = 0;

	/** 빈 패킷을 만든다. */
	public AmfPacket()
	{
	}

	/** 패킷을 읽는다. 헤더는 쓰는 곳이 없어 읽고 버린다. */
	public void deserialize(Amf0InputStream in) throws IOException, ClassNotFoundException
	{
		version = in.readU16();

		int headerCount = in.readU16();
		for (int i=0; i<headerCount; i++)
		{
			in.readUTF();		// name
			in.readU8();		// must understand
			in.readU32();		// length
			in.reset();
			in.readObject();
		}

		int messageCount = in.readU16();
		for (int i=0; i<messageCount; i++)
		{
			AmfMessage msg = new AmfMessage();
			in.reset();
			msg.deserialize(in);
			messages.add(msg);
		}
	}

	/** 패킷을 쓴다. 헤더는 없다. */
	public void serialize(Amf0OutputStream out) throws IOException
	{
		out.writeU16(version);
		out.writeU16(0);
		out.writeU16(messages.size());
		for (AmfMessage msg : messages)
		{
			out.reset();
			msg.serialize(out);
		}
		out.flush();
	}

	/** 아직 꺼내지 않은 메시지가 있는지 돌려준다. */
	public boolean hasNextMessage()
	{
		return nextIndex < messages.size();
	}

	/** 다음 메시지를 꺼낸다. */
	public AmfMessage getNextMessage()
	{
		return messages.get(nextIndex++);
	}

	/** 메시지를 더한다. */
	public void addMessage(AmfMessage msg)
	{
		messages.add(msg);
	}
}
