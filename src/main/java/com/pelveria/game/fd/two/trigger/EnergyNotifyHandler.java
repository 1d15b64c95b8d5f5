/*
 * Forwards a fired energy-notify trigger to the app through the default EventBus, wrapped in an
 * EnergyEvent.
 */
package com.pelveria.game.fd.two.trigger;

import com.fw.basemodules.ad.trigger.Trigger;
import com.fw.basemodules.ad.trigger.TriggerEvent;
import com.fw.basemodules.ad.trigger.TriggerHandler;
import com.pelveria.game.fd.two.event.EnergyEvent;

import de.greenrobot.event.EventBus;

public class EnergyNotifyHandler extends TriggerHandler{

	@Override
	public void handle(Trigger trigger, TriggerEvent msg) {
		// The cast expects an EnergyNotifyTrigger, the trigger whose createHandler pairs with this
		// handler.
		EnergyNotifyTrigger energyTrigger = (EnergyNotifyTrigger) trigger;
		// Post the trigger on the event bus
		EventBus.getDefault().post(new EnergyEvent(energyTrigger));
	}
}
