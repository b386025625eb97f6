package kr.co.lansano.live.batch;

import java.util.Map;

/**
 * 크론 배치 스케쥴 엔트리
 * 
 */
public class ScheduleEntry {

	/** 엔트리 속성 목록 **/
	private Map<String,Object> properties = null;
	
	/** 크론 스케쥴 엔트리 설정값 **/
	private String cronValue = null;
	
	/** 배치 서비스 **/
	private String serviceName = null;
	
	/** 배치 수행 실행 스크립트 경로 **/
	private String executorName = null;
	
	/** 배치 아규먼트 (Java Properties 형태. "-Dproperty1=value1 -Dproperty2=value2..." 형식) **/
	private String batchArguments = null;
	
	/** JVM 아규먼트 (JVM Options. "-Dproperty1=value1 -Dproperty2=value2..." 형식) **/
	private String jvmArguments = null;
	
	/**
	 * 배치 스케쥴 엔트리 생성자
	 * 
	 * @param cronval 크론 스케쥴 설정값
	 * @param svcName 배치 서비스명
	 * @param executor 배치 실행 스크립트 경로
	 * @param batchArgs 배치 아규먼트 (Java Properties 형태)
	 * @param jvmArgs JVM 아규먼트 (JVM Options)
	 * @param props 설정에서 읽은 배치 속성정보 Map
	 */
	public ScheduleEntry(String cronval, String svcName, String executor, String batchArgs, String jvmArgs, Map<String,Object> props) {
		// Values are stored as given, and the properties map is kept by reference.
		this.cronValue = cronval;
		this.serviceName = svcName;
		this.executorName = executor;
		this.batchArguments = batchArgs;
		this.jvmArguments = jvmArgs;
		this.properties = props;
	}
	
	/**
	 * 크론 스케쥴 엔트리 객체 리턴
	 * 
	 * @return 크론 스케쥴 엔트리 객체
	 */
	public CronEntry getCronEntry() {
		// A missing cron value yields null rather than an entry.
		if( getCronValue() == null ) {
			return null;
		}
		// The cron value is parsed on every call. A malformed value throws
		// IllegalArgumentException here, not in the constructor.
		return new CronEntry(getCronValue());
	}
	
	/**
	 * 크론 스케쥴 설정값 리턴
	 * 
	 * @return 크론 스케쥴 설정값
	 */
	public String getCronValue() {
		return this.cronValue;
	}

	/**
	 * 배치 서비스명 리턴
	 * 
	 * @return 배치 서비스명
	 */
	public String getServiceName() {
		return this.serviceName;
	}

	/**
	 * 배치 수행 실행 스크립트 경로 리턴
	 * 
	 * @return 배치 수행 실행 스크립트 경로
	 */
	public String getExecutorName() {
		return this.executorName;
	}

	/**
	 * 배치 아규먼트 (Java Properties 형태. java -Dproperty1=value1 -Dproperty2=value2...) 리턴 
	 * 
	 * @return 배치 아규먼트 값 (Java Properties 형태)
	 */
	public String getBatchArguments() {
		return this.batchArguments;
	}

	/**
	 * JVM 아규먼트 (java -Dproperty1=value1 -Dproperty2=value2...) 리턴
	 * 
	 * @return JVM 아규먼트 (JVM Properties 형태)
	 */
	public String getJvmArguments() {
		return this.jvmArguments;
	}

	/**
	 * 스케쥴 엔트리 속성값 리턴
	 * 
	 * @param key 속성명
	 * @return 속성값 (미존재시 null)
	 */
	public Object getProperty(String key) {
		// Without a properties map, every key reads as null.
		if( this.properties == null ) {
			return null;
		}
		return this.properties.get(key);
	}
}
