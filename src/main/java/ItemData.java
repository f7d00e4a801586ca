import java.util.Vector;

/**
 * One stack of an item (kind 1) or one piece of equipment (kind 0). Fixed facts (name, price,
 * icon, type) come from MapData by id; only what changes per piece lives in data/bonus.
 */
public final class ItemData {

	/** [0] kind, [1] id, [2] count, [3] key, [4] enhance level, [5] unused, [6] worn, [7] new. */
	public short[] data = new short[8];

	/** [4] attack, [5] defence, [6] crit %; copied so enhancing one piece leaves the table alone. */
	public short[] bonus = new short[8];

	private static final String[] SLOT_NAMES = { "武器", "头盔", "铠甲", "靴子", "戒指" };

	private static final String[] TYPE_NAMES = { "药品", "道具", "矿石", "材料", "勾玉" };

	public static ItemData create(short kind, short id) {
		ItemData item = new ItemData();
		item.data[0] = kind;
		item.data[1] = id;
		item.data[2] = 1;
		if (kind == 0) {
			// the hero gives equipment its serial key when the piece is added
			short[] row = MapData.equipmentTable[id];
			item.bonus[4] = row[4];
			item.bonus[5] = row[5];
			item.bonus[6] = row[6];
		} else {
			item.data[3] = id;
		}
		return item;
	}

	/** Items and equipment of one group in id order (7 = exchange materials, 0/1 = appraisal). */
	public static ItemData[] createGroup(byte group) {
		Vector found = new Vector();
		for (short id = 0; id < MapData.itemTable.length; id++) {
			short[] row = MapData.itemTable[id];
			// an ore's group names what it appraises into, not a group it belongs to
			if (row[5] == group && row[2] != 2)
				found.addElement(create((short) 1, id));
		}
		for (short id = 0; id < MapData.equipmentTable.length; id++)
			if (MapData.equipmentTable[id][7] == group)
				found.addElement(create((short) 0, id));
		ItemData[] items = new ItemData[found.size()];
		found.copyInto(items);
		return items;
	}

	public short getKey() {
		return data[0] == 0 ? data[3] : data[1];
	}

	public short getId() {
		return data[1];
	}

	/** Items: itemTable type; equipment: slot 0..4. */
	public byte getType() {
		return (byte) (data[0] == 0 ? MapData.equipmentTable[data[1]][3] : MapData.itemTable[data[1]][2]);
	}

	public String getName() {
		return data[0] == 0 ? MapData.equipmentNames[data[1]] : MapData.itemNames[data[1]];
	}

	public String getTypeName() {
		return data[0] == 0 ? SLOT_NAMES[getType()] : TYPE_NAMES[getType()];
	}

	public int getPrice() {
		return data[0] == 0 ? MapData.equipmentTable[data[1]][1] : MapData.itemTable[data[1]][1];
	}

	public short getIcon() {
		return data[0] == 0 ? MapData.equipmentTable[data[1]][0] : MapData.itemTable[data[1]][0];
	}

	public String getGroup() {
		return String.valueOf(data[0] == 0 ? MapData.equipmentTable[data[1]][7] : MapData.itemTable[data[1]][5]);
	}

	public int getRequirement(int col) {
		return MapData.equipmentTable[data[1]][col];
	}

	/** Lines are separated by '&'; full adds the price (equipment) or the count (items). */
	public String describe(boolean full) {
		StringBuffer sb = new StringBuffer();
		if (data[0] == 0) {
			sb.append(getTypeName()).append(" 需要等级").append(getRequirement(2));
			sb.append("&攻击+").append(bonus[4]).append("&防御+").append(bonus[5]);
			sb.append("&暴击+").append(bonus[6]).append('%');
			if (full)
				sb.append("&价格").append(getPrice());
			return sb.toString();
		}
		short[] row = MapData.itemTable[data[1]];
		if (row[2] == 0) {
			if (row[3] > 0)
				sb.append("恢复生命").append(row[3]);
			if (row[4] > 0)
				sb.append(row[3] > 0 ? "&" : "").append("恢复法力").append(row[4]);
		} else if (row[5] == 7) {
			sb.append("10个可兑换金币");
		} else {
			sb.append(note(data[1]));
		}
		if (full)
			sb.append("&数量").append(data[2]);
		return sb.toString();
	}

	private static String note(int id) {
		switch (id) {
		case 23:
			return "强化武器攻击";
		case 24:
			return "强化防具防御";
		case 25:
			return "强化戒指暴击";
		case 26:
			return "提升攻击";
		case 27:
			return "提升防御";
		case 28:
			return "提升暴击";
		case 29:
		case 36:
			return "开启可得珍贵物品";
		case 30:
			return "可鉴定出装备,可精炼";
		case 31:
			return "可鉴定出高级装备";
		case 32:
			return "强化和鉴定矿石所需";
		case 47:
			return "喂养宠物";
		default:
			return "";
		}
	}
}
