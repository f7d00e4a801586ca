import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MainScreenTest {
	@Before
	public void start() throws Exception {
		Play.boot(false);
	}

	@Test
	public void newGameIsSavedAndContinued() throws Exception {
		assertEquals(2, Game.state);
		Play.press(Play.DOWN);
		Play.press(Play.UP);
		Play.newGame(2);
		assertEquals(4, Game.state);
		assertEquals(2, Game.heroes[0].params[20]);
		Game.heroes[0].gold = 4321;
		SaveManager.save("RMS_Role_XK2", 1);
		Play.boot(true);
		assertEquals("\u523a\u5ba2 Lv1", SaveManager.slotLabels[0]);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		assertEquals(2, Game.heroes[0].params[20]);
		assertEquals(4321, Game.heroes[0].gold);
	}

	@Test
	public void keyZeroThenConfirmEmptiesTheSlot() throws Exception {
		Play.newGame(2);
		Play.boot(true);
		// continue the save, then back to the main screen through the settings: deleting must still work
		int[] keys = { Play.FIRE, Play.FIRE, Play.SOFT_RIGHT, Play.LEFT, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE };
		for (int i = 0; i < keys.length; i++)
			Play.press(keys[i]);
		assertEquals(2, Game.state);
		Play.press(Play.NUM0);
		assertTrue(FrameManager.hasTip);
		Play.press(Play.SOFT_RIGHT);
		assertNotNull(SaveManager.records[0]);
		Play.press(Play.NUM0);
		Play.press(Play.FIRE);
		assertNull(SaveManager.records[0]);
		Play.press(Play.NUM0);
		assertFalse(FrameManager.hasTip);
		Play.boot(true);
		assertNull(SaveManager.records[0]);
		assertEquals("\u7a7a\u5b58\u6863", SaveManager.slotLabels[0]);
	}

	@Test
	public void newGameOfAnotherClassBesideASaveIsRefusedUnpaid() throws Exception {
		Play.newGame(2);
		Play.boot(true);
		Play.press(Play.DOWN);
		Play.newGame(1);
		assertTrue(Game.noticeVisible);
		assertEquals(10, Billing.pending);
		Play.press(Play.FIRE);
		assertTrue(Game.noticeVisible);
		assertEquals(-1, Billing.pending);
		assertEquals(2, Game.state);
		assertNull(Game.heroes[0]);
		assertEquals(2, SaveManager.records[0].params[20]);
		Play.press(Play.SOFT_RIGHT);
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		assertEquals(2, Game.heroes[0].params[20]);
	}

	@Test
	public void selectorStartsOpenBattlesAndRefusesLockedOnes() {
		Play.newGame(2);
		Play.clearStage();
		StageTest.takeReward(false);
		int gold = Game.heroes[0].gold;
		StageTest.fireAtExit();
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		assertEquals(16, FrameManager.currentFrame);
		assertEquals(6, FrameManager.frameState);
		Play.press(Play.RIGHT);
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals("\u5f53\u524d\u6218\u573a\u672a\u5f00\u542f\uff01", FrameManager.message);
		Play.press(Play.FIRE);
		Play.press(Play.SOFT_RIGHT);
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
		assertEquals(gold, Game.heroes[0].gold);
	}
}
