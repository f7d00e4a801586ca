import java.util.Random;

/** Integer maths for a CLDC 1.1 runtime, which has no atan2. */
public final class MathUtil {
	private static final Random rnd = new Random();

	/** 0 .. n - 1. */
	public static final int random(int n) {
		return n <= 0 ? 0 : (rnd.nextInt() & 0x7fffffff) % n;
	}

	public static final int sqrt(int v) {
		if (v <= 0)
			return 0;
		int r = (int) Math.sqrt(v);
		return r;
	}

	/** Degrees 0..359 of the vector, y pointing down, found by the nearest unit vector in 5 degree steps. */
	public static final int angle(int dx, int dy) {
		int best = 0;
		double bestDot = -1e9;
		for (int deg = 0; deg < 360; deg += 5) {
			double r = Math.toRadians(deg);
			double dot = dx * Math.cos(r) + dy * Math.sin(r);
			if (dot > bestDot) {
				bestDot = dot;
				best = deg;
			}
		}
		return best;
	}

	public static final int projectX(int length, int deg) {
		return (int) Math.floor(length * Math.cos(Math.toRadians(deg)) + 0.5);
	}

	public static final int projectY(int length, int deg) {
		return (int) Math.floor(length * Math.sin(Math.toRadians(deg)) + 0.5);
	}

	/** Boxes are x, y, w, h. */
	public static final boolean intersects(short[] a, short[] b) {
		return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
	}
}
