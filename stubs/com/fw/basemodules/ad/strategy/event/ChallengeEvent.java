// Stand-in for the ad SDK's ChallengeEvent (not served by any registry): plain, only the members this app calls.
package com.fw.basemodules.ad.strategy.event;

import com.fw.basemodules.ad.strategy.StrategyCallback;

public class ChallengeEvent extends StrategyEvent {
    public ChallengeEvent(StrategyCallback callback) {
        super(callback);
    }
}
