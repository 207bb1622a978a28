/*
 * Gives operators the command /cfprobe <player>, which marks a player for two minutes of console
 * diagnostics. It does this by storing an expiry time under the player's UUID in one shared map.
 * While a mark is live, the tick handler prints the player's dimension, position, game mode,
 * border and interaction checks, and reach attributes every 40 ticks, then prunes expired marks.
 * Paired listeners at highest and lowest priority on right-click block, right-click entity and
 * attack events log each event twice: once before the other listeners run and once after, with
 * what they left.
 */
package com.calvetra.craftfall.command;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "craftfall")
public final class CFProbe {

    /**
     * Expiry in wall-clock milliseconds per player UUID. The command writes it and the tick
     * handler prunes it; a player with no entry or a past expiry is not probed.
     */
    private static final Map<UUID, Long> UNTIL = new ConcurrentHashMap<>();

    /**
     * True only while the stored expiry lies in the future. A stale entry that pruning has not yet
     * removed is already ignored here.
     */
    private static boolean on(Entity e) {
        Long until = UNTIL.get(e.getUUID());
        return until != null && System.currentTimeMillis() < until;
    }

    /**
     * Goes to standard output rather than chat, so these lines appear only in the server console.
     */
    private static void say(String line) {
        System.out.println("[Craftfall probe] " + line);
    }

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Only sources with permission level 2 or higher can run it. Running it again on the same
        // player overwrites the expiry, so the two minutes restart rather than add up.
        event.getDispatcher().register(Commands.literal("cfprobe")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                            // 120_000 ms is two minutes of system time, not game ticks, so the
                            // window ends on schedule however fast the server ticks.
                            UNTIL.put(target.getUUID(), System.currentTimeMillis() + 120_000L);
                            // The true flag lets the feedback also be logged and broadcast the way
                            // the game handles other logged command output.
                            ctx.getSource().sendSuccess(() -> Component.literal("Probing "
                                    + target.getGameProfile().getName() + " for two minutes"
                                    + " - watch the console."), true);
                            return 1;
                        })));
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Exits cheaply when nobody is marked; otherwise reports only on every 40th tick, about
        // every two seconds at 20 ticks per second.
        if (UNTIL.isEmpty() || event.getServer().getTickCount() % 40 != 0) {
            return;
        }
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            if (!on(p)) {
                continue;
            }
            BlockPos pos = p.blockPosition();
            // Both checks are evaluated at the block the player stands in, not at the block they
            // are looking at.
            boolean inBorder = p.serverLevel().getWorldBorder().isWithinBounds(pos);
            boolean mayInteract = p.serverLevel().mayInteract(p, pos);
            say(p.getGameProfile().getName()
                    + " state: dim=" + p.level().dimension().location()
                    + " at " + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                    + " mode=" + p.gameMode.getGameModeForPlayer()
                    + " inBorder=" + inBorder
                    + " mayInteract=" + mayInteract
                    + " blockRange=" + p.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE)
                    + " entityRange=" + p.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE)
                    + " spectator=" + p.isSpectator());
        }
        // Pruning runs only on report ticks, so an expired entry can linger up to 39 ticks; once
        // the map empties, the early exit above takes over again.
        UNTIL.entrySet().removeIf(e -> System.currentTimeMillis() >= e.getValue());
    }

    /**
     * HIGHEST runs before the other listeners, so this logs the event and held item as first
     * fired.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void seenBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!on(event.getEntity())) {
            return;
        }
        say(event.getEntity().getGameProfile().getName() + " SEEN right-click block "
                + event.getPos() + " with " + event.getItemStack().getItem());
    }

    /**
     * LOWEST runs after the other listeners, so the flags logged here are the values they left
     * behind.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void leftBlock(PlayerInteractEvent.RightClickBlock event)  {
        if (!on(event.getEntity())) {
            return;
        }
        say(event.getEntity().getGameProfile().getName() + " LEFT right-click block "
                + event.getPos() + " cancelled=" + event.isCanceled()
                + " useBlock=" + event.getUseBlock()
                + " useItem=" + event.getUseItem());
    }

    /**
     * Logs the target's type and its scoreboard tags before other listeners act on the
     * interaction.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void seenEntity(PlayerInteractEvent.EntityInteract event) {
        if (!on(event.getEntity())) {
            return;
        }
        say(event.getEntity().getGameProfile().getName() + " SEEN right-click entity "
                + event.getTarget().getType() + " tags=" + event.getTarget().getTags());
    }

    /**
     * Counterpart to seenEntity, running after the other listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void leftEntity(PlayerInteractEvent.EntityInteract event)  {
        if (!on(event.getEntity())) {
            return;
        }
        say(event.getEntity().getGameProfile().getName() + " LEFT right-click entity"
                + " cancelled=" + event.isCanceled());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void seenAttack(AttackEntityEvent event) {
        if (!on(event.getEntity())) {
            return;
        }
        // The distance is between the two entities' positions, not their hitbox edges, and is
        // printed to two decimals.
        say(event.getEntity().getGameProfile().getName() + " SEEN attack "
                + event.getTarget().getType()
                + " dist=" + String.format("%.2f", event.getEntity().distanceTo(event.getTarget())));
    }

    /**
     * Counterpart to seenAttack, running after the other listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void leftAttack(AttackEntityEvent event)  {
        if (!on(event.getEntity())) {
            return;
        }
        say(event.getEntity().getGameProfile().getName() + " LEFT attack cancelled=" + event.isCanceled());
    }

    /**
     * Only static listeners are used, registered through the class annotation, so no instance is
     * ever needed.
     */
    private CFProbe() {}
}
