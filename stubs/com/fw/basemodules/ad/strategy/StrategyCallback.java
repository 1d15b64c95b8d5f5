// Stand-in for the ad SDK's StrategyCallback (not served by any registry): only the members this app calls.
package com.fw.basemodules.ad.strategy;

public interface StrategyCallback {
    void onNotified();

    void onSkipped();
}
