package kr.co.lansano.live.config.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.security.codec.Base64Helper;
import kr.co.lansano.live.util.StringHelper;

/**
 * Checks the configured license key against issue prefix "LF" and versionNum, then prints a
 * banner. Any failure prints INVALID with its code and throws.
 */
public class BaseValidator extends AbstractValidator
{
	/**
	 * 서버의 사용한계를 확인하는 라이센스 검증 프로그램이다.<br>
	 * 설정된 라이센스 키를 복호화하여 체크섬, 발행번호, 버젼, 기간 또는 IP를 검증한다.
	 */
	/**
	 *  암호화 검증시 사용하는 입력키이다.<br>
 	 */
	private static String encodeKey = "<ENCODE_KEY>";
	
	/**
	 * 제품 버젼이다.<br>
	 * 라이선스 생성시 입력되고,<br>
	 * 검증시 매칭되는 정보중 하나이다.
	 */
	private static String versionNum = "5.1"; 
	
	
	/**
	 * XML 및 properties에서 라이센스키가 설정되어 있는 설정키이다.<br>
	 */	
	private static String lkey = Base64Helper.decode("bGl2ZS5saWNlbnNlLmtleQ==");
	
	private static String ERROR_MESSAGE_KEY_NULL = "license key is null";

	/* (non-Javadoc)
	 * @see kr.co.lansano.live.config.ConfigurationValidator#validate(kr.co.lansano.live.config.Configurator)
	 */
	public void validate(Configurator config) throws ConfiguratorException
	{
		List<String> decodedList = null;
		String tolicense = "";		
		
		try{
			// The value is either the key itself or a path to a file whose first line is the key.
			String key = config.getString(lkey, null);
			// 키가 설정파일에 설정되어 있지 않은 경우 오류처리
			if (StringHelper.isNull(key))
			{
				handleValidation(ERROR_MESSAGE_KEY_NULL);
			}
			
			// 키가 파일 경로인 경우 파일의 첫 줄을 키로 사용
			String key2 = readLine(key);
			if (!StringHelper.isNull(key2)) {
				key = key2;
			}
			
			decodedList = getDecoded(key, encodeKey, "LF", versionNum);		
		}catch(Exception ex){
			// Any exception from reading or decoding is reported with the null-key message.
			handleValidation(ERROR_MESSAGE_KEY_NULL);		
		}
	
		// An empty ISSUE_INIT means every check passed. The banner then shows the expiry date for
		// a dated license, or the site otherwise.
		if(decodedList != null && StringHelper.isNull(decodedList.get(ISSUE_INIT))){
			
			if(decodedList.get(ISSUE_NO).substring(7, 8).equals("9")){
				tolicense = "until: "+decodedList.get(EXPIRE_DT);
			}else{
				tolicense = "to: "+decodedList.get(ISSUE_SITE);
			}			
		}else{
				handleValidation(decodedList.get(ISSUE_INIT));
		}
		
		System.out.println(getMessage("Live Framework", versionNum, tolicense));
		
	}

	/**
	 * 라이센스 검증 시 invalid한 경우 호출되는 에러프로세싱을 수행한다.
	 * @param errorCode String
	 * @throws ConfiguratorException
	 */
	private void handleValidation(String errorCode) throws ConfiguratorException
	{
		// The banner with the error code goes to standard output before the exception is thrown.
		System.out.println(getMessage("Live Framework", versionNum, "INVALID[" + errorCode + "]"));
		
		throw new ConfiguratorException(Base64Helper.decode("IyMgaW52YWxpZCBsaWNlbnNlIGtleS4="));
	}
	
	/**
	 * 파일에서 한라인을 읽어서 반환(fname 파일이 없거나 읽을 수 없으면 null 반환)
	 * @param fname 파일 경로
	 * @return 파일의 첫 줄
	 */
	private String readLine(String fname) {
		// Returns null when the file is absent, unreadable or empty, and the caller then keeps the
		// original value.
		String line = null;
		File file = new File(fname);
		if (file.exists()) {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				line = br.readLine();
				return line;
			} catch(IOException e) {
			} finally {
				if (br != null) {
					try {br.close();} catch(IOException e) {}
				}
			}
		}
		return line;
	}
	
	
}
