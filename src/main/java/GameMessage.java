import javax.microedition.lcdui.Graphics;

/** A floating text at a stage position that rises and fades out after a second. */
public final class GameMessage {
	private static final int[] colors = { 0xFFFFFF, 0xFF4040, 0xFFFF40, 0x40FF40 };

	private final int type;

	private final String text;

	private final int x;

	private int y;

	private int life = 20;

	public GameMessage(int type, String text, int x, int y) {
		this.type = type;
		this.text = text;
		this.x = x;
		this.y = y;
	}

	/** False once the text has gone. */
	public final boolean update() {
		y -= 2;
		return --life > 0;
	}

	public final void paint(Graphics g) {
		TextRenderer.drawText(g, text, x - Camera.x, y - Camera.y, 17, colors[type % colors.length], 0);
	}
}
