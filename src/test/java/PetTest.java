/*
 * Tests the pet screen opened with the PETS bit, which Play.keyCode maps to the pound key: the
 * listing, deploying, recalling, feeding and egg hatching. deploy() gives the deploy order, which
 * runs on the next tick, and backToStage() presses BACK four times to return to stage state 4.
 * claimEgg() marks fee 0 paid and claims it on the assist screen, which puts the egg at pet key
 * "0". The starting hero already owns the pet at key "1", and pets are looked up by string key in
 * hero.pets.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PetTest {
	static final int FIRE = Play.FIRE, BACK = Play.SOFT_RIGHT, PETS = 32768;

	ForgeData hero;

	@Before
	public void start() throws Exception {
		hero = Play.inStage();
	}

	/** From the stage: the pet screen, the list entry, and its deploy order (run on the next tick). */
	static void deploy(int entry) {
		Play.press(PETS);
		Play.press(FIRE);
		for (int i = 0; i < entry; i++)
			Play.press(Play.RIGHT);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.step(1);
	}

	static void backToStage() {
		for (int i = 0; i < 4; i++)
			Play.press(BACK);
		assertEquals(4, Game.state);
	}

	@Test
	public void petScreenListsThePetsAndWhichAreOwned() {
		Play.press(PETS);
		assertEquals(5, FrameManager.currentFrame);
		String s = HeroMenuTest.screen();
		for (int i = 1; i <= 5; i++)
			assertTrue(s, s.contains("\u526f\u5c06" + i));
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
		// marker: it appears four times for the five entries.
		assertEquals(4, s.split("\u9501", -1).length - 1);
		Play.press(FIRE);
		Play.press(FIRE);
		// Entry 0 is not owned, so opening it is refused with a message; entry 1 opens the sub-sub
		// menu without one.
		assertEquals("\u526f\u5c06\u5c1a\u672a\u5f00\u542f!", FrameManager.message);
		Play.press(FIRE);
		Play.press(Play.RIGHT);
		assertTrue(HeroMenuTest.screen().contains("\u58eb\u5175"));
		Play.press(FIRE);
		assertFalse(FrameManager.hasMessage);
		assertEquals(1, FrameManager.subSubMenu);
	}

	@Test
	public void deployedPetFollowsTheHeroAndHitsAnEnemy() {
		deploy(1);
		assertEquals("\u526f\u5c06\u51fa\u51fb\u6210\u529f!", FrameManager.message);
		PetData pet = (PetData) hero.pets.get("1");
		assertSame(pet, hero.activePet);
		backToStage();
		Play.step(1);
		assertTrue(PetData.allPets.contains(pet));
		// Holding RIGHT for 30 ticks moves the hero; after 20 more ticks the pet must have caught
		// up to within 40.
		Play.hold(Play.RIGHT, 30);
		Play.step(20);
		assertTrue(pet.distanceToOwner() <= 40);
		// Puts the first enemy 12 ahead of the pet at the same y; after 30 ticks it has lost hp
		// and the pet's params[15] has risen.
		StatusBar enemy = Game.actors[Game.enemyIndices[0]];
		enemy.props[8] = (short) (pet.props[8] + 12);
		enemy.props[9] = pet.props[9];
		int hp = enemy.params[2];
		Play.step(30);
		assertTrue(enemy.params[2] < hp);
		assertTrue(pet.params[15] > 0);
	}

	@Test
	public void deployingTwiceSaysItIsOutAndRecallTakesItBack() {
		deploy(1);
		// Giving the deploy order again only reports that the pet is already out.
		Play.press(FIRE);
		Play.press(FIRE);
		Play.step(1);
		assertEquals("\u526f\u5c06\u5df2\u7ecf\u51fa\u51fb!", FrameManager.message);
		PetData pet = hero.activePet;
		Play.press(FIRE);
		// DOWN moves to the recall entry.
		Play.press(Play.DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		assertEquals("\u526f\u5c06\u56de\u8425\uff01", FrameManager.message);
		assertNull(hero.activePet);
		assertFalse(pet.deployed);
		backToStage();
		// Two ticks let the stage drop the recalled pet from allPets.
		Play.step(2);
		assertTrue(PetData.allPets.isEmpty());
	}

	/** Gift 0, paid in the test, claimed on the assist screen: the egg and five pet food. */
	PetData claimEgg() {
		Billing.feePaid[0] = true;
		Play.press(Play.SOFT_LEFT);
		Play.press(Play.UP);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(BACK);
		return (PetData) hero.pets.get("0");
	}

	@Test
	public void giftEggHatchesAtLevelFiveIntoAGeneral() {
		PetData egg = claimEgg();
		assertEquals(-1, egg.params[17]);
		deploy(0);
		assertSame(egg, hero.activePet);
		backToStage();
		for (int level = 1; level <= 5; level++) {
			assertSame(egg, hero.pets.get("0"));
			// Filling params[15] up to params[16] makes each tick gain one level; at level 5 a new
			// object with params[17] of at least 0 replaces the egg at key "0".
			egg.params[15] = egg.params[16];
			Play.step(1);
			assertEquals(level, egg.params[0]);
		}
		PetData general = (PetData) hero.pets.get("0");
		assertNotSame(egg, general);
		assertTrue(general.params[17] >= 0);
		// Two more ticks let the replacement become the active, listed pet.
		Play.step(2);
		assertSame(general, hero.activePet);
		assertTrue(PetData.allPets.contains(general));
		assertFalse(PetData.allPets.contains(egg));
	}

	/** From the pet list at entry's detail menu: 喂养, run on the next tick. */
	static void feed() {
		Play.press(FIRE);
		Play.press(Play.UP);
		Play.press(FIRE);
		Play.step(1);
	}

	@Test
	public void feedingRaisesTheHerosOwnPetAndSpendsAFood() {
		ItemData food = ItemData.create((short) 1, (short) 47);
		// Only one food, item 47, so the second feed fails.
		hero.addItems(food, 1, false);
		PetData pet = (PetData) hero.pets.get("1");
		Play.press(PETS);
		Play.press(FIRE);
		Play.press(Play.RIGHT);
		feed();
		assertEquals("\u5582\u517b\u6210\u529f\uff0c\u5ba0\u7269\u5347\u7ea7!", FrameManager.message);
		assertEquals(1, pet.params[0]);
		assertEquals(0, hero.countOf(food));
		Play.press(FIRE);
		// the screen shows the fed pet, not its template at level 0
		String s = HeroMenuTest.screen();
		// Shows the fed pet's own params[16], with 0 before the slash.
		assertTrue(s, s.contains("0/" + pet.params[16]));
		feed();
		assertEquals("\u6ca1\u6709\u5ba0\u7269\u53e3\u7cae!", FrameManager.message);
		assertEquals(1, pet.params[0]);
	}

	@Test
	public void eggFedFiveTimesHatchesAndIsShown() {
		PetData egg = claimEgg();
		Play.press(PETS);
		Play.press(FIRE);
		for (int i = 0; i < 5; i++) {
			assertSame(egg, hero.pets.get("0"));
			// After the first feed, FIRE dismisses the previous message before feeding again.
			if (i > 0)
				Play.press(FIRE);
			feed();
		}
		// The fifth feed hatches the egg and uses up the gift's five foods.
		assertEquals("\u5582\u517b\u6210\u529f\uff0c\u5ba0\u7269\u6210\u529f\u5b75\u5316!", FrameManager.message);
		PetData general = (PetData) hero.pets.get("0");
		assertTrue(general.params[17] >= 0);
		assertEquals(0, hero.countOf(ItemData.create((short) 1, (short) 47)));
		// petNames is indexed by params[17] + 1, so an egg's -1 maps to index 0.
		assertTrue(HeroMenuTest.screen().contains(PetData.petNames[general.params[17] + 1]));
	}
}
