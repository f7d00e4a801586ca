/*
 * Exercises the hero menu opened from the stage: status, items, equipment, skills, settings and
 * the map tab, each reached by menu() with a number of LEFT presses. lines() paints one more frame
 * into an off-screen MicroEmulator image with drawString intercepted, so screen() returns the
 * drawn text for assertions. Painting there calls only Game.paint and never ticks, so reading the
 * screen changes no game state. count() reads the first hero's holding of an item id. Hero fields
 * changed before the first press take effect through the normal key handling.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class HeroMenuTest {
	static final int FIRE = Play.FIRE, BACK = Play.SOFT_RIGHT, LEFT = Play.LEFT, RIGHT = Play.RIGHT, DOWN = Play.DOWN;

	ForgeData hero;

	@Before
	public void start() throws Exception {
		hero = Play.inStage();
	}

	/** The strings one more frame draws, in drawing order. */
	static Vector lines() {
		// Game-sized image, clipped to its whole area, so paint behaves as it does on the device
		// screen.
		J2SEMutableImage img = new J2SEMutableImage(Game.WIDTH, Game.HEIGHT);
		java.awt.Graphics2D awt = (java.awt.Graphics2D) img.getImage().getGraphics();
		awt.setClip(0, 0, Game.WIDTH, Game.HEIGHT);
		final Vector text = new Vector();
		// The anonymous subclass records each string instead of drawing it; all other drawing
		// still goes to the image.
		Play.game.paint(new J2SEDisplayGraphics(awt, img) {
			public void drawString(String s, int x, int y, int anchor) {
				text.addElement(s);
			}
		});
		return text;
	}

	/** All the text one more frame draws, run together in drawing order. */
	static String screen() {
		StringBuffer text = new StringBuffer();
		// No separator is added, so one check can span several drawn strings, as the status test
		// does with values drawn in a row.
		for (Enumeration e = lines().elements(); e.hasMoreElements();)
			text.append(e.nextElement());
		return text.toString();
	}

	/** The menu from the stage, then LEFT tabs: 1 settings, 2 skills, 3 equipment, 4 items. */
	static void menu(int lefts) {
		// Assumes the game is in the stage; BACK opens the status tab.
		Play.press(BACK);
		for (int i = 0; i < lefts; i++)
			Play.press(LEFT);
	}

	static int count(int id) {
		// Type 1 with the id builds a matching item; countOf then gives how many the hero holds, 0
		// once the last one is spent.
		return Game.heroes[0].countOf(ItemData.create((short) 1, (short) id));
	}

	@Test
	public void statusShowsTheHerosValues() {
		// Distinctive values are set before the menu opens, so the status screen must draw them;
		// 123 in params[2] appears as "123/" followed by params[3].
		hero.gold = 4321;
		hero.params[2] = 123;
		menu(0);
		assertEquals(1, FrameManager.currentFrame);
		String s = screen();
		assertTrue(s, s.contains("123/" + hero.params[3]));
		assertTrue(s, s.contains(hero.params[4] + "/" + hero.params[5]));
		// The concatenation has no separators, so these values must be drawn one after another in
		// exactly this order.
		assertTrue(s, s.contains("" + hero.params[6] + hero.params[7] + hero.extraStats[7] + hero.params[8]
				+ hero.params[0] + 4321));
		Play.press(BACK);
		// A second BACK leaves the menu for stage state 4.
		assertEquals(4, Game.state);
	}

	@Test
	public void potionRaisesHpAndIsKeptAtFullHealth() {
		hero.items.remove("3");
		menu(4);
		assertEquals(2, FrameManager.currentFrame);
		// At full hp the use is refused with useResults[1], and the potion count stays at 5.
		for (int i = 0; i < 4; i++)
			Play.press(FIRE);
		assertEquals(GameData.useResults[1], FrameManager.message);
		assertEquals(5, count(1));
		// At 50 hp one use succeeds: 50 becomes 150, so this potion adds 100, and the count drops
		// from 5 to 4.
		hero.params[2] = 50;
		for (int i = 0; i < 5; i++)
			Play.press(FIRE);
		assertEquals(GameData.useResults[0], FrameManager.message);
		assertEquals(150, hero.params[2]);
		assertEquals(4, count(1));
	}

	@Test
	public void oreUpgradesOnlyWithACrystal() {
		// Without crystal 32 the upgrade is refused with a message and ore 30 is kept.
		hero.items.remove("32");
		menu(4);
		Play.press(FIRE);
		Play.press(RIGHT);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(FIRE);
		assertEquals("\u5927\u5730\u7ed3\u6676\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5f00\u542f\u5f3a\u5316\u7cfb\u7edf",
				FrameManager.message);
		assertEquals(1, count(30));
		Play.press(FIRE);
		// With one crystal added, the same action turns ore 30 into 31 and spends the crystal.
		hero.addItem(ItemData.create((short) 1, (short) 32), false);
		Play.press(FIRE);
		Play.press(FIRE);
		assertEquals(0, count(30));
		assertEquals(1, count(31));
		assertEquals(0, count(32));
	}

	@Test
	public void appraisalGivesAPieceOfTheOresGroup() {
		menu(4);
		Play.press(FIRE);
		Play.press(RIGHT);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		assertEquals(0, count(30));
		assertEquals(0, count(32));
		// 125 ticks wait out the appraisal before FIRE takes its result.
		Play.step(125);
		Play.press(FIRE);
		assertEquals(2, hero.equipment.size());
		// Dropping the piece keyed by params[22] leaves only the new piece, whose equipmentTable
		// column 7 must be 0.
		hero.equipment.remove(String.valueOf(hero.params[22]));
		ItemData piece = (ItemData) hero.equipment.elements().nextElement();
		assertEquals("\u5df2\u83b7\u5f97" + piece.getName(), FrameManager.message);
		assertEquals(0, MapData.equipmentTable[piece.getId()][7]);
	}

	@Test
	public void threePiecesOfATierGiveTheSetBonusUntilTheSetIsBroken() {
		// tier-0 helmet 5 and armour 10, and tier-1 helmet 6 (level 10) to break the set with
		short[] ids = { 5, 6, 10 };
		// Added unequipped; the presses below put them on.
		for (int i = 0; i < ids.length; i++)
			hero.addEquipment(ItemData.create((short) 0, ids[i]), false);
		// Level 10 lets helmet 6 be worn later.
		hero.params[0] = 10;
		int defence = hero.params[7];
		menu(3);
		assertEquals(3, FrameManager.currentFrame);
		Play.press(FIRE);
		// Moves RIGHT once, then twice, equipping the two tier-0 pieces in turn.
		for (int moves = 1; moves <= 2; moves++) {
			for (int i = 0; i < moves; i++)
				Play.press(RIGHT);
			Play.press(FIRE);
			Play.press(FIRE);
			assertEquals(GameData.equipResults[0], FrameManager.message);
			Play.press(FIRE);
		}
		// Helmet 5 gives 4, the armour 8, and the three-piece set adds 10 more.
		assertEquals(defence + 4 + 8 + 10, hero.params[7]);
		assertTrue(screen().contains(FrameManager.talentDescriptions[0][0]));
		// the list now ends with helmet 6, under the cursor
		Play.press(FIRE);
		Play.press(FIRE);
		// The piece keyed by params[23] is now helmet 6, which replaced helmet 5 and broke the
		// set.
		assertEquals(6, ((ItemData) hero.equipment.get(String.valueOf(hero.params[23]))).getId());
		assertFalse(screen().contains(FrameManager.talentDescriptions[0][0]));
		// the broken set must take its +10 defence back
		assertEquals(defence + 10 + 8, hero.params[7]);
	}

	@Test
	public void attackCharmRaisesTheWeaponByATenth() {
		// One charm of id 23, so a second use must fail.
		hero.addItem(ItemData.create((short) 1, (short) 23), false);
		int attack = hero.params[6];
		menu(3);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		ItemData weapon = (ItemData) hero.equipment.get(String.valueOf(hero.params[22]));
		// After one use, bonus[4] is 13, params[6] is up by one and the charm is gone.
		assertEquals(13, weapon.bonus[4]);
		assertEquals(attack + 1, hero.params[6]);
		assertEquals(0, count(23));
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(FIRE);
		// Without a charm the shortage message shows and bonus[4] stays at 13.
		assertEquals("\u653b\u51fb\u52fe\u7389\u4e0d\u8db3", FrameManager.message);
		assertEquals(13, weapon.bonus[4]);
	}

	@Test
	public void skillIsLearnedWithPointsAndRefusedWithout() {
		// Three points, which learning skill 4 uses up entirely.
		hero.params[11] = 3;
		menu(2);
		assertEquals(4, FrameManager.currentFrame);
		Play.press(FIRE);
		Play.press(DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		assertTrue(hero.skills[4].unlocked);
		assertEquals(1, hero.skills[4].level);
		assertEquals(0, hero.params[11]);
		Play.press(FIRE);
		// Two points are not enough for skill 5, so it stays locked and the points are kept.
		hero.params[11] = 2;
		Play.press(RIGHT);
		Play.press(FIRE);
		Play.press(FIRE);
		assertEquals("\u4f60\u7684\u6280\u80fd\u70b9\u4e0d\u591f!", FrameManager.message);
		assertFalse(hero.skills[5].unlocked);
		assertEquals(2, hero.params[11]);
	}

	@Test
	public void skillResetCosts500AndIsRefusedBelow() {
		// Level 3 on skill 0 shows whether the reset ran; 499 gold is one short of the 500 cost.
		hero.skills[0].level = 3;
		hero.gold = 499;
		menu(2);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		assertEquals("\u91d1\u5e01\u4e0d\u8db3!", FrameManager.message);
		assertEquals(3, hero.skills[0].level);
		assertEquals(499, hero.gold);
		Play.press(FIRE);
		hero.gold = 500;
		Play.press(FIRE);
		assertEquals(1, hero.skills[0].level);
		// The reset brings the level back to 1 and takes all 500 gold: 500 - 500 = 0.
		assertEquals(0, hero.gold);
	}

	@Test
	public void autoPotionTogglesAndDrinksBelowThirtyPercent() {
		menu(1);
		assertEquals(6, FrameManager.currentFrame);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(FIRE);
		assertTrue(Game.autoPotion);
		Play.press(BACK);
		Play.press(BACK);
		assertEquals(4, Game.state);
		// Exactly 30% of max hp drinks nothing, so the trigger lies strictly below that value.
		hero.params[2] = (short) (hero.params[3] * 3 / 10);
		Play.step(1);
		assertEquals(5, count(1));
		// At 10 hp one tick drinks a potion: 10 + 100 = 110, and the count goes from 5 to 4.
		hero.params[2] = 10;
		Play.step(1);
		assertEquals(110, hero.params[2]);
		assertEquals(4, count(1));
		menu(1);
		Play.press(FIRE);
		Play.press(DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		assertFalse(Game.autoPotion);
		Play.press(BACK);
		Play.press(BACK);
		// Once toggled off, low hp no longer uses a potion.
		hero.params[2] = 10;
		Play.step(1);
		assertEquals(4, count(1));
	}

	@Test
	public void helpPagesTurnAndClose() {
		menu(1);
		Play.press(FIRE);
		for (int i = 0; i < 3; i++)
			Play.press(DOWN);
		Play.press(FIRE);
		assertTrue(screen().contains("\u5e2e\u52a9 1/3"));
		Play.press(RIGHT);
		assertTrue(screen().contains("\u5e2e\u52a9 2/3"));
		// Two LEFT presses from page 2 land on page 3, so turning left past page 1 wraps to the
		// last page.
		Play.press(LEFT);
		Play.press(LEFT);
		assertTrue(screen().contains("\u5e2e\u52a9 3/3"));
		Play.press(BACK);
		// BACK closes only the help; two more BACK presses leave settings and the menu.
		assertFalse(screen().contains("\u5e2e\u52a9 "));
		Play.press(BACK);
		Play.press(BACK);
		assertEquals(4, Game.state);
	}

	@Test
	public void mapTabShowsTheWorldMapOnlyWhereItIsOpen() {
		menu(0);
		Play.press(RIGHT);
		// With the world map enabled, RIGHT from status reaches frame -24.
		assertEquals(-24, FrameManager.currentFrame);
		String s = screen();
		assertTrue(s, s.contains("\u4e16\u754c\u5730\u56fe") && s.contains("\u5730\u56fe"));
		Play.press(LEFT);
		assertEquals(1, FrameManager.currentFrame);
		// Disabled, the same RIGHT skips the map and lands on frame 2, the items tab.
		Game.worldMapEnabled = false;
		Play.press(RIGHT);
		assertEquals(2, FrameManager.currentFrame);
	}

	@Test
	public void skillDescriptionShowsThatSkillsText() {
		menu(2);
		Play.press(FIRE);
		Play.press(RIGHT);
		Play.press(FIRE);
		Play.press(FIRE);
		String s = screen();
		// RIGHT picked the second skill, so its description shows and the first's does not.
		assertTrue(s, s.contains(SkillData.descriptions[1]));
		assertFalse(s, s.contains(SkillData.descriptions[0]));
	}

	@Test
	public void setEffectsOutliveARestart() throws Exception {
		// the five tier-1 pieces (level 10) double the combo
		short[] ids = { 1, 6, 11, 16, 21 };
		// Each piece is added, then equipped in turn with RIGHT and three FIRE presses.
		for (int i = 0; i < ids.length; i++)
			hero.addEquipment(ItemData.create((short) 0, ids[i]), false);
		hero.params[0] = 10;
		menu(3);
		Play.press(FIRE);
		for (int i = 0; i < ids.length; i++) {
			Play.press(RIGHT);
			Play.press(FIRE);
			Play.press(FIRE);
			Play.press(FIRE);
		}
		// The full five-piece tier-1 set sets comboCountMultiplier to 2.
		assertEquals(2, hero.comboCountMultiplier);
		Play.press(BACK);
		Play.press(BACK);
		// Leaving the menu saved the game; the restart keeps the record store, and two FIRE
		// presses continue it.
		Play.boot(true);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.clearStage();
		// The multiplier must be rebuilt from the save, not kept in memory.
		assertEquals("two hits count four", 4, Game.heroes[0].comboCount);
	}
}
