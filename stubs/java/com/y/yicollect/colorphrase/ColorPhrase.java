// Stand-in for the ColorPhrase text-colouring library (com.y.yicollect.colorphrase): colours the text between separators.
package com.y.yicollect.colorphrase;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class ColorPhrase {

	private final CharSequence pattern;
	private char open = '{';
	private char close = '}';
	private int innerColor;
	private int outerColor;

	private ColorPhrase(CharSequence pattern) {
		this.pattern = pattern;
	}

	public static ColorPhrase from(CharSequence pattern) {
		return new ColorPhrase(pattern);
	}

	/** Two characters: the one that opens and the one that closes an inner part, e.g. "{}". */
	public ColorPhrase withSeparator(String separator) {
		open = separator.charAt(0);
		close = separator.charAt(1);
		return this;
	}

	public ColorPhrase innerColor(int color) {
		innerColor = color;
		return this;
	}

	public ColorPhrase outerColor(int color) {
		outerColor = color;
		return this;
	}

	/** The text without the separators, the inner parts in the inner colour and the rest in the outer colour. */
	public CharSequence format() {
		SpannableStringBuilder out = new SpannableStringBuilder();
		boolean inner = false;
		int start = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == open || c == close) {
				color(out, start, inner);
				inner = c == open;
				start = out.length();
			} else {
				out.append(c);
			}
		}
		color(out, start, inner);
		return out;
	}

	private void color(SpannableStringBuilder out, int start, boolean inner) {
		if (out.length() > start) {
			out.setSpan(new ForegroundColorSpan(inner ? innerColor : outerColor), start, out.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
