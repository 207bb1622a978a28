/*
 * Mirrors the main-hand weapon's prefix onto the player's max health and movement speed
 * attributes, using one fixed modifier id per attribute.
 */
package com.calvetra.craftfall.crucible;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class PrefixAttributes {

    private static final ResourceLocation HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("craftfall", "prefix_health");
    private static final ResourceLocation SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("craftfall", "prefix_speed");

    /** Keeps the wielder's health and speed in step with their weapon's prefix, as transient modifiers. */
    public static void apply(Player player) {
        Prefix prefix = WeaponMods.prefixOf(player.getMainHandItem());
        set(player.getAttribute(Attributes.MAX_HEALTH), HEALTH_ID, prefix.bonusHealth, AttributeModifier.Operation.ADD_VALUE);
        set(player.getAttribute(Attributes.MOVEMENT_SPEED), SPEED_ID, prefix.speed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * Removing by id before adding keeps repeated calls from stacking, a zero value leaves no
     * modifier, and a missing attribute is skipped. Health adds flat points, while speed adds a
     * multiple of the base, so LIGHT's 0.05 adds 5 percent of base speed.
     */
    private static void set(AttributeInstance attr, ResourceLocation id, double value, AttributeModifier.Operation op) {
        if (attr == null) return;
        attr.removeModifier(id);
        if (value != 0) attr.addTransientModifier(new AttributeModifier(id, value, op));
    }
}
