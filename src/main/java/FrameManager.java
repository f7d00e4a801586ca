/*
 * Runs the game's menu screens as one static state machine: currentFrame names the active screen,
 * and updateFrameByType and drawFrameByType dispatch on it to that screen's update and draw pair.
 * setFrame switches screens, running the exit hook of the old id (runFrameExit) only when the id
 * changes and the enter hook of the new id (runFrameEnter) every time, so the hooks build lists
 * and reset cursors. All screen state lives in static fields shared by the update and draw halves.
 * Several draw methods also pick the entry under the cursor (selectedItem, selectedGear,
 * selectedPet, redeemSelectedId) that the next confirm acts on, so a draw must have run before a
 * confirm is handled. Most screens block other input while hasMessage is set, until key 131072 or
 * 327680 clears it.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has no instance state: every field is static, so the constructor only runs the enter hook of
 * frame 1, and any code may read or reset the screen fields directly.
 */
public final class FrameManager {

	/**
	 * Id of the frame that was current before the latest setFrame; setFrame compares it with
	 * currentFrame to decide whether an exit hook runs.
	 */
	private static int previousFrame;

	/**
	 * Sub-state of frame 16: 0 passes to 1 on the first draw, 1 is the save-slot list, 2 a
	 * transition, 3 class choice, 4 a two-tab mode choice, 5 the chapter list, 6 the battle list,
	 * and 7 a prompt drawn over the chapter list whose confirm leaves frame 16.
	 */
	public static byte frameState;

	/**
	 * Highlighted save slot, 0..2. SaveManager slot numbers are one higher, so cursor 0 maps to
	 * slot 1 and to records[0].
	 */
	private static byte menuCursor = 0;

	/**
	 * Class index 0..2 into classNames, classDescriptions and Game.roleSprites; it becomes
	 * Game.roleType when a new game starts.
	 */
	private static byte selectedClass = 0;

	/**
	 * Tab 0 or 1 in frameState 4; keys 1 and 2 both toggle it, and confirm copies it to
	 * Game.gameMode.
	 */
	private static byte tabIndex = 0;

	/**
	 * Chapter row; the chapter list clamps it to 0..4, the rows of stageUnlocks and chapterStars,
	 * and it also picks the storyTexts entry.
	 */
	public static byte subIndex = 0;

	/**
	 * Battle within the chapter, 0..5. The global stage index is subIndex * 6 + pageCursor, so
	 * chapter 1, battle 2 is stage 8.
	 */
	private static byte pageCursor = 0;

	/**
	 * First of the three battles visible at once. The key handlers keep pageCursor within
	 * stepCount..stepCount + 2, so stepCount runs 0..3.
	 */
	public static int stepCount = 0;

	/**
	 * Per chapter, [0] is 1 when the chapter is open and [1] is the highest battle index that can
	 * be entered; a battle is open when its index is at most [1].
	 */
	public static byte[][] stageUnlocks = new byte[5][2];

	/**
	 * Stars earned per stage, indexed by subIndex * 6 + battle; the battle list draws 12 pixels of
	 * the star column per star.
	 */
	public static int[] battleStars = new int[35];

	/**
	 * Stars per chapter; the chapter list draws 10 pixels of the star strip per star.
	 */
	public static int[] chapterStars = new int[15];

	/**
	 * 0 when the chosen slot has no record, 1 when it has one; picks between the new-game and
	 * continue branches in frameStates 4 and 6.
	 */
	public static byte battleMode;

	public static final String classNames[] = { "\u5251\u58eb", "\u67aa\u624b", "\u523a\u5ba2" };

	public static final String classDescriptions[] = {
			"\u5251\u58eb,\u624b\u6301\u5927\u5251,\u8fd1\u6218\u653b\u51fb,\u653b\u51fb\u529b\u5f3a,\u9632\u5fa1\u529b\u5f3a,\u79fb\u52a8\u901f\u5ea6\u5f31,\u62db\u5f0f\u653b\u51fb\u6162,\u4f53\u529b\u9ad8.",
			"\u67aa\u624b,\u624b\u6301\u53cc\u67aa,\u8fdc\u7a0b\u653b\u51fb,\u653b\u51fb\u529b\u5f31,\u9632\u5fa1\u529b\u5f31,\u79fb\u52a8\u901f\u5ea6\u5f3a,\u62db\u5f0f\u653b\u51fb\u5feb,\u4f53\u529b\u5f31.",
			"\u523a\u5ba2,\u624b\u5e26\u62f3\u5957,\u8fd1\u6218\u653b\u51fb,\u653b\u51fb\u529b\u4e00\u822c,\u9632\u5fa1\u529b\u5f31,\u79fb\u52a8\u901f\u5ea6\u5f3a,\u653b\u51fb\u62db\u5f0f\u5feb,\u4f53\u529b\u4e00\u822c." };

	/**
	 * Text of the delete prompt drawn over the slot list while hasTip is set.
	 */
	public static String tipText = null;

	/**
	 * While true, the slot list only waits for confirm, which deletes the highlighted save, or
	 * back, which cancels.
	 */
	public static boolean hasTip = false;

	/**
	 * Sub-state of frame -24; only 0 has handlers and drawing.
	 */
	public static byte shopTab = 0;

	/**
	 * Loaded by the enter hook of frame -24.
	 */
	public static Image titleImage;

	/**
	 * Pet frame level: 0 is the tab bar, 1 the pet list or a pet's details.
	 */
	public static byte submenu;

	/**
	 * Under submenu 1: 0 moves over the pet list, 1 shows the details of one pet.
	 */
	public static byte subSubMenu;

	/**
	 * Under subSubMenu 1: 0 is the choice list, 2 deploy, 3 feed, 4 the recall prompt. States 2
	 * and 3 act on the next update without waiting for a key.
	 */
	public static byte detailState;

	/**
	 * Cursor over the pet list, -1 while the tab bar has focus; the key handlers wrap it over
	 * 0..4.
	 */
	private static byte petIndex = -1;

	/**
	 * Copy of petIndex taken on every update of the pet choice list.
	 */
	public static byte petCursorCopy = 0;

	/**
	 * Choice 0..2 in the pet detail list.
	 */
	private static byte petChoice = -1;

	/**
	 * Number of pet template ids loaded into petKeys.
	 */
	private static byte petCount = 0;

	/**
	 * Pet whose sprite and stats are drawn. loadPetList, the key handlers and every draw pass
	 * reassign it.
	 */
	private static PetData selectedPet = null;

	/**
	 * Pet template ids in ascending order, filled by loadPetList.
	 */
	public static int petKeys[];

	/**
	 * Item frame focus: 0 tab row, 1 item grid, 2 quantity or confirm popup.
	 */
	public static byte lookupStep;

	/**
	 * Action of the item frame, 0..3, also indexing buttonLabels: 0 buys with gold, 1 sells for
	 * half price, 2 moves hero stock to the warehouse, 3 moves warehouse stock back to the hero.
	 */
	public static byte categoryType;

	/**
	 * One label per categoryType value.
	 */
	private static final String buttonLabels[] = { "\u4e70 \u5165", "\u5356 \u51fa", "\u5b58 \u5165",
			"\u53d6 \u51fa" };

	/**
	 * Item tab 0..5: tab 0 lists usable items, tabs 1..5 list equipment grouped by column 3 of
	 * MapData.equipmentTable.
	 */
	public static int listIndex;

	/**
	 * Absolute grid position in the current tab's list, -1 while the tab row has focus. The grid
	 * shows 16 cells per page in rows of 8, so index 19 is page 1, cell 3.
	 */
	public static int scrollIndex = -1;

	/**
	 * Entry under the grid cursor; drawItemFrame sets it and the confirm branches of
	 * updateItemFrame act on it.
	 */
	public static ItemData selectedItem = null;

	/**
	 * Count for the action popup, starting at 1; only tab 0 lets keys change it.
	 */
	private static short quantity = 0;

	/**
	 * Six key or id lists, one per tab, rebuilt by buildItemLists according to categoryType.
	 */
	private static short itemLists[][] = new short[6][];

	/**
	 * Row of MapData.shopItems and shopEquipment used when buying; the shop paths in this class
	 * set it to 6.
	 */
	public static byte itemCategory;

	/**
	 * Row 0 or 1 on the side menu; together with sideFlag it decides categoryType.
	 */
	private static byte menuChoice = 0;

	/**
	 * 1 selects the warehouse version of the side menu, which adds 2 to categoryType and draws
	 * layout -23 instead of -22.
	 */
	public static byte sideFlag;

	public static boolean tipVisible = false;

	/**
	 * Reward frame choice: 0 enters the next stage, 1 returns to the battle list.
	 */
	private static int submenuChoice = 0;

	/**
	 * Chapter texts drawn under the battle list, picked by subIndex.
	 */
	private static String storyTexts[] = {
			"\u901a\u5f80\u5c71\u9876\u7684\u7b2c\u4e00\u7247\u68ee\u6797\uff0c\u5947\u5f02\u53c8\u795e\u79d8\uff0c\u4e0d\u77e5\u9053\u6709\u4ec0\u4e48\u6837\u7684\u5371\u9669\u548c\u673a\u9047\u5462\uff1f",
			"\u5f88\u591a\u5b69\u5b50\u4eec\u5c0f\u65f6\u5019\u73a9\u800d\u7684\u5929\u5802\uff0c\u73b0\u5728\u5374\u53d8\u5f97\u9634\u68ee\u800c\u6050\u6016\uff0c\u5c11\u5e74\u4eec\u80fd\u901a\u8fc7\u5417\uff1f",
			"\u9ecf\u7b54\u7b54\u7684\u6ce5\u571f\uff0c\u6e7f\u6f09\u6f09\u7684\u8349\u5730\uff0c\u8fd8\u6709\u5371\u9669\u7684\u6bd2\u6db2\uff0c\u5c0f\u5fc3\u554a\u5c11\u5e74\u4eec\uff01",
			"\u6ca1\u6709\u706b\u6e90\u7684\u6d1e\u7a9f\uff0c\u5374\u5145\u6ee1\u4e86\u5947\u5999\u7684\u5149\u5f69\uff0c\u6765\u81ea\u5927\u81ea\u7136\u7684\u6307\u5f15\uff0c\u80fd\u5426\u5e26\u9886\u5c11\u5e74\u4eec\u901a\u5f80\u5f7c\u5cb8\u5462\uff1f",
			"\u8fd9\u662f\u4e00\u4e2a\u5947\u5e7b\u7684\u738b\u56fd\uff0c\u5982\u540c\u7ae5\u8bdd\u4e00\u822c\uff0c\u4e5f\u5982\u540c\u7ae5\u5e74\u4e00\u822c\uff0c\u7f8e\u5999\u7684\u661f\u7a7a\u7b49\u7740\u5c11\u5e74\u4eec\uff01",
			"\u5f53\u9633\u4e4b\u5f79", "\u5043\u65d7\u606f\u9f13", "\u667a\u53d6\u4e94\u884c\u9635",
			"\u4e71\u7bad\u7a7f\u5fc3", "\u51b3\u6218\u5415\u5e03", "\u767e\u6b65\u7a7f\u626c",
			"\u5343\u519b\u4e07\u9a6c", "\u4e5d\u6b7b\u4e00\u751f" };

	/**
	 * One row per set tier 0..4, three lines each; the forge frame draws a tier's row once three
	 * or more of its pieces are worn.
	 */
	public static final String talentDescriptions[][] = {
			{ "\u9632\u5fa1\u529b\u589e\u52a010", "\u9b54\u6cd5\u503c\u4e0a\u9650\u589e\u52a05",
					"\u66b4\u51fb\u7387\u589e\u52a05%" },
			{ "\u751f\u547d\u4e0a\u9650\u589e\u52a0100", "\u9b54\u6cd5\u503c\u4e0a\u9650\u589e\u52a0100",
					"\u83b7\u5f972\u500d\u8fde\u51fb\u6570" },
			{ "\u666e\u901a\u4f24\u5bb3\u589e\u52a030%", "\u9b54\u6cd5\u503c\u4e0a\u9650\u589e\u52a0200",
					"\u83b7\u5f972\u500d\u8fde\u51fb\u4f24\u5bb3\u52a0\u6210" },
			{ "\u83b7\u5f975\u500d\u8fde\u51fb\u6570", "\u83b7\u5f975\u500d\u8fde\u51fb\u4f24\u5bb3\u52a0\u6210",
					"\u66b4\u51fb\u7387\u589e\u52a020%" },
			{ "\u751f\u547d\u4e0a\u9650\u589e\u52a01000", "\u83b7\u5f9710\u500d\u8fde\u51fb\u6570",
					"\u6240\u6709\u6280\u80fd\u65e0\u51b7\u5374\u65f6\u95f4" } };

	/**
	 * Worn pieces per set tier, where a piece's tier is data[1] % 5 for data[1] below 25;
	 * buildForgeLists recounts it.
	 */
	public static int talentTierCounts[] = new int[5];

	/**
	 * Counts of charm items 23, 24 and 25, taken when the enhance panel opens.
	 */
	public static int charmCounts[] = new int[3];

	/**
	 * Stat bonuses granted by a set. The equip branch clears it on each successful equip and adds
	 * to indices 1, 3, 5 and 6.
	 */
	public static short bonusStats[] = new short[12];

	/**
	 * Stage result sequence: 0 hero animation, 1 tallies and stars, 2 retry prompt, 3 transition,
	 * 4 reward choice, 5 reward shown.
	 */
	private static byte stageState;

	/**
	 * Set by drawStageResult once the star strip is fully drawn; until then stageState 1 ignores
	 * keys.
	 */
	private static boolean battleWon = false;

	/**
	 * Frames drawn in stageState 1; the tally lines appear as it passes 10, 20, 30 and 40.
	 */
	public static short resultFrames = 0;

	/**
	 * 0 takes goldReward, 1 the item or equipment reward; keys 4 and 8 toggle it.
	 */
	private static byte rewardChoice;

	/**
	 * Item given in stageState 4; when set, stageState 5 draws its panel instead of the gold
	 * message.
	 */
	private static ItemData rewardItem = null;

	public static short stageStars;

	public static short weaponReward;

	public static short armorReward;

	public static short goldReward;

	/**
	 * Set once the opening transition of the result frame has finished.
	 */
	private static boolean rewardGiven = false;

	/**
	 * Stars drawn so far in the result animation, growing by one per frame until it reaches
	 * stageStars.
	 */
	private static int animFrame = 0;

	/**
	 * Animation position passed to drawAction; screens replace it with a new array to restart a
	 * sprite's animation from its first frame.
	 */
	public static short cursorPos[] = new short[2];

	/**
	 * Sub-state shared by the forge and craft frames: 0 tab bar, 1 list or categories, 2 craft
	 * grid, 3 popup, 4 upgrade panel, 5 enhance or appraise panel, 6 appraisal bar. The forge uses
	 * 0, 1, 3 and 5.
	 */
	public static byte forgeSub;

	/**
	 * Craft category 0..3, also the row of sortedIds the craft grid shows; -1 while the tab bar
	 * has focus.
	 */
	public static int forgeIndex = -1;

	/**
	 * Absolute index in the forge or craft list, -1 for none; forge pages hold 8 entries and craft
	 * pages 24.
	 */
	public static int listCursor = -1;

	/**
	 * Option in the forge or craft popup; -1 when no popup is open.
	 */
	public static int forgeStep = -1;

	/**
	 * Entry under the cursor, written by the forge and craft draw passes and read by the popup
	 * actions.
	 */
	public static ItemData selectedGear;

	/**
	 * Appraisal result, picked at random the first time the full bar is drawn and given on the
	 * next confirm or back.
	 */
	private static ItemData pendingGear;

	/**
	 * Count of crystal item 32 shown in the upgrade and appraise panels.
	 */
	private static int crystalCount = 0;

	/**
	 * Appraisal bar width in pixels; the update grows it by one per tick until it equals the width
	 * of element 6 of layout 9.
	 */
	private static int progressBar = 0;

	/**
	 * Key lists for the forge and craft screens: craft fills rows 0..3 with item keys of types 0,
	 * 2, 3 and 4, and the forge fills row 4 with equipment keys.
	 */
	private static int sortedIds[][] = new int[5][];

	/**
	 * Page count of the visible list, recomputed on each draw as the list length over the page
	 * size, rounded up.
	 */
	private static int pageCount;

	/**
	 * Current page, shared by the chapter list, item grid, forge and craft lists; exit hooks reset
	 * it.
	 */
	public static int pageIndex;

	/**
	 * Rectangle of the craft cell confirmed last.
	 */
	public static short cursorCopy[] = new short[4];

	/**
	 * Skill frame focus: 0 tab bar, 1 skill grid, 2 learn prompt.
	 */
	public static byte skillState;

	/**
	 * Under skillState 1: 0 moves over skills, 1 shows the popup chosen by skillTab.
	 */
	public static byte skillSub;

	/**
	 * Popup kind: 0 options, 1 move between unlocked skills, 2 hotkey choice, 3 level reset
	 * prompt.
	 */
	public static byte skillTab;

	/**
	 * Skill slot 0..7 in two rows of four, -1 for none.
	 */
	private static byte skillSelect = -1;

	/**
	 * Option 0..2 in the skill options popup.
	 */
	private static byte rowSelect = -1;

	/**
	 * Hotkey 0..3 passed to setHotkey.
	 */
	private static byte keyIndex = -1;

	/**
	 * While true, most update methods only wait for key 131072 or 327680 to clear it, and most
	 * draw methods paint message on top.
	 */
	public static boolean hasMessage;

	public static String message = "";

	/**
	 * Settings frame focus: 0 tab bar, 1 the rows or a prompt.
	 */
	public static byte shopMode;

	/**
	 * Prompt under shopMode 1: 0 rows, 2 auto-potion prompt, 3 return prompt, 4 and 5 two-choice
	 * menus, 6 help pages.
	 */
	public static byte shopSub;

	/**
	 * Settings row 0..3, indexing settingElements; -1 while the tab bar has focus.
	 */
	private static byte musicChoice = -1;

	/**
	 * Choice 0 or 1 in the two-choice menus, -1 for none.
	 */
	private static byte settingChoice = -1;

	/**
	 * Layout element ids of the four settings rows; musicChoice indexes it.
	 */
	private static byte settingElements[] = new byte[] { 9, 10, 13, 16 };

	/**
	 * Frame ids setFrame accepts without printing a console notice.
	 */
	private static int frameIds[] = new int[] { 0, 1, 3, 2, 4, 5, 6, -22, 7, 24,
			16, -16, 7, 25, 20, 28, 50, 21, 22, 23, 14 };

	/**
	 * Id of the active screen; updateFrameByType and drawFrameByType dispatch on it.
	 */
	public static int currentFrame = 1;

	/**
	 * Redeem entries from group 7; entry i + redeemScroll fills row i.
	 */
	public static ItemData itemList[];

	private static String exchangeSuccess = "\u5151\u6362\u6210\u529f";

	private static String exchangeFail = "\u5151\u6362\u5931\u8d25\uff0c\u7d20\u6750\u4e0d\u591f";

	/**
	 * Gold paid for ten pieces of each of the nine redeem entries; its length also bounds
	 * scrolling, as eight rows show at once.
	 */
	private static final short redeemCosts[] = { 300, 300, 600, 400, 400, 800,
			800, 500, 500 };

	/**
	 * Redeem row 0..7.
	 */
	private static int redeemCursor = 0;

	/**
	 * First redeem entry shown; with nine entries and eight rows it stays within 0..1.
	 */
	private static int redeemScroll = 0;

	/**
	 * Key of the redeem entry under the cursor, written by the draw pass and used by the confirm
	 * handler.
	 */
	private static int redeemSelectedId;

	/**
	 * Treasure index; a negative value means isTreasureShown has no treasure to report.
	 */
	public static byte treasureIndex = -1;

	public static boolean treasureOpened = false;

	/**
	 * Gold from a treasure, -1 for none.
	 */
	public static int treasureGold = -1;

	public static int treasureNumber = -1;

	/**
	 * Item reward, given itemCount times.
	 */
	public static ItemData itemReward;

	public static int itemCount;

	/**
	 * Equipment reward, added equipCount times.
	 */
	public static ItemData equipReward;

	public static int equipCount;

	/**
	 * Reward lines built by buildRewardText for the treasure frame.
	 */
	private static String rewardText = "";

	/**
	 * 0 while the transition plays, 1 once the treasure panel shows and confirm can collect it.
	 */
	private static byte treasureState;

	/**
	 * Colour of gift menu entry 5 between blinks.
	 */
	private static int colorNormal = 16712194;

	/**
	 * Colour of gift menu entries 0..4.
	 */
	private static int colorHighlight = 26094;

	/**
	 * Colour of the selected gift menu entry, taking precedence over the others.
	 */
	private static int colorSelected = 5561855;

	/**
	 * Gift menu entry 0..5, wrapping over giftLabels.
	 */
	private static byte giftChoice;

	/**
	 * Rectangle of element 3 of layout 28, the base for the gift menu rows.
	 */
	private static short giftRect[] = new short[4];

	/**
	 * Six menu entries; entry 5 opens the claim view and the others start purchases.
	 */
	private static final String giftLabels[] = { "\u7231\u5a1c\u8f85\u52a9", "\u5feb\u901f\u5347\u7ea7",
			"\u6280\u80fd\u6d17\u70b9", "\u8d2d\u4e70\u5b9d\u7bb1\u4e4b\u77f3", "\u53cc\u500d\u7ecf\u9a8c",
			"\u9886\u53d6\u793c\u5305" };

	/**
	 * 0 gift menu, 1 claim view.
	 */
	private static byte giftState;

	/**
	 * Per gift, whether it can be claimed now.
	 */
	private static boolean giftAvailable[] = new boolean[3];

	/**
	 * True when any of the three gifts can be claimed; entry 5 then blinks.
	 */
	private static boolean anyGiftAvailable;

	/**
	 * Draw counter for the blink; its parity changes each frame.
	 */
	private static int blinkTimer;

	/**
	 * First gift not yet claimed, -1 when all three are claimed.
	 */
	private static byte nextGiftIndex;

	/**
	 * Claim view text built by resetGiftFrame.
	 */
	private static StringBuffer giftText;

	/**
	 * Contents text of each gift, appended after the spend line.
	 */
	private static String giftDescriptions[] = {
			"\u6fc0\u6d3b\u6e38\u620f\u5373\u53ef\u514d\u8d39\u83b7\u5f97\uff1a&\u5b9d\u7bb1\u4e4b\u77f3*1&\u5ba0\u7269\u86cb*1&\u5ba0\u7269\u53e3\u7cae*5&\u662f\u5426\u9886\u53d6?",
			"&\u5b9d\u77f3\u5927\u793c\u5305\uff1a&\u653b\u51fb\u77f3*10&\u9632\u5fa1\u77f3*10&\u66b4\u51fb\u77f3*5&\u662f\u5426\u9886\u53d6?",
			"&\u5b9d\u7bb1\u5927\u793c\u5305\uff1a&\u7ec8\u6781\u5b9d\u7bb1*5&\u662f\u5426\u9886\u53d6?" };

	/**
	 * Runs frame 1's enter hook directly rather than through setFrame, so no exit hook runs and
	 * previousFrame is not touched.
	 */
	public FrameManager() {
		runFrameEnter(1);
	}

	/**
	 * Enter hook table. setFrame calls it for the new frame on every switch, even a switch to the
	 * frame already current; ids without a case, such as 20 and -23, have no hook.
	 */
	private static void runFrameEnter(int id) {
		switch (id) {
		case -24:
			loadMapImage();
			break;
		case -22:
			resetSideCursor();
			break;
		case -16:
			loadRedeemList();
			break;
		case 0:
			initBackground();
			break;
		case 1:
			positionSprites();
			break;
		case 2:
			buildCraftLists();
			break;
		case 3:
			buildForgeLists();
			break;
		case 4:
			resetSkillState();
			break;
		case 5:
			loadPetList();
			break;
		case 6:
			resetSettingsState();
			break;
		case 7:
			buildItemLists();
			break;
		case 14:
			resetShopChoice();
			break;
		case 16:
			enterMainFrame();
			break;
		case 23:
			resetRewardCursor();
			break;
		case 24:
			resetStageState();
			break;
		case 25:
			openRewardFrame();
			break;
		case 28:
			resetGiftFrame();
			break;
		case 50:
			break;
		default:
			break;
		}
	}

	/**
	 * Enter hook of frame 16. Coming back from state 19 keeps frameState and the cursors so the
	 * screen resumes where it was; any other entry starts at the slot list with cursor and tab at
	 * 0.
	 */
	public static final void enterMainFrame() {
		if (Game.lastState != 19) {
			tabIndex = 0;
			menuCursor = 0;
			frameState = 1;
		}
		// The bar image is loaded once per visit; clearCache drops it on exit.
		if (Warehouse.barImage == null) {
			Warehouse.barImage = Util.loadResource("Bar", Warehouse.barImage);
		}
	}

	/**
	 * Exit hook of frame 16; frees the bar image and restarts the sprite animation.
	 */
	public static final void clearCache() {
		cursorPos = new short[2];
		Warehouse.barImage = null;
		// the chapter page shares pageIndex with the list screens
		pageIndex = 0;
	}

	/**
	 * Reads keys for frame 16, one sub-state per tick. Starting or continuing a game saves the
	 * public record into slot 1 and hands over to Game.startGame or Game.startStage.
	 */
	public static final void updateMainFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		switch (frameState) {
		default:
			break;
		case 1:
			// The slot list: key 0 asks to delete a save, confirm starts or continues one.
			battleMode = 0;
			// While the delete prompt is up no other key acts; confirm deletes the highlighted
			// slot, numbered from 1.
			if (hasTip) {
				if (Input.isKeyPressed(327680)) {
					SaveManager.deleteSlot(menuCursor + 1);
					hasTip = false;
				} else if (Input.isKeyPressed(131072))
					hasTip = false;
				return;
			}
			// Stepping back adds 2 modulo 3, so cursor 0 wraps to 2 without going negative.
			if (Input.isKeyPressed(1))
				menuCursor = (byte) ((menuCursor + 2) % 3);
			else if (Input.isKeyPressed(2))
				menuCursor = (byte) ((menuCursor + 1) % 3);
			else if (Input.isKeyPressed(16) && battleMode == 0 && SaveManager.records[menuCursor] != null) {
				tipText = "\u662f\u5426\u5220\u9664\u8be5\u5b58\u6863?";
				hasTip = true;
			} else if (Input.isKeyPressed(327680)) {
				SaveManager.currentSlot = menuCursor + 1;
				battleMode = (byte) (SaveManager.records[menuCursor] == null ? 0 : 1);
				frameState = (byte) (battleMode == 0 ? 2 : 4);
			}
			return;
		// Confirm either resets the session, when Game.startMode is 2, or frees resources and
		// switches to state 2; back returns to the chapter list.
		case 7:
			if (Input.isKeyPressed(327680)) {
				if (Game.startMode == 2) {
					Warehouse.resetSession();
					return;
				}
				Game.releaseResources();
				System.gc();
				Game.changeState((byte) 2);
				return;
			}
			if (Input.isKeyPressed(131072)) {
				frameState = 5;
				return;
			}
			break;
		// Keys 4 and 8 step back and forward through the three classes with wrap, so 0 steps back
		// to (0 + 2) % 3 = 2, and each step restarts the preview animation with a new cursorPos.
		case 3:
			if (Input.isKeyPressed(4)) {
				selectedClass += 2;
				selectedClass %= 3;
				cursorPos = new short[2];
				return;
			}
			if (Input.isKeyPressed(8)) {
				selectedClass++;
				selectedClass %= 3;
				cursorPos = new short[2];
				return;
			}
			if (Input.isKeyPressed(327680)) {
				// Purchase 10 is requested only when another saved record holds a different class
				// (params[20]) and that fee is enabled and unpaid. Otherwise the new game starts at
				// once.
				boolean existsOther = false;
				for (int k2 = SaveManager.records.length - 1; k2 >= 0; k2--)
					if (SaveManager.records[k2] != null && SaveManager.records[k2].params[20] != selectedClass) {
						existsOther = true;
						break;
					}

				if (existsOther && Billing.feeEnabled[10] && !Billing.feePaid[10])
					Billing.requestPurchase((byte) 10, true);
				else {
					Warehouse.resetSession();
					Game.gameMode = 0;
					Game.roleType = selectedClass;
					Game.stageIndex = 0;
					// A new game saves the public record into slot 1 before starting at stage 0
					// with a tick delay of 50.
					SaveManager.save("RMS_Public_XK2", 1);
					Game.tickDelay = 50L;
					Warehouse.continueGame = false;
					Game.startGame(0);
				}
				return;
			}
			if (Input.isKeyPressed(131072)) {
				frameState = 1;
				return;
			}
			break;
		// Confirm copies tabIndex to Game.gameMode, then either starts a fresh game in the chosen
		// class for an empty slot, or saves the public, role and level records and continues the
		// slot's game.
		case 4:
			if (Input.isKeyPressed(327680)) {
				Game.gameMode = tabIndex;
				if (battleMode == 0) {
					Warehouse.resetSession();
					Game.roleType = selectedClass;
					Game.stageIndex = 0;
					SaveManager.save("RMS_Public_XK2", 1);
					Game.tickDelay = 50L;
					Warehouse.continueGame = false;
					Game.startGame(0);
				} else {
					Warehouse.resetSession();
					Game.stageIndex = 0;
					SaveManager.save("RMS_Public_XK2", 1);
					SaveManager.save("RMS_Role_XK2", SaveManager.currentSlot);
					SaveManager.save("RMS_Level_XK2", SaveManager.currentSlot);
					// The class comes from the record of the current slot, read after the saves
					// above.
					Game.roleType = (byte) SaveManager.records[SaveManager.currentSlot - 1].params[20];
					Game.tickDelay = 50L;
					Warehouse.continueGame = true;
					Game.startGame(0);
					return;
				}
				return;
			}
			if (Input.isKeyPressed(1)) {
				tabIndex++;
				tabIndex %= 2;
				return;
			}
			if (Input.isKeyPressed(2)) {
				tabIndex++;
				tabIndex %= 2;
				return;
			}
			break;
		case 5:
			if (Input.isKeyPressed(1)) {
				// Four chapters share a page. pageIndex drops by one when moving up from an entry
				// whose index is a multiple of 4.
				if (pageIndex > 0 && subIndex % 4 == 0)
					pageIndex--;
				// Moving up stops at chapter 0.
				subIndex = (byte) (subIndex <= 0 ? 0 : --subIndex);
				return;
			}
			if (Input.isKeyPressed(2)) {
				// Moving down stops at chapter 4, and the page follows the row: row 4 is on page
				// 1.
				subIndex = (byte) (subIndex < 4 ? ++subIndex : 4);
				pageIndex = subIndex / 4;
				return;
			}
			if (Input.isKeyPressed(327680)) {
				// Only an open chapter leads to its battle list, starting at battle 0 with the
				// window on the first three battles.
				if (stageUnlocks[subIndex][0] == 1) {
					frameState = 6;
					pageCursor = 0;
					stepCount = 0;
				} else {
					message = "\u5f53\u524d\u5173\u5361\u672a\u5f00\u542f\uff01";
					hasMessage = true;
				}
				return;
			}
			if (Input.isKeyPressed(131072)) {
				frameState = 7;
				return;
			}
			break;
		// Battle list. Keys 4 and 8 move pageCursor over 0..5 and slide the three-battle window
		// with it.
		case 6:
			if (Input.isKeyPressed(4)) {
				pageCursor = (byte) (pageCursor <= 0 ? 0 : --pageCursor);
				// The window moves back when the cursor leaves its left edge: at stepCount 2 and
				// cursor 2, one step left gives cursor 1 and stepCount 1.
				if (stepCount == 1 && pageCursor == 0 || stepCount == 2
						&& pageCursor == 1 || stepCount == 3 && pageCursor == 2)
					stepCount--;
				return;
			}
			if (Input.isKeyPressed(8)) {
				pageCursor = (byte) (pageCursor < 5 ? ++pageCursor : 5);
				// The window moves forward when the cursor passes its right edge: at stepCount 0,
				// cursor 3 exceeds 0 + 2, so stepCount becomes 1.
				if (stepCount + 2 < pageCursor)
					stepCount++;
				return;
			}
			if (Input.isKeyPressed(327680)) {
				// A battle is open when its index is at most stageUnlocks[subIndex][1].
				if (stageUnlocks[subIndex][1] >= pageCursor) {
					// Without a record this starts a fresh game in class 0 at stage 0; with one it
					// saves the level, role and public records and jumps straight to the chosen
					// stage.
					if (battleMode == 0) {
						Warehouse.resetSession();
						selectedClass = 0;
						Game.roleType = selectedClass;
						Game.stageIndex = 0;
						SaveManager.save("RMS_Public_XK2", 1);
						Game.tickDelay = 50L;
						Warehouse.continueGame = false;
						Game.startGame(0);
					} else {
						Warehouse.resetSession();
						SaveManager.save("RMS_Level_XK2", SaveManager.currentSlot);
						SaveManager.save("RMS_Role_XK2", SaveManager.currentSlot);
						SaveManager.save("RMS_Public_XK2", 1);
						// Chapter 2, battle 3 gives stage 2 * 6 + 3 = 15.
						Game.startStage(subIndex * 6 + pageCursor);
						return;
					}
				} else {
					message = "\u5f53\u524d\u6218\u573a\u672a\u5f00\u542f\uff01";
					hasMessage = true;
				}
				return;
			}
			if (Input.isKeyPressed(131072)) {
				frameState = 5;
				return;
			}
			break;
		}
	}

	/**
	 * Draws frame 16 over the backdrop, one layout per sub-state; sub-state 0 only advances to 1.
	 */
	public static final void drawMainFrame(Graphics g) {
		Game.drawBackdrop(g);
		switch (frameState) {
		case 0:
			frameState = 1;
			return;

		case 1:
			drawFrameWidgets(g, 16);
			Layout.drawHighlight(g, 16, 5 + menuCursor);
			// Each slot label is drawn inside its own layout rectangle, with the highlighted slot
			// in a different colour.
			for (int i = 0; i < 3; i++) {
				short ptr[] = Layout.getRect(16, 5 + i);
				Marquee.drawWrappedText(g, SaveManager.slotLabels[i], 6, ptr[0] - Layout.offsetX, ptr[1]
						- Layout.offsetY, ptr[2], ptr[3], 17,
						menuCursor != i ? 32896 : 60159, -1);
			}
			// The delete hint and prompt appear only when battleMode is 0, which the slot-list
			// update sets on each tick.
			if (battleMode == 0) {
				Layout.drawText(g, "0\u952e\u5220\u9664\u5b58\u6863", 16, 11, 17, 16711680, -1);
				if (hasTip) {
					drawFrameWidgets(g, 20);
					Layout.drawTextBox(g, tipText, 20, 4, 17, 62203, -1, 0);
				}
			}
			if (hasMessage) {
				Widgets.drawMessage(g, message);
				return;
			}
			break;
		case 2:
			// The transition is drawn until playTransition reports it finished, then class choice
			// takes over.
			if (Widgets.playTransition(g, 26, 0, 0, 13, 0)) {
				frameState = 3;
				return;
			}
			break;
		case 3:
			drawFrameWidgets(g, 26);
			Layout.drawTextBox(g, classNames[selectedClass], 26, 4, 17, 60159, -1, 0);
			short ptr[] = Layout.getRect(26, 5);
			Layout.drawTextBox(g, classDescriptions[selectedClass], 26, 6, 20, 60159,
					-1, 0);
			// The class preview plays action 36 of the chosen class sprite, centred in element 5
			// and lowered by 40 pixels.
			SpriteCache.use(Game.roleSpriteSet);
			Game.roleSprites[selectedClass].drawAction(g, 36, cursorPos,
					ptr[0] + ptr[2] / 2 - Layout.offsetX, ptr[1] + ptr[3]
							/ 2 + 40 - Layout.offsetY, false);
			return;

		case 4:
			drawFrameWidgets(g, 30);
			Layout.drawHighlight(g, 30, 2 + tabIndex);
			return;

		case 5:
		case 7:
			drawFrameWidgets(g, 21);
			// The highlight row is the chapter's position within its page, subIndex % 4.
			Layout.drawHighlight(g, 21, 23 + subIndex % 4);
			// Four chapters per page, bounded by the five rows of stageUnlocks. A locked chapter
			// gets the lock overlay. An open one shows chapterStars stars at 10 px each, so 3 gives
			// a 30-pixel strip.
			for (int i = 0; i < 4 && pageIndex * 4 + i < 5; i++)
				if (stageUnlocks[pageIndex * 4 + i][0] == 0) {
					// A locked chapter gets its frame and the lock overlay, without stars.
					short ptr1[] = Layout.getRect(21, 2 + i);
					g.drawImage(Widgets.slotFrame, ptr1[0] - Layout.offsetX, ptr1[1] - Layout.offsetY, 20);
					Layout.drawHighlight(g, 21, 27 + i);
				} else if (subIndex % 4 != i) {
					// An open chapter away from the cursor gets its stars and the slot frame; the
					// row under the cursor gets only its stars.
					short ptr2[] = Layout.getRect(21, 19 + i);
					g.drawRegion(Widgets.starStrip, 0, 0,
							chapterStars[pageIndex * 4 + i] * 10, 9, 0,
							ptr2[0] - Layout.offsetX, ptr2[1] - Layout.offsetY, 20);
					short ptr3[] = Layout.getRect(21, 2 + i);
					g.drawImage(Widgets.slotFrame, ptr3[0] - Layout.offsetX, ptr3[1] - Layout.offsetY, 20);
				} else {
					short ptr4[] = Layout.getRect(21, 19 + i);
					g.drawRegion(Widgets.starStrip, 0, 0,
							chapterStars[pageIndex * 4 + i] * 10, 9, 0,
							ptr4[0] - Layout.offsetX, ptr4[1] - Layout.offsetY, 20);
				}

			// Five chapters at four per page need two pages, so the count is fixed.
			pageCount = 2;
			if (pageCount > 1)
				Widgets.drawPager(g, 21, 31, pageIndex, pageCount);
			if (hasMessage)
				Widgets.drawMessage(g, message);
			// Sub-state 7 reuses the chapter list drawing and adds its prompt on top.
			if (frameState == 7) {
				drawFrameWidgets(g, 20);
				Layout.drawTextBox(g, "\u8fd4\u56de\u4e3b\u83dc\u5355?", 20, 4, 17, 62203, -1, 0);
			}
			break;

		case 6:
			drawFrameWidgets(g, 22);
			// Draws the three visible battles stepCount..stepCount+2. Battles past
			// stageUnlocks[subIndex][1] are locked; the others show battleStars stars, 12 px tall
			// each.
			for (int i = 0; i < 3; i++)
				if (stepCount + i > stageUnlocks[subIndex][1]) {
					// A battle past the unlocked index shows its frame and the lock overlay.
					short ptr5[] = Layout.getRect(22, 3 + i);
					g.drawImage(Widgets.stageFrame, ptr5[0] - Layout.offsetX - 3, ptr5[1] - Layout.offsetY
							- 2, 20);
					Layout.drawHighlight(g, 22, 22 + i);
				} else if ((pageCursor - stepCount) % 3 != i) {
					// Row i shows battle stepCount + i; at stepCount 1, row 2 is battle 3.
					short ptr6[] = Layout.getRect(22, 15 + i);
					int stageIndex = subIndex * 6 + stepCount + i;
					g.drawRegion(Widgets.starColumn, 0, 0, 9, 12 * battleStars[stageIndex], 0,
							ptr6[0] - Layout.offsetX, ptr6[1] - Layout.offsetY, 20);
					short ptr7[] = Layout.getRect(22, 3 + i);
					g.drawImage(Widgets.stageFrame, ptr7[0] - Layout.offsetX - 3, ptr7[1] - Layout.offsetY
							- 2, 20);
				} else {
					short ptr8[] = Layout.getRect(22, 15 + i);
					// For the cursor row pageCursor equals stepCount + i, so this is the same
					// stage index.
					int stageIndex = subIndex * 6 + pageCursor;
					g.drawRegion(Widgets.starColumn, 0, 0, 9, 12 * battleStars[stageIndex], 0,
							ptr8[0] - Layout.offsetX, ptr8[1] - Layout.offsetY, 20);
				}

			// (pageCursor - stepCount) % 3 is the cursor's row in the window, 0..2.
			Layout.drawHighlight(g, 22, 19 + (pageCursor - stepCount) % 3);
			Layout.drawTextBox(g, storyTexts[subIndex], 22, 18, 33, 60159, -1, 0);
			if (hasMessage)
				Widgets.drawMessage(g, message);
			break;
		default:
			break;
		}
	}

	/**
	 * Enter hook of frame -24.
	 */
	private static void loadMapImage() {
		titleImage = Util.loadResource("maptar", titleImage);
	}

	/**
	 * Reads keys for frame -24. Key 2 and confirm do nothing; back leaves for state 4 when the
	 * menus came from state 19, else for the previous state.
	 */
	public static final void updateLevelFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		switch (shopTab) {
		case 0:
			if (Input.isKeyPressed(2))
				break;
			if (Input.isKeyPressed(327680))
				break;

			if (Input.isKeyPressed(131072)) {
				if (Game.lastState == 19) {
					Game.changeState((byte) 4);
					break;
				}
				Game.changeState(Game.lastState);
				break;
			}
			// Keys 4 and 32 go to frame 1 when the world map is enabled and to frame 5 otherwise;
			// keys 8 and 128 go to frame 6.
			if (Input.isKeyPressed(4) || Input.isKeyPressed(32)) {
				if (Game.worldMapEnabled)
					setFrame(1);
				else
					setFrame(5);
				break;
			}
			if (!Input.isKeyPressed(8) && !Input.isKeyPressed(128))
				break;
			setFrame(6);
			break;

		default:
			break;
		}
	}

	/**
	 * Draws layout -24 and the shared tab bar (layout 0) with tab element 6 marked.
	 */
	public static final void drawTitleFrame(Graphics g) {
		drawFrameWidgets(g, -24);
		drawFrameWidgets(g, 0);
		Layout.drawHighlight(g, 0, 6);
		switch (shopTab) {
		case 0:
			Widgets.drawCursor(g, 0, 6);
			break;
		default:
			break;
		}
	}

	/**
	 * Enter hook of frame 5. Collects the template ids from PetData.petsById into a buffer of six,
	 * so the table must hold at most six entries; the ids are parsed from the string keys.
	 */
	public static final void loadPetList() {
		petCount = 0;
		int ids[] = new int[6];
		for (Enumeration e = PetData.petsById.keys(); e.hasMoreElements();)
			ids[petCount++] = Integer.parseInt((String) e.nextElement());

		petKeys = new int[petCount];
		System.arraycopy(ids, 0, petKeys, 0, petCount);
		// Bubble sort ascending, so {5, 2, 9} becomes {2, 5, 9}.
		for (int i = 0; i < petCount - 1; i++) {
			for (int j = 0; j < petCount - i - 1; j++)
				if (petKeys[j] > petKeys[j + 1]) {
					int temp = petKeys[j];
					petKeys[j] = petKeys[j + 1];
					petKeys[j + 1] = temp;
				}

		}

		// Starts on the lowest id, which needs at least one template.
		selectedPet = (PetData) PetData.petsById.get(String.valueOf(petKeys[0]));
	}

	/**
	 * Exit hook of frame 5; drops the selection so the next visit starts on the tab bar.
	 */
	private static void resetPetSelection() {
		petIndex = -1;
		selectedPet = null;
		submenu = 0;
	}

	/**
	 * Reads keys for frame 5, walking submenu, subSubMenu and detailState from outer to inner.
	 */
	public static final void updatePetFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		switch (submenu) {
		case 0:
			// Key 2 or confirm moves from the tab bar into the list at the first pet.
			if (Input.isKeyPressed(2) || Input.isKeyPressed(327680)) {
				submenu = 1;
				subSubMenu = 0;
				cursorPos = new short[2];
				petIndex = 0;
				return;
			}
			if (Input.isKeyPressed(131072)) {
				Game.changeState(Game.lastState);
				return;
			}
			// Keys 4 and 32 go to frame 4; keys 8 and 128 go to frame 6.
			if (Input.isKeyPressed(4) || Input.isKeyPressed(32)) {
				setFrame(4);
				break;
			}
			if (!Input.isKeyPressed(8) && !Input.isKeyPressed(128))
				break;
			setFrame(6);
			break;

		case 1:
			switch (subSubMenu) {
			case 0:
				if (Input.isKeyPressed(4)) {
					// The cursor wraps over 0..4 whatever petCount is, so petKeys needs at least
					// five entries for the lookup that follows.
					petIndex = (byte) (petIndex > 0 ? --petIndex : 4);
					cursorPos = new short[2];
					selectedPet = (PetData) PetData.petsById.get(String
							.valueOf(petKeys[petIndex]));
					break;
				}
				if (Input.isKeyPressed(8)) {
					petIndex = (byte) (petIndex < 4 ? ++petIndex : 0);
					cursorPos = new short[2];
					selectedPet = (PetData) PetData.petsById.get(String
							.valueOf(petKeys[petIndex]));
					break;
				}
				if (Input.isKeyPressed(327680)) {
					// Details open only for a pet hero 0 owns, looked up by the same id in the
					// hero's own pet table.
					PetData pet = (PetData) Game.heroes[0].pets.get(String
							.valueOf(petKeys[petIndex]));
					if (pet == null) {
						message = "\u526f\u5c06\u5c1a\u672a\u5f00\u542f!";
						hasMessage = true;
					} else if (petIndex < petCount) {
						subSubMenu = 1;
						detailState = 0;
						petChoice = 0;
					}
					break;
				}
				// Key 1 or back returns to the tab bar.
				if (Input.isKeyPressed(1) || Input.isKeyPressed(131072)) {
					submenu = 0;
					petIndex = -1;
				}
				break;

			case 1:
				switch (detailState) {
				case 0:
					// petChoice runs over 0..2. Confirm leads to deploying (state 2), to the
					// recall prompt (state 4) or to feeding (state 3).
					if (Input.isKeyPressed(1)) {
						petChoice--;
						if (petChoice == -1)
							petChoice = 2;
					} else if (Input.isKeyPressed(2)) {
						petChoice++;
						if (petChoice == 3)
							petChoice = 0;
					} else if (Input.isKeyPressed(131072))
						subSubMenu = 0;
					else if (Input.isKeyPressed(327680))
						if (petChoice == 0)
							detailState = 2;
						else if (petChoice == 1)
							detailState = 4;
						else
							detailState = 3;
					// Runs on every tick of the choice list, whatever key was pressed.
					petCursorCopy = petIndex;
					break;

				case 1:
					// Key 4 at index 0 wraps to petCount, and key 8 at petCount - 1 wraps to 0.
					if (Input.isKeyPressed(4)) {
						petIndex--;
						if (petIndex == -1) {
							petIndex = petCount;
							break;
						}
					} else if (Input.isKeyPressed(8)) {
						petIndex++;
						if (petIndex == petCount) {
							petIndex = 0;
							break;
						}
					} else if (Input.isKeyPressed(131072))
						subSubMenu = 0;
					break;

				// Runs once without waiting for a key: deployPet's result picks the message, then
				// the choice list returns.
				case 2:
					if (Game.heroes[0].deployPet((PetData) Game.heroes[0].pets.get(String
							.valueOf(petKeys[petIndex]))))
						message = "\u526f\u5c06\u51fa\u51fb\u6210\u529f!";
					else
						message = "\u526f\u5c06\u5df2\u7ecf\u51fa\u51fb!";
					hasMessage = true;
					subSubMenu = 1;
					detailState = 0;
					break;

				case 3:
					// When feedPet(4143) returns 0 the selected pet levels up; otherwise feedPet
					// is called again with 4243, and a return of 1 sets the other message.
					if (Game.heroes[0].feedPet(4143) == 0) {
						selectedPet.levelUp();
						// A pet with params[17] of -1 and params[0] of 5 or more gets the second
						// message text.
						if (selectedPet.params[17] == -1 && selectedPet.params[0] >= 5)
							message = "\u5582\u517b\u6210\u529f\uff0c\u5ba0\u7269\u6210\u529f\u5b75\u5316!";
						else
							message = "\u5582\u517b\u6210\u529f\uff0c\u5ba0\u7269\u5347\u7ea7!";
					} else if (Game.heroes[0].feedPet(4243) == 1)
						message = "\u6ca1\u6709\u5ba0\u7269\u53e3\u7cae!";
					// The message is shown in every case, and focus returns to the pet list.
					hasMessage = true;
					subSubMenu = 0;
					break;

				// Recall prompt: confirm recalls the pet and returns to the choice list, back
				// returns to the pet list.
				case 4:
					if (Input.isKeyPressed(327680)) {
						message = "\u526f\u5c06\u56de\u8425\uff01";
						Game.heroes[0].recallPet();
						hasMessage = true;
						subSubMenu = 1;
						detailState = 0;
					} else if (Input.isKeyPressed(131072))
						subSubMenu = 0;
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Draws layout 5, the tab bar, gold and the selected pet's sprite, level, stats, bar and
	 * texts, then the list and any popup.
	 */
	public static final void drawPetFrame(Graphics g) {
		drawFrameWidgets(g, 5);
		drawFrameWidgets(g, 0);
		if (submenu == 0) {
			Layout.drawHighlight(g, 0, 6);
			Widgets.drawCursor(g, 0, 6);
		}
		Widgets.drawNumber(g, Game.heroes[0].gold, 5, 30, true);
		if (selectedPet != null) {
			short ptr[] = Layout.getRect(5, 25);
			selectedPet.getSprite().drawAction(g, 1, cursorPos,
					ptr[0] + ptr[2] / 2 - Layout.offsetX, ptr[1] + ptr[3] / 2 + 12
							- Layout.offsetY, false);
			Widgets.drawNumber(g, selectedPet.params[0], 5, 26, true);
			Widgets.drawNumber(g, selectedPet.params[6], 5, 27, true);
			// Fill width is 127 * params[15] / params[16], so 30 of 60 gives 63 pixels. params[16]
			// must be non-zero.
			Widgets.drawBar(g, 5, 28, 127, (selectedPet.params[15] * 127) / selectedPet.params[16],
					16695627, 8213508, 8, false);
			Widgets.drawLabel(g, (new StringBuffer()).append(selectedPet.params[15]).append("/")
					.append(selectedPet.params[16]).toString(), 5, 28);
			// A params[17] of -1 maps to entry 0 of the name and text tables.
			Layout.drawTextBox(g, PetData.petNames[selectedPet.params[17] + 1], 5, 29, 20, 16777215,
					-1, 0);
			Layout.drawTextBox(g, PetData.skillDescriptions[selectedPet.params[17] + 1], 5, 24, 20, 16777215,
					-1, 0);
			// Element 32 marks the shown pet when it is hero 0's deployed pet, matched by
			// props[0].
			if (Game.heroes[0].activePet != null && Game.heroes[0].activePet.deployed
					&& Game.heroes[0].activePet.props[0] == selectedPet.props[0])
				Layout.drawHighlight(g, 5, 32);
		}
		// The list row highlight is element 17 + petIndex.
		Layout.drawHighlight(g, 5, 17 + petIndex);
		// The draw pass also sets selectedPet to hero 0's own pet at petIndex, or the template
		// when not owned. Entries hero 0 does not own get the overlay.
		for (int i = 0; i < petCount; i++) {
			PetData pet = (PetData) PetData.petsById.get(String.valueOf(petKeys[i]));
			PetData ownedPet;
			if ((ownedPet = (PetData) Game.heroes[0].pets.get(String.valueOf(petKeys[i]))) == null)
				Layout.drawHighlight(g, 5, 33 + i);
			if (i == petIndex)
				selectedPet = ownedPet != null ? ownedPet : pet;
		}

		switch (submenu) {
		case 1:
			switch (subSubMenu) {
			case 0:
				Widgets.drawCursor(g, 5, 17 + petIndex);
				break;

			case 1:
				switch (detailState) {
				case 0:
					// the third choice has an element of its own, as 24 is the skill text
					Layout.drawHighlight(g, 5, petChoice == 2 ? 39 : 22 + petChoice);
					Widgets.drawCursor(g, 5, petChoice == 2 ? 39 : 22 + petChoice);
					break;

				case 4:
					drawFrameWidgets(g, 20);
					Layout.drawTextBox(g, "\u526f\u5c06\u662f\u5426\u56de\u8425?", 20, 4, 17, 62203, -1, 0);
					break;
				}
				break;
			}
			break;

		default:
			break;
		}
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Enter hook of frame 7, also rerun after each confirmed action. List 0 takes usable items or
	 * shop items; lists 1..5 take equipment bucketed by column 3 of MapData.equipmentTable, which
	 * must be 0..4.
	 */
	private static void buildItemLists() {
		itemLists = new short[6][];
		switch (categoryType) {
		case 0:
			// Buying: list 0 is the shop's item row itself, not a copy.
			itemLists[0] = MapData.shopItems[itemCategory];
			// Each of the five buckets is sized to the whole equipment row, so no bucket can
			// overflow; itemIndices holds their real lengths.
			short itemArrays[][] = new short[5][MapData.shopEquipment[itemCategory].length];
			short itemIndices[] = new short[5];
			for (int i = 0; i < itemArrays[0].length; i++) {
				short itemIndex = MapData.shopEquipment[itemCategory][i];
				short index = MapData.equipmentTable[itemIndex][3];
				// With shop row {10, 11} and column 3 values 2 for id 10 and 0 for id 11, list 3
				// gets {10} and list 1 gets {11}.
				itemArrays[index][itemIndices[index]++] = itemIndex;
			}

			// The buckets are trimmed into lists 1..5 by copying only the counted entries.
			for (int i = 0; i < 5; i++) {
				itemLists[i + 1] = new short[itemIndices[i]];
				System.arraycopy(itemArrays[i], 0, itemLists[i + 1], 0,
						itemIndices[i]);
			}

			break;
		case 1:
		// Selling and storing both list the hero's own stock: type 0 items in list 0, equipment
		// keys in lists 1..5.
		case 2:
			int count = 0;
			// Sized for all items, then trimmed to the usable ones after the loop.
			itemLists[0] = new short[Game.heroes[0].items.size()];
			for (Enumeration e = Game.heroes[0].items.elements(); e.hasMoreElements();) {
				ItemData item;
				if ((item = (ItemData) e.nextElement()).getType() == 0)
					itemLists[0][count++] = item.getKey();
			}
			// only usable items are listed, so the list ends at the last one found
			short usableItems[] = itemLists[0];
			itemLists[0] = new short[count];
			System.arraycopy(usableItems, 0, itemLists[0], 0, count);

			short readyItemArrays[][] = new short[5][Game.heroes[0].equipment.size()];
			short readyItemIndices[] = new short[5];
			for (Enumeration e = Game.heroes[0].equipment.elements(); e.hasMoreElements();) {
				ItemData item = (ItemData) e.nextElement();
				// The bucket comes from the item id, while the list stores the entry's key, which
				// the draw pass and the actions use for lookups.
				short index = MapData.equipmentTable[item.getId()][3];
				readyItemArrays[index][readyItemIndices[index]++] = item.getKey();
			}

			for (int i = 0; i < 5; i++) {
				itemLists[i + 1] = new short[readyItemIndices[i]];
				System.arraycopy(readyItemArrays[i], 0, itemLists[i + 1], 0,
						readyItemIndices[i]);
			}

			break;

		case 3:
			// Withdrawing lists the warehouse stock in the same layout.
			int idx = 0;
			itemLists[0] = new short[Warehouse.storedItems.size()];
			for (Enumeration e = Warehouse.storedItems.elements(); e.hasMoreElements();) {
				ItemData item;
				if ((item = (ItemData) e.nextElement()).getType() == 0)
					itemLists[0][idx++] = item.getKey();
			}
			short storedUsable[] = itemLists[0];
			itemLists[0] = new short[idx];
			System.arraycopy(storedUsable, 0, itemLists[0], 0, idx);

			short treasureItemArrays[][] = new short[5][Warehouse.storedEquipment.size()];
			short treasureItemIndices[] = new short[5];
			for (Enumeration e = Warehouse.storedEquipment.elements(); e.hasMoreElements();) {
				ItemData item = (ItemData) e.nextElement();
				short index = MapData.equipmentTable[item.getId()][3];
				treasureItemArrays[index][treasureItemIndices[index]++] = item
						.getKey();
			}

			for (int i = 0; i < 5; i++) {
				itemLists[i + 1] = new short[treasureItemIndices[i]];
				System.arraycopy(treasureItemArrays[i], 0, itemLists[i + 1], 0,
						treasureItemIndices[i]);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Exit hook of frame 7. It runs after currentFrame already names the destination, so
	 * categoryType survives only a switch to frame 6.
	 */
	private static void resetItemSelection() {
		pageCount = 0;
		pageIndex = 0;
		if (currentFrame != 6)
			categoryType = 0;
		selectedItem = null;
		listIndex = 0;
	}

	/**
	 * Reads keys for frame 7 by lookupStep: tabs, then grid, then the action popup.
	 */
	public static final void updateItemFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		switch (lookupStep) {
		case 0:
			// Key 2 or confirm enters the grid at its first cell.
			if (Input.isKeyPressed(2) || Input.isKeyPressed(327680)) {
				lookupStep = 1;
				scrollIndex = 0;
				break;
			}
			if (Input.isKeyPressed(131072)) {
				// the warehouse's grids (categoryType 2/3) go back to the warehouse menu; read
				// before setFrame, whose exit hook clears categoryType
				sideFlag = (byte) (categoryType > 1 ? 1 : 0);
				// Back goes to the side menu for warehouse actions and to the shop choice frame
				// otherwise.
				setFrame(categoryType > 1 ? -22 : 14);
				if (categoryType == 0 || categoryType == 1) {
					musicChoice = 0;
					categoryType = 0;
				} else if (categoryType == 2 || categoryType == 3) {
					musicChoice = 1;
					categoryType = 0;
				}
				break;
			}
			// Tabs wrap over 0..5.
			if (Input.isKeyPressed(4) || Input.isKeyPressed(32)) {
				listIndex--;
				if (listIndex == -1) {
					listIndex = 5;
					break;
				}
			} else if (Input.isKeyPressed(8) || Input.isKeyPressed(128)) {
				listIndex++;
				if (listIndex == 6) {
					listIndex = 0;
					break;
				}
			}
			break;

		case 1:
			// Keys 32 and 128 switch tab from inside the grid and return focus to the tab row.
			if (Input.isKeyPressed(32)) {
				listIndex--;
				if (listIndex == -1)
					listIndex = 5;
				lookupStep = 0;
				scrollIndex = -1;
			} else if (Input.isKeyPressed(128)) {
				listIndex++;
				if (listIndex == 6)
					listIndex = 0;
				lookupStep = 0;
				scrollIndex = -1;
			} else if (Input.isKeyPressed(4)) {
				// Key 4 stops at index 0 and turns the page back when the cursor leaves the
				// current page.
				scrollIndex = scrollIndex > 0 ? --scrollIndex : scrollIndex;
				if (scrollIndex < pageIndex * 16 && pageIndex > 0)
					pageIndex--;
			} else if (Input.isKeyPressed(8)) {
				// Key 8 may walk through empty cells past the last item, but once beyond the list
				// end it stops on a page's last cell, index % 16 == 15; with 20 items it stops at
				// 31.
				scrollIndex = scrollIndex >= itemLists[listIndex].length
						&& scrollIndex % 16 == 15 ? scrollIndex : ++scrollIndex;
				if (scrollIndex >= (pageIndex + 1) * 16)
					pageIndex++;
			} else if (Input.isKeyPressed(1)) {
				// Key 1 on the first row of page 0 returns to the tabs; elsewhere it moves one row
				// of 8 back.
				if (scrollIndex < 8) {
					lookupStep = 0;
					scrollIndex = -1;
					break;
				}
				scrollIndex -= 8;
				if (scrollIndex < pageIndex * 16 && pageIndex > 0)
					pageIndex--;
			} else if (Input.isKeyPressed(2)) {
				// Key 2 moves a row of 8 down from a page's top row, or from its bottom row when
				// the next page holds an item: with 10 items index 3 goes to 11, but 11 stays
				// since 17 exceeds 10.
				if ((scrollIndex / 16 + 1) * 16 + 1 <= itemLists[listIndex].length
						|| scrollIndex % 16 < 8)
					scrollIndex += 8;
				if (scrollIndex >= (pageIndex + 1) * 16 && pageIndex < pageCount)
					pageIndex++;
			} else if (Input.isKeyPressed(327680)) {
				// Confirm needs a real entry: an index within the list and a selectedItem set by
				// the last draw.
				if (scrollIndex < itemLists[listIndex].length
						&& selectedItem != null) {
					lookupStep = 2;
					quantity = 1;
				}
			} else if (Input.isKeyPressed(131072)) {
				lookupStep = 0;
				scrollIndex = -1;
			}
			break;
		case 2:
			// Confirm runs the action for categoryType, then rebuilds the lists.
			if (Input.isKeyPressed(327680)) {
				switch (categoryType) {
				case 0:
					// Gold must cover the total.
					if (Game.heroes[0].gold >= selectedItem.getPrice() * quantity) {
						// Units are added one at a time: usable items as fresh ItemData made from
						// the id in data[1], equipment by adding selectedItem itself.
						for (int i = 0; i < quantity; i++)
							if (listIndex == 0) {
								ItemData item = ItemData.create((short) 1,
										selectedItem.data[1]);
								Game.heroes[0].addItem(item, false);
							} else {
								Game.heroes[0].addEquipment(selectedItem, false);
							}

						// The whole total is taken at once: price 30 times 3 costs 90.
						Game.heroes[0].addGold(-selectedItem.getPrice() * quantity);
						message = (new StringBuffer()).append(
								buttonLabels[categoryType]).append("\u6210\u529f!")
								.toString();
						hasMessage = true;
						lookupStep = 1;
					} else {
						message = "\u5bf9\u4e0d\u8d77,\u4f60\u7684\u91d1\u5e01\u4e0d\u8db3!";
						hasMessage = true;
						lookupStep = 1;
					}
					break;

				// Selling needs a stack (data[2]) of at least quantity. Worn equipment cannot be
				// removed, which sets a message and returns before the lists are rebuilt.
				case 1:
					if (selectedItem.data[2] >= quantity) {
						if (listIndex == 0) {
							Game.heroes[0].removeItems(selectedItem, quantity);
						} else if (!Game.heroes[0].removeEquipment(selectedItem, quantity)) {
							hasMessage = true;
							message = "\u4e0d\u80fd\u51fa\u552e\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907\uff01";
							return;
						}
						// Pays half the total, rounded down: price 25 times 3 is 75, which pays
						// 37.
						Game.heroes[0].addGold((selectedItem.getPrice() * quantity) >> 1);
						message = (new StringBuffer()).append(
								buttonLabels[categoryType]).append("\u6210\u529f!")
								.toString();
						hasMessage = true;
						lookupStep = 1;
					} else {
						message = "\u5bf9\u4e0d\u8d77,\u6570\u91cf\u4e0d\u8db3!";
						hasMessage = true;
					}
					break;
				case 2:
					// Storing removes the stock from the hero and adds it to the warehouse: a
					// fresh item made from data[1] for tab 0, the same equipment object otherwise.
					if (selectedItem.data[2] >= quantity) {
						if (listIndex == 0) {
							Game.heroes[0].removeItems(selectedItem, quantity);
							Warehouse.storeItems(ItemData.create((short) 1, selectedItem.data[1]), quantity);
						} else if (!Game.heroes[0].removeEquipment(selectedItem, quantity)) {
							hasMessage = true;
							message = "\u4e0d\u80fd\u5b58\u5165\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907\uff01\uff01";
							return;
						} else {
							Warehouse.storeEquipment(selectedItem);
						}
						message = (new StringBuffer()).append(
								buttonLabels[categoryType]).append("\u6210\u529f!")
								.toString();
						hasMessage = true;
						lookupStep = 1;
					} else {
						message = "\u5bf9\u4e0d\u8d77,\u4f60\u7684\u88c5\u5907\u6570\u91cf\u4e0d\u8db3!";
						hasMessage = true;
					}
					break;

				case 3:
					// Withdrawing edits the warehouse stack directly and drops it at zero or
					// below, then adds quantity units of a fresh item to the hero.
					if (selectedItem.data[2] >= quantity) {
						if (listIndex == 0) {
							selectedItem.data[2] -= quantity;
							if (selectedItem.data[2] <= 0)
								Warehouse.storedItems.remove(String.valueOf(selectedItem.getKey()));
							ItemData item = ItemData.create((short) 1,
									selectedItem.data[1]);
							for (int i = 0; i < quantity; i++)
								Game.heroes[0].addItem(item, false);

						} else {
							// Equipment moves from warehouse to hero as the same object.
							Warehouse.storedEquipment.remove(String.valueOf(selectedItem.getKey()));
							Game.heroes[0].addEquipment(selectedItem, false);
						}
						message = (new StringBuffer()).append(
								buttonLabels[categoryType]).append("\u6210\u529f!")
								.toString();
						hasMessage = true;
						lookupStep = 1;
					}
					// When the stack is short, case 3 sets no message and stays in the popup.
					break;

				default:
					break;
				}
				// The lists are rebuilt after any confirm, so changed counts and removed entries
				// show at once.
				buildItemLists();
			} else if (Input.isKeyPressed(131072))
				lookupStep = 1;
			else if (listIndex == 0 && Input.isKeyPressed(4))
				quantity = quantity > 1 ? --quantity : quantity;
			else if (listIndex == 0 && Input.isKeyPressed(8))
				if (categoryType != 0) {
					// Selling, storing and withdrawing cap the count at the stack size; buying has
					// no upper bound here, only the gold check on confirm.
					short stock = selectedItem.data[2];
					quantity = quantity < stock ? ++quantity : quantity;
				} else {
					quantity++;
				}
			break;
		}
	}

	/**
	 * Draws layout 7, the action label and gold, then the tab highlight, the selected entry's
	 * price and text, the page of cells and the popup.
	 */
	public static final void drawItemFrame(Graphics g) {
		drawFrameWidgets(g, 7);
		Layout.drawText(g, buttonLabels[categoryType], 7, 55, 17, 16777215, 3327);
		Widgets.drawNumber(g, Game.heroes[0].gold, 7, 52, true);
		if (listIndex != -1) {
			Layout.drawHighlight(g, 7, 10 + listIndex);
			if (scrollIndex != -1) {
				Layout.drawHighlight(g, 7, 16 + scrollIndex % 16);
				// Only a cursor on a real entry picks selectedItem; on an empty cell the previous
				// one stays.
				if (scrollIndex < itemLists[listIndex].length) {
					// Buying builds a fresh ItemData from the shop id, type 0 for the equipment
					// tabs and 1 for tab 0; the other actions look the key up in the hero's or the
					// warehouse's tables.
					if (categoryType == 0)
						selectedItem = ItemData.create(
								listIndex != 0 ? (short) 0 : (short) 1,
								itemLists[listIndex][scrollIndex]);
					else if (categoryType == 1 || categoryType == 2)
						selectedItem = (ItemData) (listIndex != 0 ? Game.heroes[0].equipment
								.get(String.valueOf(itemLists[listIndex][scrollIndex])) : Game.heroes[0].items
								.get(String.valueOf(itemLists[listIndex][scrollIndex])));
					else if (categoryType == 3)
						selectedItem = (ItemData) (listIndex != 0 ? Warehouse.storedEquipment
								.get(String.valueOf(itemLists[listIndex][scrollIndex])) : Warehouse.storedItems
								.get(String.valueOf(itemLists[listIndex][scrollIndex])));
					if (selectedItem != null) {
						// The shown price is halved when selling, matching what a sale pays.
						Widgets
								.drawNumber(g, categoryType != 1 ? selectedItem.getPrice()
										: selectedItem.getPrice() >> 1, 7, 50, true);
						Layout
								.drawTextBox(
										g,
										(new StringBuffer())
												.append(
														listIndex != 0 ? (new StringBuffer())
																.append("  ")
																.append(
																		selectedItem
																				.getName())
																.append("&")
																.toString() : "")
												.append(
														selectedItem.describe(true))
												.toString(), 7, 51, 20, 62203,
										-1, 0);
					}
				}
			}
			// Pages are the list length over 16, rounded up: 17 items give 2 pages, 16 give 1,
			// none give 0.
			pageCount = itemLists[listIndex].length % 16 != 0 ? itemLists[listIndex].length / 16 + 1
					: itemLists[listIndex].length / 16;
			if (pageCount > 1)
				Widgets.drawPager(g, 7, 53, pageIndex, pageCount);
			for (int i = pageIndex * 16; i < itemLists[listIndex].length
					&& i < (pageIndex + 1) * 16; i++) {
				short itemIcon = -1;
				ItemData item = null;
				// Shop entries have no instance, so their icon comes from column 0 of the item or
				// equipment table and the plain icon branch draws it.
				if (categoryType == 0)
					itemIcon = listIndex != 0 ? MapData.equipmentTable[itemLists[listIndex][i]][0]
							: MapData.itemTable[itemLists[listIndex][i]][0];
				else if (categoryType == 3)
					item = (ItemData) (listIndex != 0 ? Warehouse.storedEquipment
							.get(String.valueOf(itemLists[listIndex][i]))
							: Warehouse.storedItems.get(String.valueOf(itemLists[listIndex][i])));
				else if (categoryType == 1 || categoryType == 2)
					item = (ItemData) (listIndex != 0 ? Game.heroes[0].equipment
							.get(String.valueOf(itemLists[listIndex][i])) : Game.heroes[0].items
							.get(String.valueOf(itemLists[listIndex][i])));
				if (item != null) {
					itemIcon = item.getIcon();
					int slot = 16 + i % 16;
					// A non-zero data[7] fills the cell background before the icon.
					if (item.data[7] != 0) {
						short ptr[] = Layout.getRect(7, slot);
						g.setColor(16764536);
						g.fillRect(ptr[0] + 1 - Layout.offsetX,
								ptr[1] + 1 - Layout.offsetY, ptr[2] - 2, ptr[3] - 2);
					}
					Widgets.drawIcon(g, 7, slot, itemIcon);
					// Only usable items show a stack count.
					if (listIndex == 0)
						Widgets.drawLabel(g, String.valueOf(item.data[2]), 7, slot);
					// Worn equipment gets the marker at the cell's bottom-right corner; anchor 40
					// is Graphics.BOTTOM | Graphics.RIGHT.
					if (item.data[6] == 1) {
						short ptr[] = Layout.getRect(7, slot);
						g.drawImage(Game.equippedIcon, (ptr[0] + ptr[2])
								- Layout.offsetX, (ptr[1] + ptr[3])
								- Layout.offsetY, 40);
					}
				} else {
					Widgets.drawIcon(g, 7, 16 + i % 16, itemIcon);
				}
			}

			if (lookupStep == 0)
				Widgets.drawCursor(g, 7, 10 + listIndex);
			else if (lookupStep == 1)
				Widgets.drawCursor(g, 7, 16 + scrollIndex % 16);
		}
		// The action popup is a quantity panel (layout 18) for tab 0 and a confirm prompt (layout
		// 20) for equipment, whose quantity stays 1.
		switch (lookupStep) {
		case 2:
			if (listIndex == 0) {
				drawFrameWidgets(g, 18);
				Layout.drawTextBox(g, buttonLabels[categoryType], 18, 4, 17, 62203,
						-1, 0);
				Layout.drawTextBox(g, selectedItem.getName(), 18, 5, 17, 62203, -1, 0);
				Layout.drawTextBox(g, String.valueOf(quantity), 18,
						6, 17, 62203, -1, 0);
				// The total shown is price times quantity, halved when selling.
				Layout
						.drawTextBox(
								g,
								categoryType == 1 ? String.valueOf(selectedItem.getPrice() * quantity / 2)
										: String.valueOf(selectedItem.getPrice() * quantity), 18, 7, 17, 62203,
								-1, 0);
			} else {
				drawFrameWidgets(g, 20);
				Layout.drawTextBox(g, (new StringBuffer()).append("\u662f\u5426\u786e\u8ba4")
						.append(buttonLabels[categoryType]).append("\u8be5\u7269\u54c1?").toString(), 20,
						4, 17, 62203, -1, 0);
			}
			break;

		default:
			break;
		}
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Enter hook of frame -22; sideFlag is kept so the warehouse variant survives the switch.
	 */
	private static void resetSideCursor() {
		menuChoice = 0;
	}

	/**
	 * Exit hook of frame -22; clears sideFlag as well.
	 */
	private static void resetSideCursorAll() {
		menuChoice = 0;
		sideFlag = 0;
	}

	/**
	 * Reads keys for frame -22. Keys 1 and 2 toggle menuChoice; confirm opens the item frame with
	 * the chosen action.
	 */
	public static final void updateSideFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		if (Input.isKeyPressed(1)) {
			menuChoice--;
			if (menuChoice == -1)
				menuChoice = 1;
		} else if (Input.isKeyPressed(2)) {
			menuChoice++;
			if (menuChoice == 2)
				menuChoice = 0;
		} else if (Input.isKeyPressed(327680)) {
			// categoryType is set before setFrame because the item frame's enter hook builds its
			// lists from it. With sideFlag 1 and choice 1 it becomes 3.
			categoryType = menuChoice;
			if (sideFlag == 1)
				categoryType += 2;
			setFrame(7);
		} else if (Input.isKeyPressed(131072)) {
			// Back leaves for state 4 when the menus came from state 19, else for the previous
			// state.
			if (Game.lastState == 19)
				Game.changeState((byte) 4);
			else
				Game.changeState(Game.lastState);
		}
	}

	/**
	 * Draws the shop (-22) or warehouse (-23) layout with the chosen row marked.
	 */
	public static final void drawSideFrame(Graphics g) {
		drawFrameWidgets(g, sideFlag != 1 ? -22 : -23);
		Layout.drawHighlight(g, sideFlag != 1 ? -22 : -23, 2 + menuChoice);
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Routes this tick's input handling to the active frame; frame 25 collects a treasure through
	 * applyReward, and ids without a case do nothing.
	 */
	public static final void updateFrameByType() {
		switch (currentFrame) {
		case -24:
			updateLevelFrame();
			break;
		case -22:
			updateSideFrame();
			break;
		case -16:
			updateRedeemFrame();
			break;
		case 0:
			updateBackgroundFrame();
			break;
		case 1:
			updateStatusFrame();
			break;
		case 2:
			updateCraftFrame();
			break;
		case 3:
			updateForgeFrame();
			break;
		case 4:
			updateSkillFrame();
			break;
		case 5:
			updatePetFrame();
			break;
		case 6:
			updateSettingsFrame();
			break;
		case 7:
			updateItemFrame();
			break;
		case 14:
			updateShopChoiceFrame();
			break;
		case 16:
			updateMainFrame();
			break;
		case 20:
			updateDeathFrame();
			break;
		case 23:
			updateRewardFrame();
			break;
		case 24:
			updateStageResult();
			break;
		case 25:
			applyReward();
			break;
		case 28:
			updateGiftFrame();
			break;
		case 50:
			updateSysInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Routes drawing to the active frame, using the same ids as updateFrameByType.
	 */
	public static final void drawFrameByType(Graphics g) {
		switch (currentFrame) {
		case -24:
			drawTitleFrame(g);
			break;
		case -22:
			drawSideFrame(g);
			break;
		case -16:
			drawRedeemFrame(g);
			break;
		case 0:
			drawBackground(g);
			break;
		case 1:
			drawStatus(g);
			break;
		case 2:
			drawCraftFrame(g);
			break;
		case 3:
			drawForgeFrame(g);
			break;
		case 4:
			drawSkillFrame(g);
			break;
		case 5:
			drawPetFrame(g);
			break;
		case 6:
			drawSettingsFrame(g);
			break;
		case 7:
			drawItemFrame(g);
			break;
		case 14:
			drawShopChoiceFrame(g);
			break;
		case 16:
			drawMainFrame(g);
			break;
		case 20:
			drawDeathFrame(g);
			break;
		case 23:
			drawRewardFrame(g);
			break;
		case 24:
			drawStageResult(g);
			break;
		case 25:
			drawTreasureFrame(g);
			break;
		case 28:
			drawGiftFrame(g);
			break;
		case 50:
			drawSysPrompt(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Enter hook of frame 23.
	 */
	private static void resetRewardCursor() {
		submenuChoice = 0;
	}

	/**
	 * Reads keys for frame 23. Keys 1 and 2 toggle between the two choices; back goes to state 4.
	 */
	private static void updateRewardFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
		} else if (Input.isKeyPressed(1))
			submenuChoice = submenuChoice <= 0 ? 1 : 0;
		else if (Input.isKeyPressed(2))
			submenuChoice = submenuChoice <= 0 ? 1 : 0;
		else if (Input.isKeyPressed(327680))
			if (submenuChoice == 0) {
				// Index % 6 == 5 is a chapter's last battle, so there is no next stage to enter.
				if (Game.stageIndex % 6 == 5) {
					hasMessage = true;
					message = "\u6b64\u6218\u5f79\u6218\u573a\u7ed3\u675f\uff01";
				} else {
					// The start position is the centre of tile (2, 14): with 16-pixel tiles x is 2
					// * 16 + 8 = 40 and y is 14 * 16 + 8 = 232.
					short startX = (short) (2 * Game.stageMap.tileWidth + (Game.stageMap.tileWidth >> 1));
					short startY = (short) (14 * Game.stageMap.tileHeight + (Game.stageMap.tileHeight >> 1));
					Game.enterStage(Game.stageIndex + 1, startX, startY, 1, false);
				}
			} else {
				// setFrame runs first because frame 16's enter hook may reset frameState; the
				// fields set after it point the battle list at the stage just played.
				setFrame(16);
				frameState = 6;
				battleMode = 1;
				// Stage 15 gives chapter 2, page 0 and battle 3.
				subIndex = (byte) (Game.stageIndex / 6);
				pageIndex = subIndex / 4;
				pageCursor = (byte) (Game.stageIndex % 6);
				// Leaves stepCount at pageCursor - 2, floored at 0, so battle 4 gives a window
				// starting at 2.
				for (stepCount = 0; stepCount + 2 < pageCursor; stepCount++)
					;
			}
		else if (Input.isKeyPressed(131072))
			Game.changeState((byte) 4);
	}

	/**
	 * The reward menu is hidden while a message shows.
	 */
	private static void drawRewardFrame(Graphics g) {
		if (hasMessage) {
			Widgets.drawMessage(g, message);
		} else {
			drawFrameWidgets(g, 23);
			Layout.drawHighlight(g, 23, 4 + submenuChoice);
		}
	}

	/**
	 * Enter hook of frame 3. Collects the hero's equipment keys into sortedIds[4], orders them and
	 * recounts worn pieces per set tier.
	 */
	private static void buildForgeLists() {
		int index = 0;
		forgeSub = 0;
		sortedIds = new int[5][];
		Enumeration equipEnum = Game.heroes[0].equipment.keys();
		int ids[] = new int[Game.heroes[0].equipment.size()];
		while (equipEnum.hasMoreElements()) {
			String idStr = (String) equipEnum.nextElement();
			ids[index++] = Integer.parseInt(idStr);
		}

		sortedIds[4] = new int[index];
		System.arraycopy(ids, 0, sortedIds[4], 0, index);
		sortIdsByItemId(sortedIds[4]);
		// Counts start from zero on every rebuild. Only worn pieces (data[6] == 1) with data[1]
		// below 25 count, so data[1] of 12 adds to tier 2.
		talentTierCounts = new int[5];
		for (int k = 0; k < index; k++) {
			ItemData gear = (ItemData) Game.heroes[0].equipment.get(String.valueOf(sortedIds[4][k]));
			if (gear.data[6] == 1 && gear.data[1] < 25) {
				if (gear.data[1] % 5 == 0)
					talentTierCounts[0]++;
				else if (gear.data[1] % 5 == 1)
					talentTierCounts[1]++;
				else if (gear.data[1] % 5 == 2)
					talentTierCounts[2]++;
				else if (gear.data[1] % 5 == 3)
					talentTierCounts[3]++;
				else if (gear.data[1] % 5 == 4)
					talentTierCounts[4]++;
			}
		}

	}

	/**
	 * Reads keys for frame 3: tab bar, the 8-entry list, the item popup and the enhance panel.
	 */
	private static void updateForgeFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		switch (forgeSub) {
		case 0:
			// Key 2 or confirm enters the list; keys 4 and 256 go to frame 2, keys 8 and 1024 to
			// frame 4; back leaves for the previous state.
			if (!Input.isKeyPressed(2) && !Input.isKeyPressed(327680)) {
				if (Input.isKeyPressed(131072)) {
					Game.changeState(Game.lastState);
					return;
				}
				if (!Input.isKeyPressed(4) && !Input.isKeyPressed(256)) {
					if (!Input.isKeyPressed(8) && !Input.isKeyPressed(1024))
						break;
					setFrame(4);
					return;
				}
				setFrame(2);
				return;
			}
			forgeSub = 1;
			listCursor = 0;
			return;
		case 1:
			if (!Input.isKeyPressed(4) && !Input.isKeyPressed(256)) {
				if (!Input.isKeyPressed(8) && !Input.isKeyPressed(1024)) {
					if (Input.isKeyPressed(1)) {
						// Key 1 on page 0 returns to the tab bar; on a later page it moves to the
						// first entry of the page before.
						if (listCursor < 8) {
							forgeSub = 0;
							listCursor = -1;
							return;
						}
						pageIndex--;
						listCursor = pageIndex * 8;
						return;
					}
					if (Input.isKeyPressed(2)) {
						int length = sortedIds[4].length;
						// Key 2 jumps to the first entry of the next page when that page holds
						// one: with 10 entries on page 0 the cursor goes to 8 and the page to 1.
						if ((pageIndex + 1) * 8 < length)
							listCursor = (pageIndex + 1) * 8;
						if (listCursor >= (pageIndex + 1) * 8)
							pageIndex++;
						return;
					}
					// Confirm on a real entry opens the popup at its first option.
					if (Input.isKeyPressed(327680)) {
						int length = sortedIds[4].length;
						if (listCursor < length) {
							forgeSub = 3;
							forgeStep = 0;
						}
						return;
					}
					if (Input.isKeyPressed(131072)) {
						forgeSub = 0;
						listCursor = -1;
						return;
					}
					break;
				}
				int length = sortedIds[4].length;
				// Key 8 may step past the last entry, but once beyond the list end it stops on a
				// page's last cell, as in the item grid.
				listCursor = listCursor >= length && listCursor % 8 == 7 ? listCursor : ++listCursor;
				if (listCursor >= (pageIndex + 1) * 8)
					pageIndex++;
				return;
			}
			// Key 4 stops at 0 and turns the page back when the cursor leaves it.
			listCursor = listCursor > 0 ? --listCursor : listCursor;
			if (listCursor < pageIndex * 8 && pageIndex > 0) {
				pageIndex--;
				return;
			}
			break;
		case 3:
			// Popup options 0..2 wrap both ways: 0 equips, 1 opens the enhance panel, 2 closes.
			if (Input.isKeyPressed(1)) {
				forgeStep = forgeStep > 0 ? --forgeStep : 2;
				return;
			}
			if (Input.isKeyPressed(2)) {
				forgeStep = forgeStep < 2 ? ++forgeStep : 0;
				return;
			}
			if (Input.isKeyPressed(327680)) {
				if (forgeStep == 0) {
					int result;
					// equip returns a code that indexes GameData.equipResults; only 0 leads to the
					// rebuild and the set check.
					if ((result = Game.heroes[0].equip(selectedGear)) == 0) {
						// The rebuild recounts talentTierCounts from the new worn set before the
						// bonus check reads it.
						buildForgeLists();
						if (!GameData.setBonusActive)
							Game.heroes[0].refreshStats((byte) 5);
						// The bonuses and multipliers are cleared and base cooldowns restored before the set
						// check, so a bonus from the previous set does not outlive an equip
						// change. Only the first tier in the else-if chain with three or more worn
						// pieces applies.
						bonusStats = new short[12];
						Game.heroes[0].comboCountMultiplier = 0;
						Game.heroes[0].damageBonus = 0;
						Game.heroes[0].comboDamageMultiplier = 0;
						for (int i = 0; i < 4; i++)
							Game.heroes[0].skills[i].setCooldown(Game.heroes[0].skills[i].baseCooldown);
						// a set bonus applies once three or more pieces of one set are worn
						if (talentTierCounts[0] >= 3) {
							GameData.setBonusActive = true;
							// The cases fall through, so more pieces add the lower counts' effects
							// too: four pieces of tier 0 give bonusStats[3] + 50 and bonusStats[5]
							// + 10.
							switch (talentTierCounts[0]) {
							case 5:
								bonusStats[6] += 5;
							case 4:
								bonusStats[3] += 50;
							case 3:
								bonusStats[5] += 10;
								break;
							default:
								break;
							}
							Game.heroes[0].refreshStats((byte) 5);
						} else if (talentTierCounts[1] >= 3) {
							GameData.setBonusActive = true;
							switch (talentTierCounts[1]) {
							case 5:
								Game.heroes[0].comboCountMultiplier = 2;
							case 4:
								bonusStats[3] += 100;
							case 3:
								bonusStats[1] += 100;
								break;
							default:
								break;
							}
							Game.heroes[0].refreshStats((byte) 5);
						} else if (talentTierCounts[2] >= 3) {
							GameData.setBonusActive = true;
							switch (talentTierCounts[2]) {
							case 5:
								Game.heroes[0].comboDamageMultiplier = 2;
							case 4:
								bonusStats[3] += 200;
							case 3:
								Game.heroes[0].damageBonus = 30;
								break;
							default:
								break;
							}
							Game.heroes[0].refreshStats((byte) 5);
						} else if (talentTierCounts[3] >= 3) {
							GameData.setBonusActive = true;
							switch (talentTierCounts[3]) {
							case 5:
								bonusStats[6] += 20;
							case 4:
								Game.heroes[0].comboDamageMultiplier = 5;
							case 3:
								Game.heroes[0].comboCountMultiplier = 5;
								break;
							default:
								break;
							}
							Game.heroes[0].refreshStats((byte) 5);
						} else if (talentTierCounts[4] >= 3) {
							GameData.setBonusActive = true;
							// Five pieces of tier 4 also set the cooldown of each of the first
							// four skills to 0.
							switch (talentTierCounts[4]) {
							case 5:
								for (int i = 0; i < 4; i++)
									Game.heroes[0].skills[i].setCooldown(0);
							case 4:
								Game.heroes[0].comboCountMultiplier = 10;
							case 3:
								bonusStats[1] += 1000;
								break;
							default:
								break;
							}
							Game.heroes[0].refreshStats((byte) 5);
						} else {
							// With no tier at three pieces the flag drops and stats refresh
							// without set bonuses.
							GameData.setBonusActive = false;
							Game.heroes[0].refreshStats((byte) 5);
						}
					}
					// The result message shows for success and failure alike.
					message = GameData.equipResults[result];
					hasMessage = true;
					forgeSub = 1;
					forgeStep = -1;
					return;
				}
				// Opening the enhance panel recounts the charms so its text matches the current
				// stacks.
				if (forgeStep == 1) {
					forgeSub = 5;
					Marquee.firstA = true;
					// Counts the three charm kinds, ids 23, 24 and 25, into charmCounts[0..2] for
					// the enhance screen.
					for (int i = 0; i < 3; i++) {
						ItemData charm = ItemData.create((short) 1, (short) (23 + i));
						charmCounts[i] = Game.heroes[0].countOf(charm);
					}
					return;
				}
				if (forgeStep == 2) {
					forgeSub = 1;
					forgeStep = -1;
					return;
				}
				break;
			}
			if (Input.isKeyPressed(131072)) {
				forgeSub = 1;
				forgeStep = -1;
				return;
			}
			break;
		// Enhance panel. Confirm spends one charm of the kind the gear type needs and raises one
		// bonus; back returns to the popup.
		case 5:
			if (Input.isKeyPressed(131072)) {
				forgeSub = 3;
				return;
			}
			if (Input.isKeyPressed(327680)) {
				// Type 0 spends charm 23 and adds a tenth of bonus[4], rounded down: 55 becomes
				// 60.
				if (selectedGear.getType() == 0) {
					if (charmCounts[0] <= 0) {
						message = "\u653b\u51fb\u52fe\u7389\u4e0d\u8db3";
						hasMessage = true;
						forgeSub = 3;
						return;
					}
					ItemData charm = ItemData.create((short) 1, (short) 23);
					Game.heroes[0].useItem(charm);
					selectedGear.bonus[4] += selectedGear.bonus[4] / 10;
					// Stats refresh only when the enhanced piece is worn.
					if (selectedGear.data[6] == 1)
						Game.heroes[0].refreshStats((byte) 1);
					message = "\u88c5\u5907\u5df2\u5f3a\u5316\u6210\u529f";
					hasMessage = true;
					forgeSub = 3;
					return;
				}
				// Type 4 spends charm 25 and adds 2 to bonus[6].
				if (selectedGear.getType() == 4) {
					if (charmCounts[2] <= 0) {
						message = "\u66b4\u51fb\u52fe\u7389\u4e0d\u8db3";
						hasMessage = true;
						forgeSub = 3;
						return;
					}
					ItemData charm = ItemData.create((short) 1, (short) 25);
					Game.heroes[0].useItem(charm);
					selectedGear.bonus[6] += 2;
					if (selectedGear.data[6] == 1)
						Game.heroes[0].refreshStats((byte) 1);
					message = "\u88c5\u5907\u5df2\u5f3a\u5316\u6210\u529f";
					hasMessage = true;
					forgeSub = 3;
					return;
				}
				// Every other type spends charm 24 and adds 3 to bonus[5].
				if (charmCounts[1] <= 0) {
					message = "\u9632\u5fa1\u52fe\u7389\u4e0d\u8db3";
					hasMessage = true;
					forgeSub = 3;
					return;
				}
				ItemData charm = ItemData.create((short) 1, (short) 24);
				Game.heroes[0].useItem(charm);
				selectedGear.bonus[5] += 3;
				if (selectedGear.data[6] == 1)
					Game.heroes[0].refreshStats((byte) 1);
				message = "\u88c5\u5907\u5df2\u5f3a\u5316\u6210\u529f";
				hasMessage = true;
				forgeSub = 3;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws layout 3: worn slots, gold, the page of equipment, set texts, the hero sprite and the
	 * layer for forgeSub.
	 */
	private static void drawForgeFrame(Graphics g) {
		drawFrameWidgets(g, 3);
		drawFrameWidgets(g, 0);
		Layout.drawHighlight(g, 0, 4);
		// The info panel is drawn blank when no entry is under the cursor or the cursor is past
		// the list.
		boolean noSelection = listCursor == -1 || listCursor >= Game.heroes[0].equipment.size();
		Widgets.drawItemInfo(g, selectedGear, 3, 41, noSelection);
		Widgets.drawNumber(g, Game.heroes[0].gold, 3, 62, true);
		// Worn slot ids come from hero params[22..26].
		Widgets.drawEquipSlot(g, 3, 30, Game.heroes[0].params[22]);
		Widgets.drawEquipSlot(g, 3, 31, Game.heroes[0].params[23]);
		Widgets.drawEquipSlot(g, 3, 32, Game.heroes[0].params[24]);
		Widgets.drawEquipSlot(g, 3, 33, Game.heroes[0].params[25]);
		Widgets.drawEquipSlot(g, 3, 34, Game.heroes[0].params[26]);
		// Pages of 8, rounded up: 9 entries give 2 pages.
		pageCount = sortedIds[4].length % 8 == 0 ? sortedIds[4].length / 8 : sortedIds[4].length / 8 + 1;
		if (pageCount > 1)
			Widgets.drawPager(g, 3, 63, pageIndex, pageCount);
		for (int i = pageIndex * 8; i < sortedIds[4].length && i < (pageIndex + 1) * 8; i++) {
			ItemData gear = (ItemData) Game.heroes[0].equipment.get(String.valueOf(sortedIds[4][i]));
			int slot = 53 + i % 8;
			Widgets.drawIcon(g, 3, slot, gear.getIcon());
			if (gear.data[6] == 1) {
				short ptr[] = Layout.getRect(3, slot);
				g.drawImage(Game.equippedIcon, ptr[0] + ptr[2] - Layout.offsetX, ptr[1] + ptr[3]
						- Layout.offsetY, 40);
			}
			// The draw pass sets selectedGear for the cursor entry, so the popup acts on the entry
			// drawn last.
			if (listCursor == i)
				selectedGear = gear;
		}
		boolean hasSetBonus = false;
		for (int i = 0; i < 5; i++) {
			if (talentTierCounts[i] >= 3) {
				hasSetBonus = true;
				break;
			}
		}
		// The set texts are hidden while the enhance panel is open. Counts of 3, 4 and 5 each
		// light a different trio of elements 65..70; without a qualifying set, elements 68..70 are
		// lit.
		if (hasSetBonus && forgeSub != 5) {
			for (int i = 0; i < 5; i++) {
				if (talentTierCounts[i] >= 3) {
					Layout.drawTextBox(g, talentDescriptions[i][0], 3, 61, 20, 62203, -1, 0);
					Layout.drawTextBox(g, talentDescriptions[i][1], 3, 38, 20, 62203, -1, 0);
					Layout.drawTextBox(g, talentDescriptions[i][2], 3, 40, 20, 62203, -1, 0);
					if (talentTierCounts[i] == 3) {
						Layout.drawHighlight(g, 3, 65);
						Layout.drawHighlight(g, 3, 69);
						Layout.drawHighlight(g, 3, 70);
					} else if (talentTierCounts[i] == 4) {
						Layout.drawHighlight(g, 3, 65);
						Layout.drawHighlight(g, 3, 66);
						Layout.drawHighlight(g, 3, 70);
					} else if (talentTierCounts[i] == 5) {
						Layout.drawHighlight(g, 3, 65);
						Layout.drawHighlight(g, 3, 66);
						Layout.drawHighlight(g, 3, 67);
					}
				}
			}
		} else {
			Layout.drawHighlight(g, 3, 68);
			Layout.drawHighlight(g, 3, 69);
			Layout.drawHighlight(g, 3, 70);
		}
		short ptr[] = Layout.getRect(3, 29);
		Game.heroes[0].getSprite().drawAction(g, 0, cursorPos, ptr[0] + ptr[2] - 30 - Layout.offsetX,
				ptr[1] + ptr[3] - Layout.offsetY, false);
		switch (forgeSub) {
		case 0:
			Widgets.drawCursor(g, 0, 4);
			break;
		case 1: {
			// The list cell highlight is element 20 + position in page.
			Layout.drawHighlight(g, 3, 20 + listCursor % 8);
			Widgets.drawCursor(g, 3, 20 + listCursor % 8);
			short cell[] = Layout.getRect(3, 20 + listCursor % 8);
			// The tooltip gives the selected piece's name, type and required level.
			if (listCursor < sortedIds[4].length) {
				String info = (new StringBuffer()).append(selectedGear.getName()).append(":")
						.append(selectedGear.getTypeName())
						.append("\u4e3b\u89d2\u6240\u9700\u7b49\u7ea7").append(selectedGear.getRequirement(2))
						.append("\u7ea7").toString();
				// restart the scrolling when the tooltip text changes
				if (!Layout.scrollText.equals(info)) {
					Layout.scrollOffset = 0;
					Layout.scrollText = info;
					Layout.scrollStart = System.currentTimeMillis();
				}
				int textHeight;
				// Cells 0..3 of a page get the tooltip box to their right, cells 4..7 to their
				// left; the box is three cells plus 8 pixels wide and two cells tall.
				if (listCursor % 8 <= 3) {
					Util.fillAlphaRect(g, cell[0] + 2 * cell[2] - 5 - Layout.offsetX, cell[1] - Layout.offsetY,
							3 * cell[2] + 8, 2 * cell[3], -1728053248);
					textHeight = Marquee.drawWrappedText(g, info, Layout.scrollOffset, cell[0] + 2 * cell[2]
							- 5 - Layout.offsetX + 1, cell[1] - Layout.offsetY + 1, 3 * cell[2] - 2 + 8,
							2 * cell[3] - 2, 20, 62203, -1);
				} else {
					Util.fillAlphaRect(g, cell[0] - Layout.offsetX - 3 * cell[2], cell[1] - Layout.offsetY,
							3 * cell[2] + 8, 2 * cell[3], -1728053248);
					textHeight = Marquee.drawWrappedText(g, info, Layout.scrollOffset, cell[0] - 3 * cell[2]
							- Layout.offsetX + 1, cell[1] - Layout.offsetY + 1, 3 * cell[2] - 2 + 8,
							2 * cell[3] - 2, 20, 62203, -1);
				}
				// Text taller than the box scrolls one pixel per frame once Layout.scrollDelay has
				// passed since the text last changed.
				if (textHeight > 2 * cell[3]
						&& System.currentTimeMillis() - Layout.scrollStart >= Layout.scrollDelay)
					Layout.scrollOffset--;
				// After the text has scrolled fully out the top it restarts from the box's bottom,
				// 2 * cell height.
				if (-Layout.scrollOffset > textHeight)
					Layout.scrollOffset = 2 * cell[3];
			}
			break;
		}
		case 3:
			// Popup layout 12 is drawn to the right of the selected cell.
			drawWidgetAt(g, 12, 3, 20 + listCursor % 8);
			Layout.drawHighlightAt(g, 12, 2 + forgeStep, 3, 20 + listCursor % 8, 5, 0);
			Widgets.drawCursorAt(g, 12, 2 + forgeStep, 3, 20 + listCursor % 8);
			break;
		case 5: {
			// Enhance panel: charm count, gear level, current bonus and the gain per use.
			drawFrameWidgets(g, 8);
			Widgets.drawIcon(g, 8, 9, selectedGear.getIcon());
			Layout.drawTextBox(g, selectedGear.getName(), 8, 10, 17, 62203, -1, 10);
			StringBuffer buffer = new StringBuffer();
			if (selectedGear.getType() == 0) {
				buffer.append((new StringBuffer()).append("\u5df2\u6709\u653b\u51fb\u52fe\u7389")
						.append(charmCounts[0]).append("\u4e2a&").toString());
			} else if (selectedGear.getType() == 4) {
				buffer.append((new StringBuffer()).append("\u5df2\u6709\u66b4\u51fb\u52fe\u7389")
						.append(charmCounts[2]).append("\u4e2a&").toString());
			} else {
				buffer.append((new StringBuffer()).append("\u5df2\u6709\u9632\u5fa1\u52fe\u7389")
						.append(charmCounts[1]).append("\u4e2a&").toString());
			}
			buffer.append((new StringBuffer()).append("\u5f53\u524d\u7b49\u7ea7\u4e3a").append(selectedGear.data[4])
					.append("\u7ea7").toString());
			if (selectedGear.getType() == 0) {
				buffer.append((new StringBuffer()).append("\u5f53\u524d\u653b\u51fb\u529b\u4e3a")
						.append(selectedGear.bonus[4]).toString());
			} else if (selectedGear.getType() == 4) {
				buffer.append((new StringBuffer()).append("\u5f53\u524d\u66b4\u51fb\u7387\u4e3a")
						.append(selectedGear.bonus[6]).append("%").toString());
			} else {
				buffer.append((new StringBuffer()).append("\u5f53\u524d\u9632\u5fa1\u529b\u4e3a")
						.append(selectedGear.bonus[5]).toString());
			}
			Layout.drawTextBox(g, buffer.toString(), 8, 11, 20, 62203, -1, 0);
			if (selectedGear.getType() == 0) {
				Layout.drawTextBox(g, "\u6b66\u5668\u653b\u51fb\u52a010%", 8, 12, 17, 62203, -1, 10);
				break;
			}
			if (selectedGear.getType() == 4) {
				Layout.drawTextBox(g, "\u6b66\u5668\u66b4\u51fb\u7387\u52a02%", 8, 12, 17, 62203, -1, 10);
				break;
			}
			Layout.drawTextBox(g, "\u6b66\u5668\u9632\u5fa1\u52a03", 8, 12, 17, 62203, -1, 10);
			break;
		}
		default:
			break;
		}
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Draws every element of a layout in order, so later elements paint over earlier ones.
	 */
	public static final void drawFrameWidgets(Graphics g, int frame) {
		int length = Layout.layout(frame).length;
		for (int i = 0; i < length; i++) {
			Layout.drawElement(g, frame, i);
		}
	}

	/**
	 * Anchors a layout at the right edge and top of another layout's element, as the popups beside
	 * list cells need.
	 */
	public static final void drawWidgetAt(Graphics g, int frame, int anchorFrame, int anchorElement) {
		short ptr[] = Layout.getRect(anchorFrame, anchorElement);
		drawFrameWidgetsAt(g, frame, ptr[0] + ptr[2], ptr[1]);
	}

	public static final void drawFrameWidgetsAt(Graphics g, int frame, int x, int y) {
		for (int i = 0; i < Layout.layout(frame).length; i++) {
			Layout.drawElementAt(g, frame, i, x, y);
		}
	}

	/**
	 * Switches the active frame. An id outside frameIds, such as -24, is still taken but prints a
	 * console notice. The exit hook runs only when the id changes; the enter hook runs every time,
	 * so setting the current frame again rebuilds its state.
	 */
	public static final void setFrame(int frame) {
		boolean known = false;
		for (int i = 0; i < frameIds.length; i++) {
			if (frameIds[i] == frame) {
				known = true;
				previousFrame = currentFrame;
				currentFrame = frame;
				break;
			}
		}
		if (!known) {
			System.out.println(new StringBuffer().append("frameManager\u4e2d\u4e0d\u542b\u503c\u4e3a").append(frame)
					.append("\u7684Frame,\u8bf7\u68c0\u67e5!").toString());
			previousFrame = currentFrame;
			currentFrame = frame;
		}
		if (previousFrame != currentFrame) {
			runFrameExit(previousFrame);
		}
		runFrameEnter(currentFrame);
	}

	/**
	 * Exit hook table, run by setFrame for the frame being left and by leaveCurrentFrame; under
	 * setFrame it runs after currentFrame already holds the destination.
	 */
	private static void runFrameExit(int id) {
		switch (id) {
		case -24:
			break;
		case -22:
			resetSideCursorAll();
			break;
		case -16:
			clearRedeemList();
			break;
		case 0:
			break;
		case 1:
			break;
		case 2:
			resetCraftState();
			break;
		case 3:
			resetForgeState();
			break;
		case 4:
			break;
		case 5:
			resetPetSelection();
			break;
		case 6:
			break;
		case 7:
			resetItemSelection();
			break;
		case 16:
			clearCache();
			break;
		case 24:
			clearStageResult();
			break;
		case 25:
			clearReward();
			break;
		default:
			break;
		}
	}

	/**
	 * Exit hook of frame 3.
	 */
	private static void resetForgeState() {
		listCursor = -1;
		forgeStep = -1;
		selectedGear = null;
		pageCount = 0;
		pageIndex = 0;
	}

	/**
	 * Enter hook of frame 24: restarts the result sequence at its opening transition.
	 */
	private static void resetStageState() {
		stageState = 0;
		battleWon = false;
		resultFrames = 0;
		cursorPos = new short[2];
		rewardGiven = false;
		animFrame = 0;
	}

	/**
	 * Exit hook of frame 24: clears the rewards and disables the battle HUD.
	 */
	private static void clearStageResult() {
		BattleHud.enabled = false;
		stageStars = 0;
		weaponReward = 0;
		armorReward = 0;
		goldReward = 0;
		rewardChoice = 0;
		battleWon = false;
		rewardItem = null;
		cursorPos = new short[2];
		rewardGiven = false;
		animFrame = 0;
	}

	/**
	 * Reads keys for frame 24 by stageState; states 0 and 3 advance from the draw pass instead.
	 */
	private static void updateStageResult() {
		switch (stageState) {
		case 1:
			// battleWon is set by the draw pass once the star animation completes. Until then
			// confirm and back are ignored here.
			// Confirm goes on to the retry prompt and the reward; back returns to the stage.
			if (battleWon && Input.isKeyPressed(327680)) {
				stageState = 2;
				return;
			}
			if (battleWon && Input.isKeyPressed(131072)) {
				Game.changeState((byte) 4);
				leaveCurrentFrame();
				return;
			}
			break;
		case 2:
			// Key 65536 at the retry prompt reloads the stage, resets the map and stores the
			// hero's position in props[8] and props[9], then switches to state 4, resets the hero
			// and clears the pet list.
			if (Input.isKeyPressed(65536)) {
				Game.restartStage(Game.stageIndex);
				StageLoader.load(Game.stageIndex);
				Game.stageMap.reset();
				Game.heroes[0].props[8] = Game.heroes[0].posX;
				Game.heroes[0].props[9] = Game.heroes[0].posY;
				Game.changeState((byte) 4);
				Game.heroes[0].resetForStage();
				PetData.allPets.removeAllElements();
				return;
			}
			// Back declines the retry and moves on to the reward transition.
			if (Input.isKeyPressed(131072)) {
				stageState = 3;
				return;
			}
			break;
		case 4:
			// Keys 4 and 8 toggle the reward choice.
			if (!Input.isKeyPressed(4) && !Input.isKeyPressed(8)) {
				if (Input.isKeyPressed(327680)) {
					// Choice 0 pays goldReward with a message; choice 1 gives the item reward, or
					// the equipment reward when weaponReward is -1, or nothing when both are -1.
					if (rewardChoice == 0) {
						message = new StringBuffer().append("\u4f60\u5df2\u83b7\u5f97").append(goldReward)
								.append("\u91d1\u5e01").toString();
						Game.heroes[0].addGold(goldReward);
						hasMessage = true;
					} else if (weaponReward != -1) {
						rewardItem = ItemData.create((short) 1, weaponReward);
						Game.heroes[0].addItem(rewardItem, true);
					} else if (armorReward != -1) {
						rewardItem = ItemData.create((short) 0, armorReward);
						Game.heroes[0].addEquipment(rewardItem, true);
					}
					stageState = 5;
					return;
				}
				break;
			}
			rewardChoice++;
			rewardChoice %= 2;
			return;
		case 5:
			// After gold, any key clears the message and leaves; after an item, confirm leaves.
			if (hasMessage) {
				if (Input.isAnyKeyPressed()) {
					hasMessage = false;
					message = "";
					Game.changeState(Game.lastState);
					return;
				}
				break;
			}
			if (Input.isKeyPressed(327680)) {
				Game.changeState(Game.lastState);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws frame 24 by stageState; states 0, 1 and 3 advance the sequence from here.
	 */
	private static void drawStageResult(Graphics g) {
		switch (stageState) {
		case 0: {
			// The opening transition plays until finished; then the hero's action 93 plays until
			// done and the tallies start.
			if (!rewardGiven) {
				if (Widgets.playTransition(g, 24, 0, 0, 0, 10)) {
					rewardGiven = true;
					return;
				}
				break;
			}
			drawFrameWidgets(g, 24);
			short ptr[] = Layout.getRect(24, 4);
			Game.roleSprites[Game.roleIndex].drawAction(g, 93, cursorPos, ptr[0] + ptr[2] - 20 - Layout.offsetX,
					ptr[1] - Layout.offsetY + ptr[3] / 2, false);
			if (Game.roleSprites[Game.roleIndex].isActionDone(93, cursorPos)) {
				stageState = 1;
				animFrame = 0;
			}
			return;
		}
		case 1: {
			drawFrameWidgets(g, 24);
			// Holds action 93 on its last frame while the tallies draw.
			cursorPos[0] = (short) (Game.roleSprites[Game.roleIndex].getActionLength(93) - 1);
			short ptr[] = Layout.getRect(24, 4);
			Game.roleSprites[Game.roleIndex].drawAction(g, 93, cursorPos, ptr[0] + ptr[2] - 20 - Layout.offsetX,
					ptr[1] - Layout.offsetY + ptr[3] / 2, false);
			// resultFrames counts frames drawn in this state. The thresholds are 10 frames for
			// time, 20 for combo, 30 for damage and 40 for stars.
			resultFrames++;
			// the result lines appear one after another as the counter grows
			if (resultFrames > 20) {
				Layout.drawTextBox(g, new StringBuffer().append(Game.heroes[0].comboCount).append("\u8fde\u51fb")
						.toString(), 24, 6, 17, 62203, -1, 0);
			}
			if (resultFrames > 10) {
				// Ticks times the tick delay over 1000: 1500 ticks at a delay of 50 give 75
				// seconds, drawn as 1 and 15.
				int seconds = (int) (Game.heroes[0].elapsedTicks * Game.tickDelay / 1000L);
				Layout.drawTextBox(g,
						new StringBuffer().append(seconds / 60).append("\u5206").append(seconds % 60).append("\u79d2")
								.toString(), 24, 5, 17, 62203, -1, 0);
			}
			// No damage taken shows its own text instead of 0.
			if (resultFrames > 30) {
				if (Game.heroes[0].damageTaken == 0) {
					Layout.drawTextBox(g, "\u65e0\u53d7\u4f24", 24, 7, 17, 62203, -1, 0);
				} else {
					Layout.drawTextBox(g, String.valueOf(Game.heroes[0].damageTaken),
							24, 7, 17, 62203, -1, 0);
				}
			}
			if (resultFrames > 40) {
				short starRect[] = Layout.getRect(24, 8);
				// Stars grow by one per frame up to stageStars, 10 pixels each.
				if (animFrame < stageStars) {
					animFrame++;
					g.drawRegion(Widgets.starStrip, 0, 0, 10 * animFrame, 9, 0, starRect[0] + starRect[2] / 2
							- Layout.offsetX, starRect[1] - Layout.offsetY, 17);
				} else {
					g.drawRegion(Widgets.starStrip, 0, 0, 10 * stageStars, 9, 0, starRect[0] + starRect[2] / 2
							- Layout.offsetX, starRect[1] - Layout.offsetY, 17);
					battleWon = true;
				}
				return;
			}
			break;
		}
		case 2:
			drawFrameWidgets(g, 20);
			Layout.drawTextBox(g,
					"\u662f\u5426\u91cd\u65b0\u6311\u6218?&\u66f4\u9ad8\u7684\u8fc7\u5173\u8bc4\u4ef7\u5c06\u83b7\u5f97\u66f4\u591a\u7684\u91d1\u94b1\u548c\u66f4\u597d\u7684\u7269\u54c1\u5956\u52b1.",
					20, 4, 17, 62203, -1, 0);
			return;
		case 3:
			if (Widgets.playTransition(g, 18, 0, 0, 13, 0)) {
				stageState = 4;
				return;
			}
			break;
		case 4:
			drawFrameWidgets(g, 18);
			Layout.drawHighlight(g, 18, 2 + rewardChoice);
			return;
		case 5:
			// The item panel shows when an item was given; otherwise the gold message is drawn.
			if (rewardItem != null) {
				drawFrameWidgets(g, 25);
				Layout.drawTextBox(g, "\u83b7\u5f97\u5956\u52b1", 25, 3, 17, 62203, -1, 0);
				Layout.drawTextBox(g, rewardItem.describe(true), 25, 4, 20, 62203, -1, 0);
				return;
			}
			if (hasMessage)
				Widgets.drawMessage(g, message);
			break;
		default:
			break;
		}
	}

	/**
	 * Enter hook of frame 0: puts every particle at (69, 78).
	 */
	public static final void initBackground() {
		for (int i = 0; i < Widgets.particles.length; i++) {
			Widgets.particleX[i] = 69;
			Widgets.particleY[i] = 78;
		}
	}

	/**
	 * Frame 0 hands over to frame 1 on its first update.
	 */
	public static final void updateBackgroundFrame() {
		setFrame(1);
	}

	public static final void drawBackground(Graphics g) {
		drawFrameWidgets(g, 0);
	}

	/**
	 * Enter hook of frame 1: shifts particle 0 by the layout offset.
	 */
	public static final void positionSprites() {
		Widgets.particleX[0] = 69 - Layout.offsetX;
		Widgets.particleY[0] = 78 - Layout.offsetY;
	}

	/**
	 * Reads keys for frame 1: keys 4 and 256 go to frame 6, keys 8 and 1024 to frame -24 with the
	 * world map enabled or to frame 2 without; back leaves.
	 */
	public static final void updateStatusFrame() {
		if (!Input.isKeyPressed(4) && !Input.isKeyPressed(256)) {
			if (!Input.isKeyPressed(8) && !Input.isKeyPressed(1024)) {
				if (Input.isKeyPressed(131072)) {
					if (Game.lastState == 19) {
						Game.changeState((byte) 4);
						return;
					}
					Game.changeState(Game.lastState);
				}
				return;
			}
			if (Game.worldMapEnabled) {
				setFrame(-24);
				return;
			}
			setFrame(2);
			return;
		}
		setFrame(6);
	}

	public static final void drawStatus(Graphics g) {
		drawFrameWidgets(g, 1);
		// updateExp runs first so the bar uses the current exp and expMax.
		Game.heroes[0].updateExp();
		// The bar fills 110 * exp / expMax pixels, so 40 of 80 gives 55; expMax must be non-zero.
		Widgets.drawBar(g, 1, 23, 110, Game.heroes[0].exp * 110 / Game.heroes[0].expMax, 1572608, 937480, 5, true);
		Widgets.drawLabel(g, new StringBuffer().append("      ").append(Game.heroes[0].exp).append("/")
				.append(Game.heroes[0].expMax).toString(), 1, 23);
		// Same scaling over 62 pixels: 150 of 300 gives 31. params[3] and params[5] must be
		// non-zero.
		Widgets.drawBar(g, 1, 24, 62, Game.heroes[0].params[2] * 62 / Game.heroes[0].params[3], 16718135, 7341844,
				5, true);
		Widgets.drawLabel(g, new StringBuffer().append(Game.heroes[0].params[2]).append("/")
				.append(Game.heroes[0].params[3]).toString(), 1, 24);
		Widgets.drawBar(g, 1, 25, 62, Game.heroes[0].params[4] * 62 / Game.heroes[0].params[5], 16695627, 8213508,
				5, true);
		Widgets.drawLabel(g, new StringBuffer().append(Game.heroes[0].params[4]).append("/")
				.append(Game.heroes[0].params[5]).toString(), 1, 25);
		Widgets.drawNumber(g, Game.heroes[0].params[6], 1, 26, true);
		Widgets.drawNumber(g, Game.heroes[0].params[7], 1, 27, true);
		// extraStats[7] is drawn among the params values in the stat column.
		Widgets.drawNumber(g, Game.heroes[0].extraStats[7], 1, 28, true);
		Widgets.drawNumber(g, Game.heroes[0].params[8], 1, 29, true);
		Widgets.drawNumber(g, Game.heroes[0].params[0], 1, 22, true);
		Widgets.drawNumber(g, Game.heroes[0].gold, 1, 30, true);
		drawFrameWidgets(g, 0);
		Layout.drawHighlight(g, 0, 2);
		Widgets.drawCursor(g, 0, 2);
		short ptr[] = Layout.getRect(1, 21);
		Game.heroes[0].getSprite().drawAction(g, 0, cursorPos, ptr[0] + ptr[2] - 20 - Layout.offsetX,
				ptr[1] + ptr[3] - Layout.offsetY, false);
	}

	/**
	 * Enter hook of frame 2. Four passes over the hero's items fill sortedIds[0..3] with keys of
	 * types 0, 2, 3 and 4, in enumeration order and unsorted.
	 */
	public static final void buildCraftLists() {
		int count0 = 0;
		forgeSub = 0;
		// Fresh rows are made each time, so used-up items drop out of the lists.
		sortedIds = new int[5][];
		Enumeration keys0 = Game.heroes[0].items.keys();
		int ids0[] = new int[Game.heroes[0].items.size()];
		while (keys0.hasMoreElements()) {
			String key = (String) keys0.nextElement();
			if (((ItemData) Game.heroes[0].items.get(key)).getType() == 0)
				ids0[count0++] = Integer.parseInt(key);
		}
		sortedIds[0] = new int[count0];
		System.arraycopy(ids0, 0, sortedIds[0], 0, count0);
		int count1 = 0;
		Enumeration keys1 = Game.heroes[0].items.keys();
		int ids1[] = new int[Game.heroes[0].items.size()];
		while (keys1.hasMoreElements()) {
			String key = (String) keys1.nextElement();
			if (((ItemData) Game.heroes[0].items.get(key)).getType() == 2)
				ids1[count1++] = Integer.parseInt(key);
		}
		sortedIds[1] = new int[count1];
		System.arraycopy(ids1, 0, sortedIds[1], 0, count1);
		int count2 = 0;
		Enumeration keys2 = Game.heroes[0].items.keys();
		int ids2[] = new int[Game.heroes[0].items.size()];
		while (keys2.hasMoreElements()) {
			String key = (String) keys2.nextElement();
			if (((ItemData) Game.heroes[0].items.get(key)).getType() == 3)
				ids2[count2++] = Integer.parseInt(key);
		}
		sortedIds[2] = new int[count2];
		System.arraycopy(ids2, 0, sortedIds[2], 0, count2);
		int count3 = 0;
		Enumeration keys3 = Game.heroes[0].items.keys();
		int ids3[] = new int[Game.heroes[0].items.size()];
		while (keys3.hasMoreElements()) {
			String key = (String) keys3.nextElement();
			if (((ItemData) Game.heroes[0].items.get(key)).getType() == 4)
				ids3[count3++] = Integer.parseInt(key);
		}
		sortedIds[3] = new int[count3];
		System.arraycopy(ids3, 0, sortedIds[3], 0, count3);
	}

	/**
	 * Exit hook of frame 2.
	 */
	public static final void resetCraftState() {
		forgeIndex = -1;
		listCursor = -1;
		forgeStep = -1;
		selectedGear = null;
		pendingGear = null;
		pageCount = 0;
		pageIndex = 0;
	}

	/**
	 * Reads keys for frame 2: tab bar, category cursor, the 24-cell grid, popups, and the upgrade,
	 * appraise and appraisal-bar steps.
	 */
	public static final void updateCraftFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		switch (forgeSub) {
		case 0:
			// Key 2 or confirm enters the categories; keys 4 and 256 go to frame 1, keys 8 and
			// 1024 to frame 3.
			if (!Input.isKeyPressed(2) && !Input.isKeyPressed(327680)) {
				if (Input.isKeyPressed(131072)) {
					Game.changeState(Game.lastState);
					return;
				}
				if (!Input.isKeyPressed(4) && !Input.isKeyPressed(256)) {
					if (!Input.isKeyPressed(8) && !Input.isKeyPressed(1024))
						break;
					setFrame(3);
					return;
				}
				setFrame(1);
				return;
			}
			forgeSub = 1;
			forgeIndex = 0;
			return;
		case 1:
			if (!Input.isKeyPressed(4) && !Input.isKeyPressed(256)) {
				if (!Input.isKeyPressed(8) && !Input.isKeyPressed(1024)) {
					if (!Input.isKeyPressed(1) && !Input.isKeyPressed(131072)) {
						if (!Input.isKeyPressed(327680) && !Input.isKeyPressed(2))
							break;
						// Confirm or key 2 opens the category's grid at its first cell.
						forgeSub = 2;
						pageIndex = 0;
						listCursor = 0;
						return;
					}
					forgeSub = 0;
					forgeIndex = -1;
					return;
				}
				// Categories wrap over 0..3 in both directions.
				forgeIndex = forgeIndex < 3 ? ++forgeIndex : 0;
				return;
			}
			forgeIndex = forgeIndex > 0 ? --forgeIndex : 3;
			return;
		// Grid of 24 cells per page in rows of 8, with the same stepping rules as the item grid.
		case 2:
			if (Input.isKeyPressed(4)) {
				listCursor = listCursor > 0 ? --listCursor : listCursor;
				if (listCursor < pageIndex * 24 && pageIndex > 0) {
					pageIndex--;
					return;
				}
				break;
			}
			if (Input.isKeyPressed(8)) {
				int length = sortedIds[forgeIndex].length;
				// Past the list end, key 8 stops on cell 23 of a page.
				listCursor = listCursor >= length && listCursor % 24 == 23 ? listCursor : ++listCursor;
				if (listCursor >= (pageIndex + 1) * 24)
					pageIndex++;
				return;
			}
			if (Input.isKeyPressed(1)) {
				// Key 1 on page 0's first row returns to the categories.
				if (listCursor < 8) {
					forgeSub = 1;
					listCursor = -1;
					return;
				}
				listCursor -= 8;
				if (listCursor < pageIndex * 24 && pageIndex > 0) {
					pageIndex--;
					return;
				}
				break;
			}
			if (Input.isKeyPressed(2)) {
				int length = sortedIds[forgeIndex].length;
				// Key 2 moves a row down unless on a page's last row with no next page: with 30
				// entries, index 20 goes to 28 and the page to 1.
				if (listCursor % 24 < 16 || (pageIndex + 1) * 24 < length)
					listCursor += 8;
				if (listCursor >= (pageIndex + 1) * 24)
					pageIndex++;
				return;
			}
			if (Input.isKeyPressed(131072)) {
				forgeSub = 1;
				return;
			}
			if (Input.isKeyPressed(327680)) {
				// Categories 0 and 1 need a real entry and open a popup; categories 2 and 3 open
				// none.
				if (forgeIndex == 0 && listCursor >= sortedIds[0].length || forgeIndex == 1
						&& listCursor >= sortedIds[1].length)
					return;
				if (forgeIndex == 0 || forgeIndex == 1) {
					forgeSub = 3;
					forgeStep = 0;
				}
				cursorCopy = Layout.getRect(2, 37 + listCursor % 24);
				return;
			}
			break;
		case 3:
			if (Input.isKeyPressed(1)) {
				// Category 0's popup has two options and category 1's three; both wrap.
				if (forgeIndex == 0) {
					forgeStep = forgeStep > 0 ? --forgeStep : 1;
					return;
				}
				if (forgeIndex == 1) {
					forgeStep = forgeStep > 0 ? --forgeStep : 2;
					return;
				}
				break;
			}
			if (Input.isKeyPressed(2)) {
				if (forgeIndex == 0) {
					forgeStep = forgeStep < 1 ? ++forgeStep : 0;
					return;
				}
				if (forgeIndex == 1) {
					forgeStep = forgeStep < 2 ? ++forgeStep : 0;
					return;
				}
				break;
			}
			if (Input.isKeyPressed(327680)) {
				if (forgeIndex == 0) {
					// useItem's result indexes GameData.useResults, and the lists are rebuilt for
					// the new counts.
					if (forgeStep == 0) {
						message = GameData.useResults[Game.heroes[0].useItem(selectedGear)];
						hasMessage = true;
						buildCraftLists();
						return;
					}
					forgeSub = 2;
					forgeStep = -1;
					return;
				}
				if (forgeIndex == 1) {
					if (forgeStep == 0) {
						ItemData crystal = ItemData.create((short) 1, (short) 32);
						// Id 31 gets a message instead of the upgrade panel; other ids need at
						// least one crystal, item 32.
						if (selectedGear.getId() == 31) {
							message = "\u6b64\u77ff\u6750\u5df2\u8fbe\u6700\u9ad8\u7ea7\u522b";
							hasMessage = true;
						} else if (Game.heroes[0].countOf(crystal) > 0) {
							forgeSub = 4;
							crystalCount = Game.heroes[0].countOf(crystal);
							Marquee.firstA = true;
							Marquee.firstB = true;
						} else {
							message = "\u5927\u5730\u7ed3\u6676\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5f00\u542f\u5f3a\u5316\u7cfb\u7edf";
							hasMessage = true;
						}
						return;
					}
					// Appraisal also needs at least one crystal.
					if (forgeStep == 1) {
						ItemData crystal = ItemData.create((short) 1, (short) 32);
						if (Game.heroes[0].countOf(crystal) > 0) {
							forgeSub = 5;
							crystalCount = Game.heroes[0].countOf(crystal);
						} else {
							message = "\u5927\u5730\u7ed3\u6676\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5f00\u542f\u9274\u5b9a\u7cfb\u7edf";
							hasMessage = true;
						}
						return;
					}
					forgeSub = 2;
					forgeStep = -1;
					crystalCount = 0;
					return;
				}
				break;
			}
			if (Input.isKeyPressed(131072)) {
				forgeSub = 2;
				forgeStep = -1;
				crystalCount = 0;
				return;
			}
			break;
		case 4:
			if (Input.isKeyPressed(327680)) {
				// Confirming spends one of the material and one crystal and adds one item of the
				// next id, so material 27 gives 28; focus returns to category 1.
				Game.heroes[0].useItem(selectedGear);
				Game.heroes[0].addItem(ItemData.create((short) 1, (short) (selectedGear.getId() + 1)), true);
				forgeSub = 2;
				forgeStep = -1;
				crystalCount = 0;
				ItemData crystal = ItemData.create((short) 1, (short) 32);
				Game.heroes[0].useItem(crystal);
				message = "\u5f3a\u5316\u6210\u529f";
				hasMessage = true;
				buildCraftLists();
				forgeSub = 1;
				forgeIndex = 1;
				return;
			}
			if (Input.isKeyPressed(131072)) {
				forgeSub = 3;
				return;
			}
			break;
		case 5:
			if (Input.isKeyPressed(327680)) {
				ItemData crystal = ItemData.create((short) 1, (short) 32);
				// Appraisal spends a crystal and the material up front, then the bar starts from
				// 0.
				Game.heroes[0].useItem(crystal);
				Game.heroes[0].useItem(selectedGear);
				progressBar = 0;
				forgeSub = 6;
				return;
			}
			if (Input.isKeyPressed(131072)) {
				forgeSub = 3;
				return;
			}
			break;
		case 6: {
			short ptr[] = Layout.getRect(9, 6);
			// Once the bar is full, confirm or back adds pendingGear, which the draw pass has
			// picked by then.
			if (progressBar == ptr[2]) {
				if (!Input.isKeyPressed(327680) && !Input.isKeyPressed(131072))
					break;
				Game.heroes[0].addEquipment(pendingGear, false);
				message = new StringBuffer().append("\u5df2\u83b7\u5f97").append(pendingGear.getName()).toString();
				hasMessage = true;
				buildCraftLists();
				pendingGear = null;
				forgeSub = 2;
				forgeStep = -1;
				crystalCount = 0;
				return;
			}
			// The bar grows one pixel per tick.
			progressBar++;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Draws layout 2: categories, the page of items with counts, the selected item's text, then
	 * the layer for forgeSub.
	 */
	public static final void drawCraftFrame(Graphics g) {
		drawFrameWidgets(g, 2);
		drawFrameWidgets(g, 0);
		Layout.drawHighlight(g, 0, 3);
		Widgets.drawNumber(g, Game.heroes[0].gold, 2, 62, true);
		if (forgeSub != 0) {
			if (forgeIndex != -1)
				Layout.drawHighlight(g, 2, 9 + forgeIndex);
			// Pages of 24, rounded up: 25 items give 2. forgeIndex must be 0..3 here to index
			// sortedIds.
			pageCount = sortedIds[forgeIndex].length % 24 == 0 ? sortedIds[forgeIndex].length / 24
					: sortedIds[forgeIndex].length / 24 + 1;
			if (pageCount > 1)
				Widgets.drawPager(g, 2, 64, pageIndex, pageCount);
			for (int i = pageIndex * 24; i < sortedIds[forgeIndex].length && i < (pageIndex + 1) * 24; i++) {
				ItemData item = (ItemData) Game.heroes[0].items.get(String.valueOf(sortedIds[forgeIndex][i]));
				int slot = 37 + i % 24;
				if (item != null) {
					Widgets.drawIcon(g, 2, slot, item.getIcon());
					Widgets.drawLabel(g, String.valueOf(item.data[2]), 2, slot);
					// As in the forge, the draw pass sets selectedGear for the cursor cell.
					if (listCursor == i) {
						selectedGear = item;
						Layout.drawTextBox(g, item.describe(false), 2, 61, 20, 62203, -1, 0);
					}
				}
			}
		}
		if (forgeSub == 3) {
			// Popup layout 10 for category 0 and 11 for category 1, beside the selected cell.
			drawWidgetAt(g, forgeIndex == 0 ? 10 : 11, 2, 37 + listCursor % 24);
			Layout.drawHighlightAt(g, forgeIndex == 0 ? 10 : 11, 2 + forgeStep, 2, 37 + listCursor % 24, 3, 0);
			Widgets.drawCursorAt(g, forgeIndex == 0 ? 10 : 11, 2 + forgeStep, 2, 37 + listCursor % 24);
		} else if (forgeSub == 4) {
			drawFrameWidgets(g, 8);
			Widgets.drawIcon(g, 8, 9, selectedGear.getIcon());
			Layout.drawTextBox(g, selectedGear.describe(false), 8, 10, 20, 62203, -1, 0);
			StringBuffer buffer = new StringBuffer();
			buffer.append((new StringBuffer()).append("\u5df2\u6709\u5927\u5730\u7ed3\u6676").append(crystalCount)
					.append("\u4e2a&").toString());
			buffer.append("\u662f\u5426\u4f7f\u7528\u4e00\u4e2a\u5927\u5730\u7ed3\u6676\u5f3a\u5316");
			buffer.append((new StringBuffer()).append(selectedGear.getName()).append("\uff1f").toString());
			Layout.drawTextBox(g, buffer.toString(), 8, 11, 20, 62203, -1, 0);
			// The next tier is the item with an id one higher.
			Layout.drawTextBox(g,
					(new StringBuffer()).append("\u4e0b\u4e00\u7ea7\u662f")
							.append(ItemData.create((short) 1, (short) (selectedGear.getId() + 1)).getName())
							.toString(), 8, 12, 20, 62203, -1, 0);
		} else if (forgeSub == 5) {
			drawFrameWidgets(g, 20);
			StringBuffer buffer = new StringBuffer();
			buffer.append((new StringBuffer()).append("\u5df2\u6709\u5927\u5730\u7ed3\u6676").append(crystalCount)
					.append("\u4e2a&").toString());
			buffer.append("\u662f\u5426\u4f7f\u7528\u4e00\u4e2a\u5927\u5730\u7ed3\u6676\u9274\u5b9a");
			buffer.append((new StringBuffer()).append(selectedGear.getName()).append("\uff1f").toString());
			Layout.drawTextBox(g, buffer.toString(), 20, 4, 20, 62203, -1, 0);
		} else if (forgeSub == 6) {
			drawFrameWidgets(g, 9);
			short ptr[] = Layout.getRect(9, 6);
			g.setColor(62203);
			// The bar is filled progressBar pixels wide.
			g.fillRect(ptr[0] - Layout.offsetX, ptr[1] - Layout.offsetY, progressBar, ptr[3]);
			if (progressBar == ptr[2]) {
				Layout.drawHighlight(g, 9, 8);
				// the appraised equipment is picked at random from the item's group
				if (pendingGear == null) {
					// The group comes from getGroup as a decimal string.
					int group = Integer.parseInt(selectedGear.getGroup());
					ItemData candidates[] = ItemData.createGroup((byte) group);
					pendingGear = candidates[MathUtil.random(candidates.length)];
				}
				Widgets.drawIcon(g, 9, 9, pendingGear.getIcon());
				Layout.drawTextBox(g, pendingGear.describe(false), 9, 6, 0, 0, -1, 0);
			} else {
				Layout.drawHighlight(g, 9, 7);
			}
		}
		if (forgeSub == 0) {
			Widgets.drawCursor(g, 0, 3);
		} else if (forgeSub == 1 && forgeIndex != -1) {
			Widgets.drawCursor(g, 2, 9 + forgeIndex);
		} else if (forgeSub == 2 && listCursor != -1) {
			// Cells use element 13 + position for the highlight and 37 + position for the cursor.
			Layout.drawHighlight(g, 2, 13 + listCursor % 24);
			Widgets.drawCursor(g, 2, 37 + listCursor % 24);
		}
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Sorts equipment keys by item id ascending, swapping the keys alongside their ids. Then the
	 * pieces in the five worn slots params[22..26] move to the front in slot order.
	 */
	private static void sortIdsByItemId(int ids[]) {
		// Item ids are read once so the sort compares ids while moving keys.
		int itemIds[] = new int[ids.length];
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = ((ItemData) Game.heroes[0].equipment.get(String.valueOf(ids[i]))).getId();
		}
		// Each pass bubbles the smallest remaining id down to position i: keys {7, 3} with ids
		// {20, 10} become {3, 7}.
		for (int i = 1; i < ids.length; i++) {
			for (int j = ids.length - 1; j >= i; j--) {
				if (itemIds[j] < itemIds[j - 1]) {
					int tempItemId = itemIds[j - 1];
					itemIds[j - 1] = itemIds[j];
					itemIds[j] = tempItemId;
					int tempId = ids[j - 1];
					ids[j - 1] = ids[j];
					ids[j] = tempId;
				}
			}
		}
		// move the currently worn pieces to the front of the list
		int front = 0;
		// Each worn slot's key is swapped to the next front position, which can reorder the rest:
		// {3, 7, 9} with 9 worn in slot 0 gives {9, 7, 3}.
		for (int slot = 0; slot < 5; slot++) {
			if (Game.heroes[0].params[22 + slot] != -1) {
				for (int j = ids.length - 1; j >= front; j--) {
					if (ids[j] == Game.heroes[0].params[22 + slot]) {
						int temp = ids[front];
						ids[front++] = ids[j];
						ids[j] = temp;
						break;
					}
				}
			}
		}
	}

	/**
	 * Enter hook of frame 4.
	 */
	public static final void resetSkillState() {
		skillState = 0;
		skillSub = 0;
		skillTab = 0;
		skillSelect = -1;
		rowSelect = -1;
		keyIndex = -1;
	}

	/**
	 * Reads keys for frame 4 by skillState, then skillSub and skillTab.
	 */
	public static final void updateSkillFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680))
				hasMessage = false;
			return;
		}
		switch (skillState) {
		case 0:
			// Confirm or key 2 enters the skill grid at slot 0; keys 4 and 32 go to frame 3, keys
			// 8 and 128 to frame 6.
			if (Input.isKeyPressed(327680) || Input.isKeyPressed(2)) {
				skillState = 1;
				skillSelect = 0;
				break;
			}
			if (Input.isKeyPressed(131072)) {
				Game.changeState(Game.lastState);
				return;
			}
			if (Input.isKeyPressed(4) || Input.isKeyPressed(32)) {
				setFrame(3);
				break;
			}
			if (!Input.isKeyPressed(8) && !Input.isKeyPressed(128))
				break;
			setFrame(6);
			break;

		case 1:
			switch (skillSub) {
			case 0:
				if (Input.isKeyPressed(327680)) {
					// A skill at level 0 that is not unlocked goes to the learn prompt; any other
					// opens the options popup.
					if (Game.heroes[0].skills[skillSelect].level == 0
							&& !Game.heroes[0].skills[skillSelect].unlocked)
						skillState = 2;
					else {
						skillSub = 1;
						skillTab = 0;
						rowSelect = 0;
					}
				} else if (Input.isKeyPressed(1)) {
					// Key 1 from the top row returns to the tab bar; key 2 toggles between the
					// rows, so 2 goes to 6 and 6 to 2.
					if (skillSelect < 4)
						skillState = 0;
					else {
						skillSelect -= 4;
					}
				} else if (Input.isKeyPressed(2))
					skillSelect = (byte) (skillSelect < 4 ? skillSelect + 4
							: skillSelect - 4);
				else if (Input.isKeyPressed(4) || Input.isKeyPressed(256)) {
					// Key 4 from slot 0 leaves for the tab bar with skillSelect at -1.
					if (--skillSelect == -1)
						skillState = 0;
					cursorPos = new short[2];
				} else if (Input.isKeyPressed(8) || Input.isKeyPressed(1024)) {
					// Key 8 wraps from 7 to 0.
					skillSelect = (byte) (skillSelect < 7 ? ++skillSelect : 0);
					cursorPos = new short[2];
				} else if (Input.isKeyPressed(131072)) {
					skillState = 0;
					skillSelect = -1;
				}
				break;

			case 1:
				switch (skillTab) {
				// Options: 0 shows the description, 1 asks to reset the level, 2 closes; rowSelect
				// stays within 0..2.
				case 0:
					if (Input.isKeyPressed(1))
						rowSelect = (byte) (rowSelect <= 0 ? rowSelect
								: --rowSelect);
					else if (Input.isKeyPressed(2))
						rowSelect = (byte) (rowSelect < 2 ? ++rowSelect
								: rowSelect);
					else if (Input.isKeyPressed(327680)) {
						switch (rowSelect) {
						case 0:
							message = SkillData.descriptions[Game.heroes[0].skills[skillSelect].getDescriptionIndex()];
							hasMessage = true;
							skillSub = 0;
							break;

						case 1:
							// A skill at level 1 cannot be reset.
							if (Game.heroes[0].skills[skillSelect].level == 1) {
								message = "\u5f53\u524d\u7b49\u7ea7\u4e3a1,\u4e0d\u80fd\u6d17\u70b9!";
								hasMessage = true;
								skillSub = 0;
							} else {
								skillTab = 3;
							}
							break;

						case 2:
							skillSub = 0;
							break;
						}
					} else if (Input.isKeyPressed(131072))
						skillSub = 0;
					break;

				// Steps only onto unlocked neighbours.
				case 1:
					if (Input.isKeyPressed(4)) {
						if (skillSelect > 0
								&& Game.heroes[0].skills[skillSelect - 1].unlocked)
							skillSelect--;
					} else if (Input.isKeyPressed(8)) {
						if (skillSelect < 7
								&& Game.heroes[0].skills[skillSelect + 1].unlocked)
							skillSelect++;
					} else if (Input.isKeyPressed(131072))
						skillTab = 0;
					break;

				case 2:
					if (Input.isKeyPressed(1))
						keyIndex = (byte) (keyIndex <= 0 ? keyIndex
								: --keyIndex);
					else if (Input.isKeyPressed(2))
						keyIndex = (byte) (keyIndex < 3 ? ++keyIndex
								: keyIndex);
					else if (Input.isKeyPressed(131072))
						skillTab = 0;
					else if (Input.isKeyPressed(327680)) {
						// Binds the chosen hotkey 0..3 to this skill.
						Game.heroes[0].skills[skillSelect].setHotkey(keyIndex);
						message = "\u8bbe\u7f6e\u5feb\u6377\u952e\u6210\u529f!";
						hasMessage = true;
						skillTab = 0;
					}
					break;

				case 3:
					if (Input.isKeyPressed(327680)) {
						// A reset costs 500 gold, taken straight from the hero's gold field.
						if (Game.heroes[0].gold >= 500) {
							Game.heroes[0].gold -= 500;
							Game.heroes[0].skills[skillSelect].resetLevel();
							skillSub = 0;
						} else {
							message = "\u91d1\u5e01\u4e0d\u8db3!";
							hasMessage = true;
						}
					} else if (Input.isKeyPressed(131072))
						skillSub = 0;
					break;
				}
				break;
			}
			break;

		case 2:
			if (Input.isKeyPressed(327680)) {
				// learn returns false when skill points are short; either way the message shows
				// and focus returns to the grid.
				if (Game.heroes[0].skills[skillSelect].learn())
					message = " \u5b66\u4e60\u6210\u529f,\u8be5\u6280\u80fd\u5df2\u5f00\u542f";
				else
					message = "\u4f60\u7684\u6280\u80fd\u70b9\u4e0d\u591f!";
				skillState = 1;
				hasMessage = true;
			} else if (Input.isKeyPressed(131072))
				skillState = 1;
			break;
		}
	}

	/**
	 * Draws layout 4: skill points, gold, the eight skill icons with levels and locks, the
	 * selected skill's info and preview, then the popup for the state.
	 */
	public static final void drawSkillFrame(Graphics g) {
		drawFrameWidgets(g, 4);
		drawFrameWidgets(g, 0);
		Layout.drawHighlight(g, 0, 5);
		Widgets.drawSmallNumber(g, Game.heroes[0].params[11], 4, 21);
		Widgets.drawNumber(g, Game.heroes[0].gold, 4, 32, true);
		for (int slot = 0; slot < 8; slot++) {
			Widgets.drawIcon(g, 4, 22 + slot, Game.heroes[0].skills[slot].getIcon());
			Widgets.drawSmallNumber(g, Game.heroes[0].skills[slot].level, 4, 22 + slot);
			// Only slots 4..7 get the lock icon.
			if (!Game.heroes[0].skills[slot].unlocked && slot > 3) {
				short ptr[] = Layout.getRect(4, 22 + slot);
				g.drawImage(Game.lockedIcon, ptr[0] - Layout.offsetX, ptr[1] - Layout.offsetY, 0);
			}
		}

		if (skillSelect != -1) {
			Layout.drawHighlight(g, 4, 13 + skillSelect);
			Layout.drawTextBox(g, Game.heroes[0].skills[skillSelect].getInfo(), 4, 30, 20, 62203, -1, 0);
			short ptr[] = Layout.getRect(4, 31);
			// Slots 0..3 preview their own action 11 + slot; slots 4..7 show action 0, 7 pixels
			// higher.
			if (skillSelect < 4)
				Game.heroes[0].getSprite().drawAction(g, 11 + skillSelect, cursorPos,
						(ptr[0] + ptr[2]) - 20 - Layout.offsetX, ptr[1] + ptr[3]
								- Layout.offsetY, true);
			else
				Game.heroes[0].getSprite().drawAction(g, 0, cursorPos,
						(ptr[0] + ptr[2]) - 20 - Layout.offsetX, (ptr[1] + ptr[3])
								- Layout.offsetY - 7, true);
		}
		switch (skillState) {
		case 0:
			Widgets.drawCursor(g, 0, 5);
			// On the tab bar the panel shows skill 0's info and action 11.
			Layout.drawTextBox(g, Game.heroes[0].skills[0].getInfo(), 4, 30, 20, 62203, -1, 0);
			short ptr[] = Layout.getRect(4, 31);
			Game.heroes[0].getSprite().drawAction(g, 11, cursorPos, (ptr[0] + ptr[2]) - 20
					- Layout.offsetX, ptr[1] + ptr[3] - Layout.offsetY, true);
			break;

		case 1:
			switch (skillSub) {
			case 0:
				if (skillSelect != -1)
					Widgets.drawCursor(g, 4, 22 + skillSelect);
				break;

			case 1:
				switch (skillTab) {
				case 0:
					// The options popup (layout 13) sits beside the selected skill icon.
					drawWidgetAt(g, 13, 4, 22 + skillSelect);
					Layout.drawHighlightAt(g, 13, 2 + rowSelect, 4, 22 + skillSelect, 3, 0);
					Widgets.drawCursorAt(g, 13, 2 + rowSelect, 4, 22 + skillSelect);
					break;

				case 3:
					drawFrameWidgets(g, 20);
					Layout
							.drawTextBox(
									g,
									"\u662f\u5426\u6d88\u8d39500\u91d1\u5e01 &\u91cd\u7f6e\u8be5\u6280\u80fd\u7b49\u7ea7 &\u91cd\u7f6e\u4ee5\u540e\u5c06\u6062\u590d\u5230\u4e00\u7ea7\u3002",
									20, 4, 17, 62203, -1, 0);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
			break;

		case 2:
			drawFrameWidgets(g, 20);
			Layout
					.drawTextBox(
							g,
							(new StringBuffer()).append("\u662f\u5426\u5b66\u4e60\u6b64\u6280\u80fd?&\u5b66\u4e60\u5c06\u6d88\u8017").append(
									Game.heroes[0].skills[skillSelect].getCost()).append("\u70b9\u6280\u80fd\u70b9")
									.toString(), 20, 4, 17, 62203, -1, 0);
			break;
		}
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Enter hook of frame 6.
	 */
	public static final void resetSettingsState() {
		shopMode = 0;
		shopSub = 0;
		musicChoice = -1;
		settingChoice = -1;
	}

	/**
	 * Reads keys for frame 6 by shopMode and shopSub.
	 */
	public static final void updateSettingsFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680))
				hasMessage = false;
			return;
		}
		switch (shopMode) {
		case 0:
			// Confirm or key 2 enters the rows at 0; keys 4 and 32 go to frame 4, keys 8 and 128
			// to frame 1.
			if (!Input.isKeyPressed(327680) && !Input.isKeyPressed(2)) {
				if (Input.isKeyPressed(131072)) {
					Game.changeState(Game.lastState);
					return;
				}
				if (!Input.isKeyPressed(4) && !Input.isKeyPressed(32)) {
					if (!Input.isKeyPressed(8) && !Input.isKeyPressed(128))
						break;
					setFrame(1);
					return;
				}
				setFrame(4);
				return;
			}
			shopMode = 1;
			shopSub = 0;
			musicChoice = 0;
			return;
		case 1:
			switch (shopSub) {
			case 0:
				// Keys 1 and 4 step back, and leaving row 0 returns to the tab bar; keys 2 and 8
				// step forward and stop at row 3.
				if (!Input.isKeyPressed(1) && !Input.isKeyPressed(4)) {
					if (!Input.isKeyPressed(2) && !Input.isKeyPressed(8)) {
						if (Input.isKeyPressed(327680)) {
							// Rows 0 and 1 open the auto-potion prompt, row 2 the return prompt,
							// row 3 the first help page.
							switch (musicChoice) {
							case 0:
							case 1:
								shopSub = 2;
								break;
							case 2:
								shopSub = 3;
								break;
							case 3:
								Warehouse.openHelp(Game.helpPages[0]);
								shopSub = 6;
								break;
							default:
								break;
							}
							return;
						}
						if (Input.isKeyPressed(131072)) {
							shopMode = 0;
							musicChoice = -1;
							return;
						}
						break;
					}
					// musicChoice stops at the last entry of settingElements, so it runs 0..3.
					musicChoice = musicChoice < settingElements.length - 1 ? ++musicChoice : musicChoice;
					return;
				}
				musicChoice--;
				if (musicChoice == -1) {
					shopMode = 0;
					return;
				}
				break;
			case 1:
				if (Input.isKeyPressed(327680))
					return;
				if (Input.isKeyPressed(131072)) {
					shopSub = 0;
					return;
				}
				break;
			case 2:
				if (Input.isKeyPressed(327680)) {
					// The row that opened the prompt decides the value: row 0 sets
					// Game.autoPotion, row 1 clears it.
					if (musicChoice == 0) {
						Game.autoPotion = true;
						shopSub = 0;
						return;
					}
					if (musicChoice == 1) {
						Game.autoPotion = false;
						shopSub = 0;
						return;
					}
					break;
				}
				if (Input.isKeyPressed(131072)) {
					shopSub = 0;
					return;
				}
				break;
			// Confirming the return prompt frees resources and switches to state 2.
			case 3:
				if (Input.isKeyPressed(327680)) {
					Game.releaseResources();
					System.gc();
					Game.changeState((byte) 2);
					return;
				}
				if (Input.isKeyPressed(131072)) {
					shopSub = 0;
					return;
				}
				break;
			// Two-choice menu: choice 0 buys from shop row 6, choice 1 sells; both set
			// categoryType before opening the item frame.
			case 4:
				if (Input.isKeyPressed(1)) {
					settingChoice = settingChoice > 0 ? --settingChoice : (byte) 1;
					return;
				}
				if (Input.isKeyPressed(2)) {
					settingChoice = settingChoice < 1 ? ++settingChoice : (byte) 0;
					return;
				}
				if (Input.isKeyPressed(131072)) {
					settingChoice = -1;
					shopSub = 0;
					return;
				}
				if (Input.isKeyPressed(327680)) {
					if (settingChoice == 0) {
						categoryType = 0;
						itemCategory = 6;
						setFrame(7);
						return;
					}
					categoryType = 1;
					setFrame(7);
					return;
				}
				break;
			// Warehouse menu: choice 0 stores, choice 1 withdraws.
			case 5:
				if (Input.isKeyPressed(1)) {
					settingChoice = settingChoice > 0 ? --settingChoice : (byte) 1;
					return;
				}
				if (Input.isKeyPressed(2)) {
					settingChoice = settingChoice < 1 ? ++settingChoice : (byte) 0;
					return;
				}
				if (Input.isKeyPressed(131072)) {
					settingChoice = -1;
					shopSub = 0;
					return;
				}
				if (Input.isKeyPressed(327680)) {
					if (settingChoice == 0) {
						categoryType = 2;
						setFrame(7);
						return;
					}
					categoryType = 3;
					setFrame(7);
					return;
				}
				break;
			case 6:
				if (Input.isKeyPressed(131072)) {
					Warehouse.closeHelp();
					shopSub = 0;
					return;
				}
				// The help pages take input until back closes them.
				Warehouse.updateHelp();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws layout 6 with the auto-potion state marked, then the row cursor and any prompt.
	 */
	public static final void drawSettingsFrame(Graphics g) {
		drawFrameWidgets(g, 6);
		drawFrameWidgets(g, 0);
		Layout.drawHighlight(g, 0, 7);
		Widgets.drawNumber(g, Game.heroes[0].gold, 6, 14, true);
		if (Game.autoPotion) {
			Layout.drawHighlight(g, 6, 9);
		} else {
			Layout.drawHighlight(g, 6, 10);
		}
		switch (shopMode) {
		case 0:
			Widgets.drawCursor(g, 0, 7);
			return;
		case 1:
			// In shopMode 1 musicChoice is 0..3, since reaching -1 also resets shopMode to 0.
			Layout.drawHighlight(g, 6, settingElements[musicChoice]);
			switch (shopSub) {
			case 0:
				Widgets.drawCursor(g, 6, settingElements[musicChoice]);
				return;
			case 1:
				drawFrameWidgets(g, 20);
				Layout.drawTextBox(g,
						musicChoice == 2 ? "\u786e\u8ba4\u6253\u5f00\u97f3\u4e50?"
								: "\u786e\u8ba4\u5173\u95ed\u97f3\u4e50?", 20, 4, 17, 62203, -1, 0);
				return;
			case 2:
				drawFrameWidgets(g, 20);
				Layout.drawTextBox(g,
						musicChoice == 0 ? "\u786e\u8ba4\u6253\u5f00\u81ea\u52a8\u559d\u836f?"
								: "\u786e\u8ba4\u5173\u95ed\u81ea\u52a8\u559d\u836f?", 20, 4, 17, 62203, -1, 0);
				return;
			case 3:
				drawFrameWidgets(g, 20);
				Layout.drawTextBox(g, "\u8fd4\u56de\u4e3b\u83dc\u5355?", 20, 4, 17, 62203, -1, 0);
				return;
			case 4:
				drawFrameWidgets(g, 14);
				Layout.drawHighlight(g, 14, 2 + settingChoice);
				Widgets.drawCursor(g, 14, 2 + settingChoice);
				return;
			case 5:
				drawFrameWidgets(g, 15);
				Layout.drawHighlight(g, 15, 2 + settingChoice);
				Widgets.drawCursor(g, 15, 2 + settingChoice);
				return;
			case 6:
				Warehouse.drawHelp(g);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Enter hook of frame 14.
	 */
	public static final void resetShopChoice() {
		settingChoice = 0;
	}

	/**
	 * Reads keys for frame 14: keys 1 and 2 toggle the choice, back leaves for state 4, confirm
	 * opens buying from shop row 6 or selling.
	 */
	public static final void updateShopChoiceFrame() {
		if (Input.isKeyPressed(1)) {
			settingChoice = (byte) (settingChoice > 0 ? --settingChoice : 1);
			return;
		}
		if (Input.isKeyPressed(2)) {
			settingChoice = (byte) (settingChoice < 1 ? ++settingChoice : 0);
			return;
		}
		if (Input.isKeyPressed(131072)) {
			settingChoice = -1;
			Game.changeState((byte) 4);
			return;
		}
		if (Input.isKeyPressed(327680))
			if (settingChoice == 0) {
				categoryType = 0;
				itemCategory = 6;
				setFrame(7);
			} else {
				categoryType = 1;
				setFrame(7);
			}
	}

	/**
	 * Paints the backdrop first, then the two-choice layout.
	 */
	public static final void drawShopChoiceFrame(Graphics g) {
		Game.drawBackdrop(g);
		drawFrameWidgets(g, 14);
		Layout.drawHighlight(g, 14, 2 + settingChoice);
		Widgets.drawCursor(g, 14, 2 + settingChoice);
	}

	/**
	 * Runs the current frame's exit hook without switching, and clears the redeem cursor, paging
	 * and arrow icon.
	 */
	public static final void leaveCurrentFrame() {
		runFrameExit(currentFrame);
		redeemCursor = 0;
		redeemScroll = 0;
		pageCount = 0;
		pageIndex = 0;
		Game.arrowIcon = null;
	}

	/**
	 * Enter hook of frame -16. Rows show entries scroll..scroll + 7 and scroll reaches 1, so group
	 * 7 must hold at least nine entries.
	 */
	public static final void loadRedeemList() {
		itemList = ItemData.createGroup((byte) 7);
		redeemCursor = 0;
		redeemScroll = 0;
	}

	/**
	 * Exit hook of frame -16.
	 */
	public static final void clearRedeemList() {
		itemList = null;
		redeemCursor = 0;
		redeemScroll = 0;
	}

	/**
	 * Reads keys for frame -16.
	 */
	public static final void updateRedeemFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		if (Input.isKeyPressed(131072)) {
			clearRedeemList();
			Game.changeState(Game.lastState);
		}
		// Key 1 moves the cursor up within the eight rows, then scrolls, stopping at scroll 0.
		if (Input.isKeyPressed(1)) {
			if (redeemCursor > 0) {
				redeemCursor--;
				return;
			}
			redeemScroll--;
			if (redeemScroll < 0) {
				redeemScroll = 0;
				return;
			}
		} else if (Input.isKeyPressed(2)) {
			// Key 2 moves the cursor down to row 7, then scrolls until the last entry is shown: 9
			// - 8 caps scroll at 1.
			if (redeemCursor < 7) {
				redeemCursor++;
				return;
			}
			redeemScroll++;
			if (redeemScroll + 8 > redeemCosts.length) {
				redeemScroll = redeemCosts.length - 8;
				return;
			}
		} else if (Input.isKeyPressed(327680)) {
			ItemData material;
			// redeemSelectedId comes from the last draw; with no such item in the hero's stock the
			// exchange fails.
			if ((material = (ItemData) Game.heroes[0].items.get(String.valueOf(redeemSelectedId))) == null) {
				hasMessage = true;
				message = exchangeFail;
				return;
			}
			// ten pieces of material are exchanged for gold
			if (material.data[2] >= 10) {
				material.data[2] -= 10;
				// Pays the cost of the entry under the cursor: scroll 1 and row 7 give entry 8,
				// paying 500.
				Game.heroes[0].addGold(redeemCosts[redeemScroll + redeemCursor]);
				if (material.data[2] <= 0) {
					Game.heroes[0].items.remove(String.valueOf(redeemSelectedId));
				}
				hasMessage = true;
				message = exchangeSuccess;
				return;
			}
			hasMessage = true;
			message = exchangeFail;
		}
	}

	/**
	 * Draws layout -16: eight rows of name, icon and cost, the owned count of the selected
	 * material and the hero's gold.
	 */
	public static final void drawRedeemFrame(Graphics g) {
		drawFrameWidgets(g, -16);
		// Two scroll positions for nine entries and eight rows.
		Widgets.drawPager(g, -16, 49, redeemScroll, redeemCosts.length - 8 + 1);
		Layout.drawHighlight(g, -16, 7 + redeemCursor);
		Layout.drawElement(g, -16, 41 + redeemCursor);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i <= 7; i++) {
			buffer.delete(0, buffer.length());
			buffer.append(itemList[i + redeemScroll].getName());
			buffer.append("x10");
			Widgets.drawIcon(g, -16, 15 + i, itemList[i + redeemScroll].getIcon());
			short ptr[] = Layout.getRect(-16, i + 23);
			TextDrawer.draw(g, buffer.toString(), ptr[0] + (ptr[2] >> 1) - Layout.offsetX, ptr[1] + ptr[3]
					- Layout.offsetY, 33, 16777215);
			buffer.delete(0, buffer.length());
			buffer.append(redeemCosts[i + redeemScroll]);
			short costRect[] = Layout.getRect(-16, i + 31);
			TextDrawer.draw(g, buffer.toString(), costRect[0] + (costRect[2] >> 1) - Layout.offsetX, costRect[1]
					+ costRect[3] - Layout.offsetY, 33, 16777215);
		}
		// The owned count is looked up with the id left by the previous draw; the id is then
		// replaced by the key under the cursor for the confirm handler.
		buffer.delete(0, buffer.length());
		buffer.append(redeemSelectedId);
		redeemSelectedId = itemList[redeemCursor + redeemScroll].getKey();
		ItemData material = (ItemData) Game.heroes[0].items.get(buffer.toString());
		short owned = 0;
		if (material != null) {
			owned = material.data[2];
		}
		short ownedRect[] = Layout.getRect(-16, 39);
		buffer.delete(0, buffer.length());
		buffer.append(owned);
		TextDrawer.draw(g, buffer.toString(), ownedRect[0] + (ownedRect[2] >> 1) - Layout.offsetX, ownedRect[1]
				+ ownedRect[3] - Layout.offsetY, 33, 16777215);
		short goldRect[] = Layout.getRect(-16, 40);
		buffer.delete(0, buffer.length());
		buffer.append(Game.heroes[0].gold);
		TextDrawer.draw(g, buffer.toString(), goldRect[0] + (goldRect[2] >> 1) - Layout.offsetX, goldRect[1]
				+ goldRect[3] - Layout.offsetY, 33, 16777215);
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Clears the pending treasure.
	 */
	public static final void resetTreasure() {
		treasureIndex = -1;
		treasureOpened = false;
	}

	/**
	 * True when a treasure is pending and dialog 4 is absent or finished. Confirm before the
	 * treasure is opened clears it, yet this call still returns true.
	 */
	public static final boolean isTreasureShown() {
		if (treasureIndex < 0) {
			return false;
		}
		if (DialogManager.dialogs[4] != null && !DialogManager.dialogs[4].isFinished()) {
			return false;
		}
		if (Input.isKeyPressed(327680) && !treasureOpened) {
			resetTreasure();
		}
		return true;
	}

	/**
	 * Plays the transition into frame 25, then shows the treasure number and the reward lines.
	 */
	private static void drawTreasureFrame(Graphics g) {
		switch (treasureState) {
		case 0:
			if (Widgets.playTransition(g, 25, 0, 0, 0, 11)) {
				treasureState = 1;
				return;
			}
			break;
		case 1:
			drawFrameWidgets(g, 25);
			Layout.drawTextBox(g,
					new StringBuffer().append("\u83b7\u5f97\u5b9d\u85cf:").append(treasureNumber)
							.append("\u53f7\u5b9d\u85cf").toString(), 25, 3, 17, 62203, -1, 0);
			Layout.drawTextBox(g, rewardText, 25, 4, 20, 62203, -1, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one line per reward present; gold -1 and null items mean none.
	 */
	private static void buildRewardText() {
		rewardText = "";
		if (treasureGold != -1) {
			rewardText = new StringBuffer().append(rewardText).append("\u91d1\u94b1 + ").append(treasureGold)
					.append("&").toString();
		}
		if (itemReward != null) {
			rewardText = new StringBuffer().append(rewardText).append("\u7269\u54c1 + ").append(itemReward.getName())
					.append(itemReward.describe(true)).append("&").toString();
		}
		if (equipReward != null) {
			rewardText = new StringBuffer().append(rewardText).append("\u88c5\u5907 + ").append(equipReward.getName())
					.append("&").toString();
		}
	}

	/**
	 * On confirm once the panel shows, gives the gold, the item itemCount times and the equipment
	 * equipCount times, marks the treasure slot with -1 and leaves.
	 */
	private static void applyReward() {
		if (treasureState == 1 && Input.isKeyPressed(327680)) {
			if (treasureGold != -1) {
				Game.heroes[0].addGold(treasureGold);
			}
			if (itemReward != null) {
				Game.heroes[0].addItem(itemReward, true);
				// The first unit goes through addItem with flag true and the rest through addItems
				// with false: itemCount 3 gives 1 + 2.
				if (itemCount > 1) {
					Game.heroes[0].addItems(itemReward, itemCount - 1, false);
				}
			}
			if (equipReward != null) {
				for (int i = 0; i < equipCount; i++) {
					Game.heroes[0].addEquipment(equipReward, true);
				}
			}
			Game.heroes[0].treasureFlags[Game.heroes[0].treasureSlot] = -1;
			Game.changeState(Game.lastState);
		}
	}

	/**
	 * Enter hook of frame 25; the reward fields must be set before the switch.
	 */
	private static void openRewardFrame() {
		buildRewardText();
		treasureState = 0;
	}

	/**
	 * Exit hook of frame 25.
	 */
	private static void clearReward() {
		treasureGold = -1;
		treasureNumber = -1;
		itemReward = null;
		equipReward = null;
		rewardText = null;
		itemCount = 0;
		equipCount = 0;
	}

	public static final void drawDeathFrame(Graphics g) {
		drawFrameWidgets(g, 20);
		Layout.drawTextBox(g, "\u4e3b\u89d2\u5df2\u6b7b\u4ea1!", 20, 4, 17, 62203, -1, 0);
	}

	/**
	 * Either key frees resources and switches to state 2.
	 */
	public static final void updateDeathFrame() {
		if (Input.isKeyPressed(327680) || Input.isKeyPressed(131072)) {
			Game.releaseResources();
			System.gc();
			Game.changeState((byte) 2);
		}
	}

	/**
	 * Enter hook of frame 28, also rerun when the claim view opens, after a claim and on leaving
	 * the view. Finds the first unclaimed gift, checks which gifts can be claimed and builds the
	 * claim text.
	 */
	private static void resetGiftFrame() {
		giftChoice = 0;
		giftState = 0;
		giftRect = Layout.getRect(28, 3);
		nextGiftIndex = -1;
		for (byte i = 0; i < 3; i++) {
			if (!Billing.giftClaimed[i]) {
				nextGiftIndex = i;
				break;
			}
		}
		// Gift 2 needs a total spend of 20 and gift 1 of 10; gift 0 needs fee 0 enabled and paid.
		giftAvailable[2] = Billing.totalSpent >= 20 && !Billing.giftClaimed[2];
		giftAvailable[1] = Billing.totalSpent >= 10 && !Billing.giftClaimed[1];
		giftAvailable[0] = Billing.feeEnabled[0] && Billing.feePaid[0] && !Billing.giftClaimed[0];
		anyGiftAvailable = giftAvailable[0] || giftAvailable[1] || giftAvailable[2];
		giftText = new StringBuffer();
		if (nextGiftIndex == -1) {
			giftText.append("\u4f60\u5df2\u7ecf\u9886\u53d6\u4e86\u6240\u6709\u793c\u5305!");
			return;
		}
		if (nextGiftIndex == 1 || nextGiftIndex == 2) {
			// The remaining spend is 10 per gift index minus the total: gift 2 with 13 spent still
			// needs 7.
			if (nextGiftIndex * 10 - Billing.totalSpent <= 0) {
				giftText.append("\u70b9\u51fb\u5373\u53ef\u9886\u53d6");
			} else {
				giftText.append("\u8fd8\u9700\u6d88\u8d39");
				giftText.append(nextGiftIndex * 10 - Billing.totalSpent);
				giftText.append("\u5143\u5373\u53ef\u514d\u8d39\u83b7\u5f97");
			}
		}
		giftText.append(giftDescriptions[nextGiftIndex]);
	}

	/**
	 * Reads keys for frame 28: the gift menu, then the claim view.
	 */
	public static final void updateGiftFrame() {
		if (hasMessage) {
			if (Input.isKeyPressed(131072) || Input.isKeyPressed(327680)) {
				hasMessage = false;
				message = "";
			}
			return;
		}
		switch (giftState) {
		case 0:
			if (Input.isKeyPressed(327680)) {
				if (giftChoice == 5) {
					resetGiftFrame();
					giftState = 1;
					break;
				}
				if (giftChoice == 0) {
					// Entry 0 is refused while hero 0 has six or more pets.
					if (Game.heroes[0].pets.size() >= 6) {
						Game.noticeText = "\u5ba0\u7269\u680f\u5df2\u6ee1,\u65e0\u6cd5\u8d2d\u4e70.";
						Game.noticeVisible = true;
						break;
					}
					Billing.returnFrame = 17;
					Billing.resumeFrame = 17;
					Billing.requestPurchase((byte) 6, Billing.isConfirmRequired((byte) 6));
					break;
				}
				// Entry 4 requests purchase 1 only while it is enabled and unpaid.
				if (giftChoice == 4) {
					if (Billing.feeEnabled[1] && !Billing.feePaid[1])
						Billing.requestPurchase((byte) 1, false);
					else {
						hasMessage = true;
						message = "\u53cc\u500d\u7ecf\u9a8c\u65e0\u9700\u91cd\u590d\u8d2d\u4e70!";
					}
				} else {
					// Entries 1..3 request purchases 7..9.
					Billing.requestPurchase((byte) (6 + giftChoice), false);
				}
				// For entries 1..4 the return frames are set after the request, while entry 0 sets
				// them before.
				Billing.returnFrame = 17;
				Billing.resumeFrame = 17;
				break;
			}
			if (Input.isKeyPressed(131072)) {
				Game.changeState((byte) 4);
				break;
			}
			if (Input.isKeyPressed(1)) {
				// Adding length - 1 and taking the remainder steps back with wrap: 0 becomes 5.
				giftChoice += giftLabels.length - 1;
				giftChoice %= giftLabels.length;
				break;
			}
			if (Input.isKeyPressed(2)) {
				giftChoice++;
				giftChoice %= giftLabels.length;
			}
			break;

		case 1:
			if (Input.isKeyPressed(327680)) {
				// Claims only an available gift; the contents go straight into hero 0's stock.
				if (nextGiftIndex != -1 && giftAvailable[nextGiftIndex]) {
					switch (nextGiftIndex) {
					case 0:
						Game.heroes[0].addItem(ItemData.create((short) 1, (short) 29), false);
						Game.heroes[0].addPet(PetData.copyPetOfType(-1));
						Game.heroes[0].addItems(ItemData.create((short) 1, (short) 47), 5, false);
						break;
					case 1:
						Game.heroes[0].addItems(ItemData.create((short) 1, (short) 26), 10, false);
						Game.heroes[0].addItems(ItemData.create((short) 1, (short) 27), 10, false);
						Game.heroes[0].addItems(ItemData.create((short) 1, (short) 28), 5, false);
						break;

					case 2:
						Game.heroes[0].addItems(ItemData.create((short) 1, (short) 36), 5, false);
						break;
					default:
						break;
					}
					// Marking the gift claimed before resetGiftFrame moves nextGiftIndex on to the
					// next unclaimed gift.
					Billing.giftClaimed[nextGiftIndex] = true;
					Game.noticeText = "\u9886\u53d6\u793c\u5305\u6210\u529f!";
					Game.noticeVisible = true;
					resetGiftFrame();
					giftState = 0;
				}
				break;
			}
			if (Input.isKeyPressed(131072)) {
				resetGiftFrame();
				giftState = 0;
			}
			break;
		}
	}

	/**
	 * Draws layout 28 with the six-entry menu or the claim view.
	 */
	private static void drawGiftFrame(Graphics g) {
		drawFrameWidgets(g, 28);
		Layout.drawTextBox(g, "\u8fd4\u56de", 28, 5, 17, 62203, -1, 0);
		switch (giftState) {
		case 0:
			// Counts draws so that entry 5 alternates colours each frame.
			blinkTimer++;
			Layout.drawTextBox(g, "\u6e38\u620f\u8f85\u52a9", 28, 2, 17, 62203, -1, 0);
			Layout.drawTextBox(g, "\u786e\u5b9a", 28, 4, 17, 62203, -1, 0);
			int len = giftLabels.length;
			for (int i = 0; i < len; i++) {
				int col = colorNormal;
				// the gift entry blinks while a gift can be claimed
				if (i == 5) {
					if (anyGiftAvailable && blinkTimer % 2 == 0 && col != 16777215)
						col = 16777215;
				} else {
					col = colorHighlight;
				}
				if (i == giftChoice)
					col = colorSelected;
				// Rows are 22 pixels apart, starting 10 pixels below the rectangle's top and
				// centred on it.
				TextDrawer.draw(g, giftLabels[i], (giftRect[0] + giftRect[2] / 2)
						- Layout.offsetX, (giftRect[1] + 10 + i * 22) - Layout.offsetY, 17, col);
				// The selected row gets an arrow at each side of the rectangle.
				if (i == giftChoice) {
					g.drawImage(Game.arrowIcon, giftRect[0] - Layout.offsetX, (giftRect[1] + 15)
							+ i * 22 - Layout.offsetY, 6);
					g.drawImage(Game.arrowIcon, (giftRect[0] + giftRect[2])
							- Layout.offsetX, (giftRect[1] + 15) + i * 22 - Layout.offsetY,
							10);
				}
			}

			break;

		case 1:
			Layout.drawTextBox(g, "\u9886\u53d6\u793c\u5305", 28, 2, 17, 62203, -1, 0);
			Layout.drawTextBox(g, giftText.toString(), 28, 3, 17, 62203, -1, 0);
			// The claim label shows only when the next gift can be claimed.
			if (nextGiftIndex != -1 && giftAvailable[nextGiftIndex])
				Layout.drawTextBox(g, "\u9886\u53d6", 28, 4, 17, 62203, -1, 0);
			break;
		default:
			break;
		}
		if (hasMessage)
			Widgets.drawMessage(g, message);
	}

	/**
	 * Confirm requests purchase 6 and sets both return frames to 8; back leaves for the previous
	 * state.
	 */
	private static void updateSysInfo() {
		if (Input.isKeyPressed(327680)) {
			Billing.requestPurchase((byte) 6, true);
			Billing.returnFrame = 8;
			Billing.resumeFrame = 8;
		} else if (Input.isKeyPressed(131072))
			Game.changeState(Game.lastState);
	}

	private static void drawSysPrompt(Graphics g) {
		drawFrameWidgets(g, 20);
		Layout.drawTextBox(g,
				"\u662f\u5426\u8fdb\u5165\"\u7cfb\u7edf\u8f85\u52a9\"\u83dc\u5355&\u8d2d\u4e70\"\u7231\u5a1c\u8f85\u52a9\"!",
				20, 4, 17, 62203, -1, 0);
	}

}
