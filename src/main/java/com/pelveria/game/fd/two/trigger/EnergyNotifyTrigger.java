/*
 * Defines a configurable screen-on trigger for the energy notification. Its config is loaded under
 * the name "EnergyNtf", and its handler posts an EnergyEvent.
 */
package com.pelveria.game.fd.two.trigger;

import android.content.Context;
import android.content.Intent;

import com.fw.basemodules.ad.trigger.TriggerConfigManager;
import com.fw.basemodules.ad.trigger.TriggerEvent;
import com.fw.basemodules.ad.trigger.TriggerHandler;
import com.fw.basemodules.ad.trigger.local.ConfigTrigger;

public class EnergyNotifyTrigger extends ConfigTrigger{

	public EnergyNotifyTrigger(Context context) {
		super(context);
	}

	@Override
	public String getTriggerName() {
		// Falls back to the fixed name before init loads a config, or when none is found.
		if (config != null) {
			return config.getName();
		} else {
			return "EnergyNtf";
		}
	}

	@Override
	public TriggerHandler createHandler() {
		return new EnergyNotifyHandler();
	}
	
	@Override
	public void init() {
		super.init();
		// Runs after super.init, so the value set here is the one left in config.
		config = TriggerConfigManager.getInstance().getConfigStore().getConfig(context, "EnergyNtf");
	}
	@Override
	public boolean accept(TriggerEvent msg) {
		// Only screen-on events are accepted; null and any other action are rejected.
		if (msg == null) {
			return false;
		}

		if (Intent.ACTION_SCREEN_ON.equals(msg.action)) {
			return true;
		}

		return false;
	}
}
