// Stand-in for the ad SDK's TriggerConfigManager (not served by any registry): hands out a config by name, nothing more.
package com.fw.basemodules.ad.trigger;

import android.content.Context;

public class TriggerConfigManager {
    private static final TriggerConfigManager INSTANCE = new TriggerConfigManager();

    private final ConfigStore configStore = new ConfigStore();

    private TriggerConfigManager() {
    }

    public static TriggerConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public static class ConfigStore {
        public TriggerConfig getConfig(Context context, String name) {
            return new TriggerConfig(name);
        }
    }

    public static class TriggerConfig {
        private final String name;

        TriggerConfig(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
