// Stand-in for the ad SDK's TriggerHandler (not served by any registry): only the members this app calls.
package com.fw.basemodules.ad.trigger;

public abstract class TriggerHandler {
    public abstract void handle(Trigger trigger, TriggerEvent event);
}
