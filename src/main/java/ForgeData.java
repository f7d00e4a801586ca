import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The hero. params: [0] level, [2] HP, [3] max HP, [4] MP, [5] max MP, [6] attack, [7] defence,
 * [8] crit %, [11] skill points, [20] class, [22..26] key of the piece worn in slot 0..4 (-1 none).
 * Level and class give the base stats; extraStats holds what worn equipment and set bonuses add
 * on top ([1] max HP, [3] max MP, [4] attack, [5] defence, [6] crit, as ItemData.bonus and
 * FrameManager.bonusStats), and [7] the move speed.
 */
public final class ForgeData extends StatusBar {
	/** Per class: max HP, max MP, attack, defence, crit, speed, reach. */
	private static final short[][] classBase = { { 300, 60, 24, 14, 5, 3, 24 }, { 220, 80, 18, 8, 10, 5, 70 },
			{ 260, 70, 20, 9, 15, 5, 20 } };

	/** Per class and level: max HP, max MP, attack, defence. */
	private static final short[][] classGrowth = { { 40, 6, 4, 3 }, { 28, 8, 3, 2 }, { 34, 7, 3, 2 } };

	/** Which params entry each extraStats entry adds to. */
	private static final int[] extraTarget = { -1, 3, -1, 5, 6, 7, 8 };

	public short[] extraStats = new short[8];

	public int gold;

	public int exp;

	public int expMax;

	public Hashtable items = new Hashtable();

	public Hashtable equipment = new Hashtable();

	public Hashtable pets = new Hashtable();

	public SkillData[] skills = new SkillData[8];

	public byte[] treasureFlags = new byte[StageLoader.treasures.length];

	public int treasureSlot;

	public int comboCount;

	public int comboCountMultiplier;

	public int comboDamageMultiplier;

	public int damageBonus;

	public int damageTaken;

	public int elapsedTicks;

	public short posX;

	public short posY;

	public PetData activePet;

	public boolean dialogOpen;

	private ForgeData(int classType) {
		params = new short[29];
		props = new short[PROPS];
		props[6] = (short) classType;
		props[13] = classBase[classType][5];
		props[14] = classBase[classType][6];
		params[0] = 1;
		params[20] = (short) classType;
		for (int i = 22; i <= 26; i++)
			params[i] = -1;
		extraStats[7] = classBase[classType][5];
		for (int i = 0; i < 8; i++)
			skills[i] = new SkillData(classType, i);
		setState((short) 1);
	}

	/** A new hero with the kit of its class. */
	public static final ForgeData create(int classType) {
		ForgeData hero = new ForgeData(classType);
		hero.setLevelStats();
		hero.gold = 1000;
		hero.addItems(ItemData.create((short) 1, (short) 1), 5, false);
		hero.addItems(ItemData.create((short) 1, (short) 3), 3, false);
		hero.addItems(ItemData.create((short) 1, (short) 32), 1, false);
		hero.addItems(ItemData.create((short) 1, (short) 30), 1, false);
		ItemData weapon = ItemData.create((short) 0, (short) 0);
		hero.addEquipment(weapon, false);
		hero.equip((ItemData) hero.equipment.elements().nextElement());
		hero.addPet(PetData.copyPetOfType(0));
		RewardManager.applyDefaultRewards(hero);
		hero.heal();
		return hero;
	}

	/** Base stats of the class at the current level, plus what is worn. */
	private void setLevelStats() {
		short[] b = classBase[params[20]];
		short[] g = classGrowth[params[20]];
		int up = params[0] - 1;
		params[3] = (short) (b[0] + up * g[0] + extraStats[1]);
		params[5] = (short) (b[1] + up * g[1] + extraStats[3]);
		params[6] = (short) (b[2] + up * g[2] + extraStats[4]);
		params[7] = (short) (b[3] + up * g[3] + extraStats[5]);
		params[8] = (short) (b[4] + extraStats[6]);
		updateExp();
	}

	public final void heal() {
		params[2] = params[3];
		params[4] = params[5];
	}

	/** Recomputes what worn pieces and FrameManager.bonusStats add, keeping all else in params. */
	public final void refreshStats(byte reason) {
		short[] next = new short[8];
		for (int slot = 22; slot <= 26; slot++) {
			ItemData piece = (ItemData) equipment.get(String.valueOf(params[slot]));
			if (piece != null)
				for (int i = 4; i <= 6; i++)
					next[i] += piece.bonus[i];
		}
		for (int i = 1; i <= 6; i++)
			if (extraTarget[i] >= 0) {
				next[i] += FrameManager.bonusStats[i];
				params[extraTarget[i]] += next[i] - extraStats[i];
			}
		next[7] = extraStats[7];
		extraStats = next;
		params[2] = (short) Math.min(params[2], params[3]);
		params[4] = (short) Math.min(params[4], params[5]);
	}

	public final void addGold(int amount) {
		gold += amount;
	}

	/** Levels up while exp covers the next level: +1 skill point, class growth, skills +1. */
	public final void updateExp() {
		expMax = 50 * params[0] * (params[0] + 1);
		while (exp >= expMax && params[0] < 99) {
			exp -= expMax;
			params[0]++;
			params[11]++;
			short[] g = classGrowth[params[20]];
			params[3] += g[0];
			params[5] += g[1];
			params[6] += g[2];
			params[7] += g[3];
			heal();
			for (int i = 0; i < 8; i++)
				skills[i].levelUp();
			expMax = 50 * params[0] * (params[0] + 1);
			if (Game.messages != null && props != null)
				Game.messages.addElement(new GameMessage(2, "\u5347\u7ea7!", props[8], props[9] - 50));
			if (params[0] >= 10)
				RewardManager.mark(12);
		}
	}

	/** One unit; a new stack keeps the object given. */
	public final void addItem(ItemData item, boolean notify) {
		String key = String.valueOf(item.getKey());
		ItemData stack = (ItemData) items.get(key);
		if (stack == null) {
			item.data[2] = 1;
			items.put(key, item);
			stack = item;
		} else {
			stack.data[2]++;
		}
		if (notify) {
			stack.data[7] = 1;
			notifyGot(item);
		}
	}

	public final void addItems(ItemData item, int n, boolean notify) {
		for (int i = 0; i < n; i++)
			addItem(item, notify && i == 0);
	}

	public final void removeItems(ItemData item, int n) {
		String key = String.valueOf(item.getKey());
		ItemData stack = (ItemData) items.get(key);
		if (stack == null)
			return;
		stack.data[2] -= n;
		if (stack.data[2] <= 0)
			items.remove(key);
	}

	public final int countOf(ItemData item) {
		ItemData stack = (ItemData) items.get(String.valueOf(item.getKey()));
		return stack == null ? 0 : stack.data[2];
	}

	/** A piece without a free key of its own is copied under a new key, so one object is never kept twice. */
	public final void addEquipment(ItemData item, boolean notify) {
		ItemData piece = item;
		if (item.data[3] == 0 || equipment.containsKey(String.valueOf(item.data[3]))) {
			piece = ItemData.create((short) 0, item.getId());
			System.arraycopy(item.bonus, 0, piece.bonus, 0, piece.bonus.length);
			piece.data[4] = item.data[4];
			piece.data[3] = nextKey();
		}
		piece.data[6] = 0;
		equipment.put(String.valueOf(piece.getKey()), piece);
		if (notify) {
			piece.data[7] = 1;
			notifyGot(piece);
		}
	}

	/** False for a worn piece, which stays. */
	public final boolean removeEquipment(ItemData item, int n) {
		if (item.data[6] == 1)
			return false;
		equipment.remove(String.valueOf(item.getKey()));
		return true;
	}

	/** Keys are unique over the hero and the warehouse. */
	private short nextKey() {
		int max = 0;
		Hashtable[] tables = { equipment, Warehouse.storedEquipment };
		for (int t = 0; t < 2; t++)
			for (Enumeration e = tables[t].keys(); e.hasMoreElements();)
				max = Math.max(max, Integer.parseInt((String) e.nextElement()));
		return (short) (max + 1);
	}

	private void notifyGot(ItemData item) {
		if (props != null)
			Game.messages.addElement(new GameMessage(2, "\u83b7\u5f97" + item.getName(), props[8], props[9] - 50));
	}

	/** Index into GameData.useResults. Potions heal; any other item is just spent by the screen that uses it. */
	public final int useItem(ItemData item) {
		ItemData stack = (ItemData) items.get(String.valueOf(item.getKey()));
		if (stack == null || stack.data[2] <= 0)
			return 2;
		if (stack.getType() == 0) {
			short[] row = MapData.itemTable[stack.getId()];
			boolean hpFull = row[3] == 0 || params[2] >= params[3];
			boolean mpFull = row[4] == 0 || params[4] >= params[5];
			if (hpFull && mpFull)
				return 1;
			params[2] = (short) Math.min(params[3], params[2] + row[3]);
			params[4] = (short) Math.min(params[5], params[4] + row[4]);
		}
		removeItems(stack, 1);
		return 0;
	}

	/** Index into GameData.equipResults: 0 worn, 1 level too low, 2 already worn. */
	public final int equip(ItemData item) {
		if (item.data[6] == 1)
			return 2;
		if (params[0] < item.getRequirement(2))
			return 1;
		int slot = 22 + item.getType();
		ItemData old = (ItemData) equipment.get(String.valueOf(params[slot]));
		if (old != null)
			old.data[6] = 0;
		params[slot] = item.getKey();
		item.data[6] = 1;
		refreshStats((byte) 1);
		return 0;
	}

	/** 0 when a pet food was eaten, 1 when there is none. */
	public final int feedPet(int foodKey) {
		ItemData food = ItemData.create((short) 1, (short) 47);
		if (countOf(food) == 0)
			return 1;
		removeItems(food, 1);
		return 0;
	}

	/** False when that pet is already out. */
	public final boolean deployPet(PetData pet) {
		if (pet == null || (pet == activePet && pet.deployed))
			return false;
		if (activePet != null)
			recallPet();
		activePet = pet;
		pet.deployed = true;
		pet.clearFlag(8192);
		pet.setFlag(16);
		pet.props[8] = (short) (props[8] - 20);
		pet.props[9] = props[9];
		pet.setState((short) 1);
		return true;
	}

	public final void recallPet() {
		if (activePet == null)
			return;
		activePet.deployed = false;
		activePet.clearFlag(16);
		PetData.allPets.removeElement(activePet);
		activePet = null;
	}

	public final void addPet(PetData pet) {
		pet.slotId = pet.props[0];
		pets.put(String.valueOf(pet.slotId), pet);
	}

	/** Keeps a pet with the save. */
	public final void storePet(PetData pet) {
		pet.saved = true;
		pets.put(String.valueOf(pet.slotId), pet);
	}

	/** Fresh counters and full health for a stage (re)start. */
	public final void resetForStage() {
		comboCount = 0;
		damageTaken = 0;
		elapsedTicks = 0;
		heal();
		clearFlag(8192);
		setState((short) 1);
	}

	public final PaletteCache getSprite() {
		SpriteCache.use(0);
		return Game.roleSprites[params[20]];
	}

	/** Pet skills 1 (defence halved) and 2 (damage sent back) act on the hits the hero takes. */
	public final void takeDamage(StatusBar from, int damage) {
		if (isPetSkill(1))
			damage += params[7] / 4;
		int before = params[2];
		super.takeDamage(from, damage);
		damageTaken += before - params[2];
		Game.heroHurt();
		if (isPetSkill(2) && from.isAlive())
			from.takeDamage(this, before - params[2]);
	}

	public final boolean isPetSkill(int skill) {
		return activePet != null && activePet.deployed && activePet.params[17] == skill;
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeShort(params[20]);
		out.writeShort(params[0]);
		out.writeShort(params[2]);
		out.writeShort(params[4]);
		out.writeShort(params[11]);
		for (int i = 22; i <= 26; i++)
			out.writeShort(params[i]);
		out.writeInt(gold);
		out.writeInt(exp);
		SaveManager.writeItems(out, items);
		SaveManager.writeItems(out, equipment);
		out.writeShort(pets.size());
		for (Enumeration e = pets.elements(); e.hasMoreElements();) {
			PetData pet = (PetData) e.nextElement();
			out.writeShort(pet.params[17]);
			out.writeShort(pet.slotId);
			out.writeShort(pet.params[0]);
			out.writeShort(pet.params[15]);
		}
		for (int i = 0; i < 8; i++) {
			out.writeByte(skills[i].level);
			out.writeBoolean(skills[i].unlocked);
		}
		out.write(treasureFlags);
		// the set effects that bonusStats does not hold
		out.writeInt(damageBonus);
		out.writeInt(comboCountMultiplier);
		out.writeInt(comboDamageMultiplier);
	}

	/** Stats are rebuilt from level, worn pieces and the achieved rewards, as for a new hero. */
	public static final ForgeData read(DataInputStream in) throws IOException {
		ForgeData hero = new ForgeData(in.readShort());
		hero.params[0] = in.readShort();
		short hp = in.readShort();
		short mp = in.readShort();
		hero.params[11] = in.readShort();
		for (int i = 22; i <= 26; i++)
			hero.params[i] = in.readShort();
		hero.gold = in.readInt();
		hero.exp = in.readInt();
		hero.items = SaveManager.readItems(in);
		hero.equipment = SaveManager.readItems(in);
		for (int n = in.readShort(); n > 0; n--) {
			PetData pet = PetData.copyPetOfType(in.readShort());
			pet.props[0] = in.readShort();
			pet.params[0] = (short) (in.readShort() - 1);
			pet.levelUp();
			pet.params[15] = in.readShort();
			hero.addPet(pet);
		}
		for (int i = 0; i < 8; i++) {
			hero.skills[i].level = in.readByte();
			hero.skills[i].unlocked = in.readBoolean();
		}
		in.readFully(hero.treasureFlags);
		hero.damageBonus = in.readInt();
		hero.comboCountMultiplier = in.readInt();
		hero.comboDamageMultiplier = in.readInt();
		hero.setLevelStats();
		hero.refreshStats((byte) 5);
		RewardManager.applyDefaultRewards(hero);
		hero.params[2] = (short) Math.min(hp, hero.params[3]);
		hero.params[4] = (short) Math.min(mp, hero.params[5]);
		return hero;
	}
}
