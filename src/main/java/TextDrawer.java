/*
 * Draws plain text with no outline by passing -1 as TextRenderer's border colour.
 */
import javax.microedition.lcdui.Graphics;

public final class TextDrawer {
	public static void draw(Graphics g, String s, int x, int y, int anchor, int color) {
		TextRenderer.drawText(g, s, x, y, anchor, color, -1);
	}
}
