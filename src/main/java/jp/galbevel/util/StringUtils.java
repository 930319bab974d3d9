package jp.galbevel.util;

public class StringUtils {
	public static final String EMPTY = "";
	
	/**
	 * 文字列がnullまたは、空文字か判定します。
	 * 
	 * @param val
	 * @return nullまたは ""の場合は true
	 */
	public static boolean isNullOrEmpty(String val) {
		// Whitespace-only strings count as non-empty.
		return val == null || val.length() <= 0;
	}

	
	/**
	 * StringからIntへ変換します。 変換エラーの場合は、デフォルト値を返却します。
	 * 
	 * @param val
	 * @param defaultVal
	 * @return 変換した値
	 */
	public static int toInt(String val, int defaultVal) {
		int convval = defaultVal;
		if (!StringUtils.isNullOrEmpty(val)) {
			try {
				// Text such as " 5", "3.0" or "2147483648" fails to parse and yields defaultVal
				// after a printed stack trace.
				convval = Integer.parseInt(val);
			} catch (Exception ex) {
				ex.printStackTrace();
				convval = defaultVal;
			}
		}
		return convval;
	}
	
	/**
	 * StringからLongへ変換します。 変換エラーの場合は、デフォルト値を返却します。
	 * 
	 * @param val
	 * @param defaultVal
	 * @return 変換した値
	 */
	public static long toLong(String val, long defaultVal) {
		long convval = defaultVal;
		if (!StringUtils.isNullOrEmpty(val)) {
			try {
				convval = Long.parseLong(val);
			} catch (Exception ex) {
				ex.printStackTrace();
				convval = defaultVal;
			}
		}
		return convval;
	}

	
	/**
	 * StringからBooleanへ変換します。 nullまたは空文字の場合は、デフォルト値を返却します。
	 * 
	 * @param val
	 * @param defaultVal
	 * @return 変換した値
	 */
	public static boolean toBoolean(String val, boolean defaultVal) {
		boolean convval = defaultVal;
		if (!StringUtils.isNullOrEmpty(val)) {
			try {
				// Only "true", ignoring case, gives true. Any other non-empty text, such as "yes",
				// gives false, not defaultVal.
				convval = Boolean.parseBoolean(val);
			} catch (Exception ex) {
				ex.printStackTrace();
				convval = defaultVal;
			}
		}
		return convval;
	}
}
