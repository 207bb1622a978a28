package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.combo.ComboWeapon;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The tier-3 blade: plain melee that swings in combo chains. The last hit of a chain of
 * {@code comboLength} releases a blade dealing {@code finisherDamage}, as on the phonic blades.
 */
public class MoonlitEdgeItem extends Item implements StatWeapon, ComboWeapon {

    private final float damage;
    private final float finisherDamage;
    private final int comboLength;

    public MoonlitEdgeItem(Properties props, float damage, float finisherDamage, int comboLength) {
        super(props);
        this.damage = damage;
        this.finisherDamage = finisherDamage;
        this.comboLength = comboLength;
    }

    @Override
    public float getBaseDamage() {
        return damage;
    }

    @Override
    public int comboLength() {
        return comboLength;
    }

    @Override
    public float finisherDamage() {
        return finisherDamage;
    }

    @Override
    public ParticleOptions comboParticle() {
        return CFParticles.SLASH_LIGHT.get();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The label reads like the earlier blades' tier labels.
        tooltip.add(Component.literal("Tier 3").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(WeaponTooltip.damageLine(this));
        tooltip.add(Component.literal(comboLength + "-hit combo, finisher releases a blade for "
                + Math.round(finisherDamage)).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Each hit in the chain lands harder").withStyle(ChatFormatting.DARK_GRAY));
    }
}
