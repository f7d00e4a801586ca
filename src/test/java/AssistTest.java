/*
 * Drives the assist screen, opened with the left soft key, on a fresh hero in stage 1, and checks
 * what each purchase or claim grants. Each test begins with Play.inStage, which resets the static
 * Billing flags, so one test's payments never reach the next. bag() snapshots every item count, so
 * a before-and-after comparison proves nothing was added. Tests either leave every fee unpaid and
 * expect refusals, or write Billing fields directly to stand for payment and spending, then press
 * through the claim entries.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class AssistTest {
	static final int FIRE = Play.FIRE, BACK = Play.SOFT_RIGHT, UP = Play.UP, ASSIST = Play.SOFT_LEFT;

	/**
	 * Expected notice after any purchase tried without payment; it is compared verbatim, so a
	 * change in the game's wording breaks these tests.
	 */
	static final String UNPAID = "\u8d2d\u4e70\u672a\u5b8c\u6210: \u77ed\u4fe1\u8ba1\u8d39\u670d\u52a1\u4e0d\u53ef\u7528";

	ForgeData hero;

	@Before
	public void start() throws Exception {
		hero = Play.inStage();
	}

	/** Item id: count of each, as the hero holds them. */
	String bag() {
		StringBuffer sb = new StringBuffer();
		// One entry per id up to itemTable.length, so a change in any single count makes two
		// snapshots differ.
		for (int id = 0; id < MapData.itemTable.length; id++)
			sb.append(id).append(':').append(HeroMenuTest.count(id)).append(' ');
		return sb.toString();
	}

	@Test
	public void everyPaidEntryEndsUnpaidAndGrantsNothing() {
		String bag = bag();
		Play.press(ASSIST);
		assertEquals(28, FrameManager.currentFrame);
		for (int entry = 0; entry < 5; entry++) {
			Play.press(FIRE);
			// Only the first entry asks a confirming question before the refusal; the others show
			// the refusal at once.
			if (entry == 0) {
				assertEquals("\u662f\u5426\u53d1\u9001\u77ed\u4fe1\u8d2d\u4e70\u7231\u5a1c\u8f85\u52a9?", Game.noticeText);
				Play.press(FIRE);
			}
			assertTrue(Game.noticeVisible);
			assertEquals(UNPAID, Game.noticeText);
			Play.press(FIRE);
			assertFalse(Game.noticeVisible);
			Play.press(Play.DOWN);
		}
		Play.press(BACK);
		// 16384 is the bit Play.keyCode maps to the star key, which reaches the second purchase
		// frame checked next.
		Play.press(16384);
		assertEquals(50, FrameManager.currentFrame);
		Play.press(FIRE);
		assertTrue(Game.noticeText.startsWith("\u662f\u5426\u53d1\u9001"));
		Play.press(FIRE);
		assertEquals(UNPAID, Game.noticeText);
		// All eleven fee flags must still be false after every attempt.
		assertEquals("[false, false, false, false, false, false, false, false, false, false, false]",
				java.util.Arrays.toString(Billing.feePaid));
		assertEquals(1000, hero.gold);
		assertEquals(bag, bag());
		assertEquals(1, hero.pets.size());
	}

	@Test
	public void entryZeroIsRefusedWithSixPets() {
		// Fills the pet list to the six pets at which entry zero refuses to sell.
		for (int type = -1; type < 5; type++)
			hero.addPet(PetData.copyPetOfType(type));
		assertEquals(6, hero.pets.size());
		Play.press(ASSIST);
		Play.press(FIRE);
		assertEquals("\u5ba0\u7269\u680f\u5df2\u6ee1,\u65e0\u6cd5\u8d2d\u4e70.", Game.noticeText);
		// pending staying at -1 shows that no purchase was started.
		assertEquals(-1, Billing.pending);
	}

	@Test
	public void claimScreenSaysWhatIsStillNeeded() {
		String bag = bag();
		Play.press(ASSIST);
		Play.press(UP);
		Play.press(FIRE);
		assertTrue(HeroMenuTest.screen().contains("\u6fc0\u6d3b\u6e38\u620f\u5373\u53ef\u514d\u8d39\u83b7\u5f97"));
		Play.press(FIRE);
		Billing.giftClaimed[0] = true;
		// Written directly rather than paid, to bring the claim screen to its second case, which
		// the text checked below reflects.
		Billing.totalSpent = 3;
		Play.press(BACK);
		Play.press(UP);
		Play.press(FIRE);
		assertTrue(HeroMenuTest.screen().contains("\u8fd8\u9700\u6d88\u8d397\u5143\u5373\u53ef\u514d\u8d39\u83b7\u5f97"));
		Play.press(FIRE);
		assertFalse(Game.noticeVisible);
		assertEquals(bag, bag());
		assertEquals(1, hero.pets.size());
	}

	@Test
	public void paidGiftsGiveTheirContentsOnce() {
		Billing.feePaid[0] = true;
		Billing.totalSpent = 20;
		Play.press(ASSIST);
		// For each gift, pairs of item id then expected count, read two at a time by the inner
		// loop.
		int[][] gifts = { { 29, 1, 47, 5 }, { 26, 10, 27, 10, 28, 5 }, { 36, 5 } };
		for (int gift = 0; gift < 3; gift++) {
			Play.press(UP);
			Play.press(FIRE);
			Play.press(FIRE);
			assertEquals("\u9886\u53d6\u793c\u5305\u6210\u529f!", Game.noticeText);
			Play.press(FIRE);
			for (int i = 0; i < gifts[gift].length; i += 2)
				assertEquals(gifts[gift][i + 1], HeroMenuTest.count(gifts[gift][i]));
		}
		// Gift 0 also puts a pet at key "0" whose params[17] is -1, the value PetTest treats as an
		// unhatched egg.
		assertEquals(-1, ((PetData) hero.pets.get("0")).params[17]);
		String bag = bag();
		Play.press(UP);
		Play.press(FIRE);
		assertTrue(HeroMenuTest.screen().contains("\u4f60\u5df2\u7ecf\u9886\u53d6\u4e86\u6240\u6709\u793c\u5305!"));
		Play.press(FIRE);
		assertEquals(bag, bag());
		assertEquals(2, hero.pets.size());
	}
}
