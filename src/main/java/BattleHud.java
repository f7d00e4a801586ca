import javax.microedition.lcdui.Graphics;

/** HP, MP and combo of the hero over the stage. */
public final class BattleHud {
	/** The battle's part (the combo count); off once its results are left, while the bars stay for the stage. */
	public static boolean enabled;

	public static final void paint(Graphics g, ForgeData hero, int combo) {
		bar(g, 4, 4, hero.params[2], hero.params[3], 0xE02020);
		bar(g, 4, 14, hero.params[4], hero.params[5], 0x2060E0);
		TextRenderer.drawText(g, new StringBuffer().append("Lv").append(hero.params[0]).append(" \u91d1").append(hero.gold)
				.toString(), 110, 2, 20, 0xFFFFFF, 0);
		if (enabled && combo > 1)
			TextRenderer.drawText(g, new StringBuffer().append(combo).append("\u8fde\u51fb").toString(), 236, 24, 24,
					0xFFFF40, 0);
	}

	private static void bar(Graphics g, int x, int y, int value, int max, int color) {
		g.setColor(0x202020);
		g.fillRect(x, y, 100, 8);
		g.setColor(color);
		g.fillRect(x, y, max > 0 ? value * 100 / max : 0, 8);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, 100, 8);
	}
}
