/*
 * Validates an encrypted key for subclasses. getDecoded decrypts the key with CipherHelper, checks
 * an MD5 checksum, splits the text on '$' into fields addressed by the index constants, and writes
 * a status code into field 0 when a check fails. The checks run in a fixed order: checksum,
 * issue-number prefix, version, and then either a date range or a match against local IP
 * addresses, chosen by the eighth character of the issue number. getMessage fills an encoded text
 * pattern, and validateIPAddress matches this host's non-loopback addresses against a
 * comma-separated list.
 */
package kr.co.lansano.live.config.impl;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;

import kr.co.lansano.live.config.ConfigurationValidator;
import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.security.codec.Base64Helper;
import kr.co.lansano.live.security.codec.CipherHelper;
import kr.co.lansano.live.security.codec.DigesterHelper;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.StringHelper;

public abstract class AbstractValidator implements ConfigurationValidator {
	
	/**
	 * Positions in the list that getDecoded returns; field 0 is left untouched on success and is
	 * overwritten with a status code on the first failed check.
	 */
	protected static int ISSUE_INIT = 0;
	protected static int ISSUE_NO   = 1;
	protected static int ISSUE_PRODUCT = 2;	
	protected static int VERSION_NO = 3;
	protected static int ISSUE_QUANTITY = 4;
	protected static int ISSUE_SITE = 5;
	protected static int ISSUE_DT = 6;
	protected static int EXPIRE_DT = 7;
	protected static int ISSUE_IP = 8;
	
	/**
	 * Base64-encoded MessageFormat pattern, decoded and filled by getMessage.
	 */
	private static String SHOW_MESSAGE = "IyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMKIyB7MH0gdnsxfSAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAjCiMgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAjCiMgQ29weXJpZ2h0KGMpMjAwMiBieSBIeXVuZGFpIEluZm9ybWF0aW9uIFRlY2hub2xvZ3kgKEhJVCkuICAjCiMgaHR0cDovL3d3dy5oaXQuY28ua3IgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAjCiMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjCiAtIGxpY2Vuc2UgezJ9Cg==";
	/**
	 * 기본 Constructor
	 */
	public AbstractValidator() {
		super();
	}

	public abstract void validate(Configurator config) throws ConfiguratorException;
	
	protected String getMessage(String product, String version, String lmsg)
	{
		// substring(0, 14) keeps only the first 14 characters, so a longer product name is cut to
		// a fixed width.
		product = StringHelper.rPad(product, 14, ' ').substring(0, 14);
		String dmsg = Base64Helper.decode(SHOW_MESSAGE);
		return MessageFormat.format(dmsg, product, version, lmsg);
	}

	protected List<String> getDecoded (String key, String ekey, String initialName, String vnumber) throws UnsupportedEncodingException
	{
		byte[] decodedBytes = CipherHelper.decode(key, ekey);
		// The decrypted bytes are read as EUC-KR, the same charset getMD5Checksum uses to
		// re-encode them.
		String decodedText = new String(decodedBytes, Charset.forName("EUC-KR"));
		
		// The checksum covers the text up to and including the last '$'. For example, "A$B$c1"
		// yields the payload "A$B$" and the checksum "c1". Without a '$', the payload is empty and
		// the whole text is treated as the checksum.
		int idx = decodedText.lastIndexOf('$');
		String orgText = decodedText.substring(0, idx+1);
		String decodedCheckSum = decodedText.substring(idx+1).trim();
		String computedCheckSum = getMD5Checksum(orgText);
		
		// The split runs on the full text, so the checksum is also the last element of the list.
		List<String> decodedList = StringHelper.split(decodedText, "$");
		
		if(StringHelper.strEquals(computedCheckSum, decodedCheckSum)){
			
			if(!StringHelper.isNull(decodedList.get(ISSUE_NO)) && decodedList.get(ISSUE_NO).startsWith(initialName)){
				
				// The version field must equal vnumber exactly.
				if(!StringHelper.strEquals(decodedList.get(VERSION_NO), vnumber)){
					//버전 오류
					decodedList.set(ISSUE_INIT, "3");
				}else{
					
					// A '9' at index 7 selects the date-range check and any other character
					// selects the IP check; an issue number shorter than 8 characters makes
					// substring throw.
					if(StringHelper.strEquals(decodedList.get(ISSUE_NO).substring(7, 8), "9")){
						String startDate = decodedList.get(ISSUE_DT);
						String endDate = decodedList.get(EXPIRE_DT);
						String curDate = DateHelper.getCurrentDateAsString();
						
						if(DateHelper.isValidDate(startDate) && DateHelper.isValidDate(endDate)){						
							// The dates are compared as integers, so the order is correct only if
							// all three strings share one fixed-width digit layout. Both bounds
							// are inclusive.
							if(Integer.parseInt(curDate) < Integer.parseInt(startDate)){
								decodedList.set(ISSUE_INIT, "7");
							}else if(Integer.parseInt(curDate) > Integer.parseInt(endDate)){
								decodedList.set(ISSUE_INIT, "7");
							}
						}else{
							//기간 오류
							decodedList.set(ISSUE_INIT, "6");
						}
					}else{						
						// A missing or unmatched IP list sets the IP status code.
						if(StringHelper.isNull(decodedList.get(ISSUE_IP)) || !validateIPAddress(decodedList.get(ISSUE_IP))){
							//IP 오류
							decodedList.set(ISSUE_INIT, "8");	
						}						
					}
				}				
			}else{
				//유효성 오류
				decodedList.set(ISSUE_INIT, "1");
			}
		}else{			
			//체크섬 오류
			decodedList.set(ISSUE_INIT, "0");
		}
		return decodedList;
	}

	private String getMD5Checksum(String text) throws UnsupportedEncodingException
	{
		byte[] data = DigesterHelper.md5(text.getBytes("EUC-KR"));
		String result = "";
		for(int i = 0; i < data.length; i++)
		{
			// Adding 0x100 forces three hex digits, and dropping the first leaves two, so 0x0a
			// becomes "10a" and then "0a". Sixteen MD5 bytes give 32 lowercase hex characters.
			result += Integer.toString((data[i] & 0xff) + 0x100 , 16).substring(1);	
		}
		return result;
	}

	/**
	 * 루프백이 아닌 로컬 네트워크 인터페이스의 IP 중 하나가 IP LIST에 포함되었는지 여부를 검증한다. 
	 * @param sourceIP 원본 IP Address List
	 * @return boolean 원본 IP Address List에 로컬 IP가 포함되었는 지 여부를 반환한다. (True/False)  
	 */
	private static boolean validateIPAddress(String sourceIP) {

		try{
		    // Passes once at least one address on any non-loopback interface matches. Addresses of
		    // every family are tried, and an interface enumeration error prints a stack trace and
		    // yields false.
		    Enumeration<NetworkInterface> ifEnum = NetworkInterface.getNetworkInterfaces();
		    while(ifEnum.hasMoreElements()){
		    	
		        NetworkInterface ni = ifEnum.nextElement();
		        if(ni.isLoopback()) continue; 
		        
		        Enumeration<InetAddress> iaEnum = ni.getInetAddresses();
		        while(iaEnum.hasMoreElements()){
		        	
		            InetAddress ia = iaEnum.nextElement();
		            if(validateIPAddress(sourceIP, ia.getHostAddress()) )	        
			            return true;		        
		        }
		    }
		}catch(SocketException e ){
		    e.printStackTrace();    
		}
		
		return false;
	}

	/**
	 * 대상 IP가 PROPERTIES의 IP LIST에 포함되었는지 여부를 검증한다. 
	 * @param sourceIP 원본 IP Address List
	 * @param targetIP Target IP Address
	 * @return boolean 원본 IP Address List에 Target IP가 포함되었는 지 여부를 반환한다. (True/False)  
	 */
	private static boolean validateIPAddress(String sourceIP, String targetIP) {
		
		boolean isContained = true;
		
		if(StringHelper.strEquals(sourceIP, "0.0.0.0")) return true;
		
		// Entries are trimmed on both sides, and an exact string match passes at once.
		for(String currentSourceIP : sourceIP.split(",")){
			
			isContained = true;
			currentSourceIP = StringHelper.rTrim(StringHelper.lTrim(currentSourceIP));
			
			if(StringHelper.strEquals(currentSourceIP, targetIP)){
				return true;
			}
			String[] currentSourceAllDigit = currentSourceIP.split("\\.");
			String[] targetAllDigit = targetIP.split("\\.");
			
			for(int digitIdx = 0; digitIdx < currentSourceAllDigit.length; digitIdx++){
				
				//IP 서브넷 지정 체크 xxx-xxx
				if(currentSourceAllDigit[digitIdx].indexOf('-') > 0){
					String[] splitDigits = currentSourceAllDigit[digitIdx].split("-");				
					if(Integer.parseInt(splitDigits[0]) <=
							Integer.parseInt(targetAllDigit[digitIdx])	&&
							Integer.parseInt(splitDigits[1]) >= 
							Integer.parseInt(targetAllDigit[digitIdx])){
						isContained = true;
					}else{
						isContained = false;
						break;
					}					
				}else{
					//IP 서브넷 지정 체크 xxx.0 인 경우
					if(digitIdx == 3 && StringHelper.strEquals(currentSourceAllDigit[3], "0")){
						return true;
					}
					if(StringHelper.strEquals(currentSourceAllDigit[digitIdx], 
							targetAllDigit[digitIdx])){
						isContained = true;
					}else{
						isContained = false;
						break;
					}
				}
			}
			// The first matching entry wins, and later entries are not checked.
			if(isContained){
				return true;
			}
		}
		return isContained;
	}
}
