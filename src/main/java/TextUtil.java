/**
 * Measures a string's pixel width with the same font TextRenderer draws with, so measurements
 * match what is drawn.
 */
public final class TextUtil {
	public static int stringWidth(String s) {
		return TextRenderer.font.stringWidth(s);
	}
}
