// Stand-in for the ad SDK's HintVideoEvent (not served by any registry): plain, only the members this app calls.
package com.fw.basemodules.ad.strategy.event;

import com.fw.basemodules.ad.strategy.StrategyCallback;

public class HintVideoEvent extends StrategyEvent {
    public HintVideoEvent(StrategyCallback callback) {
        super(callback);
    }
}
