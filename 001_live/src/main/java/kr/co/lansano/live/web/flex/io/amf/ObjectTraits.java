package kr.co.lansano.live.web.flex.io.amf;

import java.util.ArrayList;
import java.util.List;

/** AMF3 객체의 traits(클래스 이름, 종류, sealed 속성 이름). */
public class ObjectTraits
{
	public static final int STATIC_TRAITS = 0;
	public static final int DYNAMIC_TRAITS = 1;
	public static final int EXTERNAL_TRAITS = 2;

	protected String className = null;
	protected int type = STATIC_TRAITS;
	protected List<String> propertyNames = new ArrayList<String>();

	/** 클래스 이름과 traits 종류로 만든다. */
	public ObjectTraits(String className, int type)
	{
		this.className = className;
		this.type = type;
	}

	/** 클래스 이름을 돌려준다. */
	public String getClassName()
	{
		return className;
	}

	/** traits 종류를 돌려준다. */
	public int getType()
	{
		return type;
	}

	/** sealed 속성 수를 돌려준다. */
	public int length()
	{
		return propertyNames.size();
	}

	/** idx 번째 sealed 속성 이름을 돌려준다. */
	public String getPropertyName(int idx)
	{
		return propertyNames.get(idx);
	}

	/** sealed 속성 이름을 더한다. */
	public void addPropertyName(String name)
	{
		propertyNames.add(name);
	}
}
