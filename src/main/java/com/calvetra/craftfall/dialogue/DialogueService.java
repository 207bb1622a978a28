package com.calvetra.craftfall.dialogue;

import com.calvetra.craftfall.network.DialoguePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the speech box. Holds the queue per player and tells
 * the client what to show and for how long.
 *
 * Hold times are computed here from text length so longer lines stay
 * up long enough to read.
 */
public final class DialogueService {

    private DialogueService() {}

    /** Everything about one queued line. */
    private record Pending(Speaker speaker, int entityId, String text, int holdTicks) {}

    /**
     * QUEUES holds the lines still to come and WAIT holds the ticks left on the line showing. The
     * last line keeps its WAIT entry with an empty queue until its hold runs out.
     */
    private static final Map<UUID, List<Pending>> QUEUES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> WAIT = new ConcurrentHashMap<>();

    /** Reading time added on top of the per-character type-out. */
    private static final int READ_BASE = 45;
    /**
     * Hold = chars * charTicks + 45 + round(chars * 1.6). Example: 13 characters at charTicks 3
     * give 39 + 45 + 21 = 105 ticks.
     */
    private static final float READ_PER_CHAR = 1.6F;

    /** Send one line now, cancelling anything that was queued. Interrupts. */
    public static void say(ServerPlayer player, Speaker speaker, Entity anchor, String text) {
        QUEUES.remove(player.getUUID());
        WAIT.remove(player.getUUID());
        // A null anchor is sent as entity id -1.
        send(player, speaker, anchor == null ? -1 : anchor.getId(), text);
    }

    /** Send to every player within 48 blocks of the anchor. */
    public static void broadcast(ServerLevel level, Speaker speaker, Entity anchor, String text) {
        // Without an anchor there is no position to measure from, so nobody receives the line.
        if (anchor == null) {
            return;
        }
        for (ServerPlayer p : level.players()) {
            // Compares squared distances, so 48 blocks becomes 2304.
            if (p.distanceToSqr(anchor) <= 48.0 * 48.0) {
                send(p, speaker, anchor.getId(), text);
            }
        }
    }

    /**
     * Queue a scene. The first line plays immediately and the rest wait
     * their turn behind it. Returns the total hold time in ticks.
     */
    public static int sequence(ServerPlayer player, Speaker speaker, Entity anchor, List<String> lines) {
        // An empty scene returns 0 and leaves any queue already running untouched.
        if (lines.isEmpty()) {
            return 0;
        }
        // Copied into a mutable list because lines are removed from its front, and the caller's
        // list may be immutable.
        List<Pending> queue = new ArrayList<>();
        int total = 0;
        for (String line : lines) {
            int hold = holdFor(speaker, line);
            total += hold;
            queue.add(new Pending(speaker, anchor == null ? -1 : anchor.getId(), line, hold));
        }
        // The first line is sent now, but still waits its hold time before
        // the next one.
        Pending first = queue.remove(0);
        // Replaces any queue already running for this player.
        QUEUES.put(player.getUUID(), queue);
        WAIT.put(player.getUUID(), first.holdTicks);
        send(player, first.speaker, first.entityId, first.text);
        return total;
    }

    /** Send one line with an explicit hold time, cancelling anything queued. */
    public static void flash(ServerPlayer player, Speaker speaker, String text, int holdTicks) {
        QUEUES.remove(player.getUUID());
        WAIT.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player,
                new DialoguePayload(speaker.id(), -1, text, Math.max(1, holdTicks)));
    }

    public static void clear(ServerPlayer player) {
        QUEUES.remove(player.getUUID());
        WAIT.remove(player.getUUID());
    }

    /** Called once a tick. Advances every queue. */
    public static void tick(MinecraftServer server) {
        // WAIT is empty only when no player has a line in progress.
        if (WAIT.isEmpty()) {
            return;
        }
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            UUID id = player.getUUID();
            Integer left = WAIT.get(id);
            if (left == null) {
                continue;
            }
            // The next line goes out on the tick WAIT is seen at 0, so a hold of h ticks lasts h +
            // 1 ticks.
            if (left > 0) {
                WAIT.put(id, left - 1);
                continue;
            }
            List<Pending> queue = QUEUES.get(id);
            // The last line has finished its hold, so both entries go.
            if (queue == null || queue.isEmpty()) {
                QUEUES.remove(id);
                WAIT.remove(id);
                continue;
            }
            Pending next = queue.remove(0);
            WAIT.put(id, next.holdTicks);
            send(player, next.speaker, next.entityId, next.text);
        }
        // Clean up anyone who left so we stop holding memory for them.
        QUEUES.keySet().removeIf(u -> server.getPlayerList().getPlayer(u) == null);
        WAIT.keySet().removeIf(u -> server.getPlayerList().getPlayer(u) == null);
    }

    private static int holdFor(Speaker speaker, String text) {
        return (text.length() * speaker.charTicks()) + READ_BASE
                + Math.round(text.length() * READ_PER_CHAR);
    }

    private static void send(ServerPlayer player, Speaker speaker, int entityId, String text) {
        // The hold is recomputed from the text, so say, broadcast and sequence all use the same
        // formula.
        PacketDistributor.sendToPlayer(player,
                new DialoguePayload(speaker.id(), entityId, text, holdFor(speaker, text)));
    }
}
