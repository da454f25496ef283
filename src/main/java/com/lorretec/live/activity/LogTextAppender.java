/*
 * Appends timestamped lines to an Editable log and drops the oldest line once the text grows past
 * a limit. It then moves the cursor to the end, so a view showing the text follows the newest
 * line.
 */
package com.lorretec.live.activity;

import android.text.Annotation;
import android.text.Editable;
import android.text.Selection;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTextAppender {
	public static final Annotation lengthMarker = new Annotation("len", "0");
	/** Times are grouped by hour, minute, seconds and milliseconds */
	protected static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss SSS");

	/**
	 * Returns the index just after the first newline found past position 0, or 0 if there is none.
	 * For "ab\ncd\n" it returns 3, so delete(0, 3) removes "ab\n".
	 */
	private static int findTrimIndex(Editable editable) {
		int result = 0;
		for (int i = 0; i < editable.length(); i++) {
			char newLineChar = '\n';
			if (editable.charAt(i) == newLineChar && i > 0) {
				result = i;
				if (i + 1 <= editable.length()) {
					result = i + 1;
				}
				break;
			}
		}
		return result;
	}

	public static void appendLog(Editable editable, CharSequence text) {
		appendLogTrimmed(editable, text, 1024);
	}

	/**
	 * Trims at most one line per call, and checks the limit before appending, so the text can stay
	 * above consoleContentMax. With a limit of 1024 and 1030 characters, only the first line is
	 * removed. Rebuilding from toString() leaves the kept text without spans.
	 */
	public static void appendLogTrimmed(Editable editable, CharSequence text, int consoleContentMax) {
		String date = timeFormat.format(new Date());
		if (editable.length() > consoleContentMax) {
			editable.delete(0, findTrimIndex(editable));
			String currentContent = editable.toString();
			editable.clear();
			editable.append(currentContent);
		}

		editable.append(date).append(" ");
		editable.append(text);
		editable.append('\n');
		Selection.setSelection(editable, editable.length());
	}
}
