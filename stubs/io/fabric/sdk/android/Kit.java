// Stand-in for the crash-reporting SDK's Kit (not served by any registry): an empty base type.
package io.fabric.sdk.android;

public abstract class Kit {
}
