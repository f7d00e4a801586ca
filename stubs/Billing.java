// A stand-in for the SMS billing service, which is not rebuilt here; it always answers unpaid.

/**
 * Fee ids 0..10 (0 full game, 1 double exp, 6..9 the assist shop, 10 a save of another class).
 * Nothing is ever granted: feePaid stays false and totalSpent stays where it is.
 */
public final class Billing {

	private static final String[] NAMES = { "激活正版游戏", "双倍经验", null, null, null, null, "爱娜辅助",
			"快速升级", "技能洗点", "宝箱之石", "新职业存档" };

	public static boolean[] feeEnabled = { true, true, true, true, true, true, true, true, true, true, true };

	public static boolean[] feePaid = new boolean[11];

	public static boolean[] giftClaimed = new boolean[3];

	public static int totalSpent;

	// The screen that asked, kept for the real service to come back to.
	public static int returnFrame, resumeFrame;

	// The fee waiting on the notice's confirm/back, or -1.
	public static byte pending = -1;

	public static void requestPurchase(byte id, boolean confirm) {
		if (!confirm) {
			confirmPurchase();
			return;
		}
		pending = id;
		Game.noticeText = "是否发送短信购买" + (NAMES[id] != null ? NAMES[id] : "计费点" + id) + "?";
		Game.noticeVisible = true;
	}

	public static void confirmPurchase() {
		pending = -1;
		// No SMS can be sent: the refusal shows over the asking screen.
		Game.noticeText = "购买未完成: 短信计费服务不可用";
		Game.noticeVisible = true;
	}

	public static void cancelPurchase() {
		pending = -1;
		Game.noticeVisible = false;
	}

	public static boolean isConfirmRequired(byte id) {
		return feeEnabled[id] && !feePaid[id];
	}
}
