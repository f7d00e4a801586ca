/*
 * A companion pet actor built on StatusBar: it is copied from a template in petsById, has its
 * stats set from MapData.growthTable, follows the first hero, hits overlapping enemies and levels
 * up. The params array carries its numbers: params[14] selects the MapData rows, params[15] counts
 * experience toward the threshold in params[16], and params[17] holds the skill code from
 * getSkillIcon that drives the per-level bonuses in levelUp. update runs once per frame: it levels
 * up when experience reaches the threshold, starts a chase when the idle pet is more than 40 units
 * from the hero, then moves or attacks according to props[3]. A pet whose skill code is -1 hatches
 * into a copy of another template at level 5 and hides itself.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PetData extends StatusBar {
    /**
     * Per-call step added to props[8] and props[9] by moveTowardTarget; it is recomputed from
     * speed and the heading on every call that has not yet arrived.
     */
    public int velocityX;

    public int velocityY;

    /**
     * Point that moveTowardTarget heads for; both coordinates are set to 0 on arrival.
     */
    public int targetX;

    public int targetY;

    /**
     * Key shared with the owning hero's pets table, where it is stored as String.valueOf(slotId);
     * a hatched pet takes over this key.
     */
    public int slotId;

    /**
     * When true, a pet hatched from this one is also passed to the hero's storePet.
     */
    public boolean saved = false;

    public static Vector allPets = new Vector();

    /**
     * Templates searched by copyPetOfType; Hashtable enumeration order is unspecified, so the copy
     * comes from whichever matching template the enumeration yields first.
     */
    public static Hashtable petsById = new Hashtable(6);

    /**
     * Picks the arrival radius in moveTowardTarget (0 gives 30, 1 gives 25, anything else 6) and
     * the state entered on arrival.
     */
    private byte followMode;

    /**
     * Static, so every pet moves at the same step length; initPet replaces 0 with 8.
     */
    public static int speed = 7;

    /**
     * The twelve growth-table values produced by updateStats; only some of them are copied into
     * params.
     */
    public final short[] attributes = new short[12];

    public static boolean[] flags = new boolean[5];

    public static final String[] skillDescriptions = {
            "未知",
            "士气，主将提高20%伤害。",
            "裸衣，主将防御力减半，攻击力翻倍。",
            "刚烈，主将受到的敌方伤害全部反馈给敌方。",
            "八卦，主将造成伤害的10%转换为主角生命。",
            "无双，主将的魔法值无限。",
            "未定义"
    };

    public static final String[] petNames = {
            "未知",
            "士兵",
            "许褚",
            "夏侯敦",
            "姜维",
            "吕布" };

    /**
     * Row n belongs to avatar number n, and updateAvatar reads element 0 of the row chosen by
     * props[3].
     */
    public static final short[][] shapeIndex = {
            {0},
            {0},
            {1},
            {2},
            {3},
            {4},
            {5},
            {6},
            {7},
            {8},
            {9},
            new short[0],
            {11},
            {12},
            {13},
            {14},
            {14},
            {15},
            {16},
            {17},
            {18},
            new short[0],
            {20},
            {21},
            {22},
            {24},
            {24}
    };

    /**
     * props is not created here; copyPetOfType gives each copy its own props before loadProps
     * runs.
     */
    public PetData() {
        this.params = new short[29];
        this.velocityX = 0;
        this.velocityY = 0;
        this.targetX = 0;
        this.targetY = 0;
    }

    /**
     * Matches on a template's params[17] rather than its key, copies props so the new pet never
     * shares the template's array, and returns null when no template matches.
     */
    public static final PetData copyPetOfType(int petType) {
        Enumeration pets = petsById.elements();
        while (pets.hasMoreElements()) {
            PetData pet = (PetData) pets.nextElement();
            if (pet.params[17] == petType) {
                PetData newPet = new PetData();
                newPet.props = new short[pet.props.length];
                System.arraycopy(pet.props, 0, newPet.props, 0, pet.props.length);
                newPet.loadProps(newPet.props);
                return newPet;
            }
        }
        return null;
    }

    /**
     * props[3] is the same field update switches on as the state, so the animation follows it: 100
     * selects animation 1, and a value past the end of shapeIndex leaves the animation unchanged.
     */
    public final void updateAvatar() {
        if (this.props[3] == 100) {
            super.setAnimation((short) 1);
            return;
        }
        
        // 获取基础形象编号
        short baseAvatarIndex = this.props[3];
        if (baseAvatarIndex < shapeIndex.length) {
            // 设置基础形象
            super.setAnimation(shapeIndex[baseAvatarIndex][0]);
        }
    }

    public final void initPet() {
        if (this.params == null) {
            this.params = new short[29];
        }
        // params[14] has to be set first, because getSkillIcon and calcNextExp below both index
        // MapData tables by it; params[27] is the separate copy that updateStats uses for growth
        // rows.
        this.params[14] = this.props[17];
        this.params[27] = this.params[14];
        this.params[15] = 0;
        this.params[17] = getSkillIcon();
        this.params[16] = calcNextExp();

        if (Game.heroes[0] != null) {
            // The pet appears near the first hero, offset on each axis by MathUtil.random(11) - 5,
            // with its motion cleared.
            short offsetX = (short) (MathUtil.random(11) - 5);
            short offsetY = (short) (MathUtil.random(11) - 5);
            this.props[8] = (short) (Game.heroes[0].props[8] + offsetX);
            this.props[9] = (short) (Game.heroes[0].props[9] + offsetY);
            this.velocityX = 0;
            this.velocityY = 0;
        }

        updateStats();
        this.props[7] = 1;
        speed = (speed == 0) ? 8 : speed;
        setAction((short) 0);
        setState((short) 1);
        updateAvatar();
    }

    public final void updateStats() {
        // Each attribute is a cubic in level with coefficients in hundredths and each term
        // truncated on its own; with level 10 and row {1, 2, 300, 500} this gives 1000/100 +
        // 200/100 + 3000/100 + 500/100 = 10 + 2 + 30 + 5 = 47. The result is cast to short.
        short level = this.params[28];
        for (int i = 0; i < this.attributes.length; i++) {
            this.attributes[i] = (short) (level * level * level * MapData.growthTable[this.params[27]][i][0] / 100
                    + level * level * MapData.growthTable[this.params[27]][i][1] / 100
                    + MapData.growthTable[this.params[27]][i][2] * level / 100
                    + MapData.growthTable[this.params[27]][i][3] / 100);
        }

        // Attribute 1 feeds params[2] and params[3], attribute 3 feeds params[4] and params[5],
        // and params[6] (the attack base in attackNearby) comes from attribute 4; attributes 0, 2
        // and 8 to 11 are not copied.
        this.params[2] = this.params[3] = this.attributes[1];
        this.params[4] = this.params[5] = this.attributes[3];
        this.params[6] = this.attributes[4];
        this.params[7] = this.attributes[5];
        this.params[8] = this.attributes[6];
        this.params[1] = this.attributes[7];
    }

    public final short calcNextExp() {
        short level = this.params[0];
        // Same truncated cubic as updateStats, using row 11 of the growth entry for params[14] and
        // level params[0].
        return (short) (MapData.growthTable[this.params[14]][11][0] * level * level * level / 100 + MapData.growthTable[this.params[14]][11][1] * level * level / 100 + MapData.growthTable[this.params[14]][11][2] * level / 100 + MapData.growthTable[this.params[14]][11][3] / 100);
    }

    /**
     * An empty skill row gives -1, which levelUp treats as a pet waiting to hatch; a five-entry
     * row gives 5, and any other row gives its first entry.
     */
    public final short getSkillIcon() {
        if (MapData.skillTable[this.params[14]].length == 0) {
            return -1;
        }

        if (MapData.skillTable[this.params[14]].length == 5) {
            return 5;
        }

        return MapData.skillTable[this.params[14]][0];
    }

    public final byte[][] getPartImages() {
        return null;
    }

    public final boolean isFlying() {
        return false;
    }

    public final boolean isInvincible() {
        return false;
    }

    public final boolean update() {
        // The pet is skipped while flag 16 is clear or flag 8192 is set; a dialog only stops it
        // when the game is also paused. The return value is false on every path.
        if (!hasFlag(16) || (hasFlag(8192) || (Game.heroes[0].dialogOpen && Game.paused))) {
            return false;
        }
        // At most one level is gained per call, even if experience is far past the threshold.
        if (this.params[15] >= this.params[16]) {
            levelUp();
        }
        // Only an idle pet (state 1) starts a chase; it targets the hero's position at this moment
        // with followMode 0, so it goes idle again within 30 units.
        if (this.props[3] == 1 && distanceToOwner() > 40) {
            setState((short) 3);
            this.targetX = Game.heroes[0].props[8];
            this.targetY = Game.heroes[0].props[9];
            this.followMode = 0;
        }
        switch (this.props[3]) {
            case 3:
                moveTowardTarget();
                break;
            case 4:
            case 5:
            case 6:
                attackNearby();
                // Attack states 4 to 6 return to idle only after the animation finishes.
                if (isAnimationDone()) {
                    setState((short) 1);
                }
                break;
        }
        return false;
    }

    private void attackNearby() {
        // Damage is dealt only on the hit frame of an attack, to every live enemy that is not
        // flying and whose body box overlaps the attack box.
        if (this.isAttacking() && this.isHitFrame()) {
            for (int i = 0; i < Game.enemyCount; i++) {
                StatusBar target = Game.actors[Game.enemyIndices[i]];
                if (target != null && isEnemy(target) && target.isAlive() && !target.isFlying() && MathUtil.intersects(getAttackBox(), target.getBodyBox())) {
                    target.direction = facingToward(target.props[8], this.props[8]);
                    target.setState((short) (13 + hurtVariant()));
                    int attackType = Game.sprites[this.props[6]].hitLevel(this.props[7], this.frames[0]);
                    // Base damage plus a random bonus in percent of it; params[6] = 50 with a roll
                    // of 7 gives 50 + 350/100 = 53.
                    int hitDamage = this.params[6] + (MathUtil.random(10) * this.params[6] / 100);
                    target.takeDamage(this, hitDamage);
                    MathUtil.random(5);
                    // Hits whose level from the sprite's hitLevel is above 4 shake the screen.
                    if (attackType > 4) {
                        Game.shakeScreen(5, 400);
                    }
                }
            }
        }
    }

    public final void levelUp() {
        this.params[0]++;
        this.params[15] = 0;
        this.params[16] = calcNextExp();
        switch (this.params[17]) {
            case -1:
                // An unhatched pet (skill code -1) hatches once it reaches level 5, into a copy of
                // a template chosen with MathUtil.random(5).
                if (this.params[0] >= 5) {
                    PetData newPet = copyPetOfType(MathUtil.random(5));
                    // Starting the copy at -1 makes its levelUp bring it to level 0 and compute
                    // its experience threshold.
                    newPet.params[0] = -1;
                    newPet.levelUp();
                    // Clearing flag 16 and setting flag 8192 makes update and paint skip the old
                    // pet from now on.
                    clearFlag(16);
                    clearFlag(8);
                    setFlag(8192);
                    Enumeration owned = Game.heroes[0].pets.elements();
                    while (owned.hasMoreElements()) {
                        PetData ownedPet = (PetData) owned.nextElement();
                        // The copy replaces the owned pet with the same slotId under that key;
                        // when no owned pet matches, the copy is not stored.
                        if (ownedPet.slotId == this.slotId) {
                            newPet.slotId = ownedPet.slotId;
                            Game.heroes[0].pets.put(String.valueOf(newPet.slotId), newPet);
                            if (this.saved) {
                                Game.heroes[0].storePet(newPet);
                            }
                            break;
                        }
                    }
                    Game.messages.addElement(new GameMessage(13, "宠物孵化成功", this.props[8], this.props[9]));
                    break;
                }
                break;
            case 0:
                // The bonuses rise once every ten levels through integer division; at level 23,
                // 23/10 = 2 gives params[24] = 30 and params[26] = 15.
                this.params[24] = (short) (10 + (this.params[0] / 10) * 10);
                this.params[26] = (short) (5 + (this.params[0] / 10) * 5);
                this.params[25] = 100;
                break;
            case 1:
                this.params[23] = (short) (10 + (this.params[0] / 10) * 5);
                break;
            case 3:
                this.params[19] = (short) (10 + (this.params[0] / 10));
                break;
            case 4:
                this.params[20] = (short) (100 + (this.params[0] / 10) * 10);
                this.params[21] = (short) (10 + (this.params[0] / 10) * 2);
                break;
            case 5:
                this.params[22] = (short) (5 + (this.params[0] / 10));
                break;
        }
    }

    public final void paint(Graphics g, int x, int y) {
        // Unlike update, paint hides the pet whenever a dialog is open or the game is paused, even
        // if only one of them holds.
        if (!hasFlag(16) || hasFlag(8192) || Game.heroes[0].dialogOpen || Game.paused) {
            return;
        }
        PaletteCache img = getSprite();
        if (img == null) {
            return;
        }
        // The last argument mirrors the sprite when props[16] is 1, which moveTowardTarget sets
        // for leftward motion; a props array shorter than 17 entries also gives true.
        img.draw(g, this.props[7],
                this.frames[0], x, y,
                this.props.length > 16 ? this.props[16] == 1 : true);
        if (hasFlag(8192)) {
            return;
        }
        // The health bar is drawn 50 pixels above the given position.
        drawHealthBar(g, x, y - 50);
    }

    public final int distanceToTarget() {
        // Plain Euclidean distance from integer squared differences, rounded as MathUtil.sqrt
        // rounds.
        return MathUtil.sqrt(((this.props[8] - this.targetX) * (this.props[8] - this.targetX)) + ((this.props[9] - this.targetY) * (this.props[9] - this.targetY)));
    }

    public final int distanceToOwner() {
        return MathUtil.sqrt(((this.props[8] - Game.heroes[0].props[8]) * (this.props[8] - Game.heroes[0].props[8]))
                + ((this.props[9] - Game.heroes[0].props[9]) * (this.props[9] - Game.heroes[0].props[9])));
    }

    public final void moveTowardTarget() {
        // The step from the previous call is applied before the arrival test, so the heading
        // always comes from the call before.
        this.props[8] = (short) (this.props[8] + this.velocityX);
        this.props[9] = (short) (this.props[9] + this.velocityY);
        // With followMode 1, arrival switches to attack state 4; other modes above 1 stop without
        // a state change.
        if (distanceToTarget() < ((this.followMode == 0) ? 30 : (this.followMode == 1) ? 25 : 6)) {
            this.velocityX = 0;
            this.velocityY = 0;
            this.targetX = 0;
            this.targetY = 0;
            switch (this.followMode) {
                case 0:
                    setState((short) 1);
                    break;
                case 1:
                    setState((short) 4);
                    break;
            }
            // arrived: no new heading toward the zeroed target
            return;
        }
        // A new heading is taken on every call, so a moving target is followed, and the step
        // length is the shared static speed.
        int deg = MathUtil.angle(this.targetX - this.props[8], this.targetY - this.props[9]);
        this.velocityX = MathUtil.projectX(speed, deg);
        this.velocityY = MathUtil.projectY(speed, deg);
        // props[16] records facing from the sign of velocityX: 1 for left, 0 for right or no
        // horizontal motion.
        if (this.velocityX < 0) {
            this.props[16] = 1;
        } else {
            this.props[16] = 0;
        }
        this.direction = directionOf(this.props[16]);
        // Direction and frames are refreshed only when the facing has changed, not on every step.
        if (this.props[15] != this.direction) {
            refreshDirection();
            refreshFrames();
        }
    }

    public final String getName() {
        // The name comes from the first entry of the MapData.names row for params[14].
        return MapData.names[this.params[14]][0];
    }
}
