/*
 * Posts hand-built AMF packets to flex.live of the example app and decodes the reply, expecting
 * exactly one message. Every test goes through call, and remoting builds a RemotingMessage for
 * exampleService. Replies come back on "/1/onResult" for success and "/1/onStatus" for failure,
 * with the request's messageId as their correlationId.
 */
package kr.co.lansano.live.web.flex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import kr.co.lansano.live.web.ExampleWebApp;
import kr.co.lansano.live.web.flex.io.amf.Amf0InputStream;
import kr.co.lansano.live.web.flex.io.amf.Amf0OutputStream;
import kr.co.lansano.live.web.flex.io.amf.Amf0Types;
import kr.co.lansano.live.web.flex.io.amf.AmfMessage;
import kr.co.lansano.live.web.flex.io.amf.AmfPacket;
import kr.co.lansano.live.web.flex.io.type.AcknowledgeMessage;
import kr.co.lansano.live.web.flex.io.type.CommandMessage;
import kr.co.lansano.live.web.flex.io.type.ErrorMessage;
import kr.co.lansano.live.web.flex.io.type.FlexMessage;
import kr.co.lansano.live.web.flex.io.type.RemotingMessage;

/**
 * 예제 웹 앱을 내장 Jetty 로 띄워 flex.live 에 AMF 패킷(AMF0 봉투, AMF3 메시지)을 보내고 응답 패킷을 읽는다.
 */
class FlexWebActionTest {

	@RegisterExtension
	static final ExampleWebApp app = new ExampleWebApp();

	/** Flex 클라이언트처럼 메시지 하나(target "null", response "/1", AMF0 배열 안의 AMF3 메시지)를 보내고 응답 메시지를 읽는다. */
	private static AmfMessage call(FlexMessage message) throws Exception {
		// The packet header is version 3, zero headers and one message, followed by target URI,
		// response URI and a body length of -1 for unknown length.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Amf0OutputStream out = new Amf0OutputStream(bytes);
		out.writeU16(3);
		out.writeU16(0);
		out.writeU16(1);
		out.writeUTF("null");
		out.writeUTF("/1");
		out.writeU32(-1);
		out.write(Amf0Types.STRICT_ARRAY_MARKER);
		out.writeU32(1);
		out.writeObject(message);
		// Flushed before toByteArray so buffered bytes are included.
		out.flush();

		HttpResponse<byte[]> res = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(app.base() + "flex.live"))
				.header("Content-Type", "application/x-amf").POST(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, res.statusCode());
		assertEquals("application/x-amf", res.headers().firstValue("Content-Type").orElse(""));

		AmfPacket packet = new AmfPacket();
		packet.deserialize(new Amf0InputStream(new ByteArrayInputStream(res.body())));
		AmfMessage answer = packet.getNextMessage();
		// Exactly one reply message is expected for the one request.
		assertTrue(!packet.hasNextMessage());
		return answer;
	}

	private static RemotingMessage remoting(String operation, Object... args) {
		RemotingMessage msg = new RemotingMessage();
		// The messageId comes back as the reply's correlationId, which the tests compare.
		msg.put("messageId", "REQ-" + operation);
		msg.setSource("exampleService");
		msg.setOperation(operation);
		// The varargs array is the call's argument list; echo returns the same map.
		msg.setBody(args);
		return msg;
	}

	@Test
	void remotingCallIsAcknowledgedWithDataMessageAndServerTime() throws Exception {
		AmfMessage answer = call(remoting("echo", Map.of("name", "live")));

		// The reply target is the request's response URI "/1" plus "/onResult".
		assertEquals("/1/onResult", answer.getTargetURI());
		AcknowledgeMessage ack = (AcknowledgeMessage) answer.getData();
		assertEquals("REQ-echo", ack.getString("correlationId"));
		assertTrue(ack.getClientId() != null);
		Map<?, ?> body = (Map<?, ?>) ack.getBody();
		// Over AMF the data arrives as Object[], message is the resolved text rather than the
		// code, and svrtime decodes as Double.
		assertArrayEquals(new Object[] { Map.of("name", "live") }, (Object[]) body.get("data"));
		assertEquals("The request has been processed.", body.get("message"));
		assertTrue(body.get("svrtime") instanceof Double);
	}

	@Test
	void pingIsAcknowledged() throws Exception {
		CommandMessage ping = new CommandMessage();
		ping.put("operation", 5);
		ping.put("messageId", "PING-1");
		AmfMessage answer = call(ping);

		assertEquals("/1/onResult", answer.getTargetURI());
		AcknowledgeMessage ack = (AcknowledgeMessage) answer.getData();
		assertEquals("PING-1", ack.getString("correlationId"));
		// Header values decode as doubles, hence 1.0.
		assertEquals(1.0, ((Map<?, ?>) ack.get("headers")).get("DSMessagingVersion"));
	}

	@Test
	void failingServiceCallComesBackAsErrorMessage() throws Exception {
		AmfMessage answer = call(remoting("nothing"));

		// A failed call replies on onStatus with an ErrorMessage whose faultString starts with the
		// exception class.
		assertEquals("/1/onStatus", answer.getTargetURI());
		ErrorMessage error = (ErrorMessage) answer.getData();
		assertEquals("REQ-nothing", error.getString("correlationId"));
		assertEquals("error", error.getString("faultCode"));
		assertTrue(error.getString("faultString").startsWith("java.lang.NoSuchMethodException"));
	}
}
