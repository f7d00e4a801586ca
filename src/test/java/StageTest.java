/*
 * Exercises stage play from a fresh boot and new game: movement, clearing, star rating, rewards,
 * retry, chapter unlocks, death and chests. takeReward and fireAtExit hold the key presses and
 * waits that the result screens and the exit need, so the tests can chain one stage into the next.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class StageTest {
	@Before
	public void start() throws Exception {
		Play.boot(false);
		Play.newGame(2);
	}

	/** From a clear: closes the achievement notice, waits for the stars, passes the retry prompt and takes gold (or, after RIGHT, the item). */
	static void takeReward(boolean item) {
		Play.press(Play.SOFT_RIGHT);
		// Waits until the stars are shown; the star test shows that a confirm after only 20 steps
		// does not reach the retry prompt.
		Play.step(60);
		Play.press(Play.FIRE);
		Play.press(Play.SOFT_RIGHT);
		Play.step(30);
		if (item)
			Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
	}

	/** Lets the last attack end, then FIRE at the exit. */
	static void fireAtExit() {
		// Ten steps let the last attack finish before the hero is moved onto the exit.
		Play.step(10);
		Game.heroes[0].props[8] = (short) Game.stageMap.exitX;
		Game.heroes[0].props[9] = (short) Game.stageMap.exitY;
		Play.press(Play.FIRE);
	}

	@Test
	public void newGameWalksAndDefeatsItsEnemies() {
		assertEquals(4, Game.state);
		assertEquals(0, Game.stageIndex);
		ForgeData hero = Game.heroes[0];
		Play.hold(Play.RIGHT, 10);
		assertEquals(90, hero.props[8]);
		Play.hold(Play.LEFT, 30);
		assertEquals(8, hero.props[8]);
		fireAtExit();
		// Standing on the exit before the enemies are beaten does nothing.
		assertEquals("the exit stays shut before the clear", 4, Game.state);
		// Starting at 1100 ticks checks that the clear adds time, while the total stays within
		// 60000 ms at the current tick delay.
		hero.elapsedTicks = 1100;
		Play.clearStage();
		assertEquals(5, Game.state);
		assertEquals(24, FrameManager.currentFrame);
		for (int i = 0; i < Game.enemyCount; i++)
			assertFalse(Game.actors[Game.enemyIndices[i]].isAlive());
		assertEquals(0, hero.damageTaken);
		assertEquals(2, hero.comboCount);
		assertTrue(hero.elapsedTicks > 1100 && hero.elapsedTicks * Game.tickDelay <= 60000);
		assertEquals(3, FrameManager.stageStars);
		// Clearing stage 0 unlocks the next entry of chapter 0.
		assertEquals(1, FrameManager.stageUnlocks[0][1]);
	}

	@Test
	public void goldRewardThenExitLeadsToTheNextStage() {
		Play.clearStage();
		int gold = Game.heroes[0].gold;
		int reward = FrameManager.goldReward;
		// Three stars give 300 gold; the star test shows one star gives 100.
		assertEquals(300, reward);
		takeReward(false);
		assertEquals(4, Game.state);
		assertEquals(gold + reward, Game.heroes[0].gold);
		fireAtExit();
		assertEquals(23, FrameManager.currentFrame);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		assertEquals(1, Game.stageIndex);
		assertTrue(Game.actors[Game.enemyIndices[0]].isAlive());
	}

	@Test
	public void aClearedStageStillShowsTheHerosBarsLevelAndGoldAfterAMenu() {
		Play.clearStage();
		takeReward(false);
		// The first SOFT_RIGHT opens a menu and the second closes it again.
		Play.press(Play.SOFT_RIGHT);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(4, Game.state);
		ForgeData hero = Game.heroes[0];
		String s = HeroMenuTest.screen();
		assertTrue(s, s.contains("Lv" + hero.params[0] + " \u91d1" + hero.gold));
	}

	@Test
	public void starsFollowDamageTimeAndComboAndTheRetryWaitsForThem() {
		ForgeData hero = Game.heroes[0];
		hero.elapsedTicks = 1300;
		// With no damage, 1300 ticks and a combo of 20 still earn three stars.
		hero.comboCount = 20;
		Play.clearStage();
		assertEquals(3, FrameManager.stageStars);
		Play.press(Play.SOFT_RIGHT);
		Play.step(60);
		Play.press(Play.FIRE);
		// SOFT_LEFT at the retry prompt restarts stage 0, reviving the enemies and resetting the
		// combo.
		Play.press(Play.SOFT_LEFT);
		assertEquals(4, Game.state);
		assertEquals(0, Game.stageIndex);
		assertEquals(0, hero.comboCount);
		assertTrue(Game.actors[Game.enemyIndices[0]].isAlive());
		hero.damageTaken = 5;
		hero.elapsedTicks = 1300;
		Play.clearStage();
		// Five damage at the same time drops the rating to one star, while battleStars[0] keeps
		// the earlier three.
		assertEquals(1, FrameManager.stageStars);
		assertEquals(100, FrameManager.goldReward);
		assertEquals(3, FrameManager.battleStars[0]);
		Play.step(20);
		Play.press(Play.FIRE);
		Play.press(Play.SOFT_LEFT);
		assertEquals("confirm before the stars are shown must not reach the retry prompt", 5, Game.state);
	}

	@Test
	public void lastBattleOfAChapterOpensTheNextChapter() {
		// Stage 5 is the last battle of the first chapter, so clearing it unlocks chapter 1.
		Game.startStage(5);
		Play.clearStage();
		assertEquals(1, FrameManager.stageUnlocks[1][0]);
		int gold = Game.heroes[0].gold;
		takeReward(true);
		// Taking the item instead of gold leaves the gold unchanged.
		assertEquals(gold, Game.heroes[0].gold);
		assertEquals(1, Game.heroes[0].countOf(ItemData.create((short) 1, FrameManager.weaponReward)));
		fireAtExit();
		Play.press(Play.FIRE);
		assertTrue(FrameManager.hasMessage);
		// At the end of a chapter the exit shows a message rather than moving on, so the stage
		// index stays at 5.
		assertEquals(5, Game.stageIndex);
	}

	@Test
	public void losingAllHpShowsTheDeathScreenThenTheMainScreen() {
		ForgeData hero = Game.heroes[0];
		StatusBar enemy = Game.actors[Game.enemyIndices[0]];
		hero.params[2] = 1;
		// With 1 HP and placed 20 pixels left of the enemy on its row, the hero is left for up to
		// 200 steps until the state leaves 4.
		hero.props[8] = (short) (enemy.props[8] - 20);
		hero.props[9] = enemy.props[9];
		for (int i = 0; i < 200 && Game.state == 4; i++)
			Play.step(1);
		assertEquals(0, hero.params[2]);
		assertEquals(20, FrameManager.currentFrame);
		Play.press(Play.FIRE);
		assertEquals(2, Game.state);
		assertEquals(16, FrameManager.currentFrame);
	}

	@Test
	public void chestGivesWhatTheTreasureScreenSaysOnce() {
		Game.startStage(2);
		ForgeData hero = Game.heroes[0];
		// Each treasure row holds gold, item id and count, the values the treasure screen must
		// show and then grant.
		short[] chest = StageLoader.treasures[0];
		ItemData item = ItemData.create((short) 1, chest[1]);
		int gold = hero.gold;
		int count = hero.countOf(item);
		hero.props[8] = (short) Game.stageMap.chestX;
		hero.props[9] = (short) Game.stageMap.chestY;
		Play.press(Play.FIRE);
		assertFalse(DialogManager.dialogs[4].isFinished());
		// The first FIRE starts the chest dialog; the second, with one step, opens the treasure
		// screen.
		Play.press(Play.FIRE);
		Play.step(1);
		assertEquals(25, FrameManager.currentFrame);
		assertEquals(1, FrameManager.treasureNumber);
		assertEquals(chest[0], FrameManager.treasureGold);
		assertEquals(chest[2], FrameManager.itemCount);
		Play.step(30);
		Play.press(Play.FIRE);
		assertEquals(4, Game.state);
		assertEquals(gold + chest[0], hero.gold);
		assertEquals(count + chest[2], hero.countOf(item));
		// -1 marks the chest as emptied, so a later FIRE on it grants nothing more.
		assertEquals(-1, hero.treasureFlags[0]);
		Play.step(30);
		assertEquals("the emptied chest must not open again", 4, Game.state);
		Play.press(Play.FIRE);
		assertEquals(gold + chest[0], hero.gold);
	}
}
