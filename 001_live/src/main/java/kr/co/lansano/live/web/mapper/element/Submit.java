package kr.co.lansano.live.web.mapper.element;

/**
 * map 파일의 &lt;submit&gt; tag 를 분석한 정보이다. &lt;action&gt;, &lt;input&gt;, &lt;output&gt; 을 가진다.
 */
public class Submit {
	/** map id (submit_id 값) */
	private String id = null;
	/** submit 이름 */
	private String name = null;
	/** 설명 */
	private String description = null;
	private Action action = null;
	private Input input = null;
	private Output output = null;

	public Submit(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
