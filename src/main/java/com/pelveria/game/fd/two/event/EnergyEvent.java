package com.pelveria.game.fd.two.event;

import com.fw.basemodules.ad.strategy.StrategyCallback;
import com.pelveria.game.fd.two.trigger.EnergyNotifyTrigger;

/**
 * Posted by EnergyNotifyHandler; the callback reports back to the trigger whether the
 * notification was shown.
 */
public class EnergyEvent {

  public final StrategyCallback callback;

  public EnergyEvent(final EnergyNotifyTrigger trigger) {
    callback = new StrategyCallback() {
      @Override public void onNotified() {
        trigger.onNotified();
      }

      @Override public void onSkipped() {
        trigger.onSkipped();
      }
    };
  }
}
