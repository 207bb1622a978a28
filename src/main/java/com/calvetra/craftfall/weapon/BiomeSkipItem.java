package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.biome.BiomeEventManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Shifting Compass: ends the biome event running on the plate the player stands on, so the
 * plate moves on to its next roll. Reusable, on a cooldown.
 */
public class BiomeSkipItem extends Item {
    private final int cooldownTicks;

    public BiomeSkipItem(Properties props, int cooldownTicks) {
        super(props);
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(this)) {
            // Whole seconds left, rounded up so it never reads 0s while still refused.
            int left = (int) Math.ceil(player.getCooldowns().getCooldownPercent(this, 0f) * cooldownTicks / 20f);
            if (player instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.literal("The compass is still settling: " + left + "s.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (player instanceof ServerPlayer sp) {
            // Plates and their events live in the overworld only.
            BiomeEventManager events = level.dimension().equals(Level.OVERWORLD)
                    ? CraftfallHooks.at(sp.getX()) : null;
            // A refusal does not start the cooldown.
            if (events == null || !events.isActive()) {
                sp.displayClientMessage(Component.literal("No biome event here to move on from.")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // endEvent clears the event's mobs and boss, restores the plate and tells its players.
            events.endEvent(sp.getServer(), sp.getServer().overworld());
            player.getCooldowns().addCooldown(this, cooldownTicks);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Ends the biome event on the plate you stand on")
                .withStyle(ChatFormatting.GRAY));
        // Whole seconds, truncated: 1200 ticks shows as 60s.
        tooltip.add(Component.literal((cooldownTicks / 20) + "s cooldown").withStyle(ChatFormatting.DARK_GRAY));
    }
}
