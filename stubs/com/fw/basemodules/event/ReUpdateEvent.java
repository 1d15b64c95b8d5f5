// Stand-in for the ad SDK's ReUpdateEvent (not served by any registry): an empty event.
package com.fw.basemodules.event;

public class ReUpdateEvent {
    public ReUpdateEvent() {
    }
}
