import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing helpers placed by Layout elements. */
public final class Widgets {
	// colour keyed out of the generated images, since mutable images cannot be transparent
	private static final int KEY = 0xFF00FF;
	private static final int[] ICON_COLORS = { 0xB04040, 0x40A040, 0x4060C0, 0xC0A030, 0x9050B0, 0x30A0A0,
			0xC07030, 0x808890 };
	private static final short[] MESSAGE = { 20, 100, 200, 120 };

	/** Five stars 10 px apart: drawRegion 10 * n wide shows n stars. */
	public static Image starStrip = stars(5, 10, 0);
	/** Three stars 12 px apart downwards. */
	public static Image starColumn = stars(3, 0, 12);
	/** Borders drawn over the chapter (layout 21) and battle (layout 22, at x - 3, y - 2) entries. */
	public static Image slotFrame = border(Layout.getRect(21, 2)[2], Layout.getRect(21, 2)[3]);
	public static Image stageFrame = border(Layout.getRect(22, 3)[2] + 6, Layout.getRect(22, 3)[3] + 4);

	/** Twinkle phase and position of the status screen's sparkle (layout 1 element 1). */
	public static int[] particles = new int[1];
	public static int[] particleX = new int[1];
	public static int[] particleY = new int[1];

	private static int step;

	private static Image stars(int n, int dx, int dy) {
		Image img = Image.createImage(dx > 0 ? n * dx : 9, dy > 0 ? n * dy : 9);
		Graphics g = img.getGraphics();
		g.setColor(KEY);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(0xFFD800);
		for (int i = 0; i < n; i++) {
			int x = i * dx, y = i * dy;
			// arms, then the two legs from the top point
			g.fillTriangle(x, y + 3, x + 8, y + 3, x + 4, y + 6);
			g.fillTriangle(x + 4, y, x + 1, y + 8, x + 6, y + 5);
			g.fillTriangle(x + 4, y, x + 7, y + 8, x + 2, y + 5);
		}
		return keyed(img);
	}

	private static Image border(int w, int h) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(KEY);
		g.fillRect(0, 0, w, h);
		g.setColor(0xD0A040);
		g.drawRect(0, 0, w - 1, h - 1);
		g.setColor(0x805820);
		g.drawRect(1, 1, w - 3, h - 3);
		g.setColor(0xFFE080);
		g.fillRect(0, 0, 4, 4);
		g.fillRect(w - 4, 0, 4, 4);
		g.fillRect(0, h - 4, 4, 4);
		g.fillRect(w - 4, h - 4, 4, 4);
		return keyed(img);
	}

	private static Image keyed(Image img) {
		int w = img.getWidth(), h = img.getHeight();
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++)
			if ((px[i] & 0xFFFFFF) == KEY)
				px[i] = 0;
		return Image.createRGBImage(px, w, h, true);
	}

	public static void drawCursor(Graphics g, int frame, int el) {
		cursor(g, Layout.getRect(frame, el), 0, 0);
	}

	public static void drawCursorAt(Graphics g, int frame, int el, int anchorFrame, int anchorEl) {
		Layout.anchor(frame, anchorFrame, anchorEl);
		cursor(g, Layout.getRect(frame, el), Layout.popX, Layout.popY);
	}

	private static void cursor(Graphics g, short[] r, int ox, int oy) {
		int x = r[0] + ox - Layout.offsetX, y = r[1] + oy - Layout.offsetY;
		// the arrow bobs so the cursor catches the eye; at the screen edge it sits inside the element
		int b = (int) (System.currentTimeMillis() / 150 % 3), tx = (x < 8 ? x + 8 : x - 2) + b, cy = y + r[3] / 2;
		g.setColor(0xFFE000);
		g.drawRect(x - 1, y - 1, r[2] + 1, r[3] + 1);
		g.fillTriangle(tx - 6, cy - 4, tx - 6, cy + 4, tx, cy);
	}

	public static void drawNumber(Graphics g, int value, int frame, int el, boolean rightAlign) {
		short[] r = Layout.getRect(frame, el);
		TextRenderer.drawText(g, String.valueOf(value), r[0] - Layout.offsetX + (rightAlign ? r[2] - 2 : 2),
				r[1] - Layout.offsetY + (r[3] - TextRenderer.font.getHeight()) / 2, rightAlign ? 24 : 20, 0xFFF0A0, -1);
	}

	public static void drawSmallNumber(Graphics g, int value, int frame, int el) {
		drawLabel(g, String.valueOf(value), frame, el);
	}

	/** Outlined text at the element's bottom right, e.g. a count in a cell. */
	public static void drawLabel(Graphics g, String text, int frame, int el) {
		short[] p = Marquee.adjustPosition(Layout.getRect(frame, el), 40, false);
		TextRenderer.drawText(g, text, p[0] - 1 - Layout.offsetX, p[1] - Layout.offsetY, 40, 0xFFFFFF, 0);
	}

	public static void drawMessage(Graphics g, String text) {
		int x = MESSAGE[0] - Layout.offsetX, y = MESSAGE[1] - Layout.offsetY;
		Layout.box(g, 1, MESSAGE, -Layout.offsetX, -Layout.offsetY, null);
		g.setFont(TextRenderer.font);
		Marquee.drawWrappedText(g, text == null ? "" : text, 0, x + 8, y + 10, MESSAGE[2] - 16, MESSAGE[3] - 30, 17,
				0xFFFFFF, -1);
		TextRenderer.drawText(g, "确定", x + MESSAGE[2] - 6, y + MESSAGE[3] - 4, 40, 0xFFE040, -1);
	}

	/** An icon index as a coloured tile with its number; -1 is no icon. */
	public static void drawIcon(Graphics g, int frame, int el, int icon) {
		if (icon < 0)
			return;
		short[] r = Layout.getRect(frame, el);
		int x = r[0] - Layout.offsetX + 3, y = r[1] - Layout.offsetY + 3, w = r[2] - 6, h = r[3] - 6;
		g.setColor(ICON_COLORS[icon % ICON_COLORS.length]);
		g.fillRoundRect(x, y, w, h, 6, 6);
		g.setColor(0xE0E8F0);
		g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
		TextRenderer.drawText(g, String.valueOf(icon), x + 2, y, 20, 0xFFFFFF, 0);
	}

	public static void drawPager(Graphics g, int frame, int el, int page, int count) {
		short[] r = Layout.getRect(frame, el);
		int x = r[0] - Layout.offsetX, y = r[1] - Layout.offsetY, cy = y + r[3] / 2;
		TextRenderer.drawText(g, (page + 1) + "/" + count, x + r[2] / 2, y + (r[3] - TextRenderer.font.getHeight()) / 2,
				17, 0xFFFFFF, -1);
		g.setColor(0xFFE040);
		g.fillTriangle(x, cy, x + 6, cy - 5, x + 6, cy + 5);
		g.fillTriangle(x + r[2], cy, x + r[2] - 6, cy - 5, x + r[2] - 6, cy + 5);
	}

	/** A bar of width px at the element's top left, filled fill px; framed when border is set. */
	public static void drawBar(Graphics g, int frame, int el, int width, int fill, int color, int backColor,
			int height, boolean border) {
		short[] r = Layout.getRect(frame, el);
		int x = r[0] - Layout.offsetX, y = r[1] - Layout.offsetY + 3;
		g.setColor(backColor);
		g.fillRect(x, y, width, height);
		g.setColor(color);
		g.fillRect(x, y, Math.max(0, Math.min(fill, width)), height);
		if (border) {
			g.setColor(0xD0D8E8);
			g.drawRect(x - 1, y - 1, width + 1, height + 1);
		}
	}

	/** The worn piece with this equipment key, or an empty slot for -1. */
	public static void drawEquipSlot(Graphics g, int frame, int el, int key) {
		ItemData item = key == -1 ? null : (ItemData) Game.heroes[0].equipment.get(String.valueOf(key));
		if (item != null) {
			drawIcon(g, frame, el, item.getIcon());
			return;
		}
		// only a dim inner frame, so the slot's caption stays readable
		short[] r = Layout.getRect(frame, el);
		g.setColor(0x34465E);
		g.drawRect(r[0] - Layout.offsetX + 3, r[1] - Layout.offsetY + 3, r[2] - 7, r[3] - 7);
	}

	public static void drawItemInfo(Graphics g, ItemData item, int frame, int el, boolean noSelection) {
		if (!noSelection && item != null)
			Layout.drawTextBox(g, item.getName() + "&" + item.describe(true), frame, el, 20, 0x00F2FB, -1, 2);
	}

	/**
	 * Opens element el of the frame as a box growing from start px by growX / growY px per side
	 * per call (0 = full size at once). True on the call that reaches full size; then it resets.
	 */
	public static boolean playTransition(Graphics g, int frame, int el, int start, int growX, int growY) {
		short[] r = Layout.getRect(frame, el);
		step++;
		int w = growX == 0 ? r[2] : Math.min(r[2], start + 2 * growX * step);
		int h = growY == 0 ? r[3] : Math.min(r[3], start + 2 * growY * step);
		short[] b = { (short) (r[0] + (r[2] - w) / 2), (short) (r[1] + (r[3] - h) / 2), (short) w, (short) h };
		Layout.box(g, r[4], b, -Layout.offsetX, -Layout.offsetY, null);
		if (w < r[2] || h < r[3])
			return false;
		step = 0;
		return true;
	}
}
