/**
 * The plain stage table that stands in for the missing level data, and the stage it loads: its
 * size in 16-pixel tiles, the exit, a chest where one is named, and the enemies with their places.
 */
public final class StageLoader {
	public static final int STAGES = 30;

	/**
	 * Per stage: columns, rows, exit column, exit row, chest id (-1 none), chest column, chest row,
	 * enemy type, then the column and row of each enemy.
	 */
	private static final short[][] stages = {
			{ 24, 18, 22, 9, -1, 0, 0, 0, 13, 8, 14, 16 },
			{ 26, 18, 24, 9, -1, 0, 0, 0, 9, 7, 11, 11 },
			{ 28, 18, 26, 9, 0, 14, 16, 0, 9, 14, 14, 6, 10, 12 },
			{ 30, 18, 28, 9, -1, 0, 0, 0, 21, 7, 15, 7, 25, 12 },
			{ 32, 18, 30, 9, -1, 0, 0, 0, 9, 15, 11, 9, 28, 16, 26, 6 },
			{ 34, 18, 32, 9, 1, 17, 16, 0, 26, 15, 20, 6, 15, 6, 25, 8 },
			{ 24, 18, 22, 9, -1, 0, 0, 1, 12, 12, 10, 14 },
			{ 26, 18, 24, 9, -1, 0, 0, 1, 11, 15, 17, 14 },
			{ 28, 18, 26, 9, 2, 14, 16, 1, 13, 7, 14, 11, 11, 14 },
			{ 30, 18, 28, 9, -1, 0, 0, 1, 10, 15, 9, 15, 14, 13 },
			{ 32, 18, 30, 9, -1, 0, 0, 1, 29, 14, 21, 11, 22, 15, 22, 11 },
			{ 34, 18, 32, 9, 3, 17, 16, 1, 17, 9, 13, 9, 10, 15, 17, 14 },
			{ 24, 18, 22, 9, -1, 0, 0, 2, 15, 11, 19, 13, 12, 15 },
			{ 26, 18, 24, 9, -1, 0, 0, 2, 10, 7, 21, 8, 18, 8 },
			{ 28, 18, 26, 9, 4, 14, 16, 2, 23, 12, 9, 16, 10, 14, 18, 11 },
			{ 30, 18, 28, 9, -1, 0, 0, 2, 19, 15, 23, 15, 22, 7, 10, 10 },
			{ 32, 18, 30, 9, -1, 0, 0, 2, 23, 16, 10, 6, 17, 16, 26, 16, 22, 10 },
			{ 34, 18, 32, 9, 5, 17, 16, 2, 30, 12, 29, 11, 8, 13, 19, 8, 27, 7 },
			{ 24, 18, 22, 9, -1, 0, 0, 3, 15, 6, 11, 10, 10, 9 },
			{ 26, 18, 24, 9, -1, 0, 0, 3, 20, 12, 23, 7, 13, 13 },
			{ 28, 18, 26, 9, 6, 14, 16, 3, 20, 14, 16, 8, 21, 14, 16, 12 },
			{ 30, 18, 28, 9, -1, 0, 0, 3, 19, 16, 20, 9, 12, 7, 13, 8 },
			{ 32, 18, 30, 9, -1, 0, 0, 3, 15, 16, 15, 6, 23, 15, 13, 10, 17, 6 },
			{ 34, 18, 32, 9, 7, 17, 16, 3, 12, 12, 25, 11, 27, 15, 18, 8, 30, 14 },
			{ 24, 18, 22, 9, -1, 0, 0, 4, 17, 16, 18, 6, 15, 16, 20, 14 },
			{ 26, 18, 24, 9, -1, 0, 0, 4, 20, 12, 20, 12, 11, 13, 20, 6 },
			{ 28, 18, 26, 9, 8, 14, 16, 4, 14, 7, 14, 13, 13, 7, 18, 15, 9, 7 },
			{ 30, 18, 28, 9, -1, 0, 0, 4, 8, 15, 12, 14, 11, 11, 27, 6, 10, 9 },
			{ 32, 18, 30, 9, -1, 0, 0, 4, 27, 12, 12, 16, 16, 11, 27, 11, 23, 7, 11, 13 },
			{ 34, 18, 32, 9, 9, 17, 16, 4, 22, 13, 23, 10, 10, 8, 11, 11, 31, 10, 23, 8 } };

	/** Per enemy type: HP, attack, defence, exp, gold, speed. */
	private static final short[][] enemyTypes = { { 40, 8, 2, 20, 10, 2 }, { 80, 14, 6, 40, 20, 2 },
			{ 140, 22, 10, 70, 30, 3 }, { 220, 32, 16, 110, 45, 3 }, { 320, 45, 24, 160, 60, 3 } };

	/** Per chest id: gold, item id, item count, equipment id, equipment count (-1 / 0 for none). */
	public static final short[][] treasures = { { 200, 1, 3, -1, 0 }, { 300, 32, 1, 5, 1 }, { 400, 30, 2, -1, 0 },
			{ 500, 23, 2, 10, 1 }, { 600, 24, 2, -1, 0 }, { 700, 25, 2, 16, 1 }, { 800, 32, 2, -1, 0 },
			{ 900, 31, 1, 22, 1 }, { 1000, 36, 1, -1, 0 }, { 2000, 32, 3, 24, 1 } };

	/** Where the people of the stage stand, in tiles. */
	private static final short[][] people = { { 3, 4 }, { 6, 4 }, { 9, 4 } };

	public final int tileWidth = 16;

	public final int tileHeight = 16;

	public final int cols;

	public final int rows;

	public final int exitX;

	public final int exitY;

	public final int chestId;

	public final int chestX;

	public final int chestY;

	private final short[] row;

	private StageLoader(short[] row) {
		this.row = row;
		cols = row[0];
		rows = row[1];
		exitX = row[2] * tileWidth + tileWidth / 2;
		exitY = row[3] * tileHeight + tileHeight / 2;
		chestId = row[4];
		chestX = row[5] * tileWidth + tileWidth / 2;
		chestY = row[6] * tileHeight + tileHeight / 2;
	}

	public static final StageLoader load(int stage) {
		Game.stageMap = new StageLoader(stages[stage]);
		return Game.stageMap;
	}

	/** Puts the people and fresh enemies of the table in Game.actors. */
	public final void reset() {
		int enemies = (row.length - 8) / 2;
		StatusBar[] actors = new StatusBar[people.length + enemies];
		int[] indices = new int[enemies];
		for (int i = 0; i < actors.length; i++) {
			StatusBar a = new StatusBar();
			a.params = new short[29];
			a.props = new short[StatusBar.PROPS];
			boolean person = i < people.length;
			short[] at = person ? people[i] : new short[] { row[8 + 2 * (i - people.length)], row[9 + 2 * (i - people.length)] };
			a.props[8] = (short) (at[0] * tileWidth + tileWidth / 2);
			a.props[9] = (short) (at[1] * tileHeight + tileHeight / 2);
			a.props[2] = (short) (person ? 3 : 1);
			a.props[6] = (short) (person ? 4 : 3);
			a.params[2] = a.params[3] = 1;
			if (person) {
				a.props[17] = (short) i;
			} else {
				short[] type = enemyTypes[row[7]];
				a.props[1] = 1;
				a.params[2] = a.params[3] = (short) (type[0] * (1 + Game.gameMode));
				a.params[6] = type[1];
				a.params[7] = type[2];
				a.props[11] = type[3];
				a.props[12] = type[4];
				a.props[13] = type[5];
				a.props[14] = 20;
				indices[i - people.length] = i;
			}
			a.setState((short) 1);
			actors[i] = a;
		}
		Game.actors = actors;
		Game.enemyIndices = indices;
		Game.enemyCount = enemies;
	}
}
