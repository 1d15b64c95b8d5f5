// Stand-in for the ad SDK's ConfigTrigger (not served by any registry): accepts screen-on events and only logs when handling.
package com.fw.basemodules.ad.trigger.local;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fw.basemodules.ad.trigger.Trigger;
import com.fw.basemodules.ad.trigger.TriggerConfigManager;
import com.fw.basemodules.ad.trigger.TriggerEvent;
import com.fw.basemodules.ad.trigger.TriggerHandler;

public class ConfigTrigger extends Trigger {
    protected Context context;
    protected TriggerConfigManager.TriggerConfig config;

    public ConfigTrigger(Context context) {
        this.context = context;
    }

    @Override
    public String getTriggerName() {
        return config != null ? config.getName() : getClass().getSimpleName();
    }

    @Override
    public void init() {
        config = TriggerConfigManager.getInstance().getConfigStore()
                .getConfig(context, getClass().getSimpleName());
    }

    @Override
    public boolean accept(TriggerEvent event) {
        return event != null && Intent.ACTION_SCREEN_ON.equals(event.action);
    }

    @Override
    public TriggerHandler createHandler() {
        return new TriggerHandler() {
            @Override
            public void handle(Trigger trigger, TriggerEvent event) {
                Log.i("Trigger", trigger.getTriggerName() + " handled by SDK");
            }
        };
    }
}
