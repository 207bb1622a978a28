package com.calvetra.craftfall.talisman;

import com.calvetra.craftfall.accessory.AccessorySlots;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Speed and health live on entity attributes and are kept in sync with
 * {@link #applyAttributes(Player, TalismanBonus)}. Other bonuses are read from
 * {@link #collect(Player)}.
 */
public class TalismanManager {

    private static final ResourceLocation SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("craftfall", "talisman_speed");
    private static final ResourceLocation HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("craftfall", "talisman_health");

    /**
     * The combined bonus of the player's accessory slots; none for
     * non-server players.
     */
    public static TalismanBonus collect(Player player) {
        // Client-side players always get none, so client code reading this sees no bonus.
        return player instanceof ServerPlayer sp
                ? AccessorySlots.totalBonus(sp)
                : TalismanBonus.none();
    }

    /**
     * Replaces the speed and health modifiers with ones matching the given
     * bonus; a zero value leaves the modifier removed.
     */
    public static void applyAttributes(Player player, TalismanBonus bonus) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing by the fixed id first keeps at most one modifier per id. Repeated calls
            // replace the modifier instead of adding a duplicate id.
            speed.removeModifier(SPEED_ID);
            if (bonus.speedMultiplier() != 0) {
                // ADD_MULTIPLIED_BASE scales the base value: 0.2 on base speed 0.1 adds 0.02.
                // Transient modifiers are not saved, so this must be reapplied after load.
                speed.addTransientModifier(new AttributeModifier(SPEED_ID,
                        bonus.speedMultiplier(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }

        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(HEALTH_ID);
            if (bonus.bonusMaxHealth() != 0) {
                // ADD_VALUE adds flat points: a bonus of 4 raises max health by 4.
                health.addTransientModifier(new AttributeModifier(HEALTH_ID,
                        bonus.bonusMaxHealth(), AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }
}
