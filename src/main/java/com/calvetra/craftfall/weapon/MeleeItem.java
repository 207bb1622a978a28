/*
 * Defines a plain melee item holding a base damage and a tier label. It exposes the damage through
 * StatWeapon and shows both values in its tooltip.
 */
package com.calvetra.craftfall.weapon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Plain melee weapons: a tier label and a base damage. */
public class MeleeItem extends Item implements StatWeapon {

    private final float damage;
    private final String tierLabel;

    public MeleeItem(Item.Properties props, float damage, String tierLabel) {
        super(props);
        this.damage = damage;
        this.tierLabel = tierLabel;
    }

    @Override
    public float getBaseDamage() {
        return damage;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(ChatFormatting.LIGHT_PURPLE));
        // The damage line comes from WeaponTooltip.damageLine using this item, not from the damage
        // field directly.
        tooltip.add(WeaponTooltip.damageLine(this));
    }
}
