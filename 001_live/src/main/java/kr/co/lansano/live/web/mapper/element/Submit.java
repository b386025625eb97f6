package kr.co.lansano.live.web.mapper.element;

/**
 * map 파일의 &lt;submit&gt; tag 를 분석한 정보이다. &lt;action&gt;, &lt;input&gt;, &lt;output&gt; 을 가진다.
 * map id, 이름, 설명은 읽는 곳이 없어 두지 않는다.
 */
public class Submit {
	private Action action = null;
	private Input input = null;
	private Output output = null;

	public Submit(String id, String name) {
	}

	public void setDescription(String description) {
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}
}
