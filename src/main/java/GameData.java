/**
 * Shared result texts and the set-bonus flag, kept apart from the hero so menus can read them.
 */
public final class GameData {

	/** True while a worn set's bonus is applied; the forge then lets the set code refresh stats. */
	public static boolean setBonusActive;

	/** Indexed by the hero's equip() result. */
	public static final String[] equipResults = { "装备成功!", "等级不足,无法装备!", "该装备已经装备上了!" };

	/** Indexed by the hero's useItem() result. */
	public static final String[] useResults = { "使用成功!", "生命和法力已满,无需使用!", "物品数量不足!", "该物品不能使用!" };
}
