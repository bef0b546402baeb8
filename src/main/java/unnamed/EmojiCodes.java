/*
 * Maps emoji names to Unicode code points. EmojiFormatter looks up the name found inside each
 * [e]…[/e] tag here.
 */
package unnamed;

import java.util.HashMap;

public class EmojiCodes
{
	
	/**
	 * Double-brace initialization fills an anonymous HashMap subclass when the class loads. The
	 * map remains mutable.
	 */
	public static final HashMap<String, Integer> EMOJI_CODES = new HashMap<String, Integer>()
    {
        {
		put("EMOJI_SCREAM", 0x01F631);
        put("EMOJI_POINT_RIGHT",  0x01F449);
        put("EMOJI_EYES", 0x01F440);
		put("EMOJI_WARNING", 0x26A0);
		put("EMOJI_LEFT_MAGNIFYING_GLASS", 0x01F50D);
		put("EMOJI_GRINNING_FACE", 0x01f60a);
		put("EMOJI_UP_POINTING", 0x01F53C);
		put("EMOJI_SNAIL", 0x01F40C);
		put("EMOJI_TELESCOPE", 0x01F52D);

        }
    };
	
	
}
