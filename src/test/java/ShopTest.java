/*
 * Drives the shop, warehouse and material exchange screens with simulated key presses and checks
 * gold, item counts and messages afterwards. Each test starts from Play.inStage with 1000 gold;
 * talkTo brings the hero to a trader and opens the trade, and trade then picks a quantity and
 * confirms it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {
	static final int FIRE = Play.FIRE, BACK = Play.SOFT_RIGHT, RIGHT = Play.RIGHT, DOWN = Play.DOWN;

	ForgeData hero;

	@Before
	public void start() throws Exception {
		// Refreshed before every test, and read again after the restart test boots the game anew.
		hero = Play.inStage();
	}

	/** Walks up to person 0 shopkeeper, 1 storekeeper or 2 exchanger and opens the trade. */
	static void talkTo(int person) {
		for (int i = 0; i < Game.actors.length; i++)
			if (Game.actors[i].props[2] == 3 && Game.actors[i].props[17] == person) {
				Game.heroes[0].props[8] = Game.actors[i].props[8];
				Game.heroes[0].props[9] = Game.actors[i].props[9];
			}
		Play.press(FIRE);
		assertEquals(19, Game.state);
		Play.press(FIRE);
	}

	/** In the item list: the first cell, n of it, confirmed. */
	static void trade(int n) {
		Play.press(FIRE);
		Play.press(FIRE);
		// The quantity starts at one, so n - 1 RIGHT presses reach n; trade(3) presses RIGHT
		// twice.
		for (int i = 1; i < n; i++)
			Play.press(RIGHT);
		Play.press(FIRE);
	}

	@Test
	public void buyingThreePotionsCostsThreePricesAndNeedsTheGold() {
		talkTo(0);
		assertEquals(14, FrameManager.currentFrame);
		Play.press(FIRE);
		trade(3);
		// Three potions at 50 each take 150 from 1000, leaving 850; the count rising to 8 means 5
		// were already held.
		assertEquals(1000 - 3 * 50, hero.gold);
		assertEquals(8, HeroMenuTest.count(1));
		Play.press(FIRE);
		Play.press(BACK);
		// One gold below the 150 that three potions cost, so the purchase must be refused and
		// change nothing.
		hero.gold = 149;
		trade(3);
		assertEquals("\u5bf9\u4e0d\u8d77,\u4f60\u7684\u91d1\u5e01\u4e0d\u8db3!", FrameManager.message);
		assertEquals(149, hero.gold);
		assertEquals(8, HeroMenuTest.count(1));
		Play.press(FIRE);
		Play.press(BACK);
		// Exactly the price: the purchase goes through and leaves 0 gold, with the count going
		// from 8 to 11.
		hero.gold = 150;
		trade(3);
		assertEquals(0, hero.gold);
		assertEquals(11, HeroMenuTest.count(1));
		Play.press(FIRE);
		Play.press(BACK);
		Play.press(BACK);
		assertEquals(14, FrameManager.currentFrame);
	}

	@Test
	public void sellingPaysHalfButNotForTheWornWeapon() {
		talkTo(0);
		Play.press(DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(FIRE);
		ItemData potion = FrameManager.selectedItem;
		int n = potion.data[2];
		Play.press(FIRE);
		// Selling one pays half the price, rounded down by integer division.
		assertEquals(1000 + potion.getPrice() / 2, hero.gold);
		assertEquals(n - 1, potion.data[2]);
		Play.press(FIRE);
		Play.press(BACK);
		Play.press(RIGHT);
		// The trade targets the equipped weapon, which is refused, so gold and equipment stay as
		// they were.
		trade(1);
		assertEquals("\u4e0d\u80fd\u51fa\u552e\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907\uff01", FrameManager.message);
		assertEquals(1000 + potion.getPrice() / 2, hero.gold);
		assertEquals(1, hero.equipment.size());
	}

	@Test
	public void storedPotionsComeBackAfterARestart() throws Exception {
		talkTo(1);
		assertEquals(-22, FrameManager.currentFrame);
		Play.press(FIRE);
		trade(2);
		// n is the count still carried after storing two; the restart must keep it, and
		// withdrawing must add the two back.
		int id = FrameManager.selectedItem.getId(), n = HeroMenuTest.count(id);
		assertEquals(2, ((ItemData) Warehouse.storedItems.get(String.valueOf(id))).data[2]);
		Play.press(FIRE);
		Play.press(BACK);
		Play.press(BACK);
		// back from the grid is the warehouse menu; leaving it for the stage saves
		assertEquals(-22, FrameManager.currentFrame);
		assertTrue(HeroMenuTest.screen().contains("\u4ed3\u5e93"));
		Play.press(BACK);
		// Booting with true appears to load the saved game, so the stored items must survive it.
		Play.boot(true);
		Play.press(FIRE);
		Play.press(FIRE);
		hero = Game.heroes[0];
		assertEquals(n, HeroMenuTest.count(id));
		talkTo(1);
		Play.press(DOWN);
		Play.press(FIRE);
		trade(2);
		assertEquals(n + 2, HeroMenuTest.count(id));
		assertTrue(Warehouse.storedItems.isEmpty());
	}

	@Test
	public void tenMaterialsBecomeGoldAndNineDoNot() {
		// Ten of material 5 yield 300 gold, from 1000 to 1300, and all ten are used up.
		ItemData iron = ItemData.create((short) 1, (short) 5);
		hero.addItems(iron, 10, false);
		talkTo(2);
		assertEquals(-16, FrameManager.currentFrame);
		Play.press(FIRE);
		assertEquals("\u5151\u6362\u6210\u529f", FrameManager.message);
		assertEquals(1300, hero.gold);
		assertEquals(0, hero.countOf(iron));
		Play.press(FIRE);
		// Nine are one short: the exchange fails, leaving both the gold and the nine in place.
		hero.addItems(iron, 9, false);
		Play.press(FIRE);
		assertEquals("\u5151\u6362\u5931\u8d25\uff0c\u7d20\u6750\u4e0d\u591f", FrameManager.message);
		assertEquals(1300, hero.gold);
		assertEquals(9, hero.countOf(iron));
	}
}
