// Stand-in for the ad SDK's built-in ChallengeTrigger (not served by any registry): a plain ConfigTrigger.
package com.fw.basemodules.ad.trigger.local.game;

import android.content.Context;

import com.fw.basemodules.ad.trigger.local.ConfigTrigger;

public class ChallengeTrigger extends ConfigTrigger {
    public ChallengeTrigger(Context context) {
        super(context);
    }
}
