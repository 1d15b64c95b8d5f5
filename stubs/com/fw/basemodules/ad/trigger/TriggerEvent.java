// Stand-in for the ad SDK's TriggerEvent (not served by any registry): plain, only the members this app calls.
package com.fw.basemodules.ad.trigger;

public class TriggerEvent {
    public String action;

    public TriggerEvent(String action) {
        this.action = action;
    }
}
