package kr.co.lansano.live.web.flex.io.amf;

import java.io.IOException;

import kr.co.lansano.live.web.flex.io.type.ErrorMessage;

/** AMF 패킷의 메시지 하나(target URI, response URI, 데이터). */
public class AmfMessage
{
	private static final String NULL_URI = "null";

	protected String targetURI = null;
	protected String responseURI = null;
	protected Object data = null;

	/** 빈 메시지를 만든다. */
	public AmfMessage()
	{
	}

	/** 데이터를 돌려준다. */
	public Object getData()
	{
		return data;
	}

	/** target URI 를 돌려준다. */
	public String getTargetURI()
	{
		return targetURI;
	}

	/** response URI 를 돌려준다. */
	public String getResponseURI()
	{
		return responseURI;
	}

	/** 요청의 response URI 로 가는 응답을 만든다. ErrorMessage 면 /onStatus, 아니면 /onResult 로 보낸다. */
	public void setReponse(String responseURI, Object data)
	{
		this.targetURI = responseURI + (data instanceof ErrorMessage ? "/onStatus" : "/onResult");
		this.responseURI = NULL_URI;
		this.data = data;
	}

	/** 메시지를 읽는다. 길이는 쓰지 않는다. */
	void deserialize(Amf0InputStream in) throws IOException, ClassNotFoundException
	{
		targetURI = in.readUTF();
		responseURI = in.readUTF();
		in.readU32();
		data = in.readObject();
	}

	/** 메시지를 쓴다. 길이는 모름(-1)으로 쓴다. */
	void serialize(Amf0OutputStream out) throws IOException
	{
		out.writeUTF(targetURI == null ? NULL_URI : targetURI);
		out.writeUTF(responseURI == null ? NULL_URI : responseURI);
		out.writeU32(-1);
		out.writeObject(data);
	}
}
