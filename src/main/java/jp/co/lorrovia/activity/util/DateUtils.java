package jp.co.lorrovia.activity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date 関連のユーティリティです。
 * </p>
 *
 * <p>曜日を表す文字列は暦の要素がDate型であれば SimpleDateFormat の "E"
 * でフォーマットできます。</p>
 * <p>
 */
public class DateUtils {

	/**
	 * 日時文字列フォーマットです。
	 * <p>
	 * yyyyMMddHHmm ex: 201310101200
	 * </p>
	 *
	 * @param date {@link Date}
	 * @return 日時文字列
	 */
	public static String formatDateTime(Date date) {
		String str = null;
		if (date != null) {
			// A fresh formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads. Null input gives null.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			str = format.format(date);
		}
		return str;
	}

	/**
	 * フォーマットを指定して日時文字列フォーマットします。
	 * @param date {@link Date}
	 * @param pattern フォーマットパターン
	 * @return 日時文字列
	 */
	public static String formatDateWithPattern(Date date, String pattern) {
		String str = null;
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			str = format.format(date);
		}
		return str;
	}

	/**
	 * 現在の暦を取得します。
	 *
	 * @return 現在の暦
	 */
	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * 年月日の文字列から Date型に変換します。
	 * <p>
	 * YYYYMMDD形式の文字列を Date型に変換します。
	 * </p>
	 *
	 * @param dayStr YYYYMMDD形式の文字列
	 * @return Date型
	 */
	public static Date parseDate(String dayStr) {
		Date date = null;
		if (dayStr != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			try {
				// The default formatter is lenient: "20131310" rolls month 13 into 2014-01-10
				// instead of failing. Parsing can also stop before the end of the string. On
				// failure the result stays null.
				date = format.parse(dayStr);
			} catch (ParseException e) {
				// 無視
			}
		}
		return date;
	}

	/**
	 * 今日を表す YYYYMMDD 形式の文字列を取得します。
	 *
	 * @return YYYYMMDD形式の文字列
	 */
	public static String getTodayString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(getCalendar().getTime());
	}

	/**
	 * 年月日時分の文字列から Date型に変換します。
	 * <p>
	 * yyyyMMddHHmm形式の文字列を Date型に変換します。
	 * </p>
	 *
	 * @param in yyyyMMddHHmm形式の文字列
	 * @return Date型
	 */
	public static Date parseDateTime(String in) {
		Date date = null;
		if (in != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			try {
				// Same lenient parsing as parseDate. For example, "201310101200" gives 2013-10-10
				// 12:00 in the default time zone.
				date = format.parse(in);
			} catch (ParseException e) {
				// 無視
			}
		}
		return date;
	}

	/**
	 * 現在の時刻文字列を yyyyMMddHHmm形式の文字列で返します。
	 */
	public static String getNowDateTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmm").format(getCalendar().getTime());
	}

	/**
	 * 年月日時分秒の文字列から Date型に変換します。
	 * <p>
	 * yyyyMMddHHmmss形式の文字列を Date型に変換します。
	 * </p>
	 *
	 * @param in yyyyMMddHHmmss形式の文字列
	 * @return Date型
	 */
	public static Date parseDateTimeWithSeconds(String in) {
		Date date = null;
		if (in != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				date = format.parse(in);
			} catch (ParseException e) {
				// 無視
			}
		}
		return date;
	}

	/**
	 * 月日曜日(M月d日(E))の文字列を取得します。
	 *
	 * @param target YYYYMMDD
	 * @return 月日曜日
	 */
	public static String formatJapaneseMonthDay(String target) {
		Date date = parseDate(target);
		// "E" uses the default locale for the weekday name. Invalid or null input gives null, not
		// an empty string.
		return formatDateWithPattern(date, "M月d日(E)");
	}

	/**
	 * 月日曜日(m/d(E))の文字列を取得します。
	 *
	 * @param target YYYYMMDD
	 * @return 月日曜日
	 */
	public static String formatSlashMonthDay(String target) {
		Date date = parseDate(target);
		return formatDateWithPattern(date, "M/d(E)");
	}

	/**
	 * 日本語形式の日時文字列フォーマットです。
	 * <p>
	 * M月d日時点 ex: 10月10日時点
	 * </p>
	 *
	 * @param target YYYYMMDD
	 * @return 日時表記
	 */
	public static String formatJapaneseTime(String target) {
		Date date = parseDate(target);
		return formatDateWithPattern(date, "M月d日時点");
	}

	/**
	 * 日本語形式の日時文字列フォーマットです。
	 * <p>
	 * y年M月d日 ex: 2013年12月4日
	 * </p>
	 *
	 * @param target yyyyMMddHHmmss
	 * @return 日付表記
	 */
	public static String formatJapaneseYearDate(String target) {
		Date date = parseDateTimeWithSeconds(target);
		// For example, "20131204120000" gives "2013年12月4日". The time part is parsed but dropped
		// from the output.
		return formatDateWithPattern(date, "y年M月d日");
	}

	/**
	 * スラッシュ区切りの日時文字列フォーマットです。
	 * <p>
	 * y/M/d ex: 2013/1/4
	 * </p>
	 *
	 * @param target yyyyMMddHHmmss
	 * @return 日付表記
	 */
	public static String formatSlashYearDate(String target) {
		Date date = parseDateTimeWithSeconds(target);
		// For example, "20130104000000" gives "2013/1/4", with no zero padding.
		return formatDateWithPattern(date, "y/M/d");
	}
}
