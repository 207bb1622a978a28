/*
 * Defines an end-game item that stores a melee damage, an ability list, a flavour line and a
 * lifesteal fraction. It hands these to other code through the StatWeapon, AbilityItem and
 * Lifesteal getters. Its hover tooltip is built from the same fields, so the shown values always
 * match what those getters return.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.Ability;
import com.calvetra.craftfall.ability.AbilityItem;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * End-game weapon: melee damage plus a list of assigned {@link Ability}
 * instances, with optional lifesteal.
 */
public class EndgameWeaponItem extends Item implements StatWeapon, AbilityItem, Lifesteal {

    private static final String[] KEYS = {"Z", "X", "C", "V"};

    private final float damage;
    private final List<Ability> abilities;
    private final String flavour;
    private final float lifesteal;

    public EndgameWeaponItem(Properties props, float damage, List<Ability> abilities, String flavour) {
        // The four-argument form passes a lifesteal of 0. With that value lifestealFraction
        // returns 0 and the tooltip leaves out the heal line.
        this(props, damage, abilities, flavour, 0f);
    }

    public EndgameWeaponItem(Properties props, float damage, List<Ability> abilities, String flavour, float lifesteal) {
        super(props);
        this.damage = damage;
        // The list is stored as passed in, and getAbilities returns this same reference.
        this.abilities = abilities;
        this.flavour = flavour;
        this.lifesteal = lifesteal;
    }

    @Override
    public float lifestealFraction() {
        return lifesteal;
    }

    @Override
    public float getBaseDamage() {
        return damage;
    }

    @Override
    public List<Ability> getAbilities() {
        return abilities;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Transcendent")
                .withStyle(new ChatFormatting[]{ChatFormatting.DARK_RED, ChatFormatting.BOLD}));
        tooltip.add(Component.literal(flavour).withStyle(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}));
        // %.0f rounds to a whole number, so a damage of 7.6 shows as "8 melee damage".
        tooltip.add(Component.literal(String.format("%.0f melee damage", damage)).withStyle(ChatFormatting.GRAY));
        // Only a positive fraction adds the heal line. A zero or negative value adds nothing, and
        // StatSystem formats the percentage.
        if (lifesteal > 0f) {
            tooltip.add(Component.literal("Heals for " + StatSystem.lifestealPercent(lifesteal) + " of damage dealt").withStyle(ChatFormatting.RED));
        }
        
    }

    private static String fmt(int ticks) {
        // Converts ticks to seconds at 20 per second. From 60 seconds up it shows whole minutes:
        // 1500 ticks gives 75 s, shown as "1m", while 100 ticks shows "5s".
        float s = ticks / 20.0F;
        return s >= 60f ? String.format("%.0fm", s / 60f) : String.format("%.0fs", s);
    }
}
