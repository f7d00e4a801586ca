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
		assertEquals(4, s.split("\u9501", -1).length - 1);
		Play.press(FIRE);
		Play.press(FIRE);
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
		Play.hold(Play.RIGHT, 30);
		Play.step(20);
		assertTrue(pet.distanceToOwner() <= 40);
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
		Play.press(FIRE);
		Play.press(FIRE);
		Play.step(1);
		assertEquals("\u526f\u5c06\u5df2\u7ecf\u51fa\u51fb!", FrameManager.message);
		PetData pet = hero.activePet;
		Play.press(FIRE);
		Play.press(Play.DOWN);
		Play.press(FIRE);
		Play.press(FIRE);
		assertEquals("\u526f\u5c06\u56de\u8425\uff01", FrameManager.message);
		assertNull(hero.activePet);
		assertFalse(pet.deployed);
		backToStage();
		Play.step(2);
		assertTrue(PetData.allPets.isEmpty());
	}

	@Test
	public void giftEggHatchesAtLevelFiveIntoAGeneral() {
		Billing.feePaid[0] = true;
		Play.press(Play.SOFT_LEFT);
		Play.press(Play.UP);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(FIRE);
		Play.press(BACK);
		PetData egg = (PetData) hero.pets.get("0");
		assertEquals(-1, egg.params[17]);
		deploy(0);
		assertSame(egg, hero.activePet);
		backToStage();
		for (int level = 1; level <= 5; level++) {
			assertSame(egg, hero.pets.get("0"));
			egg.params[15] = egg.params[16];
			Play.step(1);
			assertEquals(level, egg.params[0]);
		}
		PetData general = (PetData) hero.pets.get("0");
		assertNotSame(egg, general);
		assertTrue(general.params[17] >= 0);
		Play.step(2);
		assertSame(general, hero.activePet);
		assertTrue(PetData.allPets.contains(general));
		assertFalse(PetData.allPets.contains(egg));
	}
}
