import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util {
	// sizes of the art the code loads, for placeholders when a file is missing
	private static final String[] NAMES = { "Bar", "maptar" };
	private static final short[] SIZES = { 240, 40, 200, 200 };
	// translucent fills by size and colour; drawn as images because MicroEmulator's drawRGB
	// copies pixels without blending
	private static final Hashtable fills = new Hashtable();

	/** Keeps old when loaded; a missing image becomes a same-sized placeholder showing its name. */
	public static Image loadResource(String name, Image old) {
		if (old != null)
			return old;
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			int w = 32, h = 32;
			for (int i = 0; i < NAMES.length; i++)
				if (NAMES[i].equals(name)) {
					w = SIZES[2 * i];
					h = SIZES[2 * i + 1];
				}
			Image img = Image.createImage(w, h);
			Graphics g = img.getGraphics();
			g.setColor(0x202838);
			g.fillRect(0, 0, w, h);
			g.setColor(0x607080);
			g.drawRect(0, 0, w - 1, h - 1);
			TextRenderer.drawText(g, name, w / 2, (h - TextRenderer.font.getHeight()) / 2, 17, 0x8090A0, -1);
			return img;
		}
	}

	/** Fills with a translucent colour (argb). */
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0)
			return;
		Long key = new Long(((long) argb << 32) | (w << 16) | h);
		Image img = (Image) fills.get(key);
		if (img == null) {
			int[] px = new int[w * h];
			for (int i = px.length - 1; i >= 0; i--)
				px[i] = argb;
			fills.put(key, img = Image.createRGBImage(px, w, h, true));
		}
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
