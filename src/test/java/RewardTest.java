/*
 * Checks achievements and the play-time reward, whose progress lives in RewardManager's statics
 * and outlasts a single hero. The first test clears stage 1 twice, once slow and damaged and once
 * clean, then restarts twice to see the max-hp bonus carried into a new class-0 hero.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RewardTest {
	@Before
	public void start() throws Exception {
		Play.boot(false);
	}

	@Test
	public void fastNoDamageClearTellsBothAchievementsAndKeepsThemForLaterHeroes() throws Exception {
		Play.newGame(2);
		ForgeData hero = Game.heroes[0];
		// a slow clear with damage reaches neither
		hero.damageTaken = 5;
		hero.elapsedTicks = 700;
		Play.clearStage();
		assertFalse(Game.noticeVisible);
		// Class 2's max hp of 260, before any bonus.
		assertEquals(260, hero.params[3]);
		Play.step(60);
		Play.press(Play.FIRE);
		Play.press(Play.SOFT_LEFT);
		Play.clearStage();
		// The second clear was clean and fast, so the notice names both achievements.
		assertEquals(0, hero.damageTaken);
		assertTrue(Game.noticeText, Game.noticeText.indexOf("\u65e0\u4f24\u8005") >= 0
				&& Game.noticeText.indexOf("\u77ac\u6740\u8005") >= 0);
		// clearStage hits with attack 5000
		assertEquals(5000 + 10, hero.params[6]);
		// The achievements add 50 to hp and max hp (260 to 310) and 10 to attack.
		assertEquals(310, hero.params[2]);
		assertEquals(310, hero.params[3]);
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
		// A new class-0 hero starts at 350 max hp, so the bonus carried over.
		assertEquals(350, Game.heroes[0].params[3]);
	}

	@Test
	public void playTimeOverFifteenMinutesGivesGoldOnce() {
		Play.newGame(2);
		int gold = Game.heroes[0].gold;
		// One tick short of fifteen minutes in milliseconds, so the next step crosses the mark;
		// later steps pay nothing more.
		RewardManager.stats[0] = 15 * 60 * 1000 - (int) Game.tickDelay;
		Play.step(1);
		assertEquals(gold + 1000, Game.heroes[0].gold);
		assertTrue(Game.noticeVisible);
		Play.press(Play.FIRE);
		Play.step(5);
		assertEquals(gold + 1000, Game.heroes[0].gold);
	}
}
