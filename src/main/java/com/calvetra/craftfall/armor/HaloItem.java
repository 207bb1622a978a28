/*
 * Head-slot accessory that stacks to one and resists fire, exposes the HALO ability list and shows
 * a fixed tooltip.
 */
package com.calvetra.craftfall.armor;

import com.calvetra.craftfall.ability.Abilities;
import com.calvetra.craftfall.ability.Ability;
import com.calvetra.craftfall.ability.AbilityItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The Halo: a Mythic accessory worn in the helmet slot. Gives +20% spell damage.
 */
public class HaloItem extends Item implements AbilityItem {
    /**
     * The tooltip writes "+20%" as literal text instead of reading this constant, so both must
     * change together.
     */
    public static final float MAGIC_BONUS = 0.20f;

    @Override public List<Ability> getAbilities() {
        return Abilities.HALO;
    }

    public HaloItem(Item.Properties props) {
        // Forces a stack size of one and fire resistance whatever properties the caller passes.
        super(props.stacksTo(1).fireResistant());
    }

    /**
     * Being a plain Item and not a CFArmorItem, it makes ArmorSetManager.wornSet return NONE while
     * worn in the helmet slot.
     */
    @Override public EquipmentSlot getEquipmentSlot(ItemStack stack) { return EquipmentSlot.HEAD; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Mythic").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Worn on the head").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Slow, controlled descent").withStyle(ChatFormatting.WHITE));
        tooltip.add(Component.literal("+20% spell damage").withStyle(ChatFormatting.GREEN));
    }
}
