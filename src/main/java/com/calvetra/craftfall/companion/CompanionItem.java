/*
 * Summons one fixed companion kind on use, on the server side only, through CompanionService.call,
 * and returns success without shrinking the stack. Its tooltip shows the kind's display name and
 * colour.
 */
package com.calvetra.craftfall.companion;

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

/** A companion item: calls its companion when used and is never consumed. */
public class CompanionItem extends Item {

	/**
	 * Each item instance is bound to a single kind at registration.
	 */
	private final CompanionKind kind;

	public CompanionItem(Properties props, CompanionKind kind) {
		// The stack size is forced to 1 whatever the passed properties say.
		super(props.stacksTo(1));
		this.kind = kind;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// On the client, or for a non-server player, nothing is called but success is still
		// returned.
		if (player instanceof ServerPlayer sp) CompanionService.call(sp, kind);
		// Not consumed on use, so the item can be held for later calls.
		return InteractionResultHolder.success(stack);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
		// The header is coloured with the kind's own ChatFormatting.
		tooltip.add(Component.literal("Companion").withStyle(kind.colour));
		tooltip.add(Component.literal("Calls " + kind.display + " to fight beside you").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("Scales with summon damage").withStyle(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.literal("Only one companion may walk with you").withStyle(ChatFormatting.DARK_GRAY));
	}
}
