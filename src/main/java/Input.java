import javax.microedition.lcdui.Canvas;

/**
 * Key bits: presses are latched by the canvas thread and handed to the game one tick at a time, so
 * every check in one update sees the same presses and a press is seen in exactly one tick.
 */
public final class Input {
	private static int latched;

	private static int pressed;

	/** Keys held down now, for movement. */
	public static int held;

	public static final void keyPressed(Canvas canvas, int keyCode) {
		int bit = bitOf(canvas, keyCode);
		latched |= bit;
		held |= bit;
	}

	public static final void keyReleased(Canvas canvas, int keyCode) {
		held &= ~bitOf(canvas, keyCode);
	}

	/** Called once at the start of each tick. */
	public static final void tick() {
		pressed = latched;
		latched = 0;
	}

	public static final boolean isKeyPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static final boolean isAnyKeyPressed() {
		return pressed != 0;
	}

	public static final boolean isKeyHeld(int mask) {
		return (held & mask) != 0;
	}

	private static int bitOf(Canvas canvas, int keyCode) {
		// Digits first: many phones also map 2/4/6/8 to game actions.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			return 16 << (keyCode - Canvas.KEY_NUM0);
		switch (keyCode) {
		case Canvas.KEY_STAR:
			return 16384;
		case Canvas.KEY_POUND:
			return 32768;
		case -6:
			return 65536;
		case -7:
			return 131072;
		}
		int action = 0;
		try {
			action = canvas.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
		case Canvas.UP:
			return 1;
		case Canvas.DOWN:
			return 2;
		case Canvas.LEFT:
			return 4;
		case Canvas.RIGHT:
			return 8;
		case Canvas.FIRE:
			return 262144;
		}
		return 0;
	}
}
