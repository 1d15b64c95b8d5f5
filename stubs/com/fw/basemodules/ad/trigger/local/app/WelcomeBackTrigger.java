// Stand-in for the ad SDK's built-in WelcomeBackTrigger (not served by any registry): a plain ConfigTrigger.
package com.fw.basemodules.ad.trigger.local.app;

import android.content.Context;

import com.fw.basemodules.ad.trigger.local.ConfigTrigger;

public class WelcomeBackTrigger extends ConfigTrigger {
    public WelcomeBackTrigger(Context context) {
        super(context);
    }
}
