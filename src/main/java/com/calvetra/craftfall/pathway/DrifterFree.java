/*
 * Each server tick, every online player is checked. A Drifter using an item gets a fixed-ID
 * transient speed modifier, which is removed as soon as they stop or leave the pathway. Slowness
 * is stripped from Drifters.
 */
package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drifter: while using an item (eating, drawing a bow, raising a shield) a large
 * movement speed modifier offsets the item-use slowdown, and the Slowness effect
 * is stripped from Drifters every tick.
 */
@EventBusSubscriber(modid = "craftfall")
public final class DrifterFree {
	private static final ResourceLocation ID =
			ResourceLocation.fromNamespaceAndPath("craftfall", "drifter_unslowed");
	/**
	 * ADD_MULTIPLIED_TOTAL multiplies the final speed by one plus this amount, so 4.0 gives five
	 * times the speed, e.g. 0.1 becomes 0.5.
	 */
	private static final double FACTOR = 4.0;

	@SubscribeEvent
	public static void onTick(ServerTickEvent.Post event) {
		for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
			AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
			if (speed == null) continue;
			boolean drifter = Pathway.byId(p.getData(CFAttachments.PLAYER_DATA).getPathway()) == Pathway.DRIFTER;
			boolean want = drifter && p.isUsingItem();
			// Checking by ID first means the modifier is added only once and removed only when
			// present, whatever the tick.
			boolean has = speed.getModifier(ID) != null;
			// Transient modifiers are not saved with the player.
			if (want && !has) speed.addTransientModifier(new AttributeModifier(ID, FACTOR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
			else if (!want && has) speed.removeModifier(ID);

			if (drifter && p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		}
	}

	private DrifterFree() {
	}
}
