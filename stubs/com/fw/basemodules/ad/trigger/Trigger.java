// Stand-in for the ad SDK's Trigger (not served by any registry): only the members this app calls.
package com.fw.basemodules.ad.trigger;

import android.util.Log;

public abstract class Trigger {
    public abstract String getTriggerName();

    public abstract TriggerHandler createHandler();

    public void init() {
    }

    public abstract boolean accept(TriggerEvent event);

    public void onNotified() {
        Log.i("Trigger", getTriggerName() + " notified");
    }

    public void onSkipped() {
        Log.i("Trigger", getTriggerName() + " skipped");
    }
}
