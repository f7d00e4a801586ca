import javax.microedition.lcdui.Graphics;

/** A one-page dialog box; slot 4 of dialogs is the chest dialog. Confirm closes it. */
public final class DialogManager {
	public static DialogManager[] dialogs = new DialogManager[5];

	private final String text;

	private boolean finished;

	public DialogManager(String text) {
		this.text = text;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void update() {
		if (Input.isKeyPressed(327680))
			finished = true;
	}

	public final void paint(Graphics g) {
		Util.fillAlphaRect(g, 10, 230, 220, 80, 0xCC000040);
		g.setColor(0xFFFFFF);
		g.drawRect(10, 230, 219, 79);
		Marquee.drawWrappedText(g, text, 0, 18, 238, 204, 64, 20, 0xFFFFFF, -1);
	}
}
