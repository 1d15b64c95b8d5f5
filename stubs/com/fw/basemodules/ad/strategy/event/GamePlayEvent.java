// Stand-in for the ad SDK's GamePlayEvent (not served by any registry): plain, only the members this app calls.
package com.fw.basemodules.ad.strategy.event;

import com.fw.basemodules.ad.strategy.StrategyCallback;

public class GamePlayEvent extends StrategyEvent {
    public GamePlayEvent(StrategyCallback callback) {
        super(callback);
    }
}
