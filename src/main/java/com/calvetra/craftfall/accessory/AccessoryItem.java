/*
 * Defines a wearable item whose stat bonus, label, colour, description and aura type are all fixed
 * at construction. Right-clicking on the server passes the item to AccessorySlots.toggle, which
 * records its registry id on the player's data. AccessorySlots and AuraRuntime later resolve those
 * stored ids back to the registered item and read bonus() and aura() from it when they sum stats
 * or run auras.
 */
package com.calvetra.craftfall.accessory;

import com.calvetra.craftfall.talisman.TalismanBonus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A worn item that gives a flat stat bonus. Right click to equip or remove; up to
 * {@link AccessorySlots#MAX_SLOTS} may be worn.
 *
 * <p>Bonuses are {@link TalismanBonus}, summed by {@link AccessorySlots#totalBonus}.
 */
public class AccessoryItem extends Item {

    /**
     * NONE marks a plain accessory; any other value makes AccessorySlots.isAura treat the item as
     * an aura, and toggleId lets only one aura be worn at a time.
     */
    public enum AuraType { NONE, DEATH, LIFE, HALO, INFERNAL, OCEAN }

    private final TalismanBonus bonus;
    private final String label;
    private final ChatFormatting colour;
    private final String description;
    private final AuraType aura;

    public AccessoryItem(Properties props, TalismanBonus bonus, String label,
            ChatFormatting colour, String description, AuraType aura) {
        super(props);
        this.bonus = bonus;
        this.label = label;
        this.colour = colour;
        this.description = description;
        this.aura = aura;
    }

    public TalismanBonus bonus() { return bonus; }

    public AuraType aura() { return aura; }
    /** Short name used in messages. */
    public String label() { return label; }

    /** The item id - what the equipped list stores. */
    public String id() {
        // Returns the full namespaced registry id, which is the form toggleId stores, so
        // comparisons through AccessorySlots.keyOf match it.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "" : key.toString();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Only the server copy of the player changes the equipped list and returns consume; the
        // client branch returns success without touching any state.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            AccessorySlots.toggle(sp, this);
            return InteractionResultHolder.consume(held);
        }
        return InteractionResultHolder.success(held);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(label).withStyle(colour, ChatFormatting.BOLD));
        tooltip.add(Component.literal(description).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Right click to equip or remove").withStyle(ChatFormatting.DARK_GRAY));
        // Uses the shared constant, so the tooltip always agrees with the limit toggleId enforces.
        tooltip.add(Component.literal("Accessory - " + AccessorySlots.MAX_SLOTS + " may be worn")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
