package kr.co.lansano.live.batch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.lansano.live.util.DateHelper;

/**
 * 크론 배치 엔트리
 * 
 * 
 */
public class CronEntry {
	
	/** CRON 필드갯수 **/
	public static final int NUM_CRON_FIELD = CronField.values().length; 
	
	/** ALL인식 문자열 **/
	public static final String MATCHES_ALL_STR = "*";
	
	/** LASTDAY 인식 문자열 **/
	public static final String MATCHES_LASTDAY_STR = "32";
	
	/** ALL인식 값 **/
	public static final int MATCHES_ALL = -1;
	
	/** LASTDAY 인식 값 **/
	public static final int MATCHES_LASTDAY = -2;
	
	/** 크론 엔트리 정의 **/
	private List<Map<CronField, Set<Integer>>> entries = new ArrayList<Map<CronField, Set<Integer>>>();
	
	/**
	 * 크론 엔트리 객체 생성
	 * 
	 * @param entrydefs 엔트리 정의 문자열
	 */
	public CronEntry(String entrydefs) {
		// A malformed definition makes the constructor throw IllegalArgumentException.
		parse(entrydefs);
	}
	
	/**
	 * 엔트리 매치 검사
	 * 
	 * @return 현재 시간 매치 여부
	 */
	public boolean match() {
		return match(DateHelper.getCurrentDateTimeAsString());
	}
	
	/**
	 * 엔트리 매치 검사
	 * 
	 * @param  millis 시간값(ms)
	 * @return 매치 여부
	 */
	public boolean match(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based, so 1 is added to match the 1..12 cron values.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		return match(year, month, day, hour, minute);
	}
	
	/**
	 * 엔트리 매치 검사
	 * 
	 * @param  date 'yyyyMMddHHmmss'형태의 날짜시간값
	 * @return 매치 여부
	 */
	public boolean match(String date) {
		// Needs at least 12 characters; seconds are ignored, so matching is per minute.
		int year = Integer.valueOf(date.substring(0,4));
		int month = Integer.valueOf(date.substring(4,6));
		int day = Integer.valueOf(date.substring(6,8));
		int hour = Integer.valueOf(date.substring(8,10));
		int minute = Integer.valueOf(date.substring(10,12));
		return match(year, month, day, hour, minute);
	}
	
	/**
	 * 년,월,일,시,분을 지정한 엔트리 매치 검사
	 * 
	 * @param year 년
	 * @param month 월
	 * @param day 일
	 * @param hour 시
	 * @param minute 분
	 * @return 매치 여부
	 */
	public boolean match(int year, int month, int day, int hour, int minute) {
		boolean matched = false;
		Map<CronField, Set<Integer>> entry = null;
		// An entry matches if any of its '|'-separated blocks match.
		for(int i=0; i < entries.size(); i++) {
			entry = entries.get(i);
			if( match(year, month, day, hour, minute, entry) ) {
				matched = true;
			}
		}
		return matched;
	}
	
	/**
	 * 입력 시간과 지정된 엔트리의 매치 검사 성공 여부를 계산
	 * 
	 * @param  year 년
	 * @param  month 월
	 * @param  day 일
	 * @param  hour 시
	 * @param  minute 분
	 * @param  entry 크론 엔트리
	 * @return 시간 매치 여부
	 */
	private boolean match(int year, int month, int day, int hour, int minute, Map<CronField, Set<Integer>> entry) {
		Calendar cal = Calendar.getInstance();
		// Only the date is used, to find the last day of the month and the weekday.
		cal.set(year, month - 1, day);	// get a day's calendar
		int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Calendar uses 1 for Sunday, so subtracting 1 gives 0 for Sunday through 6 for Saturday.
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1; // redefine week (0:SUN, 6:SAT)
		
		// check Day of Week (0:SUN, 6:SAT)
		Set<Integer> fieldset = null;
		fieldset = entry.get(CronField.WEEK);
		if( fieldset.contains(MATCHES_ALL) == false ) {
			if( fieldset.contains(week) == false ) {
				return false;
			}
		}
		
		// check month (1:JAN, 12:DEC)
		fieldset = entry.get(CronField.MONTH);
		if( fieldset.contains(MATCHES_ALL) == false ) {
			if( fieldset.contains(month) == false ) {
				return false;
			}
		}
		
		// check day (1..31, 마지막날 포함)
		fieldset = entry.get(CronField.DAY);
		// A day matches if it is listed, if "*" is given, or if 32 is given and it is the month's
		// last day. For example, 32 matches 30 April and 29 February in a leap year.
		if( !(fieldset.contains(MATCHES_LASTDAY) && day == lastday)
				&& fieldset.contains(MATCHES_ALL) == false
				&& fieldset.contains(day) == false ) {
			return false;
		}
		
		// check hour (0..23)
		fieldset = entry.get(CronField.HOUR);
		if( fieldset.contains(MATCHES_ALL) == false ) {
			if( fieldset.contains(hour) == false ) {
				return false;
			}
		}
		
		// check minute (0..59)
		fieldset = entry.get(CronField.MINUTE);
		if( fieldset.contains(MATCHES_ALL) == false ) {
			if( fieldset.contains(minute) == false ) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 입력 문자열로 부터 엔트리를 구성한다.
	 * 문자열 포맷 : 엔트리1|엔트리2|...
	 * 엔트리 포맷 : Minute Hour Day Month Week (분 시 일 월 요일)
	 * 필드값 포맷 : * | (any) 숫자 | (number) 숫자-숫자 한묶음으로 인식 | (range) 위 값들을 "," 대체로 반복 지정 |
	 * 필드값 포맷 특수문자(예약) : "32"는 마지막날을 의미함. Day필드상의 표현식으로만 적용.
	 */
	private void parse(String entrydefs) {
		// Blocks are separated by '|', for example "0 2 * * *|30 14 32 * *".
		String[] defSplit = entrydefs.trim().split("\\|");
		for(int i=0; i < defSplit.length; i++) {
			// parse each entry and add it to list
			entries.add(parseEntry(defSplit[i]));
		}
	}
	
	/**
	 * 엔트리 한 블럭의 문자열 정의를 파싱하여 엔트리 정보를 구성한다.
	 * @param def 엔트리 정의 문자열
	 * @return 필드별 설정값(매치용 시간값) Map
	 */
	private Map<CronField, Set<Integer>> parseEntry(String def) {
		Map<CronField, Set<Integer>> crondef = new HashMap<CronField, Set<Integer>>();
		// Fields are split on single spaces, so two spaces in a row change the field count and the
		// block is rejected.
		String[] defSplit = def.trim().split(" ");
		if( defSplit.length != NUM_CRON_FIELD ) {
			throw new IllegalArgumentException("invalid field format.");
		}
		
		CronField[] fields = CronField.values();
		for (CronField f : fields) {
			// 필드값 설정
			crondef.put(f, parseField(f, defSplit[f.ordinal()]));
		}
		return crondef;
	}
	
	/**
	 * 하나의 필드값 문자열을 파싱하여 시간 정보로 변환
	 * @param  fieldType 필드 종류
	 * @param  field 필드값 문자열
	 * @return 파싱된 정보 셋
	 */
	private Set<Integer> parseField(CronField fieldType, String field) {
		Set<Integer> fieldSet = new HashSet<Integer>();
		String[] fieldSplit = field.trim().split(",");
		for(int i=0; i < fieldSplit.length; i++) {
			// Once "*" is present, other values in the same field no longer affect matching.
			if( MATCHES_ALL_STR.equals(fieldSplit[i]) ) {
				// 모든값 설정
				fieldSet.add(MATCHES_ALL);
			}
			else if( fieldType == CronField.DAY && MATCHES_LASTDAY_STR.equals(fieldSplit[i]) ) {
				// 마지막날 설정
				fieldSet.add(MATCHES_LASTDAY);
			} else {
				int[] fieldValue = null;
				// 범위값 또는 단일값 설정
				fieldValue = parseFieldValue(fieldSplit[i]);
				// Both ends are checked before a range is expanded, so "1-5" becomes {1, 2, 3, 4,
				// 5}.
				if( checkFieldRange(fieldType,fieldValue[0]) == false ||
					checkFieldRange(fieldType,fieldValue[1]) == false ) {
					throw new IllegalArgumentException("out of range : " + fieldSplit[i]);
				}
				// 범위값을 멤버에 등록
				for(int j=fieldValue[0]; j <= fieldValue[1]; j++) {
					fieldSet.add(j);
				}
			}
		}

		return fieldSet;
	}
	
	/**
	 * 크론 값의 정의 표현에서 하나의 값표현 문자열을 분석하여 지정 범위값을 리턴
	 * @param value - 정의된 필드값 (숫자 | 범위값(1-5) )
	 * @return 정의된 시작범위값과 끝범위값(시작값,끝값)
	 */ 
	private int[] parseFieldValue(String value) {
		int[] values = new int[2];
		
		if( value.indexOf("-") >= 0 ) {
			String[] split = value.trim().split("-");
			if( split.length != 2 ) {
				// 범위형태 표현식이 아님. 범위지정형태 포멧은 무조건 2개의 멤버로 구성되어야 한다.
				throw new IllegalArgumentException("invalid range format : " + value);
			}
			try {
				values[0] = Integer.valueOf(split[0]);
				values[1] = Integer.valueOf(split[1]);
			} catch(Exception ex) {
				throw new IllegalArgumentException("invalid value : " + value);
			}
			// 범위형태의 처리. "-" 앞에 숫자가 뒤에 숫자보다 크기가 작아야 한다.
			if( values[0] >= values[1] ) {
				throw new IllegalArgumentException("invalid range value : " + value);
			}
		} else {
			// 범위형태 표현식이 아니고 단일값으로 지정된 값인 경우
			// 값 형태로 분석되지 않으면 예외 발생.
			try {
				int singleValue;
				values[0] = singleValue = Integer.valueOf(value);
				values[1] = singleValue;
			} catch(Exception ex) {
				throw new IllegalArgumentException("invalid value : " + value);
			}
		}
		
		return values;
	}
	
	/**
	 * 입력 필드 종류와 값의 범위 검사
	 * @param fieldType 필드 종류
	 * @param fieldValue 필드값
	 * @return 범위내 여부(true)
	 */
	private boolean checkFieldRange(CronField fieldType, int fieldValue) {
	    boolean ret = false;
	    
	    switch(fieldType) {
    	case MINUTE:
    		// 0-59 : 60개
    		if( (fieldValue >= 0) && (fieldValue <= 59) ) {
    			ret = true;
    		}
    		break;
    	case HOUR:
    		// 0-23 : 24개
    		if( (fieldValue >= 0) && (fieldValue <= 23) ) {
    			ret = true;
    		}
    		break;
    	// 32 is accepted only as the exact token in the day field; a range such as "30-32" fails
    	// here.
    	case DAY:
    		// 1-31 : 31개
    		if( (fieldValue >= 1) && (fieldValue <= 31) ) {
    			ret = true;
    		}
    		break;
    	case MONTH:
    		// 1-12 : 12개
    		if( (fieldValue >= 1) && (fieldValue <= 12) ) {
    			ret = true;
    		}
    		break;
    	case WEEK:
    		// 0-6 : 7개 (0:SUN,...6:SAT)
    		if( (fieldValue >= 0) && (fieldValue <= 6) ) {
    			ret = true;
    		}
    		break;
    	default:
    		break;
    	}
	    
	    return ret;
	}
	
	// enum CronField
	enum CronField {MINUTE, HOUR, DAY, MONTH, WEEK}
	
}
