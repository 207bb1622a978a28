package com.calvetra.craftfall.crucible;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a line for an item's prefix and one for its weapon effect to the
 * tooltip, just below the name.
 */
public class ModTooltips {

    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();

        Prefix prefix = WeaponMods.prefixOf(stack);
        WeaponEffect effect = WeaponEffect.NONE;
        // Only the effect read is guarded. An exception while reading the prefix still escapes.
        try {
            effect = WeaponMods.effectOf(stack);
        } catch (Exception ignored) {
            // The prefix line is enough if the effect can't be read.
        }
        if (prefix == Prefix.NONE && effect == WeaponEffect.NONE) return;

        List<Component> lines = event.getToolTip();
        // Index 1 sits right under the name. An empty tooltip uses 0.
        int at = Math.min(1, lines.size());
        if (effect != WeaponEffect.NONE) {
            lines.add(at, Component.literal(effect.label + " - " + effect.description).withStyle(effect.color));
        }
        if (prefix != Prefix.NONE) {
            // Inserting at the same index pushes the effect line down, so the order is name,
            // prefix line, effect line.
            lines.add(at, Component.literal(prefix.label + " - " + prefix.describe()).withStyle(prefix.color));
        }
    }
}
