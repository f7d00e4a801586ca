import javax.microedition.lcdui.Graphics;

/**
 * A sprite: art is missing, so each action is drawn as a plain box of the sprite's colour with a
 * fixed number of frames, which lets animations end (isActionDone) and hits land on one frame.
 */
public final class PaletteCache {
	/** Frame of an attack action that deals the hit. */
	public static final int HIT_FRAME = 2;

	private final int color;

	private final int width;

	private final int height;

	public PaletteCache(int color, int width, int height) {
		this.color = color;
		this.width = width;
		this.height = height;
	}

	/** Attack actions (2..9 and the class skills 11..14) last 6 frames, the rest 4. */
	public final int getActionLength(int action) {
		return (action >= 2 && action <= 14) ? 6 : 4;
	}

	/** How hard the frame hits: 0 off the hit frame, else 1 + action / 3 (heavier actions shake). */
	public final int hitLevel(int action, int frame) {
		return (action >= 2 && action <= 14 && frame == HIT_FRAME) ? 1 + action / 3 : 0;
	}

	public final boolean isActionDone(int action, short[] cursor) {
		return cursor[0] >= getActionLength(action) - 1;
	}

	/** (x, y) is the feet; mirror faces left. */
	public final void draw(Graphics g, int action, int frame, int x, int y, boolean mirror) {
		int lift = (frame & 1) * 2;
		g.setColor(color);
		g.fillRect(x - width / 2, y - height - lift, width, height);
		g.setColor(0xFFFFFF);
		g.drawRect(x - width / 2, y - height - lift, width - 1, height - 1);
		// the eye shows the facing; an attack swing shows as a bar in front
		int eyeX = mirror ? x - width / 2 + 2 : x + width / 2 - 5;
		g.fillRect(eyeX, y - height - lift + 4, 3, 3);
		if (hitLevel(action, HIT_FRAME) > 0 && frame >= 1 && frame <= 3) {
			g.setColor(0xFFFF80);
			g.fillRect(mirror ? x - width / 2 - 14 : x + width / 2, y - height / 2 - 2, 14, 4);
		}
	}

	/** Draws cursor[0] of the action and steps it, looping. */
	public final void drawAction(Graphics g, int action, short[] cursor, int x, int y, boolean mirror) {
		draw(g, action, cursor[0], x, y, mirror);
		cursor[0] = (short) ((cursor[0] + 1) % getActionLength(action));
	}
}
