// Stand-in for the ad SDK's StrategyEvent (not served by any registry): plain, only the members this app calls.
package com.fw.basemodules.ad.strategy.event;

import com.fw.basemodules.ad.strategy.StrategyCallback;

public class StrategyEvent {
    public StrategyCallback callback;

    public StrategyEvent(StrategyCallback callback) {
        this.callback = callback;
    }
}
