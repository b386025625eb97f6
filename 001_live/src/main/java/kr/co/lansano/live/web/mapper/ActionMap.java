package kr.co.lansano.live.web.mapper;

import kr.co.lansano.live.web.mapper.action.ActionDelegator;
import kr.co.lansano.live.web.mapper.action.impl.EJBServiceDelegator;
import kr.co.lansano.live.web.mapper.action.impl.LocalServiceDelegator;
import kr.co.lansano.live.web.mapper.element.Action;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.element.Submit;
import kr.co.lansano.live.web.mapper.input.RequestReader;
import kr.co.lansano.live.web.mapper.input.impl.URLEncodedRequestReader;
import kr.co.lansano.live.web.mapper.output.ResponseWriter;
import kr.co.lansano.live.web.mapper.output.impl.BinaryResponseWriter;
import kr.co.lansano.live.web.mapper.output.impl.CsvResponseWriter;
import kr.co.lansano.live.web.mapper.output.impl.DelimeterResponseWriter;
import kr.co.lansano.live.web.mapper.output.impl.TrustFormDelimeterResponseWriter;
import kr.co.lansano.live.web.mapper.output.impl.TrustFormXmlResponseWriter;
import kr.co.lansano.live.web.mapper.output.impl.XFrameWebFileControlResponseWriter;
import kr.co.lansano.live.web.mapper.output.impl.XmlResponseWriter;

/**
 * 파싱된 map 파일 하나이다. &lt;input&gt; type 에 맞는 RequestReader, &lt;action&gt; url 에 맞는 ActionDelegator,
 * &lt;output&gt; type 에 맞는 ResponseWriter 를 가진다. 맞는 것이 없으면 null 이다.
 * <ul>
 *   <li>input type : "" (URL-encoded 요청 파라미터와 올린 파일)</li>
 *   <li>action url : <code>ejb://&lt;jndi 서비스&gt;</code> 이면 EJB 서비스 (<code>ejb://local</code> 은 local JNDI), 그 외는 로컬 서비스</li>
 *   <li>output type : xml, csv, binary, delimeter, trustformxml, trustformdelimeter, xframewebfilecontrol</li>
 * </ul>
 */
public class ActionMap {
	/** EJB 서비스 호출 url 의 시작 */
	private static final String EJB_URL_PREFIX = "ejb://";

	private Submit submit = null;
	private RequestReader reader = null;
	private ActionDelegator delegator = null;
	private ResponseWriter writer = null;

	public ActionMap(Submit submit) {
		this.submit = submit;
		if ("".equals(submit.getInput().getType())) {
			reader = new URLEncodedRequestReader(submit.getInput());
		}
		Action action = submit.getAction();
		if (action.getUrl().startsWith(EJB_URL_PREFIX)) {
			delegator = new EJBServiceDelegator(action);
		} else {
			delegator = new LocalServiceDelegator(action);
		}
		writer = createResponseWriter(submit.getOutput());
	}

	/** output type 으로 ResponseWriter 를 만든다. */
	private static ResponseWriter createResponseWriter(Output output) {
		String type = output.getType();
		if ("xml".equals(type)) {
			return new XmlResponseWriter(output);
		} else if ("csv".equals(type)) {
			return new CsvResponseWriter(output);
		} else if ("binary".equals(type)) {
			return new BinaryResponseWriter(output);
		} else if ("delimeter".equals(type)) {
			return new DelimeterResponseWriter(output);
		} else if ("trustformxml".equals(type)) {
			return new TrustFormXmlResponseWriter(output);
		} else if ("trustformdelimeter".equals(type)) {
			return new TrustFormDelimeterResponseWriter(output);
		} else if ("xframewebfilecontrol".equals(type)) {
			return new XFrameWebFileControlResponseWriter(output);
		}
		return null;
	}

	public Submit getSubmit() {
		return submit;
	}

	public RequestReader getRequestReader() {
		return reader;
	}

	public ActionDelegator getActionDelegator() {
		return delegator;
	}

	public ResponseWriter getResponseWriter() {
		return writer;
	}
}
