/*
 * Armor piece tied to one ArmorSet plus an optional per-piece TalismanBonus and tooltip note.
 * ArmorSetManager reads getSet from each worn piece to decide whether a full set is worn and sums
 * getPieceBonus across pieces.
 */
package com.calvetra.craftfall.armor;

import com.calvetra.craftfall.talisman.TalismanBonus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class CFArmorItem extends ArmorItem {
    private final ArmorSet set;
    private final TalismanBonus pieceBonus;
    private final String pieceNote;

    public CFArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties props, ArmorSet set) {
        // With no piece bonus the item adds nothing to ArmorSetManager.pieceBonuses, and a null
        // note adds no tooltip line.
        this(material, type, props, set, TalismanBonus.none(), null);
    }

    public CFArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties props, ArmorSet set,
                       TalismanBonus pieceBonus, String pieceNote) {
        super(material, type, props);
        this.set = set;
        this.pieceBonus = pieceBonus;
        this.pieceNote = pieceNote;
    }

    public ArmorSet getSet() {
        return set;
    }

    public TalismanBonus getPieceBonus() {
        return pieceBonus;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(set.display).withStyle(set.color, ChatFormatting.BOLD));
        // The note line appears only for pieces built with a non-null note.
        if (pieceNote != null) tooltip.add(Component.literal(pieceNote).withStyle(ChatFormatting.AQUA));
        // Shows one eighth of the set's health, rounded: 50 × 0.125 = 6.25 prints "+6".
        tooltip.add(Component.literal("+" + Math.round(set.bonusHealth * 0.125f) + " health worn alone")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Full set: " + set.bonusText()).withStyle(ChatFormatting.DARK_GRAY));
    }
}
