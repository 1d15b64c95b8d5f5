// Stand-in for the ad SDK's WelcomeBackEvent (not served by any registry): plain, only the members this app calls.
package com.fw.basemodules.ad.strategy.event;

import com.fw.basemodules.ad.strategy.StrategyCallback;

public class WelcomeBackEvent extends StrategyEvent {
    public WelcomeBackEvent(StrategyCallback callback) {
        super(callback);
    }
}
