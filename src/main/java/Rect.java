/**
 * Mutable rectangle holding a corner (x, y) and a size, all public and set by the constructor.
 */
public final class Rect {
	public int x, y, width, height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
