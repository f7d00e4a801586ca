/*
 * Drives the canvas. run loops forever, calling tick and then repainting, and sleeps so that each
 * pass takes about tickDelay ms. tick sends input by state: FrameManager screens for states 2 and
 * 5, updateStage for 4, and the person dialog for 19. A visible notice takes the whole tick and
 * confirms or cancels any pending Billing purchase. updateStage moves the hero, resolves hits,
 * runs enemies and pets, and clears the stage once no enemy is alive. paint draws the stage for
 * states 4 and 19 and the current FrameManager screen otherwise. enterStage must set heroes[0],
 * stageMap and actors before state 4 is updated or painted.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas, its loop and the state machine. States: 2 the main screen (frame 16), 4
 * playing a stage, 5 a FrameManager screen opened from the game, 19 talking to a person in the
 * stage (the shop, the storekeeper, the exchanger). The stage itself is a plain stand-in for the
 * battle engine the first commit lacks: boxes walk and hit on real counters, nothing more.
 */
public final class Game extends Canvas implements Runnable {
	public static final int WIDTH = 240;

	public static final int HEIGHT = 320;

	/** The stage is drawn below the HUD. */
	private static final int VIEW_TOP = 32;

	public static byte state;

	public static byte lastState;

	public static ForgeData[] heroes = new ForgeData[1];

	public static int stageIndex;

	/**
	 * Target length in ms of one loop pass; clearStage also uses it to turn elapsedTicks into
	 * seconds, e.g. 1200 ticks * 50 / 1000 = 60 s.
	 */
	public static long tickDelay = 50L;

	public static byte roleType;

	public static int roleIndex;

	public static PaletteCache[] roleSprites = new PaletteCache[3];

	public static int roleSpriteSet;

	public static byte startMode;

	/** 0 normal, 1 legend: enemies have twice the HP. */
	public static byte gameMode;

	public static boolean worldMapEnabled;

	public static boolean autoPotion;

	public static boolean paused;

	public static StageLoader stageMap;

	/**
	 * Every actor of the stage, people included (props[2] == 3); enemyIndices holds the positions
	 * of its enemies, and only the first enemyCount of them are used.
	 */
	public static StatusBar[] actors = new StatusBar[0];

	public static int[] enemyIndices = new int[0];

	public static int enemyCount;

	/** 0..2 the classes, 3 enemies, 4 people, 5.. pets by type. */
	public static PaletteCache[] sprites;

	/**
	 * Floating GameMessages; updateStage drops each one whose update returns false.
	 */
	public static Vector messages = new Vector();

	public static String noticeText = "";

	public static boolean noticeVisible;

	public static String[][] helpPages = { {
			"\u65b9\u5411\u952e\u79fb\u52a8,\u786e\u8ba4\u952e\u653b\u51fb.&\u7ad9\u5728\u5546\u4eba,\u4ed3\u5e93\u7ba1\u7406\u5458\u6216\u5151\u6362\u5546\u8eab\u8fb9\u6309\u786e\u8ba4\u952e\u4ea4\u8c08.",
			"\u6253\u8d25\u6240\u6709\u654c\u4eba\u5373\u53ef\u8fc7\u5173,\u8d70\u5230\u51fa\u53e3\u8fdb\u5165\u4e0b\u4e00\u5173.&\u5b9d\u7bb1\u91cc\u6709\u91d1\u94b1\u548c\u7269\u54c1.",
			"\u53f3\u8f6f\u952e:\u83dc\u5355 \u5de6\u8f6f\u952e:\u6e38\u620f\u8f85\u52a9&#\u952e:\u526f\u5c06 *\u952e:\u7cfb\u7edf\u8f85\u52a9" } };

	public static Image equippedIcon;

	public static Image lockedIcon;

	public static Image arrowIcon;

	private static final String[] personNames = { "\u5546\u4eba", "\u4ed3\u5e93", "\u5151\u6362" };

	private static final String[] personTalk = { "\u6b22\u8fce\u5149\u4e34,\u8981\u4e70\u70b9\u4ec0\u4e48\u5417?",
			"\u7269\u54c1\u53ef\u4ee5\u5b58\u5728\u6211\u8fd9\u91cc.", "\u5341\u4e2a\u7d20\u6750\u53ef\u4ee5\u6362\u91d1\u5e01." };

	/** Keys of the stage that open a screen: right soft the menu, left soft the assist, # pets, * the system assist. */
	private static final int[] menuKeys = { 131072, 65536, 32768, 16384 };

	/**
	 * Runs parallel to menuKeys: the frame opened by the key at the same index.
	 */
	private static final int[] menuFrames = { 1, 28, 5, 50 };

	/**
	 * Index into personNames and personTalk, taken from the person's props[17]; in state 19 it
	 * picks the screen: 0 opens frame 14, 1 opens frame -22 with sideFlag set, any other opens
	 * frame -16.
	 */
	private static int talkTo;

	private static DialogManager talk;

	/**
	 * Set once by clearStage; it stops elapsedTicks, lights the exit and lets FIRE at the exit
	 * open frame 23.
	 */
	private static boolean cleared;

	/**
	 * Hits in the current chain; reset when the hero is hurt, when comboTimer runs out, and on
	 * stage entry.
	 */
	private static int combo;

	/**
	 * Ticks left before combo resets; heroHits sets it to 40, which is 2 s at 50 ms a tick.
	 */
	private static int comboTimer;

	private static long lastTick;

	public Game() {
		setFullScreenMode(true);
		sprites = new PaletteCache[11];
		SpriteCache.use(0);
		for (int i = 0; i < 3; i++)
			sprites[i] = roleSprites[i];
		sprites[3] = new PaletteCache(0xD03030, 20, 28);
		sprites[4] = new PaletteCache(0xE0C040, 18, 30);
		// Pet sprites 5..10 match p[6] = 5 + type set in loadPets.
		for (int i = 0; i < 6; i++)
			sprites[5 + i] = new PaletteCache(0x60A0A0 + i * 0x201000, 14, 20);
		equippedIcon = icon(0x40C040, "E");
		lockedIcon = icon(0x808080, "\u9501");
		loadPets();
		SaveManager.loadAll();
		new FrameManager();
		changeState((byte) 2);
	}

	/** The pet templates by key: 0 the egg, 1..5 the generals; props[17] is the type. */
	private static void loadPets() {
		for (short type = 0; type < 6; type++) {
			short[] p = new short[StatusBar.PROPS];
			p[0] = type;
			// Kind 2, so actorDown gives no reward for a pet and interact never treats one as a
			// person.
			p[2] = 2;
			p[6] = (short) (5 + type);
			p[13] = 4;
			p[14] = 16;
			p[17] = type;
			PetData pet = new PetData();
			pet.loadProps(p);
			PetData.petsById.put(String.valueOf(type), pet);
		}
	}

	private static Image icon(int color, String s) {
		Image img = Image.createImage(12, 12);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 12, 12);
		TextDrawer.draw(g, s, 6, 0, 17, 0xFFFFFF);
		return img;
	}

	public static final void changeState(byte s) {
		lastState = state;
		state = s;
		// Every state but 4 counts as paused.
		paused = s != 4;
		if (s == 2)
			FrameManager.setFrame(16);
		// every return to the stage keeps the progress, as a phone may be switched off at any time
		if (s == 4 && heroes[0] != null) {
			SaveManager.save("RMS_Public_XK2", 1);
			SaveManager.save("RMS_Role_XK2", SaveManager.currentSlot);
			SaveManager.save("RMS_Level_XK2", SaveManager.currentSlot);
		}
	}

	/** Opens a FrameManager screen from the game; its back key returns to the state it came from. */
	public static final void openFrame(int frame) {
		// A screen opened from another screen keeps lastState as the state the first one came
		// from, instead of overwriting it with 5.
		if (state != 5)
			changeState((byte) 5);
		FrameManager.setFrame(frame);
	}

	/** A new hero of roleType, or the saved one of the current slot when continuing. */
	public static final void startGame(int mode) {
		roleIndex = roleType;
		if (Warehouse.continueGame) {
			heroes[0] = SaveManager.loadRole(SaveManager.currentSlot);
			SaveManager.loadLevel(SaveManager.currentSlot);
			heroes[0].refreshStats((byte) 5);
			startMode = 1;
		} else {
			heroes[0] = ForgeData.create(roleType);
			startMode = 0;
		}
		worldMapEnabled = true;
		enterStage(stageIndex, 40, 232, 1, false);
	}

	/** A battle chosen in the selector, played by the hero of the current slot. */
	public static final void startStage(int stage) {
		heroes[0] = SaveManager.loadRole(SaveManager.currentSlot);
		if (heroes[0] == null)
			heroes[0] = ForgeData.create(roleType);
		SaveManager.loadLevel(SaveManager.currentSlot);
		heroes[0].refreshStats((byte) 5);
		roleIndex = heroes[0].params[20];
		worldMapEnabled = true;
		enterStage(stage, 40, 232, 1, false);
	}

	/** keepHealth carries HP and MP over from the last stage. */
	public static final void enterStage(int stage, int x, int y, int dir, boolean keepHealth) {
		ForgeData hero = heroes[0];
		// HP and MP are read before resetForStage heals, so keepHealth can put them back.
		short hp = hero.params[2];
		short mp = hero.params[4];
		stageIndex = stage;
		StageLoader.load(stage);
		stageMap.reset();
		hero.posX = (short) x;
		hero.posY = (short) y;
		hero.props[8] = hero.posX;
		hero.props[9] = hero.posY;
		// Dir 1 maps to direction 0, which moveHero uses for facing right; any other dir faces
		// left.
		hero.direction = (byte) (dir == 1 ? 0 : 1);
		hero.resetForStage();
		if (keepHealth) {
			hero.params[2] = hp;
			hero.params[4] = mp;
		}
		// Pets are emptied here; updateStage puts a deployed pet back beside the hero on the first
		// tick.
		PetData.allPets.removeAllElements();
		FrameManager.resetTreasure();
		cleared = false;
		combo = 0;
		BattleHud.enabled = true;
		// Entering state 4 also writes the three saves in changeState.
		changeState((byte) 4);
	}

	/** Back to the stage's start; the caller reloads the stage. */
	public static final void restartStage(int stage) {
		stageIndex = stage;
		heroes[0].posX = 40;
		heroes[0].posY = 232;
		cleared = false;
		combo = 0;
		FrameManager.resetTreasure();
	}

	public static final void shakeScreen(int amplitude, int ms) {
		Camera.shake(amplitude, ms);
	}

	public static final void releaseResources() {
		actors = new StatusBar[0];
		enemyIndices = new int[0];
		enemyCount = 0;
		stageMap = null;
		messages.removeAllElements();
		PetData.allPets.removeAllElements();
		FrameManager.titleImage = null;
	}

	public static final void drawBackdrop(Graphics g) {
		g.setColor(0x102040);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		if (Warehouse.barImage != null)
			g.drawImage(Warehouse.barImage, WIDTH / 2, 0, Graphics.TOP | Graphics.HCENTER);
	}

	/** An enemy at 0 HP gives exp (doubled once fee 1 is paid) and gold. */
	public static final void actorDown(StatusBar actor) {
		// Only kind 1 actors give rewards, e.g. props[11] = 30 exp becomes 60 with fee 1 paid.
		if (actor.props[2] != 1)
			return;
		ForgeData hero = heroes[0];
		hero.exp += actor.props[11] * (Billing.feePaid[1] ? 2 : 1);
		hero.addGold(actor.props[12]);
		hero.updateExp();
	}

	public static final void heroHurt() {
		combo = 0;
	}

	public void run() {
		while (true) {
			lastTick = System.currentTimeMillis();
			// one faulty tick or frame must not stop the loop
			try {
				tick();
				repaint();
				serviceRepaints();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// A tick that took 20 ms sleeps 30 ms; one that took 48 ms would get 2, so the sleep
			// is raised to 5 ms.
			long wait = tickDelay - (System.currentTimeMillis() - lastTick);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
				// An interrupt ends the loop and the thread.
				return;
			}
		}
	}

	public static final void tick() {
		Input.tick();
		// Record 0 grows by tickDelay ms each tick once a hero exists, even while paused.
		if (heroes[0] != null)
			RewardManager.updateRecord((byte) 0, (int) tickDelay);
		if (noticeVisible) {
			// 327680 is the confirm key, as in DialogManager; 131072 is the right soft key, the
			// one that opens the menu in a stage.
			if (Input.isKeyPressed(327680)) {
				noticeVisible = false;
				if (Billing.pending != -1)
					Billing.confirmPurchase();
			} else if (Input.isKeyPressed(131072)) {
				noticeVisible = false;
				if (Billing.pending != -1)
					Billing.cancelPurchase();
			}
			return;
		}
		switch (state) {
		case 2:
		case 5:
			FrameManager.updateFrameByType();
			break;
		case 4:
			updateStage();
			break;
		case 19:
			if (Input.isKeyPressed(327680)) {
				if (talkTo == 0)
					openFrame(14);
				else if (talkTo == 1) {
					openFrame(-22);
					FrameManager.sideFlag = 1;
				} else
					openFrame(-16);
			} else if (Input.isKeyPressed(131072))
				changeState((byte) 4);
			break;
		}
	}

	private static void updateStage() {
		ForgeData hero = heroes[0];
		DialogManager chest = DialogManager.dialogs[4];
		hero.dialogOpen = chest != null && !chest.isFinished();
		if (hero.dialogOpen)
			chest.update();
		// the confirm that closes the chest dialog also clears the pending treasure
		int treasure = FrameManager.treasureIndex;
		if (FrameManager.isTreasureShown()) {
			openTreasure(treasure);
			return;
		}
		if (hero.dialogOpen)
			return;
		// Keys are checked in menuKeys order; the first one pressed opens its screen and ends the
		// tick.
		for (int i = 0; i < menuKeys.length; i++)
			if (Input.isKeyPressed(menuKeys[i])) {
				openFrame(menuFrames[i]);
				return;
			}
		if (!cleared)
			hero.elapsedTicks++;
		// interact runs only when the hero is not attacking, and FIRE starts an attack only when
		// nothing was near to interact with.
		if (Input.isKeyPressed(262144) && !hero.isAttacking() && !interact(hero))
			hero.setState((short) 4);
		if (hero.isAttacking()) {
			if (hero.isHitFrame())
				heroHits(hero);
			if (hero.isAnimationDone())
				hero.setState((short) 1);
		} else
			moveHero(hero);
		PetData out = hero.activePet;
		// a hatched egg hands its place to the general stored under its key
		if (out != null && out.hasFlag(8192))
			hero.deployPet((PetData) hero.pets.get(String.valueOf(out.slotId)));
		else if (out != null && out.deployed && !PetData.allPets.contains(out)) {
			out.props[8] = (short) (hero.props[8] - 20);
			out.props[9] = hero.props[9];
			PetData.allPets.addElement(out);
		}
		int alive = 0;
		for (int i = 0; i < enemyCount; i++) {
			StatusBar enemy = actors[enemyIndices[i]];
			enemy.update();
			enemy.animate();
			if (enemy.isAlive())
				alive++;
		}
		// Walked backwards so that removing a pet does not skip the next one; pets without flag 16
		// were recalled and are dropped.
		for (int i = PetData.allPets.size() - 1; i >= 0; i--) {
			PetData pet = (PetData) PetData.allPets.elementAt(i);
			if (!pet.hasFlag(16)) {
				PetData.allPets.removeElementAt(i);
				continue;
			}
			StatusBar target = nearestEnemy(pet, 24);
			// A pet attacks only from state 1, and only when nearestEnemy finds a live enemy
			// within 24 px across and 12 px up or down.
			if (pet.props[3] == 1 && target != null) {
				pet.direction = pet.facingToward(pet.props[8], target.props[8]);
				pet.refreshDirection();
				pet.setState((short) 4);
			}
			pet.update();
			pet.animate();
			if (pet.params[17] == 4)
				hero.params[4] = hero.params[5];
		}
		hero.animate();
		for (int i = messages.size() - 1; i >= 0; i--)
			if (!((GameMessage) messages.elementAt(i)).update())
				messages.removeElementAt(i);
		// The timer counts down only while positive, and resets combo on the tick it reaches 0.
		if (comboTimer > 0 && --comboTimer == 0)
			combo = 0;
		// Fires below 30% of max HP, e.g. 89 * 10 = 890 < 300 * 3 = 900. Id 2 is tried before id
		// 1, and the first use that returns 0 stops the loop.
		if (autoPotion && hero.params[2] * 10 < hero.params[3] * 3)
			for (short id = 2; id >= 1; id--)
				if (hero.useItem(ItemData.create((short) 1, id)) == 0) {
					messages.addElement(new GameMessage(3, "\u81ea\u52a8\u559d\u836f", hero.props[8], hero.props[9] - 50));
					break;
				}
		// Death is checked before clearing, so dying on the last kill opens frame 20 and not the
		// results.
		if (!hero.isAlive()) {
			openFrame(20);
			return;
		}
		if (!cleared && alive == 0)
			clearStage(hero);
	}

	/**
	 * Returns the first live enemy in range in index order, not the closest one.
	 */
	private static StatusBar nearestEnemy(StatusBar from, int reach) {
		for (int i = 0; i < enemyCount; i++) {
			StatusBar e = actors[enemyIndices[i]];
			if (e.isAlive() && Math.abs(e.props[8] - from.props[8]) <= reach && Math.abs(e.props[9] - from.props[9]) <= 12)
				return e;
		}
		return null;
	}

	private static void moveHero(ForgeData hero) {
		int speed = hero.extraStats[7];
		// Opposite keys cancel, and speed comes from extraStats[7], which is set from the class.
		int dx = (Input.isKeyHeld(4) ? -speed : 0) + (Input.isKeyHeld(8) ? speed : 0);
		int dy = (Input.isKeyHeld(1) ? -speed : 0) + (Input.isKeyHeld(2) ? speed : 0);
		if (dx != 0) {
			hero.direction = (byte) (dx < 0 ? 1 : 0);
			hero.refreshDirection();
		}
		// x stays within 8 px of either stage edge, e.g. 20 cols of 16 px gives 8..312; y stays
		// between 40 and 2 px above the bottom.
		hero.props[8] = (short) Math.max(8, Math.min(stageMap.cols * stageMap.tileWidth - 8, hero.props[8] + dx));
		hero.props[9] = (short) Math.max(40, Math.min(stageMap.rows * stageMap.tileHeight - 2, hero.props[9] + dy));
		// The state changes only when moving differs from being in state 3, so a held key does not
		// restart the walk each tick.
		if ((dx != 0 || dy != 0) != (hero.props[3] == 3))
			hero.setState((short) (dx != 0 || dy != 0 ? 3 : 1));
	}

	/** FIRE beside a person talks, at the open exit leaves, at a chest opens it. */
	private static boolean interact(ForgeData hero) {
		// People come first, then the exit, then the chest.
		for (int i = 0; i < actors.length; i++)
			if (actors[i].props[2] == 3 && near(hero, actors[i].props[8], actors[i].props[9])) {
				talkTo = actors[i].props[17];
				talk = new DialogManager(personNames[talkTo] + ":&" + personTalk[talkTo]
						+ "&(\u786e\u8ba4:\u4ea4\u6613 \u8fd4\u56de:\u79bb\u5f00)");
				changeState((byte) 19);
				return true;
			}
		if (cleared && near(hero, stageMap.exitX, stageMap.exitY)) {
			openFrame(23);
			return true;
		}
		// A flag of -1 marks a chest already taken; treasureIndex below 0 means no chest is
		// waiting.
		if (stageMap.chestId >= 0 && hero.treasureFlags[stageMap.chestId] != -1
				&& near(hero, stageMap.chestX, stageMap.chestY) && FrameManager.treasureIndex < 0) {
			FrameManager.treasureIndex = (byte) stageMap.chestId;
			DialogManager.dialogs[4] = new DialogManager("\u4f60\u53d1\u73b0\u4e86\u4e00\u4e2a\u5b9d\u7bb1!");
			return true;
		}
		return false;
	}

	private static boolean near(StatusBar a, int x, int y) {
		return Math.abs(a.props[8] - x) <= 24 && Math.abs(a.props[9] - y) <= 20;
	}

	/** Damage: attack, plus damageBonus %, the combo bonus and pet skill 0, doubled on a crit. */
	private static void heroHits(ForgeData hero) {
		for (int i = 0; i < enemyCount; i++) {
			StatusBar enemy = actors[enemyIndices[i]];
			if (!enemy.isAlive() || !MathUtil.intersects(hero.getAttackBox(), enemy.getBodyBox()))
				continue;
			// Integer steps: damageBonus 10, combo 20 and comboDamageMultiplier 3 give 100 + 10 +
			// 60 / 10 = 116; with a multiplier of 0 the max gives 1, so a combo of 5 adds 0.
			int percent = 100 + hero.damageBonus + combo * Math.max(1, hero.comboDamageMultiplier) / 10;
			if (hero.isPetSkill(0))
				percent += hero.activePet.params[24];
			// Pet skill 1 doubles the attack here, while ForgeData.takeDamage adds a quarter of
			// defence to what the hero takes.
			int attack = hero.params[6] * (hero.isPetSkill(1) ? 2 : 1);
			// E.g. attack 40 at 116% gives 46, or 92 on a crit.
			int damage = attack * percent / 100;
			if (MathUtil.random(100) < hero.params[8])
				damage *= 2;
			int before = enemy.params[2];
			enemy.direction = enemy.facingToward(enemy.props[8], hero.props[8]);
			enemy.setState((short) (13 + enemy.hurtVariant()));
			enemy.takeDamage(hero, damage);
			if (hero.isPetSkill(3))
				hero.params[2] = (short) Math.min(hero.params[3], hero.params[2] + (before - enemy.params[2])
						* hero.activePet.params[19] / 100);
			// Each enemy hit by one swing adds to combo, at least 1 each; comboCount keeps the
			// best chain of the stage.
			combo += Math.max(1, hero.comboCountMultiplier);
			comboTimer = 40;
			hero.comboCount = Math.max(hero.comboCount, combo);
		}
	}

	/** Results, stars and rewards of a cleared stage, the records, and the next battle unlocked. */
	private static void clearStage(ForgeData hero) {
		cleared = true;
		int seconds = (int) (hero.elapsedTicks * tickDelay / 1000L);
		// One star for clearing, one for taking no damage and one for 60 s or less or a combo of
		// 20 or more, e.g. hurt and done in 45 s gives 2.
		int stars = 1 + (hero.damageTaken == 0 ? 1 : 0) + (seconds <= 60 || hero.comboCount >= 20 ? 1 : 0);
		FrameManager.stageStars = (short) stars;
		// Six battles make a chapter, e.g. stageIndex 7 is chapter 1, so 2 stars pay 100 * 2 * 2 =
		// 400.
		FrameManager.goldReward = (short) (100 * stars * (1 + stageIndex / 6));
		FrameManager.weaponReward = (short) (stars == 3 ? 31 : stars == 2 ? 30 : -1);
		// The star count adds stars - 1 to a random multiple of five.
		FrameManager.armorReward = (short) (5 * MathUtil.random(5) + stars - 1);
		int chapter = stageIndex / 6;
		int battle = stageIndex % 6;
		// Battles 0..4 unlock the next battle of their chapter; battle 5 unlocks the next chapter
		// up to chapter 4, e.g. stageIndex 11 sets stageUnlocks[2][0].
		if (battle < 5)
			FrameManager.stageUnlocks[chapter][1] = (byte) Math.max(FrameManager.stageUnlocks[chapter][1], battle + 1);
		else if (chapter < 4)
			FrameManager.stageUnlocks[chapter + 1][0] = 1;
		// Star tables keep the best result, so a worse replay lowers nothing.
		FrameManager.battleStars[stageIndex] = Math.max(FrameManager.battleStars[stageIndex], stars);
		FrameManager.chapterStars[chapter] = Math.max(FrameManager.chapterStars[chapter], stars);
		RewardManager.updateRecord((byte) 1, hero.comboCount);
		RewardManager.updateRecord((byte) 2, seconds);
		RewardManager.checkClear(hero, seconds, stageIndex == StageLoader.STAGES - 1);
		SaveManager.save("RMS_Public_XK2", 1);
		openFrame(24);
	}

	private static void openTreasure(int chest) {
		// Row: gold, item id, item count, equipment id, equipment count; a negative id gives no
		// reward of that kind.
		short[] row = StageLoader.treasures[chest];
		heroes[0].treasureSlot = chest;
		FrameManager.treasureOpened = true;
		FrameManager.treasureNumber = chest + 1;
		FrameManager.treasureGold = row[0];
		FrameManager.itemReward = row[1] < 0 ? null : ItemData.create((short) 1, row[1]);
		FrameManager.itemCount = row[2];
		FrameManager.equipReward = row[3] < 0 ? null : ItemData.create((short) 0, row[3]);
		FrameManager.equipCount = row[4];
		// Clearing slot 4 stops the chest dialog from being painted or updated.
		DialogManager.dialogs[4] = null;
		openFrame(25);
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, WIDTH, HEIGHT);
		if (state == 4 || state == 19)
			paintStage(g);
		else {
			drawBackdrop(g);
			// Built on the first screen paint, after the canvas exists.
			if (arrowIcon == null)
				arrowIcon = icon(0xFFE060, ">");
			FrameManager.drawFrameByType(g);
		}
		// The notice is drawn over either view, as tick holds everything else while it shows.
		if (noticeVisible)
			Widgets.drawMessage(g, noticeText);
	}

	private static void paintStage(Graphics g) {
		ForgeData hero = heroes[0];
		// The view is HEIGHT - VIEW_TOP = 288 px tall, since the HUD takes the top 32 px.
		Camera.follow(hero.props[8], hero.props[9], stageMap.cols * stageMap.tileWidth, stageMap.rows * stageMap.tileHeight,
				WIDTH, HEIGHT - VIEW_TOP);
		g.setColor(0x000000);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		// The stage is drawn shifted down by VIEW_TOP; the shift is undone before the HUD.
		g.translate(0, VIEW_TOP);
		g.setColor(0x305828);
		g.fillRect(-Camera.x, -Camera.y, stageMap.cols * stageMap.tileWidth, stageMap.rows * stageMap.tileHeight);
		g.setColor(0x3C6A32);
		// A grid line every second column.
		for (int c = 0; c <= stageMap.cols; c += 2)
			g.drawLine(c * 16 - Camera.x, -Camera.y, c * 16 - Camera.x, stageMap.rows * 16 - Camera.y);
		g.setColor(cleared ? 0xFFE040 : 0x606060);
		g.fillRect(stageMap.exitX - 12 - Camera.x, stageMap.exitY - 30 - Camera.y, 24, 30);
		TextDrawer.draw(g, "\u51fa\u53e3", stageMap.exitX - Camera.x, stageMap.exitY - 44 - Camera.y, 17, 0xFFFFFF);
		// A chest is drawn only until it is taken.
		if (stageMap.chestId >= 0 && hero.treasureFlags[stageMap.chestId] != -1) {
			g.setColor(0xA06020);
			g.fillRect(stageMap.chestX - 10 - Camera.x, stageMap.chestY - 14 - Camera.y, 20, 14);
			TextDrawer.draw(g, "\u5b9d\u7bb1", stageMap.chestX - Camera.x, stageMap.chestY - 28 - Camera.y, 17, 0xFFFFFF);
		}
		for (int i = 0; i < actors.length; i++) {
			StatusBar a = actors[i];
			a.paint(g, a.props[8] - Camera.x, a.props[9] - Camera.y);
			if (a.props[2] == 3)
				TextDrawer.draw(g, personNames[a.props[17]], a.props[8] - Camera.x, a.props[9] - 46 - Camera.y, 17, 0xFFFFFF);
		}
		for (int i = 0; i < PetData.allPets.size(); i++) {
			PetData pet = (PetData) PetData.allPets.elementAt(i);
			pet.paint(g, pet.props[8] - Camera.x, pet.props[9] - Camera.y);
		}
		// The hero is drawn after actors and pets, so it stays on top.
		hero.paint(g, hero.props[8] - Camera.x, hero.props[9] - Camera.y);
		for (int i = 0; i < messages.size(); i++)
			((GameMessage) messages.elementAt(i)).paint(g);
		g.translate(0, -VIEW_TOP);
		BattleHud.paint(g, hero, combo);
		if (cleared)
			TextDrawer.draw(g, "\u8fc7\u5173! \u8d70\u5230\u51fa\u53e3\u6309\u786e\u8ba4", WIDTH / 2, 24, 17, 0xFFE040);
		// In state 19 the person's dialog replaces the chest dialog.
		if (state == 19)
			talk.paint(g);
		else if (DialogManager.dialogs[4] != null && !DialogManager.dialogs[4].isFinished())
			DialogManager.dialogs[4].paint(g);
	}

	protected void keyPressed(int keyCode) {
		// Key state is kept by Input and read by tick on the loop thread.
		Input.keyPressed(this, keyCode);
	}

	protected void keyReleased(int keyCode) {
		Input.keyReleased(this, keyCode);
	}
}
