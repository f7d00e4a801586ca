import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What a play session keeps beside the hero: the storage (saved per slot by SaveManager), the
 * continue flag, the main frame's bar image, and the help pages.
 */
public final class Warehouse {

	// Both keyed like the hero's tables: String.valueOf(item.getKey()).
	public static Hashtable storedItems = new Hashtable(), storedEquipment = new Hashtable();

	public static boolean continueGame;

	public static Image barImage;

	private static String[] helpPages;

	private static int helpPage;

	public static void storeItems(ItemData item, int n) {
		String key = String.valueOf(item.getKey());
		ItemData stack = (ItemData) storedItems.get(key);
		if (stack == null) {
			// The first unit of an id becomes the stack; its own count is replaced by n below.
			storedItems.put(key, stack = item);
			stack.data[2] = 0;
		}
		stack.data[2] += n;
	}

	public static void storeEquipment(ItemData item) {
		item.data[6] = 0;
		storedEquipment.put(String.valueOf(item.getKey()), item);
	}

	public static void resetSession() {
		Game.heroes[0] = null;
		PetData.allPets.removeAllElements();
		Game.messages.removeAllElements();
		FrameManager.bonusStats = new short[12];
		GameData.setBonusActive = false;
		Game.noticeVisible = false;
		// A continued save gets its storage back from SaveManager.loadLevel.
		storedItems.clear();
		storedEquipment.clear();
	}

	public static void openHelp(String[] pages) {
		helpPages = pages;
		helpPage = 0;
	}

	public static void updateHelp() {
		if (helpPages == null)
			return;
		// Paging wraps both ways; closing is the caller's back key.
		if (Input.isKeyPressed(4))
			helpPage = (helpPage + helpPages.length - 1) % helpPages.length;
		else if (Input.isKeyPressed(8) || Input.isKeyPressed(327680))
			helpPage = (helpPage + 1) % helpPages.length;
	}

	public static void drawHelp(Graphics g) {
		if (helpPages == null)
			return;
		g.setClip(0, 0, 240, 320);
		g.setColor(0x101830);
		g.fillRect(6, 6, 228, 308);
		g.setColor(0x6080C0);
		g.drawRect(6, 6, 227, 307);
		g.setColor(0xFFFF80);
		g.drawString("\u5e2e\u52a9 " + (helpPage + 1) + "/" + helpPages.length, 120, 12, Graphics.TOP
				| Graphics.HCENTER);
		Marquee.drawWrappedText(g, helpPages[helpPage], 0, 16, 36, 208, 250, 20, 0xFFFFFF, -1);
		g.setColor(0xA0A0A0);
		g.drawString("\u5de6\u53f3\u7ffb\u9875 \u8fd4\u56de\u952e\u5173\u95ed", 120, 308, Graphics.BOTTOM
				| Graphics.HCENTER);
	}

	public static void closeHelp() {
		helpPages = null;
	}
}
