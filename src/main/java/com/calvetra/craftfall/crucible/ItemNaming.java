package com.calvetra.craftfall.crucible;

import com.calvetra.craftfall.gear.NameStyle;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/** The name an item carries into the world: which modifiers are on it. */
public class ItemNaming {

    /**
     * The display name: the item's styled name with its effect and prefix
     * labels in front, each in its own colour.
     */
    public static Component decorate(ItemStack stack) {
        // Builds on the item's styled name, so it keeps that styling under the labels.
        Component base = NameStyle.style(stack, stack.getItem().getName(stack));
        Prefix prefix = WeaponMods.prefixOf(stack);
        WeaponEffect effect = WeaponMods.effectOf(stack);
        // Unmodified items get the styled name unchanged, with no empty wrapper.
        if (prefix == Prefix.NONE && effect == WeaponEffect.NONE) return base;

        // The effect label comes first, then the prefix label, then the name.
        MutableComponent out = Component.empty();
        if (effect != WeaponEffect.NONE) {
            out.append(Component.literal(effect.label + " ").withStyle(effect.color));
        }
        if (prefix != Prefix.NONE) {
            out.append(Component.literal(prefix.label + " ").withStyle(prefix.color));
        }
        return out.append(base);
    }

    /**
     * Must match the early-return condition in decorate().
     */
    public static boolean isDecorated(ItemStack stack) {
        return WeaponMods.prefixOf(stack) != Prefix.NONE || WeaponMods.effectOf(stack) != WeaponEffect.NONE;
    }
}
