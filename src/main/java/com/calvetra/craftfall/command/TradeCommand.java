/*
 * Lets a hardmode player offer their held item for another player's held item, and lets the target
 * accept or deny through clickable chat buttons. onRegister connects the /trade subcommands to
 * onPropose, onAccept and onDecline, which pass the resolved players to propose and accept. Each
 * proposal is stored in a static map keyed by the target, holding snapshot copies of both stacks
 * and an expiry tick. Acceptance looks up both items again anywhere in the two inventories, by
 * item and components, before moving them across.
 */
package com.calvetra.craftfall.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.calvetra.craftfall.crucible.Prefix;
import com.calvetra.craftfall.crucible.WeaponEffect;
import com.calvetra.craftfall.crucible.WeaponMods;
import com.calvetra.craftfall.world.Hardmode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Mutual item trade during hardmode. One player offers their held item for
 * the other's held item; accepting swaps the actual stacks, keeping prefix
 * and effect exactly as they stand. Nothing is copied, so nothing can be
 * duplicated. If either item has already left the inventory, the trade
 * cancels rather than handing out something the player no longer has.
 */
/** Temporarily disabled. See {@link #onRegister(RegisterCommandsEvent)}. */
public class TradeCommand {

	/** Flip to true to bring the feature back. */
	private static final boolean ENABLED = false;

	/**
	 * 1200 ticks, which is 60 seconds at the standard 20 ticks per second.
	 */
	private static final int EXPIRY_TICKS = 20 * 60;

	@SubscribeEvent
	public void onRegister(RegisterCommandsEvent event) {
		// When ENABLED is false, nothing is registered, so /trade is unknown to the server.
		if (!ENABLED) return;
		event.getDispatcher().register(Commands.literal("trade")
				.then(Commands.argument("target", EntityArgument.player())
						.executes(this::onPropose))
				.then(Commands.literal("accept")
						.executes(this::onAccept))
				.then(Commands.literal("deny")
						.executes(TradeCommand::onDecline)));
	}

	/** target -> pending offer */
	private static final Map<UUID, Offer> PENDING = new HashMap<>();

	private int propose(ServerPlayer from, ServerPlayer to) {
		// Reference equality on the resolved players catches a player targeting themselves.
		if (from == to) {
			from.sendSystemMessage(Component.literal("You cannot trade with yourself.").withStyle(ChatFormatting.RED));
			return 0;
		}
		if (!Hardmode.isUnlocked(from)) {
			from.sendSystemMessage(Component.literal("Trading opens after the Warden of Judgement falls.").withStyle(ChatFormatting.RED));
			return 0;
		}
		if (!Hardmode.isUnlocked(to)) {
			from.sendSystemMessage(Component.literal(to.getGameProfile().getName() + " has not reached hardmode yet.").withStyle(ChatFormatting.RED));
			return 0;
		}

		ItemStack mine = from.getMainHandItem();
		ItemStack theirs = to.getMainHandItem();
		if (mine.isEmpty() || theirs.isEmpty()) {
			from.sendSystemMessage(Component.literal("Both of you must be holding something.").withStyle(ChatFormatting.RED));
			return 0;
		}

		// A later proposal to the same target overwrites this one, so each player has at most one
		// pending offer. The copies are snapshots used only for matching in findExact. The expiry
		// is an absolute server tick, not a countdown.
		PENDING.put(to.getUUID(), new Offer(from.getUUID(), mine.copy(), theirs.copy(),
				from.getServer().getTickCount() + EXPIRY_TICKS));

		Component accept = Component.literal("[ Accept ]").withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN).withBold(true)
				.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade accept")));
		Component deny = Component.literal("[ Deny ]").withStyle(Style.EMPTY.withColor(ChatFormatting.RED)
				.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade deny")));

		to.sendSystemMessage(Component.literal(from.getGameProfile().getName() + " offers ").withStyle(ChatFormatting.GRAY)
				.append(describe(mine))
				.append(Component.literal(" for your ").withStyle(ChatFormatting.GRAY))
				.append(describe(theirs)));
		to.sendSystemMessage(Component.empty().append(accept).append(Component.literal("  ")).append(deny));
		from.sendSystemMessage(Component.literal("Offer sent to " + to.getGameProfile().getName() + ".").withStyle(ChatFormatting.GRAY));
		return 1;
	}

	private int accept(ServerPlayer to) {
		// The offer is removed before any check, so every outcome below, including failure, uses
		// it up. Retrying means a new proposal.
		Offer offer = PENDING.remove(to.getUUID());
		if (offer == null) {
			to.sendSystemMessage(Component.literal("No pending trade.").withStyle(ChatFormatting.RED));
			return 0;
		}
		MinecraftServer server = to.getServer();
		// A null server counts as expired. The comparison is strict, so accepting on exactly the
		// expiresAt tick still succeeds.
		if (server == null || server.getTickCount() > offer.expiresAt()) {
			to.sendSystemMessage(Component.literal("That offer expired.").withStyle(ChatFormatting.GRAY));
			return 0;
		}

		ServerPlayer from = server.getPlayerList().getPlayer(offer.from());
		if (from == null) {
			to.sendSystemMessage(Component.literal("They are no longer online.").withStyle(ChatFormatting.RED));
			return 0;
		}

		// The search covers the whole inventory, not only the main hand, so an item that was moved
		// to another slot still matches. It must have the same item and components and at least
		// the offered count.
		int fromSlot = findExact(from, offer.fromStack());
		int toSlot = findExact(to, offer.toStack());
		if (fromSlot < 0 || toSlot < 0) {
			// If both items are missing, only the proposer's name is reported.
			String who = fromSlot < 0 ? from.getGameProfile().getName() : to.getGameProfile().getName();
			Component msg = Component.literal("Trade cancelled: " + who + " no longer has the offered item.").withStyle(ChatFormatting.RED);
			from.sendSystemMessage(msg);
			to.sendSystemMessage(msg);
			return 0;
		}

		// Swap the exact instances. The items themselves never duplicate —
		// whatever is removed from one inventory lands in the other.
		ItemStack a = from.getInventory().removeItem(fromSlot, offer.fromStack().getCount());
		// Both removals happen before either placement, so each inventory already has its freed
		// space when the other item arrives. If the found slot holds more than the offered count,
		// the rest stays behind.
		ItemStack b = to.getInventory().removeItem(toSlot, offer.toStack().getCount());
		from.getInventory().placeItemBackInInventory(b);
		to.getInventory().placeItemBackInInventory(a);

		Component done = Component.literal("Trade complete: ").withStyle(ChatFormatting.GREEN)
				.append(describe(a)).append(Component.literal(" <-> ").withStyle(ChatFormatting.GRAY)).append(describe(b));
		from.sendSystemMessage(done);
		to.sendSystemMessage(done);
		return 1;
	}

	private int onPropose(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		// getPlayerOrException throws for a non-player source, and Brigadier reports the error to
		// the caller.
		return propose(ctx.getSource().getPlayerOrException(), EntityArgument.getPlayer(ctx, "target"));
	}

	private int onAccept(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		return accept(ctx.getSource().getPlayerOrException());
	}

	private static int onDecline(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer p = ctx.getSource().getPlayerOrException();
		// Removes any pending offer and reports success even if there was none, without telling
		// the proposer.
		PENDING.remove(p.getUUID());
		p.sendSystemMessage(Component.literal("Trade declined.").withStyle(ChatFormatting.GRAY));
		return 1;
	}

	/**
	 * Returns the index of the first slot that satisfies the match, or -1. It scans every slot the
	 * inventory reports.
	 */
	private static int findExact(ServerPlayer player, ItemStack wanted) {
		Inventory inv = player.getInventory();
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack s = inv.getItem(i);
			// A stack that has grown since the offer still matches, but one that has shrunk below
			// the offered count does not.
			if (!s.isEmpty() && s.getCount() >= wanted.getCount() && ItemStack.isSameItemSameComponents(s, wanted)) return i;
		}
		return -1;
	}

	private static Component describe(ItemStack stack) {
		StringBuilder sb = new StringBuilder();
		// For example, 3 items with a prefix and an effect read "3x Name (prefix, effect)". A
		// single item has no count in front.
		if (stack.getCount() > 1) sb.append(stack.getCount()).append("x ");
		sb.append(stack.getHoverName().getString());
		Prefix prefix = WeaponMods.prefixOf(stack);
		WeaponEffect effect = WeaponMods.effectOf(stack);
		// Parentheses appear only when at least one modifier is set, and the comma only when both
		// are.
		if (prefix != Prefix.NONE || effect != WeaponEffect.NONE) {
			sb.append(" (");
			if (prefix != Prefix.NONE) sb.append(prefix.label);
			if (effect != WeaponEffect.NONE) {
				if (prefix != Prefix.NONE) sb.append(", ");
				sb.append(effect.label);
			}
			sb.append(")");
		}
		return Component.literal(sb.toString()).withStyle(ChatFormatting.WHITE);
	}

	/**
	 * PENDING is static, so it is shared by every instance and keeps its offers until they are
	 * accepted, declined or cleared here.
	 */
	public static void clearAll() {
		PENDING.clear();
	}

	/**
	 * from is the proposer. fromStack and toStack are the proposer's and the target's snapshots,
	 * and expiresAt is the server tick count after which the offer is refused.
	 */
	private record Offer(UUID from, ItemStack fromStack, ItemStack toStack, int expiresAt) {}
}
