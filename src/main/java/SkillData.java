/**
 * One of the hero's eight skills. Index 0..3 are active (start learned at level 1), 4..7 passive
 * (start locked at level 0 and are bought with skill points).
 */
public final class SkillData {

	public static final int MAX_LEVEL = 10;

	private static final String[][] NAMES = {
			{ "旋风斩", "裂地斩", "剑气波", "疾风突刺", "剑术精通", "铁壁", "狂怒", "生命回复" },
			{ "连射", "散弹", "榴弹", "狙击", "枪械精通", "快速装填", "鹰眼", "闪避" },
			{ "影袭", "毒刃", "瞬杀", "分身", "匕首精通", "潜行", "致命一击", "敏捷" } };

	/** Cooldown in ticks of the four active skills; stronger skills wait longer. */
	private static final short[] COOLDOWNS = { 40, 80, 120, 200 };

	/** One text per skill, indexed by getDescriptionIndex(). */
	public static final String[] descriptions = {
			"挥剑旋转,伤害周围的敌人", "重击地面,震伤前方敌人", "发出剑气,远距离攻击敌人", "向前突进,连续刺击敌人",
			"提升攻击力", "提升防御力", "提升暴击率", "战斗中缓慢恢复生命",
			"快速连续射击前方敌人", "扇形射击,攻击多个敌人", "投出榴弹,炸伤一片敌人", "蓄力射击,造成巨大伤害",
			"提升攻击力", "缩短技能冷却", "提升暴击率", "有几率躲避攻击",
			"闪到敌人身后发动攻击", "使敌人中毒持续掉血", "对单个敌人造成致命伤害", "召唤分身一同作战",
			"提升攻击力", "降低受到的伤害", "提升暴击伤害", "提升移动速度" };

	public int level;
	public boolean unlocked;
	public int baseCooldown;
	public int cooldown;
	public int hotkey = -1;
	private final int classType;
	private final int index;

	public SkillData(int classType, int index) {
		this.classType = classType;
		this.index = index;
		unlocked = index < 4;
		level = unlocked ? 1 : 0;
		baseCooldown = unlocked ? COOLDOWNS[index] : 0;
		cooldown = baseCooldown;
	}

	public void setCooldown(int ticks) {
		cooldown = ticks;
	}

	/** Buys a locked skill with the hero's skill points; false when it is not locked or too dear. */
	public boolean learn() {
		short[] params = Game.heroes[0].params;
		if (level != 0 || unlocked || getCost() > params[11])
			return false;
		params[11] -= getCost();
		unlocked = true;
		level = 1;
		return true;
	}

	public void resetLevel() {
		if (unlocked)
			level = 1;
	}

	/** Called on hero level-ups; locked skills stay at 0 until learned. */
	public void levelUp() {
		if (unlocked && level < MAX_LEVEL)
			level++;
	}

	public void setHotkey(int k) {
		hotkey = k;
	}

	/** Later skills cost more points. */
	public int getCost() {
		return 1 + index / 2;
	}

	/** Skill icons follow the item (0..24) and equipment (25..49) icons. */
	public short getIcon() {
		return (short) (50 + getDescriptionIndex());
	}

	public String getInfo() {
		StringBuffer sb = new StringBuffer(NAMES[classType][index]).append(" Lv").append(level).append('&');
		if (index < 4)
			sb.append("主动技能").append(hotkey >= 0 ? " 快捷键" + (hotkey + 1) : "");
		else if (unlocked)
			sb.append("被动技能");
		else
			sb.append("未学习 需").append(getCost()).append("技能点");
		return sb.toString();
	}

	public int getDescriptionIndex() {
		return classType * 8 + index;
	}
}
