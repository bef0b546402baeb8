/*
 * Replaces each [e]NAME[/e] tag in a string with the emoji whose code point EmojiCodes holds for
 * NAME. Tag markers match in any case, but the name must match a map key exactly. On any
 * exception, the text built so far is returned.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiFormatter
{
	private static final String TAG = EmojiFormatter.class.getSimpleName();
	
	
	public static String FormatEmoji(String str)
	{
		String result = str;

		try {
			// The non-greedy group makes each tag a separate match instead of one match spanning
			// from the first [e] to the last [/e].
			Pattern pattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]", Pattern.CASE_INSENSITIVE);		
			Matcher matcher = pattern.matcher(str);
			
			while (matcher.find())
			{
				String emojiStr = matcher.group();
				if (matcher.start() >= 0)
				{
					// For "[e]EMOJI_EYES[/e]", indexOf("]") + 1 is 3 and lastIndexOf("[") is 13,
					// giving "EMOJI_EYES".
					String emojiCodeStr = emojiStr.substring(emojiStr.indexOf("]") + 1, emojiStr.lastIndexOf("["));
					int emojiEnd = matcher.start() + emojiStr.length();
					
					// An unknown name is left as it is and the remaining tags are still replaced.
					if (EmojiCodes.EMOJI_CODES.get(emojiCodeStr) == null)
						continue;
					int emojiCodePoint = EmojiCodes.EMOJI_CODES.get(emojiCodeStr);
					String emoji = toEmojiString(emojiCodePoint);
					// The matcher scans the original str while replacements go into result.
					// String.replace swaps every copy of the tag at once, so later matches of the
					// same tag change nothing more.
					result = result.replace(emojiStr, emoji);												
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	private static final String toEmojiString(int unicode){
        // Code points above 0xFFFF become a surrogate pair. For example, 0x01F440 yields two
        // chars, while 0x26A0 yields one.
        return new String(Character.toChars(unicode));
    }

}
