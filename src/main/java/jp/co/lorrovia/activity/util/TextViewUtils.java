/*
 * Shortens strings with an ellipsis and fits text into a TextView by splitting it into two lines
 * and shrinking the current text size.
 */
package jp.co.lorrovia.activity.util;

import android.util.TypedValue;
import android.widget.TextView;

public class TextViewUtils {
	
	/**
	 * "hello" with maxLength 3 gives "hel…". A shortened result is maxLength plus one characters
	 * long.
	 */
	public static String abbreviate(String text, int maxLength) {
		return text.length() > maxLength ?
			   String.format("%s…", text.substring(0, maxLength)): text;
	}
	
	public static void setWrappedText(TextView textView, String text) {
		// Shrinks relative to the current size, so each repeated call shrinks the text further.
		// Short text gets a trailing newline, so it always takes two lines.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textView.getTextSize() / 1.5));
		if(text.length() <= 12) {
			textView.setText(String.format("%s\n", text));
		} else {
			final String text1 = text.substring(0, 12);
			String text2 = text.substring(12);
			text2 = text2.length() > 12 ? String.format("%s…", text2.substring(0, 12)): text2;
			textView.setText(String.format("%s\n%s", text1, text2));
		}
	}

	public static void setFittedText(TextView textView, String text, int length) {
		if(text.length() <= length) {
			textView.setText(text);
		} else if(text.length() > (int)(length * 1.8)) {
			text = String.format("%s\n%s", text.substring(0, (int)(length * 1.8) - 1), 
										   text.substring((int)(length * 1.8) - 1).length() < (int)(length * 1.8) ?
										   text.substring((int)(length * 1.8) - 1): String.format("%s…", text.substring((int)(length * 1.8) - 1).substring(0, (int)(length * 1.8) - 1)));
			textView.setText(text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() / 2);
		} else {
			textView.setText(text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textView.getTextSize() / 1.5));
		}
	}
	
}
