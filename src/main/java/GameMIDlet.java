import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game canvas and runs its loop. */
public final class GameMIDlet extends MIDlet {
	private Thread loop;

	protected void startApp() {
		if (loop != null)
			return;
		Game game = new Game();
		Display.getDisplay(this).setCurrent(game);
		loop = new Thread(game);
		loop.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (loop != null)
			loop.interrupt();
	}
}
