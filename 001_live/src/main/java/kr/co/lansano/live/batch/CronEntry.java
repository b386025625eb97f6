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
 * crontab 형식 parsing, match 담당 클래스
 */
public class CronEntry
{
	// static cron definition
	enum CronField
	{
		/**
		 * The declaration order is the column order of an entry, because the ordinal is used as
		 * the column index; reordering changes parsing.
		 */
		MINUTE, HOUR, DAY, MONTH, WEEK
	}

	// static value
	public static final int NUM_CRON_FIELD = CronField.values().length;
	public static final String MATCHES_ALL_STR = "*";
	/**
	 * "32" in the day field means the last day of the month.
	 */
	public static final String MATCHES_LASTDAY_STR = "32";

	// static int value
	public static final int MATCHES_ALL = -1;
	/**
	 * The markers are negative so they cannot collide with real values, which the range checks
	 * keep at 0 or above.
	 */
	public static final int MATCHES_LASTDAY = -2;

	/** parsed entry 저장공간 */
	private List<Map<CronField, Set<Integer>>> entries = new ArrayList<Map<CronField, Set<Integer>>>();

	/**
	 * Constructor
	 * <br>parsing 오류 시 IllegalArgumentException 발생
	 * @param entrydefs
	 */
	public CronEntry(String entrydefs)
	{
		parse(entrydefs);
	}

	/**
	 * 현재 날자 기준 cron match 판별
	 * @return 적용된 entry가 하나라도 있을 경우 true
	 */
	public boolean match()
	{
		return match(DateHelper.getCurrentDateTimeAsString());
	}

	/**
	 * 주어진 millisec 값 기준 cron all entries match 판별
	 * @param millis
	 * @return 적용된 entry가 하나라도 있을 경우 true
	 */
	public boolean match(long millis)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based; adding 1 matches the 1..12 month field.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		return match(year, month, day, hour, minute);
	}

	/**
	 * 주어진 date 기준 cron all entries match 판별
	 * @param date 판별 대상 (format: yyyyMMddHHmmss)
	 * @return 적용된 entry가 하나라도 있을 경우 true
	 */
	public boolean match(String date)
	{
		// yyyyMMddHHmm
		int year = Integer.valueOf(date.substring(0, 4));
		// Only the first 12 characters, down to the minute, are read. Seconds are ignored, and a
		// shorter string throws.
		int month = Integer.valueOf(date.substring(4, 6));
		int day = Integer.valueOf(date.substring(6, 8));
		int hour = Integer.valueOf(date.substring(8, 10));
		int minute = Integer.valueOf(date.substring(10, 12));
		return match(year, month, day, hour, minute);
	}

	/**
	 * 주어진 year, month, day, hour, minute 기준 cron all entries match 판별
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @return 적용된 entry가 하나라도 있을 경우 true
	 */
	public boolean match(int year, int month, int day, int hour, int minute)
	{
		boolean matched = false;
		Map<CronField, Set<Integer>> entry;
		// Entries are separated by '|', and a match in any one of them is enough. All entries are
		// checked without stopping early.
		for (int i = 0; i < entries.size(); i++)
		{
			entry = entries.get(i);
			if (match(year, month, day, hour, minute, entry))
				matched = true;
		}
		return matched;
	}

	/**
	 * 주어진 match 조건들에 대해 해당 entry 가 정의된 rule 에 부합되는지 판단
	 * <p><pre>
	 * week, month, day, hour, minute 의 순서로 판단하며
	 * entry 에 정의된 각 field 값에 주어진 값이 모두 포함되어야 return true.
	 * day field 는 마지막 날(32) 정의도 허용함.
	 * </pre>
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param entry
	 * @return 모든 field 가 부합될 경우 true
	 */
	private boolean match(int year, int month, int day, int hour, int minute, Map<CronField, Set<Integer>> entry)
	{
		Set<Integer> fieldset;
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		// lastday follows the month and year, for example 29 for a leap-year February.
		int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs 1 (Sunday) to 7; subtracting 1 gives 0..6, matching the week field
		// range.
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// week
		fieldset = entry.get(CronField.WEEK);
		if (fieldset.contains(MATCHES_ALL) || fieldset.contains(week))
		{
			// month
			fieldset = entry.get(CronField.MONTH);
			if (fieldset.contains(MATCHES_ALL) || fieldset.contains(month))
			{
				// day
				fieldset = entry.get(CronField.DAY);
				// Day and week must both match; a restricted week field does not widen the day
				// field.
				if ((fieldset.contains(MATCHES_LASTDAY) && day == lastday) || fieldset.contains(MATCHES_ALL) || fieldset.contains(day))
				{
					// hour
					fieldset = entry.get(CronField.HOUR);
					if (fieldset.contains(MATCHES_ALL) || fieldset.contains(hour))
					{
						// minute
						fieldset = entry.get(CronField.MINUTE);
						if (fieldset.contains(MATCHES_ALL) || fieldset.contains(minute))
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 주어진 cron entry 문자열 parsing
	 * @param entrydefs multiple cron entry definition. pattern strings delimited by '|'
	 */
	private void parse(String entrydefs)
	{
		// For example, "0 9 * * 1-5|30 18 * * 5" gives two entries.
		String[] defSplit = entrydefs.trim().split("\\|");
		for (int i = 0; i < defSplit.length; i++)
			this.entries.add(parseEntry(defSplit[i]));
	}

	/**
	 * 주어진 cron entry definition parsing. entry의 각 field 는 space 로 구분 됨.
	 * @param def cron entry definition string
	 * @return parsing 된 entry 값
	 */
	private Map<CronField, Set<Integer>> parseEntry(String def)
	{
		Map<CronField, Set<Integer>> crondef = new HashMap<CronField, Set<Integer>>();
		// Fields are split on single spaces, so a doubled space changes the field count and is
		// rejected.
		String[] defSplit = def.trim().split(" ");
		if (defSplit.length != NUM_CRON_FIELD)
			throw new IllegalArgumentException("invalid field format.");
		for (CronField f : CronField.values())
			crondef.put(f, parseField(f, defSplit[f.ordinal()]));
		return crondef;
	}

	/**
	 * 주어진 field value parsing.
	 * @param fieldType
	 * @param field
	 * @return field 에 포함되는 값 set
	 */
	private Set<Integer> parseField(CronField fieldType, String field)
	{
		Set<Integer> fieldSet = new HashSet<Integer>();
		String[] fieldSplit = field.trim().split(",");
		for (int i = 0; i < fieldSplit.length; i++)
		{
			// "*" and "32" are recognised only as whole comma items. A "*" mixed with other values
			// still matches everything.
			if (MATCHES_ALL_STR.equals(fieldSplit[i]))
				fieldSet.add(MATCHES_ALL);
			else if (CronField.DAY == fieldType && MATCHES_LASTDAY_STR.equals(fieldSplit[i]))
				fieldSet.add(MATCHES_LASTDAY);
			else
			{
				int[] fieldValue = null;
				fieldValue = parseFieldValue(fieldSplit[i]);
				if (checkFieldRange(fieldType, fieldValue[0]) && checkFieldRange(fieldType, fieldValue[1]))
				{
					// A range adds every value between its bounds: "1-5" adds 1, 2, 3, 4 and 5.
					for (int j = fieldValue[0]; j <= fieldValue[1]; j++)
						fieldSet.add(j);
				}
				else
					throw new IllegalArgumentException("out of range : " + fieldSplit[i]);
			}
		}
		return fieldSet;
	}

	/**
	 * 주어진 field value definition parsing
	 * for range value (case1: 숫자-숫자, case2: 숫자).
	 * @param value
	 * @return parsed values. left(0), right(1) 값이 저장됨. 단일키일경우 left == right
	 * @throws IllegalArgumentException invalid format or field value
	 */
	private int[] parseFieldValue(String value)
	{
		int[] values = new int[2];
		if (value.indexOf("-") >= 0)
		{
			String[] split = value.trim().split("-");
			if (split.length != 2)
				throw new IllegalArgumentException("invalid range format : " + value);
			try
			{
				values[0] = Integer.valueOf(split[0]);
				values[1] = Integer.valueOf(split[1]);
			}
			catch (Exception ex)
			{
				throw new IllegalArgumentException("invalid value : " + value);
			}
			// The left bound must be strictly smaller, so both "5-5" and "5-1" are rejected.
			if (values[0] >= values[1])
				throw new IllegalArgumentException("invalid range value : " + value);
		}
		else
		{
			try
			{
				int singleValue = Integer.valueOf(value);
				values[0] = singleValue;
				values[1] = singleValue;
			}
			catch (Exception ex)
			{
				throw new IllegalArgumentException("invalid value : " + value);
			}
		}
		return values;
	}

	/**
	 * cron field 별 range check 수행
	 * @param fieldType field type
	 * @param fieldValue value
	 * @return range를 만족할 시 true
	 */
	private boolean checkFieldRange(CronField fieldType, int fieldValue)
	{
		boolean ret = false;
		switch (fieldType)
		{
		case MINUTE:
			if (fieldValue >= 0 && fieldValue <= 59)
				ret = true;
			break;
		case HOUR:
			if (fieldValue >= 0 && fieldValue <= 23)
				ret = true;
			break;
		// Day accepts 1..31 in any month; 31 simply never matches in a 30-day month.
		case DAY:
			if (fieldValue >= 1 && fieldValue <= 31)
				ret = true;
			break;
		case MONTH:
			if (fieldValue >= 1 && fieldValue <= 12)
				ret = true;
			break;
		case WEEK:
			if (fieldValue >= 0 && fieldValue <= 6)
				ret = true;
			break;
		}
		return ret;
	}
}
