/*
 * Pulls column values out of SQL where clauses by pattern matching rather than by parsing SQL.
 * parseClauseValues splits a selection into AND-separated key, operator and value pieces, strips
 * surrounding parentheses, and resolves "?" values against the selection arguments in order.
 * getClauseValue wraps it for a single key. findKeys and containsKey only test whether a key word
 * occurs anywhere in the text.
 */
package com.lorretec.live.provider;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhereClauseParser {
	/**
	 * Group 1 is everything before the first =, < or >; group 2 is the run of operator characters;
	 * group 3 is the lazily matched rest, up to a whole-word AND in any case or the end of the
	 * text.
	 */
	static final Pattern CLAUSE_PATTERN = Pattern.compile(
			"([^=><]*)([=<>]*)(.*?)(?:\\bAND\\b|$)", Pattern.CASE_INSENSITIVE);
	/**
	 * Captures a single word, optionally wrapped in square brackets with surrounding spaces.
	 */
	static final Pattern KEY_PATTERN = Pattern.compile(
			"\\[?\\s*(\\w+)\\s*\\]?",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Counts parentheses not preceded by a backslash and trims the surplus from one end: extra '('
	 * at the start or extra ')' at the end. For example, "(url" has l=1 and r=0, so ^\s*\({1}
	 * removes the leading "(" and leaves "url".
	 */
	static String balanceParentheses(String value) {
		String result=value;
		int l = 0, r = 0;
		for (int i = 0; i < result.length(); i++) {
			if (!isCharAt('\\', result, i - 1))
				switch (result.charAt(i)) {
				case '(':
					l++;
					break;
				case ')':
					r++;
					break;
				default:
					break;
				}
		}
		if (l > r)
			result = result
					.replaceAll(
							String.format("^\\s*\\({%d}", l - r),"");
		else if (r > l)
			result = result
					.replaceAll(
							String.format("\\){%d}\\s*$", r - l),
							"");
		return result;
	}

	public static String getClauseValue(String sql, String[] sqlargs,
			String key) {
		String[] vals = parseClauseValues(sql, sqlargs,
				new String[] { key });
		return vals[0];
	}

	/**
	 * Bounds-checked, so index -1, used for the first character in balanceParentheses, returns
	 * false.
	 */
	public static boolean isCharAt(char ch, String value, int i) {
		return (value != null && i >= 0 && i < value.length() && ch == value
				.charAt(i));
	}

	/**
	 * @param selection
	 *            完整的where语句,包括条件和对应的值
	 * @param key
	 *            要查找的key
	 */
	public static boolean containsKey(String selection, String key) {
		return findKeys(selection, new String[] { key })[0];
	}

	/**
	 * 
	 * @param sql
	 *            完整的where语句,包括条件和对应的值
	 * @param sqlargs
	 *            values for the "?" placeholders
	 * @param keys
	 *            条件变量
	 * @return 条件变量对应的值
	 */
	public static String[] parseClauseValues(String sql, String[] sqlargs,
			String[] keys) {
		String[] values = new String[keys.length];
		if (sql == null) {
			return values;
		}
		Matcher m = CLAUSE_PATTERN.matcher(sql);
		int l = m.groupCount();
		int cnt = 0;
		while (m.find()) {
			String k = (l >= 1) ? m.group(1) : null;
			String v = (l >= 3) ? m.group(3) : null;
			if (k != null && v != null) {
				k = k.trim();
				v = v.trim();
				// Peels matching outer pairs: for "(url = 'a')", k "(url" and v "'a')" become url
				// and 'a'. Quotes around literals are kept in the returned value.
				while (v.endsWith(")") && k.startsWith("(")) {
					k = k.substring(1).trim();
					v = v.substring(0, v.length() - 1).trim();
				}
				k = balanceParentheses(k);
				v = balanceParentheses(v);
			}
			if (k.length() > 2) {
				Matcher m2 = KEY_PATTERN.matcher(k);
				while (m2.find()) {
					String tmpKey = m2.group(1);
				}
			}
			// Every "?" value takes the next of sqlargs, in the order the clauses appear.
			String arg = null;
			if ("?".equals(v)) {
				arg = sqlargs != null ? sqlargs[cnt] : null;
				cnt++;
			}
			for (int i = 0; i < keys.length; i++) {
				// Keys are compared exactly and case-sensitively, and a later clause with the same
				// key overwrites the earlier value. For example, "channelId = ? AND url = ?" with
				// args {"7","abc"} and keys {"url"} gives {"abc"}.
				if (keys[i].equals(k)) {
					values[i] = v;
					if ("?".equals(v)) {
						values[i] = arg;
					}
					break;
				}
			}
		}
		return values;
	}

	/**
	 * @param sql
	 *            完整的where语句,包括条件和对应的值
	 * @param keys
	 *            要查找的key
	 * @return boolean array
	 * 
	 */
	public static boolean[] findKeys(String sql, String[] keys) {
		// Tests every word token in the text, values included, so a key word inside a quoted value
		// also counts as found.
		boolean[] res = new boolean[keys.length];
		if (sql == null) {
			return res;
		}
		Arrays.fill(res, false);
		Matcher m = KEY_PATTERN.matcher(sql);
		int l = m.groupCount();
		while (m.find()) {
			String tmpKey = null;
			if (l >= 1) {
				tmpKey = m.group(1);
			}
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals(tmpKey)) {
					res[i] = true;
					break;
				}
			}
		}
		return res;
	}

}
