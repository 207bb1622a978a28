package com.calvetra.craftfall.queue;

import com.calvetra.craftfall.block.TeleporterBlock;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.ModeAccess;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Auto-queue. When a player with auto-queue on is outside every mode's world, this sends them
 * back into the last mode they entered after a short pause.
 *
 * A player is only re-queued if they are absent from the modes and stay absent for the whole pause.
 */
public final class AutoQueue {

    private AutoQueue() {}

    /** How long, in ticks, a player must stay out of the modes before being re-queued. */
    private static final int PAUSE_TICKS = 40;

    /** How often, in ticks, the queue is checked. */
    private static final int CHECK_TICKS = 20;

    /**
     * Maps a player id to the ticks still to wait before a requeue. Entries exist only for players
     * with auto-queue on who were outside every mode at the last check.
     */
    private static final Map<UUID, Integer> PENDING = new ConcurrentHashMap<>();

    public static AutoQueueData of(ServerPlayer p) {
        return p.getData(CFAttachments.AUTO_QUEUE.get());
    }

    /** Flip the toggle and return the new state. Turning it off clears any pending requeue. */
    public static boolean toggle(ServerPlayer p, Boolean explicit) {
        AutoQueueData d = of(p);
        // A null explicit value flips the toggle; otherwise the toggle is set to the given value.
        d.on = explicit == null ? !d.on : explicit;
        if (!d.on) PENDING.remove(p.getUUID());
        return d.on;
    }

    /** Called when the player enters a mode, so it is remembered for the next requeue. */
    public static void entered(ServerPlayer p, AutoQueueData.Queueable mode) {
        AutoQueueData d = of(p);
        d.last = mode.name();
        PENDING.remove(p.getUUID());
    }

    /** Drop any pending requeue for this player. */
    public static void forget(UUID id) {
        PENDING.remove(id);
    }

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % CHECK_TICKS != 0) return;

        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            AutoQueueData d = of(p);
            if (!d.on) continue;
            AutoQueueData.Queueable mode = d.lastMode();
            if (mode == null) continue;

            if (inAnySession(p)) {
                // Back in a mode: forget any pending request.
                PENDING.remove(p.getUUID());
                continue;
            }

            // The first absent check stores 40 and the next drops it to 20. The third sends, about
            // 40 ticks after the player was first seen outside.
            Integer left = PENDING.get(p.getUUID());
            if (left == null) {
                PENDING.put(p.getUUID(), PAUSE_TICKS);
            } else if (left > CHECK_TICKS) {
                PENDING.put(p.getUUID(), left - CHECK_TICKS);
            } else {
                // The entry is removed before sending, so a failed attempt starts a fresh full
                // pause.
                PENDING.remove(p.getUUID());
                send(p, mode);
            }
        }
    }

    /** All four run on their own world, so anywhere in one of them is "in a mode". */
    private static boolean inAnySession(ServerPlayer p) {
        ResourceKey<Level> here = p.level().dimension();
        return here.equals(CFWorld.JUDGEMENT) || here.equals(CFWorld.INFERNO)
                || here.equals(CFWorld.STRONGHOLD) || here.equals(CFWorld.ABYSS);
    }

    private static void send(ServerPlayer p, AutoQueueData.Queueable mode) {
        // Re-check the mode's requirements at the moment of departure; failing them turns auto-queue off.
        TeleporterBlock.Dest dest = teleportDestFor(mode);
        // Failing the requirements turns auto-queue off, so later checks skip the player until it
        // is toggled back on.
        if (dest != null && ModeAccess.blockedReason(p, dest) != null) {
            of(p).on = false;
            p.sendSystemMessage(Component.literal("Auto-queue off: you no longer meet the requirements.")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        // Say why you moved.
        p.sendSystemMessage(Component.literal("Queueing you again...").withStyle(ChatFormatting.DARK_GRAY));
        if (!ModeEntry.enter(p, mode)) {
            // This is one attempt, not a loop. It will be tried again after the next pause.
            p.sendSystemMessage(Component.literal("Could not queue you again just now.")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static com.calvetra.craftfall.block.TeleporterBlock.Dest teleportDestFor(AutoQueueData.Queueable m) {
        return switch (m) {
            case JUDGEMENT -> com.calvetra.craftfall.block.TeleporterBlock.Dest.JUDGEMENT;
            case VESSEL -> com.calvetra.craftfall.block.TeleporterBlock.Dest.INFERNO;
            case STRONGHOLD -> com.calvetra.craftfall.block.TeleporterBlock.Dest.STRONGHOLD;
            case ABYSS -> com.calvetra.craftfall.block.TeleporterBlock.Dest.ABYSS;
        };
    }
}
