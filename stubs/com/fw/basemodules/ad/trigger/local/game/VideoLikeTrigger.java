// Stand-in for the ad SDK's built-in VideoLikeTrigger (not served by any registry): a plain ConfigTrigger.
package com.fw.basemodules.ad.trigger.local.game;

import android.content.Context;

import com.fw.basemodules.ad.trigger.local.ConfigTrigger;

public class VideoLikeTrigger extends ConfigTrigger {
    public VideoLikeTrigger(Context context) {
        super(context);
    }
}
