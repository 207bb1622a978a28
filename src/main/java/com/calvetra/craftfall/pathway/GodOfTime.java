package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.milestone.MilestoneData;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.registry.CFSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The 1-in-125,000 "God of Time" blessing, stored in the player's milestone data.
 *
 * <p>Server-wide effects: a public chat message and the {@code timestop} sound
 * played for every online player. Operators can also grant it with
 * {@code /godoftime <player>}.
 */
public final class GodOfTime {
	public static final String SHOUT_PREFIX = "The God of Time speaks through ";
	/**
	 * Rolled once per server-second, so a player averages about 125,000 seconds (roughly 35 hours)
	 * online before being blessed.
	 */
	public static final int ODDS = 125000;

	/** @return {@code true} if this call newly blessed the player, {@code false} if they already were. */
	public static boolean bless(ServerPlayer p) {
		MilestoneData d = Milestones.of(p);
		// An already blessed player gets no second announcement, and the command reports "already
		// blessed".
		if (d.blessed()) return false;
		d.setBlessed(true);
		MinecraftServer server = p.getServer();
		// Without a server the flag is still set and synced. Only the announcement and sound are
		// skipped.
		if (server != null) {
			server.getPlayerList().broadcastSystemMessage(
					Component.literal(SHOUT_PREFIX + p.getGameProfile().getName()).withStyle(ChatFormatting.BLACK),
					false);
			for (ServerPlayer o : server.getPlayerList().getPlayers()) {
				// The sound plays at each listener's own position, so everyone hears it regardless
				// of distance.
				o.serverLevel().playSound(null, o.getX(), o.getY(), o.getZ(), CFSounds.TIMESTOP.get(), SoundSource.PLAYERS, 0.5F, 0.6F);
			}
			System.out.println("[Craftfall] God of Time blessed " + p.getGameProfile().getName());
		}
		Milestones.sync(p);
		return true;
	}

	@EventBusSubscriber(modid = "craftfall")
	public static final class Events {
		/** Each server-second, roll once per player not yet blessed. */
		@SubscribeEvent
		public static void onTick(ServerTickEvent.Post event) {
			// At 20 ticks per second this rolls once a second.
			if (event.getServer().getTickCount() % 20 != 0) return;
			// Iterates a snapshot of the player list rather than the live list.
			for (ServerPlayer p : List.copyOf(event.getServer().getPlayerList().getPlayers())) {
				// Skips the roll for blessed players. bless would return false for them anyway.
				if (Milestones.of(p).blessed()) continue;
				if (p.getRandom().nextInt(ODDS) != 0) continue;
				bless(p);
			}
		}

		@SubscribeEvent
		public static void onRegister(RegisterCommandsEvent event) {
			// Permission level 2 limits the command to operators.
			event.getDispatcher().register(Commands.literal("godoftime")
					.requires(s -> s.hasPermission(2))
					.then(Commands.argument("player", EntityArgument.player())
							.executes(ctx -> {
								var target = EntityArgument.getPlayer(ctx, "player");
								boolean fresh = bless(target);
								ctx.getSource().sendSuccess(() -> Component.literal(fresh
										? target.getGameProfile().getName() + " is blessed."
										: target.getGameProfile().getName() + " was already blessed."), true);
								return 1;
							})));
		}
	}

	private GodOfTime() {
	}
}
