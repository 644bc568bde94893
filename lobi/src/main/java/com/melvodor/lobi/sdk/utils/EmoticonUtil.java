package com.melvodor.lobi.sdk.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with emoticons: each "[name]" whose drawable lobi_typepad_emoticon_name the app has is shown
 * as that picture; any other text stays as it is.
 */
public class EmoticonUtil {
	/**
	 * Only lower-case letters, digits and underscores make a code, so "[Smile]" or "[a-b]" stay
	 * plain text.
	 */
	private static final Pattern CODE = Pattern.compile("\\[([a-z0-9_]+)\\]");

	public static CharSequence getEmoticonSpannedText(Context context, String text) {
		// Null text gives an empty result with no spans, not an exception.
		SpannableString spanned = new SpannableString(text == null ? "" : text);
		Matcher matcher = CODE.matcher(spanned);
		while (matcher.find()) {
			// getIdentifier gives 0 for a name the app has no drawable for, and such a code stays
			// as typed.
			int id = context.getResources().getIdentifier("lobi_typepad_emoticon_" + matcher.group(1), "drawable", context.getPackageName());
			if (id != 0) {
				// The span covers the brackets too, so the whole "[name]" is drawn as the one
				// picture.
				spanned.setSpan(new ImageSpan(context, id), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanned;
	}
}
