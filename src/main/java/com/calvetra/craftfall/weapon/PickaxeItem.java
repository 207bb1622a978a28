/*
 * Defines a pickaxe item that reports a mining tier through MiningTool and a base damage through
 * StatWeapon, and shows both in its tooltip.
 */
package com.calvetra.craftfall.weapon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Pickaxe with a mining tier and a base damage. */
public class PickaxeItem extends Item implements MiningTool, StatWeapon {

    private final int tier;
    private final float damage;

    public PickaxeItem(Item.Properties props, int tier, float damage) {
        super(props);
        this.tier = tier;
        this.damage = damage;
    }

    @Override
    public int getMiningTier() {
        return tier;
    }

    @Override
    public float getBaseDamage() {
        return damage;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The tier is printed as stored, so tier 3 reads "Mining Tier 3".
        tooltip.add(Component.literal("Mining Tier " + tier).withStyle(ChatFormatting.AQUA));
        // The damage line comes from WeaponTooltip.damageLine using this item.
        tooltip.add(WeaponTooltip.damageLine(this));
    }
}
