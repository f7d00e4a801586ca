/*
 * Builds screen layouts from compact spec strings when the class loads, then draws elements,
 * highlights, popups and text boxes from them. The static block feeds each spec to define, which
 * parses it with split into six-short records and captions stored at frame + 24. layout and
 * getRect fall back to EMPTY or NONE, so lookups never return null. Drawing picks column 4 (look)
 * or 5 (highlight look), and paint hands it to box with a caption from label. popup and anchor
 * write the shared popX/popY, which drawElementAt and drawHighlightAt then use as the origin, and
 * offsetX/offsetY are subtracted from every design coordinate.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen layouts: per frame id a list of element records {x, y, w, h, look, highlightLook} in
 * 240x320 design coordinates, plus an optional caption per element. Looks: 0 nothing, 1 panel,
 * 2 button, 3 caption (left), 4 cell, 5 highlight, 6 lock overlay, 7 lamp on, 8 lamp off,
 * 9 title strip, 10 world map image, 12 caption (centred), 13 sparkles.
 */
public final class Layout {
	/**
	 * W and H are used only to clamp popups so their panel stays inside the design area.
	 */
	static final int W = 240, H = 320;

	/** Design minus screen origin; 0 while the screen is 240x320. */
	public static int offsetX, offsetY;

	/** Tooltip scroll state of the equipment screen. */
	public static String scrollText = "";
	public static int scrollOffset;
	public static long scrollStart;
	public static long scrollDelay = 1000;

	/**
	 * An all-zero record has look 0, so painting it draws nothing. It is one shared instance
	 * returned for holes and bad indices, so writing into a getRect result can change every such
	 * slot.
	 */
	private static final short[] NONE = new short[6];
	/**
	 * Returned for undefined frames, so index 0 still resolves to NONE.
	 */
	private static final short[][] EMPTY = { NONE };
	// frame ids -24..30 are stored shifted by 24
	private static final short[][][] layouts = new short[55][][];
	private static final String[][] labels = new String[55][];
	/**
	 * Four dx,dy pairs around the parked particle, one per sparkle cross.
	 */
	private static final byte[] SPARK = { -16, -10, 14, -18, 18, 8, -12, 14 };

	/** Where the last popup placed its origin (see anchor). */
	static int popX, popY;

	/*
	 * Spec: elements split by ';'. "i,x,y,w,h,look,hl[,caption]" is one element;
	 * "i*n*cols,x,y,w,h,look,hl,dx,dy[,c1|c2|..]" is n elements from i laid out in a grid.
	 */
	static {
		// Each of these strings defines two frames: the store is used for -23 and 15, the shop for
		// -22 and 14.
		String shop = menu("商店", "买入|卖出"), store = menu("仓库", "存入|取出");
		define(-24, "0,4,30,232,286,1,0;1,20,40,200,200,10,0;2,20,246,200,18,12,0,世界地图");
		define(-23, store);
		define(-22, shop);
		// In a grid entry, "7*8*1" is elements 7..14 in one column with dy 26, so element 9 sits
		// at y 46 + 2*26 = 98.
		define(-16, "0,4,4,232,312,1,0;1,4,6,232,20,9,0,材料兑换;2,36,28,110,16,12,0,材料;3,150,28,44,16,12,0,金币;"
				+ "7*8*1,8,46,224,24,0,5,0,26;15*8*1,12,48,20,20,4,0,0,26;23*8*1,36,42,110,24,0,0,0,26;"
				+ "31*8*1,150,42,44,24,0,0,0,26;41*8*1,198,49,32,18,2,0,0,26,兑换;4,8,262,50,18,3,0,拥有;"
				+ "39,58,258,60,18,0,0;5,122,262,50,18,3,0,金币;40,172,258,60,18,0,0;49,90,290,60,14,0,0");
		// Six tabs in one row with dx 40: element 2 is at x 2, element 7 at x 202, and each takes
		// the caption at its own index.
		define(0, "0,0,0,240,28,1,0;2*6*6,2,2,38,24,2,5,40,0,状态|物品|装备|技能|宠物|设置");
		define(1, "0,4,30,232,206,1,0;1,0,0,0,0,13,0;21,8,34,90,96,0,0;2,104,36,40,16,3,0,等级;22,144,36,60,16,0,0;"
				+ "4,104,58,40,16,3,0,生命;24,144,58,64,28,0,0;5,104,88,40,16,3,0,魔法;25,144,88,64,28,0,0;"
				+ "3,8,138,40,16,3,0,经验;23,48,138,114,28,0,0;6*4*2,8,170,40,16,3,0,116,22,攻击|防御|速度|暴击;"
				+ "26*4*2,48,170,64,16,0,0,116,22;10,8,214,40,16,3,0,金币;30,48,214,64,16,0,0");
		define(2, "0,4,30,232,260,1,0;9*4*4,6,34,54,20,2,5,58,0,药品|矿石|材料|勾玉;13*24*8,8,60,26,26,0,5,28,28;"
				+ "37*24*8,8,60,26,26,4,0,28,28;64,90,146,60,14,0,0;61,8,164,224,92,1,0;1,8,264,40,16,3,0,金币;"
				+ "62,48,264,80,16,0,0");
		define(3, "0,4,30,232,284,1,0;29,8,34,92,108,0,0;30*5*1,104,34,22,22,4,0,0,22,武|盔|甲|靴|戒;"
				+ "41,130,34,102,108,1,0;39,8,146,100,16,3,0,套装效果;35*3*1,8,164,30,16,3,0,0,18,3件|4件|5件;"
				+ "65*3*1,38,167,10,10,0,7,0,18;68*3*1,38,167,10,10,0,8,0,18;61,52,164,180,16,0,0;"
				+ "38,52,182,180,16,0,0;40,52,200,180,16,0,0;20*8*8,8,222,26,26,4,5,28,0;53*8*8,8,222,26,26,0,0,28,0;"
				+ "63,90,252,60,14,0,0;64,8,270,40,16,3,0,金币;62,48,270,80,16,0,0");
		define(4, "0,4,30,232,284,1,0;31,8,34,112,108,0,0;1,124,36,56,16,3,0,技能点;21,184,34,44,20,4,0;"
				+ "2,124,62,40,16,3,0,金币;32,164,62,68,16,0,0;3*2*1,6,162,36,16,3,0,0,46,主动|被动;"
				+ "13*8*4,44,150,40,40,0,5,48,46;22*8*4,44,150,40,40,4,0,48,46;30,8,244,224,66,1,0");
		define(5, "0,4,30,232,286,1,0;17*5*5,6,34,42,42,4,5,46,0,副将1|副将2|副将3|副将4|副将5;"
				+ "33*5*5,6,34,42,42,0,6,46,0;38,0,0,0,0,0,0;25,8,82,96,110,0,0;32,8,82,96,16,0,12,出击中;"
				+ "1,108,84,40,16,3,0,等级;26,148,84,84,16,0,0;2,108,104,40,16,3,0,攻击;27,148,104,84,16,0,0;"
				+ "3,108,124,40,16,3,0,经验;28,108,144,128,26,0,0;4,108,172,40,16,3,0,技能;29,148,172,84,18,0,0;"
				+ "24,8,196,224,62,1,0;22*2*2,8,264,70,22,2,5,76,0,出击|回营;39,160,264,70,22,2,5,喂养;6,8,292,40,16,3,0,金币;"
				+ "30,48,292,80,16,0,0");
		define(6, "0,4,30,232,200,1,0;1,20,42,200,18,12,0,自动喝药;9,36,64,76,24,2,5,开启;10,128,64,76,24,2,5,关闭;"
				+ "13,50,104,140,24,2,5,返回主菜单;16,50,140,140,24,2,5,游戏帮助;2,20,200,40,16,3,0,金币;"
				+ "14,60,200,80,16,0,0");
		define(7, "0,4,4,232,312,1,0;55,4,8,232,20,0,0;10*6*6,6,32,36,20,2,5,38,0,道具|武器|头盔|铠甲|鞋子|戒指;"
				+ "16*16*8,8,58,26,26,4,5,28,28;53,90,116,60,14,0,0;51,8,134,224,120,1,0;1,8,262,40,16,3,0,价格;"
				+ "50,48,262,70,16,0,0;2,124,262,40,16,3,0,金币;52,164,262,68,16,0,0");
		define(8, "0,30,70,180,200,1,0;1,30,70,180,20,9,0,强化;9,40,96,28,28,4,0;10,72,94,130,30,0,0;"
				+ "11,40,130,160,78,0,0;12,40,208,160,30,0,0;2,40,246,60,18,12,0,确定;3,140,246,60,18,12,0,返回");
		define(9, "0,30,90,180,140,1,0;1,30,90,180,20,9,0,鉴定;6,60,118,120,44,4,0;7,30,168,180,18,0,12,鉴定中...;"
				+ "8,30,168,180,18,0,12,鉴定完成;9,106,194,28,28,4,0");
		// Popup frames start at origin 0,0 and are moved at run time through popX/popY.
		define(10, popup(2, "使用|返回"));
		define(11, popup(3, "强化|鉴定|返回"));
		define(12, popup(3, "装备|强化|返回"));
		define(13, popup(3, "说明|洗点|返回"));
		define(14, shop);
		define(15, store);
		// There is no element 0 here, so define fills slot 0 with NONE.
		define(16, "1,20,52,200,20,9,0,选择存档;5*3*1,30,80,180,48,1,5,0,56;11,20,254,200,18,0,0");
		define(18, "0,40,88,160,116,1,0;4,40,92,160,18,0,0;3,48,114,144,20,3,5,物品;5,88,115,104,18,0,0;"
				+ "8,48,138,144,20,3,0,数量;6,88,139,104,18,0,0;2,48,162,144,20,3,5,金币;7,88,163,104,18,0,0");
		define(20, "0,20,90,200,140,1,0;1,20,90,200,20,9,0,提示;4,28,116,184,84,0,0;2,28,206,80,18,12,0,确定;"
				+ "3,132,206,80,18,12,0,返回");
		define(21, "0,4,40,232,270,1,0;1,4,40,232,22,9,0,选择战役;2*4*1,20,70,200,44,2,0,0,52;"
				+ "19*4*1,160,88,50,9,0,0,0,52;23*4*1,20,70,200,44,0,5,0,52;27*4*1,20,70,200,44,0,6,0,52;"
				+ "31,90,284,60,14,0,0");
		define(22, "0,4,40,232,270,1,0;1,4,40,232,22,9,0,选择战场;3*3*3,14,72,64,110,2,0,74,0;15*3*3,41,80,9,36,0,0,74,0;"
				+ "19*3*3,14,72,64,110,0,5,74,0;22*3*3,14,72,64,110,0,6,74,0;18,12,196,216,100,1,0");
		define(23, "0,40,110,160,100,1,0;1,40,110,160,20,9,0,关卡完成;4,60,140,120,24,2,5,下一关;"
				+ "5,60,172,120,24,2,5,返回战役选择");
		define(24, "0,10,40,220,240,1,0;1,10,40,220,20,9,0,战斗结算;4,60,64,110,100,0,0;"
				+ "9*4*1,20,176,56,18,3,0,0,22,用时|连击|受伤|评价;5*4*1,80,176,140,18,0,0,0,22");
		define(25, "0,20,80,200,160,1,0;3,20,84,200,18,0,0;4,30,108,180,104,0,0;1,140,218,70,16,12,0,确定");
		define(26, "0,10,36,220,254,1,0;1,10,36,220,20,9,0,选择职业;4,60,62,120,20,0,0;5,60,86,120,100,0,0;"
				+ "2,20,126,30,20,12,0,<;3,190,126,30,20,12,0,>;6,20,194,200,90,0,0");
		define(28, "0,20,30,200,260,1,0;2,20,34,200,18,0,0;3,40,58,160,150,0,0;4,36,258,72,18,2,0;5,132,258,72,18,2,0");
		define(30, "0,40,100,160,110,1,0;1,40,100,160,20,9,0,选择模式;2*2*1,60,134,120,24,2,5,0,34,普通模式|传奇模式");
	}

	/**
	 * A 140x110 panel with a title strip and two buttons stacked 38 px apart.
	 */
	private static String menu(String title, String buttons) {
		return "0,50,100,140,110,1,0;1,50,100,140,20,9,0," + title + ";2*2*1,70,130,100,26,2,5,0,38," + buttons;
	}

	// popup menus are relative to the anchor cell's top right corner
	private static String popup(int n, String options) {
		// The panel is 4 + 22n high so that n 20 px buttons on a 22 px step fit with a 4 px
		// margin: n = 3 gives 70.
		return "0,0,0,60," + (4 + 22 * n) + ",1,0;2*" + n + "*1,4,4,52,20,12,5,0,22," + options;
	}

	private static void define(int frame, String spec) {
		// Element indices must stay below 72 or the store throws. A caption cannot contain ',' or
		// ';' because those split the spec.
		short[][] els = new short[72][];
		String[] names = new String[72];
		int max = 0;
		String[] entries = split(spec, ';');
		for (int e = 0; e < entries.length; e++) {
			String[] f = split(entries[e], ',');
			String[] id = split(f[0], '*');
			int first = Integer.parseInt(id[0]);
			int n = id.length > 1 ? Integer.parseInt(id[1]) : 1;
			int cols = id.length > 2 ? Integer.parseInt(id[2]) : 1;
			// The caption field is f[7] for a single element, or f[9] for a grid, where f[7] and
			// f[8] hold dx and dy.
			int k = id.length > 1 ? 9 : 7;
			String[] text = f.length > k ? split(f[k], '|') : null;
			for (int i = 0; i < n; i++) {
				short[] r = new short[6];
				for (int j = 0; j < 6; j++)
					r[j] = (short) Integer.parseInt(f[j + 1]);
				if (k == 9) {
					// Grid cell i goes to column i % cols and row i / cols. In frame 2, "13*24*8"
					// with dx = dy = 28 puts element 22 (i = 9) at column 1, row 1: x 36, y 88.
					r[0] += (i % cols) * Integer.parseInt(f[7]);
					r[1] += (i / cols) * Integer.parseInt(f[8]);
				}
				els[first + i] = r;
				if (text != null)
					names[first + i] = text[text.length > 1 ? i : 0];
				max = Math.max(max, first + i);
			}
		}
		// The result is trimmed to the highest index used, and holes become NONE so callers never
		// see null.
		short[][] out = new short[max + 1][];
		for (int i = 0; i <= max; i++)
			out[i] = els[i] == null ? NONE : els[i];
		layouts[frame + 24] = out;
		labels[frame + 24] = names;
	}

	/**
	 * Keeps empty fields: "a;;b" gives three entries. CLDC's String has no split method.
	 */
	private static String[] split(String s, char c) {
		Vector v = new Vector();
		int start = 0, i;
		while ((i = s.indexOf(c, start)) >= 0) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		v.addElement(s.substring(start));
		String[] out = new String[v.size()];
		v.copyInto(out);
		return out;
	}

	public static short[][] layout(int frame) {
		// Frames outside -24..30, or in range but never defined (such as 17 or 19), yield EMPTY.
		short[][] l = frame < -24 || frame > 30 ? null : layouts[frame + 24];
		return l == null ? EMPTY : l;
	}

	public static short[] getRect(int frame, int el) {
		short[][] l = layout(frame);
		return el >= 0 && el < l.length ? l[el] : NONE;
	}

	public static void drawElement(Graphics g, int frame, int el) {
		paint(g, frame, el, getRect(frame, el)[4], 0, 0);
	}

	public static void drawHighlight(Graphics g, int frame, int el) {
		paint(g, frame, el, getRect(frame, el)[5], 0, 0);
	}

	public static void drawElementAt(Graphics g, int frame, int el, int x, int y) {
		// Clamps the requested origin first, so the element is drawn at popX/popY, not at x, y as
		// given.
		popup(frame, x, y);
		paint(g, frame, el, getRect(frame, el)[4], popX, popY);
	}

	public static void drawHighlightAt(Graphics g, int frame, int el, int anchorFrame, int anchorEl, int dx, int dy) {
		// Also overwrites popX/popY, the same origin drawElementAt last set.
		anchor(frame, anchorFrame, anchorEl);
		paint(g, frame, el, getRect(frame, el)[5], popX + dx, popY + dy);
	}

	/** Places popup frame at the anchor element's top right, as drawWidgetAt does. */
	static void anchor(int frame, int anchorFrame, int anchorEl) {
		short[] r = getRect(anchorFrame, anchorEl);
		popup(frame, r[0] + r[2], r[1]);
	}

	// a popup at the right or bottom edge is pulled back so its panel stays on screen
	private static void popup(int frame, int x, int y) {
		short[] p = getRect(frame, 0);
		// Frame 12's panel is 60 wide at x 0, so popX is at most 180. Anchoring to an element
		// whose right edge is 230 therefore yields 180, and a panel 70 high gets popY at most 250.
		popX = Math.min(x, W - p[0] - p[2]);
		popY = Math.min(y, H - p[1] - p[3]);
	}

	private static void paint(Graphics g, int frame, int el, int look, int ox, int oy) {
		// Look 0 skips the caption too, so an element whose own look is 0 shows its caption only
		// when drawn with a non-zero highlight look.
		if (look != 0)
			box(g, look, getRect(frame, el), ox - offsetX, oy - offsetY, label(frame, el));
	}

	private static String label(int frame, int el) {
		// the pet tab doubles as the map tab, and battle entries follow the scrolled window
		if (frame == 0 && el == 6 && FrameManager.currentFrame == -24)
			return "地图";
		if (frame == 22 && el >= 3 && el <= 5)
			return "第" + (FrameManager.stepCount + el - 2) + "场";
		// chapter entries follow the page
		int chapter = FrameManager.pageIndex * 4 + el - 2;
		if (frame == 21 && el >= 2 && el <= 5)
			return chapter < 5 ? "第" + "一二三四五".charAt(chapter) + "章" : null;
		String[] l = labels[frame + 24];
		// Frames never defined have null captions, so they draw no text.
		return l != null && el < l.length ? l[el] : null;
	}

	/** Draws a look over rect r moved by ox, oy (screen pixels). */
	static void box(Graphics g, int look, short[] r, int ox, int oy, String label) {
		int x = r[0] + ox, y = r[1] + oy, w = r[2], h = r[3];
		switch (look) {
		case 1:
		case 2:
		case 9:
			g.setColor(look == 1 ? 0x141C30 : look == 2 ? 0x26385C : 0x30509A);
			g.fillRect(x, y, w, h);
			g.setColor(0x7FA6E0);
			g.drawRect(x, y, w - 1, h - 1);
			break;
		case 4:
			g.setColor(0x0C1220);
			g.fillRect(x, y, w, h);
			g.setColor(0x56708F);
			g.drawRect(x, y, w - 1, h - 1);
			break;
		case 5:
			Util.fillAlphaRect(g, x, y, w, h, 0x50FFE060);
			g.setColor(0xFFE040);
			g.drawRect(x, y, w - 1, h - 1);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
			break;
		case 6:
			Util.fillAlphaRect(g, x, y, w, h, 0xB0000000);
			label = "锁";
			break;
		case 7:
		case 8:
			g.setColor(look == 7 ? 0xFFD800 : 0x505868);
			g.fillArc(x, y, w, h, 0, 360);
			break;
		case 10:
			if (FrameManager.titleImage != null)
				g.drawImage(FrameManager.titleImage, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 13:
			// twinkles around the point FrameManager parks the particle at
			int t = ++Widgets.particles[0] / 3;
			g.setColor(0xFFF4A0);
			for (int k = 0; k < 8; k += 2) {
				int s = (t + k) % 4, px = Widgets.particleX[0] + SPARK[k], py = Widgets.particleY[0] + SPARK[k + 1];
				g.drawLine(px - s, py, px + s, py);
				g.drawLine(px, py - s, px, py + s);
			}
			break;
		}
		if (label != null) {
			// a highlight keeps the caption where the element's own look puts it; the lock mark
			// sits in the top right corner so the caption under it stays readable
			int anchor = look == 6 ? 24 : r[4] == 3 ? 20 : 17;
			short[] p = Marquee.adjustPosition(r, anchor, false);
			// The caption is centred vertically as (h - font height) / 2, except the lock mark,
			// which sits 1 px below the top. Left-anchored text is moved 2 px right and the lock
			// mark 3 px left.
			TextRenderer.drawText(g, label, p[0] + ox + (anchor == 20 ? 2 : anchor == 24 ? -3 : 0),
					p[1] + oy + (look == 6 ? 1 : (h - TextRenderer.font.getHeight()) / 2), anchor,
					look == 4 ? 0x708090 : look == 6 ? 0xFF6060 : 0xFFFFFF, -1);
		}
	}

	public static void drawText(Graphics g, String s, int frame, int el, int anchor, int color, int borderColor) {
		// The screen offset is applied after adjustPosition, so that method works in design
		// coordinates.
		short[] p = Marquee.adjustPosition(getRect(frame, el), anchor, false);
		TextRenderer.drawText(g, s, p[0] - offsetX, p[1] - offsetY, anchor, color, borderColor);
	}

	public static void drawTextBox(Graphics g, String text, int frame, int el, int anchor, int color,
			int borderColor, int dy) {
		if (text == null)
			return;
		short[] r = getRect(frame, el);
		int x = r[0] - offsetX, y = r[1] - offsetY;
		g.setFont(TextRenderer.font);
		// the enhance popup's one-line titles scroll when they do not fit
		if (frame == 8 && (el == 10 || el == 12) && TextUtil.stringWidth(text) > r[2]) {
			// dy is taken off the top of the marquee box, so its height shrinks by the same
			// amount.
			Rect b = new Rect(x, y + dy, r[2], r[3] - dy);
			if (el == 10)
				Marquee.drawMarquee(g, text, b, color, borderColor);
			else
				Marquee.drawMarqueeSlotB(g, text, b, color, borderColor);
			return;
		}
		// Marquee draws only HCENTER|TOP (17) and LEFT|TOP (20); a 2 px margin keeps text off borders
		Marquee.drawWrappedText(g, text, dy, x + 2, y, r[2] - 4, r[3], (anchor & Graphics.HCENTER) != 0 ? 17 : 20,
				color, borderColor);
	}
}
