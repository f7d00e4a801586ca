import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RewardTest {
	@Before
	public void start() throws Exception {
		Play.boot(false);
	}

	@Test
	public void noDamageClearRaisesHpForThisAndLaterHeroes() throws Exception {
		Play.newGame(2);
		assertEquals(260, Game.heroes[0].params[3]);
		Play.clearStage();
		assertEquals(0, Game.heroes[0].damageTaken);
		assertEquals(310, Game.heroes[0].params[2]);
		assertEquals(310, Game.heroes[0].params[3]);
		Play.boot(true);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		assertEquals(310, Game.heroes[0].params[3]);
		Play.boot(true);
		Play.press(Play.NUM0);
		Play.press(Play.FIRE);
		Play.newGame(0);
		assertEquals(0, Game.heroes[0].params[20]);
		assertEquals(350, Game.heroes[0].params[3]);
	}

	@Test
	public void playTimeOverFifteenMinutesGivesGoldOnce() {
		Play.newGame(2);
		int gold = Game.heroes[0].gold;
		RewardManager.stats[0] = 15 * 60 * 1000 - (int) Game.tickDelay;
		Play.step(1);
		assertEquals(gold + 1000, Game.heroes[0].gold);
		assertTrue(Game.noticeVisible);
		Play.press(Play.FIRE);
		Play.step(5);
		assertEquals(gold + 1000, Game.heroes[0].gold);
	}

	@Test
	public void recordsAndClearConditions() {
		assertTrue(RewardManager.updateRecord((byte) 1, 5));
		assertFalse(RewardManager.updateRecord((byte) 1, 3));
		assertFalse(RewardManager.updateRecord((byte) 1, 5));
		assertEquals(5, RewardManager.stats[1]);
		assertTrue(RewardManager.updateRecord((byte) 2, 40));
		assertFalse(RewardManager.updateRecord((byte) 2, 50));
		assertFalse(RewardManager.updateRecord((byte) 2, 40));
		assertTrue(RewardManager.updateRecord((byte) 2, 35));
		assertEquals(35, RewardManager.stats[2]);
		Play.newGame(2);
		ForgeData hero = Game.heroes[0];
		hero.damageTaken = 1;
		RewardManager.checkClear(hero, 31, false);
		assertFalse(RewardManager.achieved[0] || RewardManager.achieved[1]);
		assertEquals(260, hero.params[3]);
		hero.damageTaken = 0;
		RewardManager.checkClear(hero, 30, false);
		RewardManager.checkClear(hero, 30, false);
		assertTrue(RewardManager.achieved[1]);
		assertEquals(310, hero.params[3]);
	}
}
