/*
 * Static helpers with no shared state; the date and number helpers each build their own formatter
 * per call. The date helpers all read through parseDate, which takes a leading "yyyy-MM-dd" and
 * throws IllegalArgumentException for non-null text it cannot read, and they write the same
 * pattern back. The number helpers pass the double through Double.toString into BigDecimal before
 * rounding half up, so rounding follows the shortest decimal text rather than the binary value.
 * The pinyin helpers rely on readings, which falls back to the character itself.
 */
package com.pp.app.financingbook.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers: dates are "yyyy-MM-dd" text, amounts are rounded half up.
 */
public class CommonUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	//region 日期
	public static String currentDate() {
		// Locale.US keeps the digits Western whatever the device language, while the time zone is
		// the device's own.
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
	}

	public static String currentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static Date parseDate(String date) {
		try {
			// The default lenient parsing rolls out-of-range parts over, e.g. "2024-13-01" reads
			// as 2025-01-01.
			return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + date, e);
		}
	}

	/**
	 * "2024-1-5" (as the date pickers build it) becomes "2024-01-05"; a time after the date is dropped.
	 */
	public static String reformatDate(String date) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(parseDate(date));
	}

	/**
	 * "2024-01-05" becomes "2024年1月5日", as the date pickers show it.
	 */
	public static String toChineseDate(String date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parseDate(date));
		// MONTH counts from 0, hence the +1.
		return cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DATE) + "日";
	}

	/**
	 * Moves the date forward by count units of "年", "月" or "天", e.g. 2024-01-31 plus 1 月 is 2024-02-29.
	 */
	public static String addToDateString(String date, String unit, int count) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parseDate(date));
		if ("年".equals(unit)) {
			// Calendar.add clamps to the last day of the month, so 2024-02-29 plus 1 年 gives
			// 2025-02-28.
			cal.add(Calendar.YEAR, count);
		} else if ("月".equals(unit)) {
			cal.add(Calendar.MONTH, count);
		} else {
			// Any unit other than 年 or 月, including null, counts as days.
			cal.add(Calendar.DATE, count);
		}
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(cal.getTime());
	}

	/**
	 * Whole days from the first date to the second, negative when the second comes first.
	 */
	public static int daysBetween(String from, String to) {
		// Both dates parse to local midnight, so the difference is whole days except across a
		// clock change, e.g. 2024-01-01 to 2024-03-01 gives 60.
		long millis = parseDate(to).getTime() - parseDate(from).getTime();
		// Rounded, so a daylight-saving hour does not lose a day
		return (int) Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * Days from the date to today, counting both: today gives 1, yesterday 2, a future date 0 or less.
	 */
	public static int daysSince(String date) {
		// With today 2024-01-10, the date 2024-01-08 gives 2 + 1 = 3.
		return daysBetween(date, currentDate()) + 1;
	}

	/**
	 * Below 0 when the first date comes first, 0 on the same day, above 0 after it.
	 */
	public static int compareDates(String first, String second) {
		return parseDate(first).compareTo(parseDate(second));
	}

	public static boolean isLeapYear(int year) {
		// For example, 1900 is not a leap year but 2000 is.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}
	//endregion

	//region 数值
	public static double roundToScale(double value, int scale) {
		// Going through Double.toString makes 2.675 round to 2.68, whereas new BigDecimal(2.675)
		// would hold the binary value just below it and give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Unboxing a null value throws NullPointerException.
	 */
	public static double roundToFourDecimals(Double value) {
		return roundToScale(value, 4);
	}

	/**
	 * Plain text with exactly scale decimals, e.g. (3.14159, 2) gives "3.14" and (209.6, 0) gives "210".
	 */
	public static String roundToScaleText(double value, int scale) {
		// toPlainString never uses exponent notation.
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	public static String roundToScaleString(double value, int scale) {
		return roundToScaleText(value, scale);
	}

	public static String roundToFourDecimalsString(double value) {
		return roundToScaleText(value, 4);
	}

	/**
	 * Plain text without trailing zeros: 12.50 gives "12.5", 100.0 gives "100".
	 */
	public static String doubleToPlainString(double value) {
		// Double.toString gives "1.0E10" for large values, but BigDecimal reads that form, so the
		// result is still "10000000000".
		return stripTrailingZeros(Double.toString(value));
	}

	public static String stripTrailingZeros(String number) {
		// Throws NumberFormatException when the text is not a number.
		return new BigDecimal(number).stripTrailingZeros().toPlainString();
	}

	/**
	 * A plain non-negative number as the calculator types it: "12", "12.", "12.50". An empty text is
	 * not a number.
	 */
	public static boolean isNumeric(String text) {
		// No sign, no leading point and no grouping are accepted, so "-1", ".5" and "1,000" are
		// all refused.
		return text != null && text.matches("\\d+(\\.\\d*)?");
	}

	/**
	 * Thousands grouped, scale decimals: (1234567.891, 2) gives "1,234,567.89".
	 */
	public static String formatThousands(double value, int scale) {
		return format(value, scale, true);
	}

	public static String formatMoney(double value, int scale) {
		return formatThousands(value, scale);
	}

	/**
	 * Two decimals without grouping, so the text still reads back as a number: 1500 gives "1500.00".
	 */
	public static String formatAmount(double value) {
		return roundToScaleText(value, 2);
	}

	/**
	 * scale decimals without grouping: (3.456, 1) gives "3.5"; a share of nothing (NaN) or a rate
	 * over nothing (Infinity) reads "NaN" or "∞" instead of failing.
	 */
	public static String formatNumber(double value, int scale) {
		return format(value, scale, false);
	}

	private static String format(double value, int scale, boolean grouping) {
		// Locale.US symbols keep the decimal point and the grouping comma the same on every
		// device.
		DecimalFormat format = new DecimalFormat(grouping ? "#,##0" : "0", DecimalFormatSymbols.getInstance(Locale.US));
		format.setMinimumFractionDigits(scale);
		format.setMaximumFractionDigits(scale);
		format.setRoundingMode(RoundingMode.HALF_UP);
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			// BigDecimal cannot hold NaN or infinity, so these values are formatted as doubles.
			return format.format(value);
		}
		// The shortest decimal text of the double, so 1.005 rounds up as it reads
		return format.format(new BigDecimal(Double.toString(value)));
	}

	public static String formatInteger(Double value) {
		// HALF_UP rounding makes 2.5 give "3"; a null value throws on unboxing.
		return roundToScaleText(value, 0);
	}

	/**
	 * Simple interest of amount at a yearly rate given in percent over count units of "年", "月" or "天"
	 * (365 days a year), to two decimals: 10000 at 3.85 for 1 年 gives 385.0.
	 */
	public static Double calcInterestFromStrings(String amount, String ratePercent, String count, String unit) {
		// Double.valueOf throws NumberFormatException for text that is not a number and
		// NullPointerException for null. For example, 6 月 is 0.5 years, so 10000 at 3.85 gives
		// 192.5, and 90 天 gives 94.93.
		double years = Double.valueOf(count);
		if ("月".equals(unit)) {
			years = years / 12;
		} else if ("天".equals(unit)) {
			years = years / 365;
		}
		return roundToScale(Double.valueOf(amount) * Double.valueOf(ratePercent) / 100 * years, 2);
	}
	//endregion

	//region 其他
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * A toast shown for about the given number of milliseconds.
	 */
	public static void showToast(Context context, String text, int millis) {
		// LENGTH_LONG sets the upper bound and the delayed cancel can only cut the toast shorter,
		// so a delay beyond that length changes nothing.
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		// The cancel is posted to the main looper, so it runs on the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, millis);
	}

	/**
	 * Pinyin of each Chinese character in lower case without tones ("贵州茅台" gives "guizhoumaotai");
	 * other characters stay as they are.
	 */
	public static String toPinyin(String text) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Only the first reading of a character with several readings is used.
			result.append(readings(c)[0]);
		}
		return result.toString();
	}

	/**
	 * First letter of each character's pinyin ("贵州茅台" gives "gzmt"); other characters stay as they are.
	 * A character with readings of other first letters gives every combination, separated by a space
	 * ("招商银行" gives "zsyx zsyh").
	 */
	public static String toPinyinInitials(String text) {
		Set<String> combinations = Collections.singleton("");
		for (char c : text.toCharArray()) {
			// A LinkedHashSet keeps first-seen order and drops repeats, so readings that share a
			// first letter add no extra combination. An empty text leaves the single "" start
			// value.
			Set<String> longer = new LinkedHashSet<String>();
			for (String head : combinations) {
				for (String reading : readings(c)) {
					longer.add(head + reading.charAt(0));
				}
			}
			combinations = longer;
		}
		return String.join(" ", combinations);
	}

	/** The character's pinyin readings, or the character itself where it has none. */
	private static String[] readings(char c) {
		// A new format per call keeps the helper free of shared state.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String[] readings = null;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
		// pinyin4j gives null for non-Chinese characters, so digits and letters come back
		// unchanged.
		if (readings == null || readings.length == 0) {
			return new String[]{String.valueOf(c)};
		}
		return readings;
	}
	//endregion
}
