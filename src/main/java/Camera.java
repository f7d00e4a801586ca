/** The top left corner of the screen in stage pixels; it follows a point inside the stage and shakes. */
public final class Camera {
	public static int x;

	public static int y;

	private static int shakeAmp;

	private static long shakeUntil;

	public static final void follow(int px, int py, int stageW, int stageH, int viewW, int viewH) {
		x = Math.max(0, Math.min(px - viewW / 2, stageW - viewW));
		y = Math.max(0, Math.min(py - viewH / 2, stageH - viewH));
		if (System.currentTimeMillis() < shakeUntil)
			x += MathUtil.random(2 * shakeAmp + 1) - shakeAmp;
	}

	public static final void shake(int amplitude, int ms) {
		shakeAmp = amplitude;
		shakeUntil = System.currentTimeMillis() + ms;
	}
}
