/*
 * Static converters that turn loosely typed values, such as text, boxed numbers and dates, into a
 * requested Java type, returning a default when StringHelper.isNullOrEmpty reports the input
 * empty. get(obj, type) dispatches on a target type. compareTo relies on it, converting the second
 * operand to the first operand's class before comparing, and the condition overloads map that
 * result onto operators. The remaining helpers build escaped XML and JSON fragments and reduce
 * values to a short hash key.
 */
package com.ue.asf.task;

import com.ue.asf.util.DateHelper;
import com.ue.asf.util.MD5X;
import com.ue.asf.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("all")
public class Value {
	/** 取得整型 默认返回0 */
	public static int getInt(Object obj) {
		return getInt(obj, 0);
	}

	/** 取得整型 */
	public static int getInt(Object obj, int defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		// Non-empty input is parsed from its text, so "12" gives 12 while "1.5" or "abc" throws
		// NumberFormatException rather than returning the default.
		return Integer.valueOf(obj.toString());
	}

	/** 取得日期 默认返回null */
	public static Date getDate(Object obj) {
		return getDate(obj, null);
	}

	public static Date getDate(Object obj, Date defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		// Date and Long pass through directly, a Long read as epoch milliseconds; anything else is
		// parsed from its text.
		if (obj instanceof Date) {
			return (Date) obj;
		}
		if (obj instanceof Long) {
			return new Date(((Long) obj).longValue());
		}
		SimpleDateFormat format = null;
		String date = obj.toString();
		// Text containing "GMT" past its first character is read in the English Date.toString
		// layout; otherwise a pattern is assembled from the separators found.
		if (date.indexOf("GMT") > 0) {
			format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		} else {
			if (date.indexOf(".") > 0) {
				// Anything from the first "." on is dropped, so a fractional-seconds tail does not
				// break the pattern.
				date = date.substring(0, date.indexOf("."));
			}
			String fmt = "yyyy-MM-dd";
			if (date.indexOf("/") > 0) {
				fmt = "yyyy/MM/dd";
			}

			// The colon count picks the time part: no colon gives 1 piece and a date-only pattern,
			// one colon gives 2 and adds HH:mm, and two colons give 3 and add HH:mm:ss.
			int count = date.split(":").length;
			if (count == 2) {
				fmt = fmt + " HH:mm";
			} else if (count == 3) {
				fmt = fmt + " HH:mm:ss";
			}
			format = new SimpleDateFormat(fmt);
		}
		try {
			return format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure prints the stack trace and returns null, not defaultValue.
		return null;
	}

	/** 获取整型对象 默认返回0 */
	public static Integer getInteger(Object obj) {
		return getInteger(obj, new Integer(0));
	}

	/** 获取整型对象 */
	public static Integer getInteger(Object obj, Integer defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		if (obj instanceof Integer) {
			return (Integer) obj;
		}

		// Other types convert via their text, so a Long 5 gives 5, but a Double 5.0 gives "5.0"
		// and throws NumberFormatException.
		return new Integer(obj.toString());
	}

	/** 获取double 默认返回 0 */
	public static Double getDouble(Object obj) {
		return getDouble(obj, new Double(0));
	}

	/** 获取double */
	public static Double getDouble(Object obj, Double defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		return new Double(obj.toString());
	}

	/** 获取Byte 默认返回0 */
	public static Byte getByte(Object obj) {
		return getByte(obj, new Byte("0"));
	}

	/** 获取Byte */
	public static Byte getByte(Object obj, Byte defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		// Text outside -128..127, such as "200", throws NumberFormatException.
		return new Byte(obj.toString());
	}

	/** 获取short 默认返回 0 */
	public static Short getShort(Object obj) {
		return getShort(obj, new Short("0"));
	}

	/** 获取short */
	public static Short getShort(Object obj, Short defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		return new Short(obj.toString());
	}

	/** 获取长整形整型 默认返回0 */
	public static Long getLong(Object obj) {
		return getLong(obj, 0l);
	}

	public static Long getLong(Object obj, long defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		// Unlike getInt, unparsable text does not throw: "abc" or "1.5" falls through to
		// defaultValue, and a Date gives its epoch milliseconds.
		if (obj instanceof Long) {
			return (Long) obj;
		}
		if (obj instanceof Date) {
			return ((Date) obj).getTime();
		}
		try {
			return Long.valueOf(obj.toString());
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/** 获取Float 默认返回0 */
	public static Float getFloat(Object obj) {
		return getFloat(obj, 0);
	}

	public static Float getFloat(Object obj, float defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return new Float(defaultValue);
		}
		if (obj instanceof Float) {
			return (Float) obj;
		}
		return Float.valueOf(obj.toString());
	}

	/** 获取BigDecimal 默认返回0 */
	public static BigDecimal getBigDecimal(Object obj) {
		return getBigDecimal(obj, new BigDecimal(0));
	}

	/** 获取BigDecimal */
	public static BigDecimal getBigDecimal(Object obj, BigDecimal defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		return new BigDecimal(obj.toString());
	}

	/** 获取BigInteger 默认返回0 */
	public static BigInteger getBigInteger(Object obj) {
		return getBigInteger(obj, new BigInteger("0"));
	}

	/** 获取BigInteger */
	public static BigInteger getBigInteger(Object obj, BigInteger defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		return new BigInteger(obj.toString());
	}

	/** 获取boolean */
	public static Boolean getBoolean(Object obj) {
		return getBoolean(obj, false);
	}

	public static Boolean getBoolean(Object obj, Boolean defaultValue) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return defaultValue;
		}
		// A byte array counts as true when its first byte is 1, and "1" or "true" in any case also
		// give true; any other text, such as "yes" or "0", gives false.
		if ((obj instanceof byte[]) && (((byte[]) obj)[0] == 1)) {
			return true;
		}
		if ("1".equals(obj.toString())) {
			return true;
		}
		if ("true".equalsIgnoreCase(obj.toString())) {
			return true;
		}
		return Boolean.valueOf(obj.toString());
	}

	/** 获取String 默认返回空字符串 */
	public static String getString(Object obj) {
		return  StringHelper.isNullOrEmpty(obj) ? "" : obj.toString();
	}

	/** 获取String 默认返回空字符串 */
	public static String getString(Object obj, String dateFormat) {
		if (StringHelper.isNullOrEmpty(obj)) {
			return "";
		}
		// The pattern is used only when it is non-empty and the value is a Date; other values fall
		// back to toString.
		if ((StringHelper.isNotNullAndEmpty(dateFormat)) && ((obj instanceof Date))) {
			return DateHelper.format((Date) obj, dateFormat);
		}
		return obj.toString();
	}

	/** 字符串编码转换(由一种编码转换为另外一种编码) */
	public static String getString(Object obj, String sourceCharset, String targetCharset) {
		// Unlike the other getString overloads, this one gives null for null input.
		if (obj == null) {
			return null;
		}
		String val = (obj instanceof String) ? (String) obj : obj.toString();
		if ((!StringHelper.isNotNullAndEmpty(sourceCharset)) || (!StringHelper.isNotNullAndEmpty(targetCharset))) {
			return val;
		}
		if (sourceCharset.equalsIgnoreCase(targetCharset)) {
			return val;
		}
		try {
			// Encodes the text in sourceCharset and decodes those bytes as targetCharset. An
			// unknown charset name prints the stack trace and leaves the text unchanged, because
			// the assignment never happens.
			val = new String(val.getBytes(sourceCharset), targetCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return val;
	}

	public static Boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		// Whitespace-only text counts as empty, e.g. "  " gives true.
		return obj.toString().trim().isEmpty();
	}

	public static int compareTo(Object obj1, Object obj2) {
		return compareTo(obj1, obj2, false);
	}

	@SuppressWarnings("unused")
	public static int compareTo(Object obj1, Object obj2, boolean ignoreCase) {
		// A null first operand is less than any non-empty second operand and equal to an empty
		// one.
		if (obj1 == null) {
			if (!isEmpty(obj2)) {
				return -1;
			}
			return 0;
		}

		Object val1 = obj1;
		// The second operand is converted to the first operand's class, so Integer 5 against "7"
		// compares 5 with 7 and gives -1.
		Object val2 = get(obj2, obj1.getClass());

		if (val1 instanceof Integer) {
			if (((Integer) val1).intValue() > ((Integer) val2).intValue()) {
				return 1;
			}
			if (((Integer) val1).intValue() < ((Integer) val2).intValue()) {
				return -1;
			}
			return 0;
		}

		if (val1 instanceof Long) {
			if (((Long) val1).longValue() > ((Long) val2).longValue()) {
				return 1;
			}
			if (((Long) val1).longValue() < ((Long) val2).longValue()) {
				return -1;
			}
			return 0;
		}

		if (val1 instanceof Double) {
			if (((Double) val1).doubleValue() > ((Double) val2).doubleValue()) {
				return 1;
			}
			if (((Double) val1).doubleValue() < ((Double) val2).doubleValue()) {
				return -1;
			}
			return 0;
		}

		if (BigDecimal.class == val1.getClass()) {
			return ((BigDecimal) val1).compareTo((BigDecimal) val2);
		} else if (BigInteger.class == val1.getClass()) {
			return ((BigInteger) val1).compareTo((BigInteger) val2);
		} else if (String.class == val1.getClass()) {
			String val11 = (String) val1;
			// A null converted value counts as "", so "a" against null gives a positive result.
			String val22 = val2 == null ? "" : (String) val2;
			if (ignoreCase) {
				return val11.compareToIgnoreCase(val22);
			}
			return val11.compareTo(val22);
		}

		// For any other class only equality is tested, giving 0 or -1 and never 1.
		if (!val1.equals(val2)) {
			return -1;
		}
		return 0;
	}

	public static boolean compareTo(Object obj1, String condition, Object obj2) {
		return compareTo(obj1, condition, obj2, false);
	}

	/**
	 * 比较和匹配 返回 true 或 false
	 * 
	 * @param obj1
	 * @param condition
	 *            =,>,>=,<,<=
	 * @param obj2
	 * @return
	 */
	public static boolean compareTo(Object obj1, String condition, Object obj2, boolean ignoreCase) {
		int compareResult = compareTo(obj1, obj2, ignoreCase);
		if (">=".equals(condition)) {
			return compareResult >= 0;
		}
		if ("<=".equals(condition)) {
			return compareResult <= 0;
		}
		if (">".equals(condition)) {
			return compareResult > 0;
		}
		if ("<".equals(condition)) {
			return compareResult < 0;
		}
		// Any other condition, "=" included, tests for equality.
		return compareResult == 0;
	}

	/**
	 * Case-sensitive: "A" and "a" are not equal.
	 */
	public static boolean equals(Object obj1, Object obj2) {
		return compareTo(obj1, "=", obj2);
	}

	/**
	 * 将对象的值 按 JAVA格式重新获取
	 * 
	 * @param obj
	 * @param type
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Object get(Object obj, Type type) {
		if ((type == Long.TYPE) || (type == Long.class) || (type == Integer.TYPE) || (type == Integer.class) || (type == Double.TYPE)
				|| (type == Double.class) || (type == BigDecimal.class) || (type == BigInteger.class) || (type == Byte.class) || (type == Byte.TYPE)
				|| (type == Short.class) || (type == Short.TYPE) || (type == Float.TYPE) || (type == Float.class)) {
			// Empty input yields the zero of the requested numeric type, e.g. Long.TYPE gives 0L.
			if (StringHelper.isNullOrEmpty(obj)) {
				if ((type == Long.TYPE) || (type == Long.class))
					return new Long(0);
				if ((type == Integer.TYPE) || (type == Integer.class))
					return new Integer(0);
				if ((type == Double.TYPE) || (type == Double.class))
					return new Double(0);
				if ((type == Byte.TYPE) || (type == Byte.class))
					return new Byte("0");
				if ((type == Short.TYPE) || (type == Short.class))
					return new Short("0");
				if ((type == Float.TYPE) || (type == Float.class))
					return new Float(0);
				if (type == BigDecimal.class)
					return new BigDecimal(0);
				if (type == BigInteger.class)
					return new BigInteger("0");
				return null;
			}
			// Input already of the target wrapper passes through; otherwise its text is parsed,
			// which throws NumberFormatException for text such as "abc".
			if ((Integer.TYPE == type) || (Integer.class == type)) {
				if ((obj instanceof Integer))
					return obj;
				return Integer.valueOf(obj.toString());
			}
			if ((Long.TYPE == type) || (Long.class == type)) {
				if ((obj instanceof Long))
					return obj;
				return Long.valueOf(obj.toString());
			}
			if ((Byte.TYPE == type) || (Byte.class == type)) {
				if ((obj instanceof Byte))
					return obj;
				return Byte.valueOf(obj.toString());
			}
			if ((Double.TYPE == type) || (Double.class == type)) {
				if ((obj instanceof Double))
					return obj;
				return Double.valueOf(obj.toString());
			}
			if ((Short.TYPE == type) || (Short.class == type)) {
				if ((obj instanceof Float))
					return obj;
				return Short.valueOf(obj.toString());
			}
			if ((Float.TYPE == type) || (Float.class == type)) {
				if ((obj instanceof Float))
					return obj;
				return Float.valueOf(obj.toString());
			}
			if (BigDecimal.class == type) {
				if ((obj instanceof BigDecimal))
					return obj;
				return getBigDecimal(obj);
			}
			if (BigInteger.class == type) {
				if ((obj instanceof BigInteger))
					return obj;
				return getBigInteger(obj);
			}
		} else if (Boolean.TYPE == type || Boolean.class == type) {
			// Only a Boolean or the text "1" can give true here; the text "true" gives false,
			// unlike getBoolean.
			if (obj == null) {
				return new Boolean(false);
			}
			if ((obj instanceof Boolean)) {
				return obj;
			}
			if ("1".equals(obj.toString())) {
				return new Boolean(true);
			}
			return new Boolean(false);
		} else {
			if (obj == null) {
				return null;
			}
			if (String.class == type) {
				if ((obj instanceof String))
					return obj;
				// A non-String value that StringHelper.isNullOrEmpty reports empty maps to null.
				if (StringHelper.isNullOrEmpty(obj)) {
					return null;
				}
				return obj.toString();
			}
			if (Date.class == type) {
				if ((obj instanceof Date))
					return obj;
				if ((obj instanceof Long)) {
					return new Date(((Long) obj).longValue());
				}
				if ((obj instanceof String)) {
					try {
						// String dates are parsed with the China-locale medium date format; a
						// parse failure falls through to the final null.
						DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
						return format.parse(obj.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (Timestamp.class == type) {
				if ((obj instanceof Timestamp))
					return obj;
				if ((obj instanceof Long)) {
					return new Timestamp(((Long) obj).longValue());
				}
				if ((obj instanceof String)) {
					try {
						DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
						return new Timestamp(format.parse(obj.toString()).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else {
				// An unsupported type is reported on standard output and gives null.
				System.out.println("未支持的对象类型" + type.toString());
			}
		}

		return null;
	}

	/** 取得XML值 */
	public static String getXMLValue(String name, Object value) {
		// An empty value yields "", so the element is left out entirely. "&", "<" and ">" in the
		// value are written as entities.
		if (StringHelper.isNotNullAndEmpty(value)) {
			return "<" + name + ">" + value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
		}
		return "";
	}

	/** 取得JSON值 */
	public static String getJSONValue(String name, Object value) {
		if (StringHelper.isNotNullAndEmpty(value)) {
			// A pair such as ("a", 5) gives "a":5, with quotes around the name only; getJSONValue2
			// adds a leading comma so the pair can follow an earlier one.
			return "\"" + name + "\":" + getJSONValue(value);
		}
		return "";
	}

	/** 取得JSON值 */
	public static String getJSONValue2(String name, Object value) {
		if (StringHelper.isNotNullAndEmpty(value)) {
			return ",\"" + name + "\":" + getJSONValue(value);
		}
		return "";
	}

	public static String getJSONValue(Object value) {
		if (value == null) {
			return "null";
		}
		// Long, Double and Integer are written bare; other numbers such as Float fall through to
		// the quoted branch, so 1.5f gives "1.5" in quotes.
		if (((value instanceof Long)) || ((value instanceof Double)) || ((value instanceof java.lang.Long)) ||

		((value instanceof Integer))) {
			return value.toString();
		}
		if ((value instanceof Boolean)) {
			return ((Boolean) value).booleanValue() ? "true" : "false";
		}
		String result = value.toString();
		// Backslashes are doubled first, because doing it later would double the backslashes just
		// added for quotes and line breaks.
		result = result.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
		return "\"" + result + "\"";
	}

	public static Object getHashValue(Object value) {
		if (value == null) {
			return null;
		}
		if ((value instanceof String)) {
			String str = (String) value;
			// Strings of at most 32 characters are kept as they are, and longer ones are replaced
			// by MD5X.getMD5 of the text.
			if (str.length() <= 32) {
				return str;
			}
			return MD5X.getMD5(str);
		}
		if (((value instanceof Long)) || ((value instanceof Double)) || ((value instanceof Boolean))
				||

				((value instanceof Float)) ||

				((value instanceof Date))) {
			return value;
		}

		// Any type not listed above, Integer included, gives null.
		return null;
	}

	public static void main(String args[]) {
		byte ij[] = { 1 };
		if (ij[0] == 1) {
			System.out.print("ok");
		}
	}
}
