import javax.microedition.lcdui.Graphics;

/**
 * An actor of the stage: the hero, an enemy, a pet or a person to talk to. params holds its
 * numbers ([2] HP, [3] max HP, [6] attack, [7] defence); props its place and look:
 * [0] key, [1] team (0 the hero's side, 1 enemies), [2] kind (0 hero, 1 enemy, 2 pet, 3 person),
 * [3] state (1 idle, 3 moving, 4..6 attacking, 13..14 hurt), [5] animation, [6] sprite in
 * Game.sprites, [7] action, [8] x, [9] y (feet), [10] attack cooldown, [11] exp and [12] gold it
 * gives, [13] speed, [14] reach, [15] last direction, [16] mirrored (facing left), [17] type.
 * Flags: 16 in play, 8 shown, 8192 gone.
 */
public class StatusBar {
	public static final int PROPS = 18;

	public short[] params;

	public short[] props;

	/** [0] frame of the current action. */
	public short[] frames = new short[2];

	/** 0 right, 1 left. */
	public byte direction;

	public boolean deployed;

	private int flags = 24;

	public final void setAnimation(short animation) {
		props[5] = animation;
	}

	public final void setAction(short action) {
		props[7] = action;
		frames[0] = 0;
	}

	/** The action follows the state: idle 0, moving 1, attacks 2..4, hurt 15. */
	public final void setState(short state) {
		props[3] = state;
		setAction((short) (state == 3 ? 1 : state >= 4 && state <= 6 ? state - 2 : state >= 13 ? 15 : 0));
	}

	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public final void setFlag(int flag) {
		flags |= flag;
	}

	public final void clearFlag(int flag) {
		flags &= ~flag;
	}

	public final boolean isAttacking() {
		return props[3] >= 4 && props[3] <= 6;
	}

	public final boolean isHitFrame() {
		return getSprite().hitLevel(props[7], frames[0]) > 0;
	}

	public final boolean isEnemy(StatusBar other) {
		return props[1] != other.props[1];
	}

	public final boolean isAlive() {
		return params[2] > 0 && !hasFlag(8192);
	}

	public final boolean isAnimationDone() {
		return frames[0] >= getSprite().getActionLength(props[7]) - 1;
	}

	/** Steps the action one frame each tick; attacks and hurts hold their last frame. */
	public final void animate() {
		int length = getSprite().getActionLength(props[7]);
		if (++frames[0] >= length)
			frames[0] = (short) (props[7] >= 2 ? length - 1 : 0);
	}

	public final short[] getBodyBox() {
		return new short[] { (short) (props[8] - 9), (short) (props[9] - 30), 18, 30 };
	}

	public final short[] getAttackBox() {
		int reach = props[14];
		return new short[] { (short) (direction == 1 ? props[8] - 9 - reach : props[8]), (short) (props[9] - 30),
				(short) (reach + 9), 30 };
	}

	/** The direction that turns an actor at x toward an attacker at fromX. */
	public final byte facingToward(int x, int fromX) {
		return (byte) (fromX < x ? 1 : 0);
	}

	public final int hurtVariant() {
		return MathUtil.random(2);
	}

	public final byte directionOf(short mirrored) {
		return (byte) (mirrored == 1 ? 1 : 0);
	}

	public final void refreshDirection() {
		props[15] = direction;
		props[16] = direction;
	}

	public final void refreshFrames() {
		frames[0] = 0;
	}

	public final void loadProps(short[] p) {
		props = p;
		if (params == null)
			params = new short[29];
		// a pet copied from its template sets itself up from the copied props
		if (this instanceof PetData)
			((PetData) this).initPet();
	}

	public PaletteCache getSprite() {
		return Game.sprites[props[6]];
	}

	public boolean isFlying() {
		return false;
	}

	/** Defence takes half of its value off each hit; at 0 HP the actor is gone. */
	public void takeDamage(StatusBar from, int damage) {
		int d = Math.max(1, damage - params[7] / 2);
		params[2] = (short) Math.max(0, params[2] - d);
		Game.messages.addElement(new GameMessage(props[1] == 0 ? 1 : 0, String.valueOf(d), props[8], props[9] - 36));
		// a pet learns from its own hits
		if (from instanceof PetData)
			from.params[15] += d;
		if (params[2] == 0) {
			setFlag(8192);
			clearFlag(16);
			Game.actorDown(this);
		}
	}

	/** An enemy walks to the hero and hits when in reach. Always false: nothing else to report. */
	public boolean update() {
		if (!isAlive())
			return false;
		if (props[3] >= 13) {
			if (isAnimationDone())
				setState((short) 1);
			return false;
		}
		ForgeData hero = Game.heroes[0];
		if (isAttacking()) {
			if (isHitFrame() && hero.isAlive() && MathUtil.intersects(getAttackBox(), hero.getBodyBox()))
				hero.takeDamage(this, params[6]);
			if (isAnimationDone()) {
				setState((short) 1);
				props[10] = 20;
			}
			return false;
		}
		if (props[10] > 0)
			props[10]--;
		int dx = hero.props[8] - props[8];
		int dy = hero.props[9] - props[9];
		direction = (byte) (dx < 0 ? 1 : 0);
		refreshDirection();
		if (Math.abs(dx) <= props[14] + 9 && Math.abs(dy) <= 8) {
			if (props[10] == 0)
				setState((short) 4);
		} else {
			if (props[3] != 3)
				setState((short) 3);
			if (Math.abs(dx) > props[14])
				props[8] += dx > 0 ? props[13] : -props[13];
			if (dy != 0)
				props[9] += Math.max(-props[13], Math.min(props[13], dy));
		}
		return false;
	}

	public void paint(Graphics g, int x, int y) {
		if (hasFlag(8192))
			return;
		getSprite().draw(g, props[7], frames[0], x, y, direction == 1);
		if (props[2] == 1)
			drawHealthBar(g, x, y - 36);
	}

	public final void drawHealthBar(Graphics g, int x, int y) {
		g.setColor(0x400000);
		g.fillRect(x - 12, y, 24, 3);
		g.setColor(0xFF3030);
		g.fillRect(x - 12, y, params[3] > 0 ? params[2] * 24 / params[3] : 0, 3);
	}
}
