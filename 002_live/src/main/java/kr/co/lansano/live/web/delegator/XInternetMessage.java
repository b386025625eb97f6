/*
 * Holds string constants only, with no behavior: default message keys, input and output dataset
 * names, the status and record-key field names, one-letter insert, update and delete codes, and a
 * parameter object name.
 */
package kr.co.lansano.live.web.delegator;

/**
 * XInternet 요청 처리에 사용되는 상수를 정의한다.
 */
public class XInternetMessage 
{

	public static final String DEFAULT_ERROR_MESSAGE_KEY = "live.error.09003";
	public static final String DEFAULT_OUTPUT_DATASET_NAME = "DS_OUTPUT";
	public static final String DEFAULT_INPUT_DATASET_NAME = "DS_INPUT";
	public static final String VO_STATUS = "status";
	public static final String VO_RECORD_KEY = "recordkey";
	public static final String VO_STATUS_INSERT_VAL = "i";
	public static final String VO_STATUS_UPDATE_VAL = "u";
	public static final String VO_STATUS_DELETE_VAL = "d";
	public static final String XP_PARM_LIST_VO_NAME = "xp_param_vo";
	public static final String DEFAULT_CLIENT_MESSAGE_KEY = "com.info.00001";

}
