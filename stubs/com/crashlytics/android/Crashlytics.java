// Stand-in for the crash-reporting SDK's Crashlytics kit (not served by any registry): an empty kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
