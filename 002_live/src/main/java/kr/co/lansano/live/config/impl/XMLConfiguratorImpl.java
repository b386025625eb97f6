package kr.co.lansano.live.config.impl;

import java.io.IOException;
import java.io.InputStream;

import kr.co.lansano.live.config.ConfiguratorException;

/**
 * java.util.Properties XML 형식(&lt;properties&gt;&lt;entry key="..."&gt;값&lt;/entry&gt;&lt;/properties&gt;)의
 * 환경설정 파일을 읽는 Configurator 이다.<br>
 * 파일에는 &lt;!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd"&gt; 선언이 있어야 한다.
 */
public class XMLConfiguratorImpl extends PropertiesConfiguratorImpl {

	/** XML 형식으로 설정을 읽는다. */
	@Override
	public void doConfigure(InputStream is) throws ConfiguratorException {
		try {
			props.loadFromXML(is);
		} catch (IOException e) {
			throw new ConfiguratorException("Configuration file can not be read.", e);
		}
	}
}
