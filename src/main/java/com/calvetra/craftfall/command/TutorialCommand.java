/*
 * Subscribes to command registration, but its handler adds nothing to the dispatcher.
 */
package com.calvetra.craftfall.command;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class TutorialCommand {

	/** Registers nothing. */
	@SubscribeEvent
	public void onRegister(RegisterCommandsEvent event) {
	}
}
