/*
 * Defines a melee item that is also a combo weapon. The phonicEvery and phonicDamage fields back
 * both its own getters and the ComboWeapon methods comboLength and finisherDamage, so the two
 * views always agree. It also exposes an ability list and a lifesteal fraction. The tooltip
 * describes damage, combo and lifesteal from these fields.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.Ability;
import com.calvetra.craftfall.ability.AbilityItem;
import com.calvetra.craftfall.combo.ComboWeapon;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Tier melee that is a combo weapon: a chain of {@code phonicEvery} hits,
 * where the finisher releases a phonic blade dealing {@code phonicDamage}.
 */
public class PhonicMeleeItem extends Item implements StatWeapon, AbilityItem, Lifesteal, ComboWeapon {

    private static final String[] KEYS = {"Z", "X", "C", "V"};

    private final float damage;
    /**
     * Read by both getPhonicEvery and comboLength.
     */
    private final int phonicEvery;
    /**
     * Read by both getPhonicDamage and finisherDamage.
     */
    private final float phonicDamage;
    private final float lifesteal;
    private final List<Ability> abilities;
    private final String tierLabel;
    private final ChatFormatting tierColor;
    private final String flavour;

    public PhonicMeleeItem(Properties props, float damage, int phonicEvery, float phonicDamage, float lifesteal,
                           List<Ability> abilities, String tierLabel, ChatFormatting tierColor, String flavour) {
        super(props);
        this.damage = damage;
        this.phonicEvery = phonicEvery;
        this.phonicDamage = phonicDamage;
        this.lifesteal = lifesteal;
        this.abilities = abilities;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
        this.flavour = flavour;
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
    public float lifestealFraction() {
        return lifesteal;
    }

    /** Every Nth hit (this weapon's combo length; the Nth hit is the finisher). */
    public int getPhonicEvery() {
        return phonicEvery;
    }

    /** Damage dealt by the phonic blade. */
    public float getPhonicDamage() {
        return phonicDamage;
    }

    @Override
    public int comboLength() {
        // Returns the same field as getPhonicEvery.
        return phonicEvery;
    }

    @Override
    public float finisherDamage() {
        return phonicDamage;
    }

    @Override
    public ParticleOptions comboParticle() {
        // Looked up from the particle registry on every call.
        return CFParticles.SLASH_LIGHT.get();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(new ChatFormatting[]{tierColor, ChatFormatting.BOLD}));
        tooltip.add(Component.literal(flavour).withStyle(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}));
        tooltip.add(Component.literal(String.format("%.0f melee damage", damage)).withStyle(ChatFormatting.GRAY));
        // Math.round gives a whole number. For example, 4 and 17.5 show as "4-hit combo, finisher
        // releases a blade for 18".
        tooltip.add(Component.literal(phonicEvery + "-hit combo, finisher releases a blade for "
                + Math.round(phonicDamage)).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Each hit in the chain lands harder")
                .withStyle(ChatFormatting.DARK_GRAY));
        // Only a positive fraction adds a line. Its whole text comes from
        // StatSystem.lifestealText.
        if (lifesteal > 0f) {
            tooltip.add(Component.literal(StatSystem.lifestealText(lifesteal)).withStyle(ChatFormatting.RED));
        }
        
    }

    private static String fmt(int ticks) {
        // Converts ticks to seconds at 20 per second and shows whole minutes from 60 seconds up.
        // For example, 1200 ticks gives "1m".
        float s = ticks / 20.0F;
        return s >= 60f ? String.format("%.0fm", s / 60f) : String.format("%.0fs", s);
    }
}
