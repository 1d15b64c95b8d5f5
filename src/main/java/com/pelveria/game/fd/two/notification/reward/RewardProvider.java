package com.pelveria.game.fd.two.notification.reward;

import android.content.Context;

import com.pelveria.game.fd.two.util.PreferenceHelper;

/**
 * Picks the daily reward offered by the reward notification: 1 coin, 2 scratch card, 3 ball,
 * 4 spin, 5 chest, in turn.
 */
public class RewardProvider {

  private static RewardProvider instance;

  private RewardProvider() {
  }

  public static synchronized RewardProvider getInstance(Context context) {
    if (instance == null) {
      instance = new RewardProvider();
    }
    return instance;
  }

  /**
   * The type after the last one shown, back to 1 after 5; 0 (none shown yet) gives 1.
   */
  public int nextRewardType(int lastRewardType) {
    return lastRewardType % 5 + 1;
  }

  public static String getRewardName(int rewardType) {
    switch (rewardType) {
      case 1:
        return "coin";
      case 2:
        return "scratch_card";
      case 3:
        return "ball";
      case 4:
        return "spin";
      case 5:
        return "chest";
      default:
        return "";
    }
  }

  public static void onRewardNotifyShown(Context context) {
    PreferenceHelper.putLong(context, "last_reward_notify_time", System.currentTimeMillis());
  }
}
