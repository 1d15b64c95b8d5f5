// Stand-in for the ad SDK's VideoLikeEvent (not served by any registry): plain, only the members this app calls.
package com.fw.basemodules.ad.strategy.event;

import com.fw.basemodules.ad.strategy.StrategyCallback;

public class VideoLikeEvent extends StrategyEvent {
    public VideoLikeEvent(StrategyCallback callback) {
        super(callback);
    }
}
