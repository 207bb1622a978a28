/*
 * Reads and writes a weapon's prefix and effect as constant-name strings in the item's custom data
 * component, and prices reforging and transmuting from the weapon's base damage.
 */
package com.calvetra.craftfall.crucible;

import com.calvetra.craftfall.weapon.StatWeapon;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class WeaponMods {

    private static final String PREFIX_KEY = "cf_prefix";
    private static final String EFFECT_KEY = "cf_effect";

    /**
     * Returns a copy, so setters must write the edited tag back with stack.set; a stack without
     * custom data gets an empty tag, whose missing keys read as empty strings and so resolve to
     * NONE.
     */
    private static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    public static Prefix prefixOf(ItemStack stack) {
        if (stack.isEmpty()) return Prefix.NONE;
        return Prefix.byName(tag(stack).getString(PREFIX_KEY));
    }

    public static WeaponEffect effectOf(ItemStack stack) {
        if (stack.isEmpty()) return WeaponEffect.NONE;
        return WeaponEffect.byName(tag(stack).getString(EFFECT_KEY));
    }

    public static void setPrefix(ItemStack stack, Prefix prefix) {
        CompoundTag t = tag(stack);
        // Starting from the existing tag keeps the other key and any unrelated custom data.
        t.putString(PREFIX_KEY, prefix.name());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    public static void setEffect(ItemStack stack, WeaponEffect effect) {
        CompoundTag t = tag(stack);
        t.putString(EFFECT_KEY, effect.name());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    public static boolean isReforgeable(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof StatWeapon;
    }

    /** Cost to reforge the prefix, scales with the weapon's base damage. */
    public static long reforgeCost(ItemStack stack) {
        if (!isReforgeable(stack)) return 0L;
        float dmg = ((StatWeapon) stack.getItem()).getBaseDamage();
        // Each term is truncated on its own before adding, with a floor of 40: base damage 10
        // gives 55 + 240 = 295, while base damage 1 gives 0 + 24, raised to 40.
        return Math.max(40L, (long) (dmg * dmg * 0.55) + (long) (dmg * 24f));
    }

    /** Cost to transmute the effect, fourteen times the reforge cost. */
    public static long transmuteCost(ItemStack stack) {
        return reforgeCost(stack) * 14L;
    }
}
