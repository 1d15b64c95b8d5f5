// Stand-in for the crash-reporting SDK's Fabric entry point (not served by any registry): only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", kit.getClass().getSimpleName() + " started");
        }
    }
}
