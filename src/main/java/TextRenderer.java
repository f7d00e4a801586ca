import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The one font all UI text uses, so measuring (TextUtil, Marquee) matches drawing. */
public final class TextRenderer {
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** borderColor -1 draws plain text; otherwise the four neighbours are drawn first as an outline. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int borderColor) {
		g.setFont(font);
		if (borderColor != -1) {
			g.setColor(borderColor);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
