/** Builds a sprite set when it is first used: set 0 is the three classes in Game.roleSprites. */
public final class SpriteCache {
	private static final int[] roleColors = { 0x3080FF, 0x30C060, 0xA040E0 };

	public static final void use(int set) {
		if (set == 0 && Game.roleSprites[0] == null)
			for (int i = 0; i < 3; i++)
				Game.roleSprites[i] = new PaletteCache(roleColors[i], 18, 30);
	}
}
