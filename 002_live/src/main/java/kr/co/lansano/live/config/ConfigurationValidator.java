package kr.co.lansano.live.config;

/**
 * 읽은 환경설정을 검증하는 인터페이스이다.
 */
public interface ConfigurationValidator {

	/** 설정을 검증한다. 유효하지 않으면 ConfiguratorException 을 던진다. */
	void validate(Configurator config) throws ConfiguratorException;
}
