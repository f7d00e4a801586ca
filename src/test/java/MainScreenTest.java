/*
 * Covers the main screen: save slots, deleting a slot, the class picker, the stage selector and
 * how the class description wraps. Each test boots with an empty record store; boot(true) later
 * restarts and keeps the in-memory store, which is how the tests check that saves persist.
 * toMainScreen() walks from the stage through the settings back to the main screen and asserts
 * state 2, so tests alternate between newGame, play and toMainScreen.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MainScreenTest {
	@Before
	public void start() throws Exception {
		Play.boot(false);
	}

	/** From the stage: the menu, settings, 返回主菜单, confirmed. */
	static void toMainScreen() {
		// Opens the menu, moves to the settings tab, opens its list, steps down twice to the
		// return entry, then selects and confirms.
		int[] keys = { Play.SOFT_RIGHT, Play.LEFT, Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE };
		for (int i = 0; i < keys.length; i++)
			Play.press(keys[i]);
		assertEquals(2, Game.state);
	}

	@Test
	public void eachSlotKeepsItsOwnGameThroughARestart() throws Exception {
		Play.newGame(2);
		Game.heroes[0].gold = 4321;
		// leaving the menu for the stage saves
		Play.press(Play.SOFT_RIGHT);
		Play.press(Play.SOFT_RIGHT);
		toMainScreen();
		// DOWN moves the slot cursor to the second slot, so that newGame fills it with a fresh
		// hero of 1000 gold.
		Play.press(Play.DOWN);
		// the class picker stays on the last class
		Play.newGame(0);
		assertEquals(1000, Game.heroes[0].gold);
		Play.boot(true);
		// Both used slots show the same label because the picker kept class 2; the third slot
		// shows the empty label.
		assertEquals("\u523a\u5ba2 Lv1", SaveManager.slotLabels[0]);
		assertEquals("\u523a\u5ba2 Lv1", SaveManager.slotLabels[1]);
		assertEquals("\u7a7a\u5b58\u6863", SaveManager.slotLabels[2]);
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		// The second slot continues with class 2 and its own 1000 gold.
		assertEquals(2, Game.heroes[0].params[20]);
		assertEquals(1000, Game.heroes[0].gold);
		toMainScreen();
		// slot 1 continued as a legend game
		Play.press(Play.FIRE);
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		// 4321 gold identifies the first game, which this path loads with gameMode 1 rather than
		// newGame's 0.
		assertEquals(4321, Game.heroes[0].gold);
		assertEquals(1, Game.gameMode);
		toMainScreen();
		Play.press(Play.DOWN);
		Play.press(Play.DOWN);
		// Two DOWN presses pick the empty third slot for a fresh game.
		Play.newGame(2);
		assertEquals(4, Game.state);
		assertEquals("a new game is a normal game", 0, Game.gameMode);
	}

	@Test
	public void keyZeroThenConfirmEmptiesTheSlot() throws Exception {
		Play.newGame(2);
		Play.boot(true);
		// continue the save, then back to the main screen through the settings: deleting must still work
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		toMainScreen();
		// NUM0 raises the deletion tip, SOFT_RIGHT cancels it and leaves the record, and NUM0 with
		// FIRE empties slot 0.
		Play.press(Play.NUM0);
		assertTrue(FrameManager.hasTip);
		Play.press(Play.SOFT_RIGHT);
		assertNotNull(SaveManager.records[0]);
		Play.press(Play.NUM0);
		Play.press(Play.FIRE);
		assertNull(SaveManager.records[0]);
		// On an already empty slot NUM0 raises no tip.
		Play.press(Play.NUM0);
		assertFalse(FrameManager.hasTip);
		// The restart shows that the deletion reached the record store.
		Play.boot(true);
		assertNull(SaveManager.records[0]);
		assertEquals("\u7a7a\u5b58\u6863", SaveManager.slotLabels[0]);
	}

	@Test
	public void newGameOfAnotherClassBesideASaveIsRefusedUnpaid() throws Exception {
		Play.newGame(2);
		Play.boot(true);
		Play.press(Play.DOWN);
		// Another class beside a class-2 save asks for payment: pending is 10 until FIRE, then -1
		// with a notice still up, no hero is made, and the saved class is kept.
		Play.newGame(1);
		assertTrue(Game.noticeVisible);
		assertEquals(10, Billing.pending);
		Play.press(Play.FIRE);
		assertTrue(Game.noticeVisible);
		assertEquals(-1, Billing.pending);
		assertEquals(2, Game.state);
		assertNull(Game.heroes[0]);
		assertEquals(2, SaveManager.records[0].params[20]);
		// These presses still continue the saved class-2 hero into the stage.
		Play.press(Play.SOFT_RIGHT);
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		assertEquals(2, Game.heroes[0].params[20]);
	}

	@Test
	public void selectorStartsOpenBattlesAndRefusesLockedOnes() {
		// played in slot 2: the selector keeps the slot chosen at the start
		Play.press(Play.DOWN);
		Play.newGame(2);
		// Clearing stage 1, taking its reward and leaving opens the selector; gold is recorded to
		// prove the selector charges nothing.
		Play.clearStage();
		StageTest.takeReward(false);
		int gold = Game.heroes[0].gold;
		StageTest.fireAtExit();
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		// Selector frame 16 with frameState 6.
		assertEquals(16, FrameManager.currentFrame);
		assertEquals(6, FrameManager.frameState);
		// Two RIGHT presses reach a locked battle, which is refused with a message.
		Play.press(Play.RIGHT);
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals("\u5f53\u524d\u6218\u573a\u672a\u5f00\u542f\uff01", FrameManager.message);
		Play.press(Play.FIRE);
		Play.press(Play.SOFT_RIGHT);
		// SOFT_RIGHT then DOWN reach a locked stage, which is refused the same way.
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		assertEquals("\u5f53\u524d\u5173\u5361\u672a\u5f00\u542f\uff01", FrameManager.message);
		Play.press(Play.FIRE);
		Play.press(Play.UP);
		Play.press(Play.FIRE);
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		assertEquals(1, Game.stageIndex);
		assertEquals(2, Game.heroes[0].params[20]);
		// Starting stage 1 from the selector keeps class 2 and the gold unchanged.
		assertEquals(gold, Game.heroes[0].gold);
	}

	@Test
	public void fifthChapterIsOnPageTwo() {
		Play.newGame(2);
		Play.clearStage();
		StageTest.takeReward(false);
		StageTest.fireAtExit();
		// Unlocks the fifth chapter directly, so the chapter list needs a second page.
		FrameManager.stageUnlocks[4][0] = 1;
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		Play.press(Play.SOFT_RIGHT);
		for (int i = 0; i < 4; i++)
			Play.press(Play.DOWN);
		String s = HeroMenuTest.screen();
		assertTrue(s, s.contains("\u7b2c\u4e94\u7ae0") && s.contains("2/2") && !s.contains("\u7b2c\u4e00\u7ae0"));
		// Four DOWN presses landed on the fifth chapter on page 2 of 2; UP must go back to the
		// fourth chapter on page 1.
		Play.press(Play.UP);
		s = HeroMenuTest.screen();
		assertTrue(s, s.contains("\u7b2c\u56db\u7ae0") && s.contains("1/2"));
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		// The two FIRE presses start the chosen stage, whose stageIndex is 24.
		assertEquals(24, Game.stageIndex);
		// the shop's list starts on its first page
		ShopTest.talkTo(0);
		Play.press(Play.FIRE);
		// Checked right after the selector was left on its second page, so its page must not carry
		// over to the shop.
		assertEquals(0, FrameManager.pageIndex);
	}

	@Test
	public void classDescriptionWrapsAtItsBoxWidth() {
		Play.press(Play.FIRE);
		// 20 ticks let the picker show the class description.
		Play.step(20);
		String text = FrameManager.classDescriptions[0];
		StringBuffer joined = new StringBuffer();
		int lines = 0;
		for (java.util.Enumeration e = HeroMenuTest.lines().elements(); e.hasMoreElements();) {
			String line = (String) e.nextElement();
			// Keeps the drawn strings that belong to the description, other than the class name,
			// and each must fit the box width, Layout rect (26, 6) width minus 4.
			if (!line.equals(FrameManager.classNames[0]) && text.indexOf(line) >= 0) {
				assertTrue(line, TextUtil.stringWidth(line) <= Layout.getRect(26, 6)[2] - 4);
				joined.append(line);
				lines++;
			}
		}
		// Joined in drawing order, they must rebuild the whole description over more than one
		// line.
		assertEquals(text, joined.toString());
		assertTrue(lines > 1);
	}
}
