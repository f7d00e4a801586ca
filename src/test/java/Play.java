import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game as the MIDlet does, without a window: MicroEmulator's headless device with an
 * in-memory record store, the real Game canvas, and ticks driven by the test with key presses.
 */
public final class Play {
	public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, NUM0 = 16, FIRE = 262144, SOFT_LEFT = 65536,
			SOFT_RIGHT = 131072;

	public static Game game;

	private static Common emulator;

	private static Image image;

	/** A fresh phone: empty record stores (unless keepSaves) and all static game state back to its start. */
	public static void boot(boolean keepSaves) throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (emulator == null || !keepSaves) {
			Headless headless = new Headless();
			Field f = Headless.class.getDeclaredField("emulator");
			f.setAccessible(true);
			emulator = (Common) f.get(headless);
			emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory" })), new DeviceEntry(
					"Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		image = Image.createImage(Game.WIDTH, Game.HEIGHT);
		Game.heroes[0] = null;
		Game.state = 0;
		Game.noticeVisible = false;
		Game.autoPotion = false;
		Billing.feePaid = new boolean[11];
		Billing.giftClaimed = new boolean[3];
		Billing.totalSpent = 0;
		Billing.pending = -1;
		FrameManager.stageUnlocks = new byte[5][2];
		FrameManager.battleStars = new int[35];
		FrameManager.chapterStars = new int[15];
		FrameManager.hasMessage = false;
		FrameManager.lookupStep = 0;
		FrameManager.battleMode = 0;
		RewardManager.stats = new int[4];
		RewardManager.achieved = new boolean[18];
		Warehouse.storedItems.clear();
		Warehouse.storedEquipment.clear();
		SaveManager.records = new ForgeData[3];
		// the class picker starts on the first class, as after a real start
		Field picked = FrameManager.class.getDeclaredField("selectedClass");
		picked.setAccessible(true);
		picked.setByte(null, (byte) 0);
		game = new Game();
		step(1);
	}

	/** A fresh phone with a new hero of the first class standing in stage 1. */
	public static ForgeData inStage() throws Exception {
		boot(false);
		newGame(0);
		return Game.heroes[0];
	}

	/** One tick and one frame drawn, as the loop runs them. */
	public static void step(int ticks) {
		for (int i = 0; i < ticks; i++) {
			Game.tick();
			game.paint(image.getGraphics());
		}
	}

	/** Presses the keys of mask (Input bits) for one tick. */
	public static void press(int mask) {
		for (int bit = 1; bit <= FIRE; bit <<= 1)
			if ((mask & bit) != 0)
				Input.keyPressed(game, keyCode(bit));
		step(1);
		for (int bit = 1; bit <= FIRE; bit <<= 1)
			if ((mask & bit) != 0)
				Input.keyReleased(game, keyCode(bit));
	}

	/** Holds the keys of mask down for a number of ticks. */
	public static void hold(int mask, int ticks) {
		for (int bit = 1; bit <= RIGHT; bit <<= 1)
			if ((mask & bit) != 0)
				Input.keyPressed(game, keyCode(bit));
		step(ticks);
		for (int bit = 1; bit <= RIGHT; bit <<= 1)
			if ((mask & bit) != 0)
				Input.keyReleased(game, keyCode(bit));
	}

	private static int keyCode(int bit) {
		switch (bit) {
		case UP:
			return game.getKeyCode(Canvas.UP);
		case DOWN:
			return game.getKeyCode(Canvas.DOWN);
		case LEFT:
			return game.getKeyCode(Canvas.LEFT);
		case RIGHT:
			return game.getKeyCode(Canvas.RIGHT);
		case FIRE:
			return game.getKeyCode(Canvas.FIRE);
		case SOFT_LEFT:
			return -6;
		case SOFT_RIGHT:
			return -7;
		case 16384:
			return Canvas.KEY_STAR;
		case 32768:
			return Canvas.KEY_POUND;
		}
		int n = 0;
		while ((16 << n) != bit)
			n++;
		return Canvas.KEY_NUM0 + n;
	}

	/** From the main screen: a new game of class cls in slot 1, played until the stage starts. */
	public static void newGame(int cls) {
		press(FIRE);
		step(20);
		for (int i = 0; i < cls; i++)
			press(RIGHT);
		press(FIRE);
		step(1);
	}

	/** Kills every enemy of the stage through the hero's own hits. */
	public static void clearStage() {
		ForgeData hero = Game.heroes[0];
		hero.params[6] = 5000;
		for (int guard = 0; guard < 2000 && Game.state == 4; guard++) {
			StatusBar target = null;
			for (int i = 0; i < Game.enemyCount && target == null; i++)
				if (Game.actors[Game.enemyIndices[i]].isAlive())
					target = Game.actors[Game.enemyIndices[i]];
			if (target == null) {
				step(1);
				continue;
			}
			hero.props[8] = (short) (target.props[8] - 20);
			hero.props[9] = target.props[9];
			hero.direction = 0;
			press(FIRE);
			step(6);
		}
	}
}
