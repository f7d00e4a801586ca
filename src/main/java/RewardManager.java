/**
 * Keeps the game's play records and eighteen achievement flags, and pays each achievement's bonus.
 * updateRecord adds play time and keeps the best values, checkClear tests the stage-clear and
 * standing conditions, and both go through mark. mark sets a flag only once, applies its bonus to
 * Game.heroes[0] and appends the reward text to the on-screen notice. applyDefaultRewards repeats
 * the stat bonuses of rewards already earned for a given hero; all state is static and shared.
 */
public final class RewardManager {
    /**
     * stats[0] is total play time in milliseconds, stats[1] is the highest combo, and stats[2] is
     * a record where lower is better and 0 means no record yet.
     */
    public static int[] stats = new int[4];

    /**
     * Indexed the same way as rewardTexts and the reward cases in applyReward.
     */
    public static boolean[] achieved = new boolean[18];

    /**
     * Each entry holds a name, a condition and a bonus separated by '|'; mark swaps each '|' for a
     * space before showing it.
     */
    private static final String[] rewardTexts = {
            "无伤者|任意关卡无伤过关||增加50点生命力", // 0
            "瞬杀者|30秒内结束任意关卡||增加10点攻击力", // 1
            "驯兽者|任何一个宠物升级到99级|| ", // 2
            "正版玩家|激活正版游戏||增加金钱1000（所有职业公用）", // 3
            "短信王|短信金额累积30元||增加金钱50000（所有职业公用）", // 4
            "连击王|最高连击达到100||增加50点体力", // 5
            "华丽连击王|最高连击达到500||增加100点体力", // 6
            "终极连击王|最高连击达到1000||增加100点体力100点生命力", // 7
            "试玩者|游戏时间累计15分钟以上||增加金钱1000（所有职业公用）", // 8
            "一般玩家|游戏时间累计1个小时以上||增加金钱1000（所有职业公用）", // 9
            "资深玩家|游戏时间累计5个小时以上||增加金钱5000（所有职业公用）", // 10
            "骨灰玩家|游戏时间累计10个小时以上||增加金钱10000（所有职业公用）", // 11
            "新人王|等级达到10级||增加1点技能点", // 12
            "寻宝王|找到大陆地图的所有宝藏||增加金钱10000（所有职业公用）", // 13
            "剧情结束|使用任意职业通关一遍||增加传奇难度。金钱加10000（所有职业公用）", // 14
            "被动防守者|任意职业所有被动技能满级||增加10技能点", // 15
            "主动攻击者|任意职业所有主动技能满级||增加10技能点", // 16
            "射击王|射击关卡通关||终极宝箱一个" };

    /**
     * Returns true only when case 1 or case 2 changes its record; adding play time in case 0
     * always returns false.
     */
    public static final boolean updateRecord(byte index, int value) {
        switch (index) {
            case 0:
                stats[index] += value;
                // play-time thresholds in milliseconds: 10 h, 5 h, 1 h, 15 min
                if (stats[index] >= 10 * 60 * 60 * 1000) {
                    mark(11);
                } else if (stats[index] >= 5 * 60 * 60 * 1000) {
                    mark(10);
                } else if (stats[index] >= 60 * 60 * 1000) {
                    mark(9);
                } else if (stats[index] >= 15 * 60 * 1000) {
                    mark(8);
                }
                break;
            case 1:
                // Keeps the maximum: a combo of 120 over a record of 80 is stored and returns
                // true, while 60 leaves it.
                if (value > stats[index]) {
                    stats[index] = value;
                    return true;
                }
                return false;
            case 2:
                // Keeps the minimum, and a stored 0 accepts any value; with a record of 40, a
                // value of 35 is stored and returns true, while 40 changes nothing.
                if ((value >= stats[index]) && (stats[index] != 0)) {
                    break;
                }
                stats[index] = value;
                return true;
        }
        return false;
    }

    /**
     * Adds the bonus every time it is called, so each achieved reward must be applied once per
     * target. Does nothing unless the reward is achieved and hero is non-null; an index outside
     * 0..17 throws.
     */
    public static final void applyReward(ForgeData hero, byte rewardIndex) {
        if (achieved[rewardIndex] && hero != null) {
            switch (rewardIndex) {
                case 0:
                    hero.params[3] += 50;
                    hero.params[2] += 50;
                    break;
                case 1:
                    hero.params[6] += 10;
                    break;
                case 2:
                    break;
                case 3:
                    hero.addGold(1000);
                    break;
                case 4:
                    hero.addGold(50000);
                    break;
                case 5:
                    hero.params[4] += 50;
                    hero.params[5] += 50;
                    break;
                case 6:
                    hero.params[4] += 100;
                    hero.params[5] += 100;
                    break;
                case 7:
                    hero.params[2] += 100;
                    hero.params[3] += 100;
                    hero.params[4] += 100;
                    hero.params[5] += 100;
                    break;
                case 8:
                    hero.addGold(1000);
                    break;
                case 9:
                    hero.addGold(1000);
                    break;
                case 10:
                    hero.addGold(5000);
                    break;
                case 11:
                    hero.addGold(10000);
                    break;
                case 12:
                    // Rewards 12, 15 and 16 all add to params[11]: one point for 12 and ten for
                    // the others.
                    ++hero.params[11];
                    break;
                case 13:
                    hero.addGold(10000);
                    break;
                case 14:
                    hero.addGold(10000);
                    break;
                case 15:
                    hero.params[11] += 10;
                    break;
                case 16:
                    hero.params[11] += 10;
                    break;
                case 17:
                    // The item goes into the current hero's inventory, not into the given hero,
                    // which only has to be non-null.
                    ItemData item = ItemData.create((short) 1, (short) 36);
                    Game.heroes[0].addItems(item, 1, false);
            }
        }
    }

    /**
     * Reapplies only the rewards that change hero.params; money, skill-point and item rewards are
     * not repeated. Each is still gated on its achieved flag.
     */
    public static final void applyDefaultRewards(ForgeData hero) {
        applyReward(hero, (byte) 0);
        applyReward(hero, (byte) 1);
        applyReward(hero, (byte) 5);
        applyReward(hero, (byte) 6);
        applyReward(hero, (byte) 7);
    }

    /** Marks a reward achieved and applies it once to the current hero. */
    public static final void mark(int rewardIndex) {
        // The flag check makes each reward's bonus and notice happen at most once, however often
        // its condition is met again.
        if (achieved[rewardIndex]) {
            return;
        }
        achieved[rewardIndex] = true;
        applyReward(Game.heroes[0], (byte) rewardIndex);
        // a notice still open keeps its text, so each achievement reached at once is told
        Game.noticeText = new StringBuffer().append(Game.noticeVisible ? Game.noticeText + "&" : "")
                .append("\u8fbe\u6210\u6210\u5c31:").append(rewardTexts[rewardIndex].replace('|', ' ')).toString();
        Game.noticeVisible = true;
    }

    /** The conditions a cleared stage can meet, then those that hold at any time. */
    public static final void checkClear(ForgeData hero, int seconds, boolean lastStage) {
        // A hero that took no damage in the stage earns reward 0, and a stage cleared in 30
        // seconds or less earns reward 1.
        if (hero.damageTaken == 0) {
            mark(0);
        }
        if (seconds <= 30) {
            mark(1);
        }
        if (lastStage) {
            mark(14);
        }
        if (Billing.feePaid[0]) {
            mark(3);
        }
        if (Billing.totalSpent >= 30) {
            mark(4);
        }
        // Each reached combo level is marked, so a best combo of 600 marks rewards 5 and 6 but not
        // 7.
        int[] combos = { 100, 500, 1000 };
        for (int i = 0; i < 3; i++) {
            if (stats[1] >= combos[i]) {
                mark(5 + i);
            }
        }
        for (java.util.Enumeration e = hero.pets.elements(); e.hasMoreElements();) {
            // Any one pet at level 99 or above (params[0]) is enough for reward 2.
            if (((PetData) e.nextElement()).params[0] >= 99) {
                mark(2);
            }
        }
        boolean allChests = true;
        for (int i = 0; i < hero.treasureFlags.length; i++) {
            // Every treasure flag must be -1; an empty treasureFlags array also counts as all
            // found.
            allChests &= hero.treasureFlags[i] == -1;
        }
        if (allChests) {
            mark(13);
        }
        boolean passive = true;
        boolean active = true;
        // Skills 0 to 3 count as active and skills 4 to 7 as passive, so hero.skills must hold at
        // least eight entries, and a single skill below SkillData.MAX_LEVEL blocks its group's
        // reward.
        for (int i = 0; i < 8; i++) {
            boolean top = hero.skills[i].level >= SkillData.MAX_LEVEL;
            if (i < 4) {
                active &= top;
            } else {
                passive &= top;
            }
        }
        if (passive) {
            mark(15);
        }
        if (active) {
            mark(16);
        }
    }
}
