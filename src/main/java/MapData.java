/**
 * Static game tables: items, equipment, shops and pet growth. Icons are small indices that the UI
 * draws as coloured squares: items 0..24, equipment 25..49 (skills use 50..73).
 */
public final class MapData {

	// shared by the item ids nothing names, so the table keeps one row per id 0..47; id 0 stays
	// empty because the item screens pad their lists with key 0
	private static final short[] NO_ITEM = { 0, 0, 0, 0, 0, -1 };

	/**
	 * [id] = {icon, price, type, hpRestore, mpRestore, group}. Type 0 usable, 2 ore, 3 material,
	 * 4 charm. Group 7 = exchange materials; the ores' group is the equipment group they appraise
	 * into; -1 = none.
	 */
	public static final short[][] itemTable = {
			NO_ITEM, { 0, 50, 0, 100, 0, -1 }, { 1, 200, 0, 500, 0, -1 }, { 2, 50, 0, 0, 50, -1 }, { 3, 200, 0, 0, 200, -1 },
			{ 4, 30, 3, 0, 0, 7 }, { 5, 30, 3, 0, 0, 7 }, { 6, 60, 3, 0, 0, 7 }, { 7, 40, 3, 0, 0, 7 },
			{ 8, 40, 3, 0, 0, 7 }, { 9, 80, 3, 0, 0, 7 }, { 10, 80, 3, 0, 0, 7 }, { 11, 50, 3, 0, 0, 7 },
			{ 12, 50, 3, 0, 0, 7 },
			NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM,
			{ 13, 500, 4, 0, 0, -1 }, { 14, 500, 4, 0, 0, -1 }, { 15, 500, 4, 0, 0, -1 },
			{ 16, 300, 3, 0, 0, -1 }, { 17, 300, 3, 0, 0, -1 }, { 18, 300, 3, 0, 0, -1 }, { 19, 500, 3, 0, 0, -1 },
			{ 20, 200, 2, 0, 0, 0 }, { 21, 800, 2, 0, 0, 1 }, { 22, 1000, 3, 0, 0, -1 },
			NO_ITEM, NO_ITEM, NO_ITEM,
			{ 23, 2000, 3, 0, 0, -1 },
			NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM, NO_ITEM,
			{ 24, 100, 3, 0, 0, -1 } };

	public static final String[] itemNames = {
			"-", "小红药", "大红药", "小蓝药", "大蓝药",
			"铁矿", "铜矿", "银矿", "兽皮", "兽骨", "金矿", "玉石", "木材", "丝绸",
			"-", "-", "-", "-", "-", "-", "-", "-", "-",
			"攻击勾玉", "防御勾玉", "暴击勾玉", "攻击石", "防御石", "暴击石", "宝箱之石",
			"矿石", "精炼矿石", "大地结晶", "-", "-", "-", "终极宝箱",
			"-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "宠物口粮" };

	/**
	 * [id] = {icon, price, levelReq, slot, attack, defence, crit, group}; slot = id / 5, tier = id % 5.
	 * Tiers 0-2 form appraisal group 0, tiers 3-4 group 1.
	 */
	public static final short[][] equipmentTable = {
			{ 25, 300, 1, 0, 12, 0, 0, 0 }, { 26, 800, 10, 0, 30, 0, 0, 0 }, { 27, 2000, 20, 0, 60, 0, 0, 0 }, { 28, 5000, 35, 0, 100, 0, 0, 1 }, { 29, 12000, 50, 0, 160, 0, 0, 1 },
			{ 30, 300, 1, 1, 0, 4, 0, 0 }, { 31, 800, 10, 1, 0, 10, 0, 0 }, { 32, 2000, 20, 1, 0, 20, 0, 0 }, { 33, 5000, 35, 1, 0, 34, 0, 1 }, { 34, 12000, 50, 1, 0, 52, 0, 1 },
			{ 35, 300, 1, 2, 0, 8, 0, 0 }, { 36, 800, 10, 2, 0, 20, 0, 0 }, { 37, 2000, 20, 2, 0, 40, 0, 0 }, { 38, 5000, 35, 2, 0, 66, 0, 1 }, { 39, 12000, 50, 2, 0, 100, 0, 1 },
			{ 40, 300, 1, 3, 0, 3, 0, 0 }, { 41, 800, 10, 3, 0, 8, 0, 0 }, { 42, 2000, 20, 3, 0, 16, 0, 0 }, { 43, 5000, 35, 3, 0, 27, 0, 1 }, { 44, 12000, 50, 3, 0, 42, 0, 1 },
			{ 45, 300, 1, 4, 0, 0, 2, 0 }, { 46, 800, 10, 4, 0, 0, 4, 0 }, { 47, 2000, 20, 4, 0, 0, 6, 0 }, { 48, 5000, 35, 4, 0, 0, 9, 1 }, { 49, 12000, 50, 4, 0, 0, 12, 1 } };

	public static final String[] equipmentNames = {
			"青铜刃", "精钢刃", "玄铁刃", "赤焰刃", "龙魂刃",
			"青铜盔", "精钢盔", "玄铁盔", "赤焰盔", "龙魂盔",
			"青铜甲", "精钢甲", "玄铁甲", "赤焰甲", "龙魂甲",
			"青铜靴", "精钢靴", "玄铁靴", "赤焰靴", "龙魂靴",
			"青铜戒", "精钢戒", "玄铁戒", "赤焰戒", "龙魂戒" };

	// shops grow with the map; row 6 is the full shop FrameManager opens
	private static final short[] FULL_SHOP = { 1, 2, 3, 4, 47, 32, 23, 24, 25 };
	private static final short[] TIER0 = { 0, 5, 10, 15, 20 };
	private static final short[] TIER01 = { 0, 1, 5, 6, 10, 11, 15, 16, 20, 21 };

	public static final short[][] shopItems = { { 1, 3 }, { 1, 3, 47 }, { 1, 2, 3, 4 }, { 1, 2, 3, 4, 47 },
			{ 1, 2, 3, 4, 47, 32 }, FULL_SHOP, FULL_SHOP };

	public static final short[][] shopEquipment = { TIER0, TIER0, TIER01, TIER01, TIER01, TIER01, TIER01 };

	private static final short[] Z = { 0, 0, 0, 0 };

	/**
	 * [petType][row] = cubic coefficients x100 in level. Rows 1 HP, 3 MP, 4 attack, 5 defence,
	 * 6 crit, 7 speed; row 11 = exp to the next level (kept > 0 and below 32768 up to level 99).
	 */
	public static final short[][][] growthTable = {
			{ Z, { 0, 0, 0, 5000 }, Z, Z, Z, Z, Z, Z, Z, Z, Z, { 0, 0, 2000, 2000 } },
			{ Z, { 0, 40, 800, 4000 }, Z, { 0, 10, 300, 2000 }, { 0, 8, 200, 800 }, { 0, 4, 150, 400 }, { 0, 0, 3, 200 }, { 0, 0, 0, 500 }, Z, Z, Z, { 2, 0, 800, 2000 } },
			{ Z, { 0, 80, 1200, 8000 }, Z, { 0, 10, 300, 2000 }, { 0, 10, 300, 1000 }, { 0, 8, 250, 800 }, { 0, 0, 3, 200 }, { 0, 0, 0, 400 }, Z, Z, Z, { 3, 0, 1000, 2000 } },
			{ Z, { 0, 60, 1000, 6000 }, Z, { 0, 15, 400, 3000 }, { 0, 12, 350, 1200 }, { 0, 6, 200, 600 }, { 0, 0, 5, 300 }, { 0, 0, 0, 600 }, Z, Z, Z, { 3, 0, 1000, 2000 } },
			{ Z, { 0, 50, 1000, 5000 }, Z, { 0, 25, 600, 4000 }, { 0, 12, 400, 1200 }, { 0, 5, 200, 500 }, { 0, 0, 8, 400 }, { 0, 0, 0, 700 }, Z, Z, Z, { 3, 0, 1000, 2000 } },
			{ Z, { 0, 100, 2000, 10000 }, Z, { 0, 20, 500, 3000 }, { 0, 16, 500, 1500 }, { 0, 8, 300, 800 }, { 0, 0, 10, 500 }, { 0, 0, 0, 800 }, Z, Z, Z, { 3, 0, 1000, 2000 } } };

	// the egg has no skill (it hatches); generals 1..5 carry skills 0..4
	public static final short[][] skillTable = { {}, { 0 }, { 1 }, { 2 }, { 3 }, { 4 } };

	public static final String[][] names = { { "宠物蛋" }, { "士兵" }, { "许褚" }, { "夏侯敦" }, { "姜维" }, { "吕布" } };
}
