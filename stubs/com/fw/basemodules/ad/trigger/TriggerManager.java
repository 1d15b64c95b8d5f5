// Stand-in for the ad SDK's TriggerManager (not served by any registry): keeps triggers and runs those that accept an event.
package com.fw.basemodules.ad.trigger;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TriggerManager {
    private static TriggerManager instance;

    private final Context appContext;
    private final List<Trigger> triggers = new CopyOnWriteArrayList<Trigger>();

    private TriggerManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized TriggerManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new TriggerManager(app);
        }
        return instance;
    }

    public void addTrigger(Trigger trigger) {
        triggers.add(trigger);
    }

    public boolean shouldTrigger(Trigger trigger, TriggerEvent event) {
        trigger.init();
        return trigger.accept(event);
    }

    public void onEvent(TriggerEvent event) {
        for (Trigger trigger : triggers) {
            if (shouldTrigger(trigger, event)) {
                trigger.createHandler().handle(trigger, event);
            }
        }
    }
}
