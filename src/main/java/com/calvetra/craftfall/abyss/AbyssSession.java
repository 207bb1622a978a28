package com.calvetra.craftfall.abyss;

import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.quest.QuestService;
import com.calvetra.craftfall.queue.AutoQueue;
import com.calvetra.craftfall.queue.AutoQueueData;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

/**
 * A party's delve through the Abyss. Each run gets its own column of the Abyss
 * dimension; the group descends level by level once each level's objective is met
 * and every member down here is gathered with the one taking the stair.
 */
public class AbyssSession {

    /** Active runs, each under its own unique key. */
    private static final Map<UUID, AbyssSession> ACTIVE = new HashMap<>();

    /** Radius within which the group must gather to descend together. */
    public static final double TOGETHER_RADIUS = 16.0;

    /**
     * The key into ACTIVE, unique to this run. It stays the key for the run's whole life, so
     * close() always removes the right entry.
     */
    private final UUID leader;
    /**
     * The column's origin X is instance × 512, so index 2 sits at X = 1024.
     */
    private final int instance; // abyss column index
    /** The party's identity for queue gating — same key {@link PartyManager} groups by. */
    private UUID partyKey;
    /**
     * Insertion order is kept, so cannotDescend names the earliest-added member who is missing.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private int levelNumber = 1;
    private int deepest = 1;
    private boolean finished = false;
    /** When the current group set out (server tick). */
    private int groupStartTick = 0;
    /** Which depth group the run is in, per {@link AbyssRecords#groupOf}. */
    private int groupNumber = 1;
    /** The current level's objective the group must meet before descending. */
    private AbyssObjective objective;

    private AbyssSession(ServerPlayer starter, int instance) {
        this.leader = UUID.randomUUID();
        this.instance = instance;
    }

    /** The session this player is delving in, if any. */
    public static AbyssSession of(ServerPlayer player) {
        for (AbyssSession s : ACTIVE.values()) {
            if (s.members.contains(player.getUUID())) return s;
        }
        return null;
    }

    /** The session whose column sits at this X, if we know it (used for cave mobs). */
    public static AbyssSession atOrigin(double x) {
        // Rounds to the nearest column, so any X within 256 blocks of an origin maps to it. X =
        // 700 gives 1.37, which is column 1; X = 800 gives 1.56, which is column 2.
        int index = (int) Math.round(x / CFWorld.ABYSS_SPACING);
        for (AbyssSession s : ACTIVE.values()) if (s.instance == index) return s;
        return null;
    }

    /**
     * Returns a copy, so callers may open or close runs while iterating it.
     */
    public static Collection<AbyssSession> all() { return new ArrayList<>(ACTIVE.values()); }

    public int levelNumber() { return levelNumber; }
    public int deepest()     { return deepest; }
    public int originX()     { return instance * CFWorld.ABYSS_SPACING; }
    public boolean isFinished() { return finished; }
    /**
     * Returns the live set, not a copy, so changes made through it change the run.
     */
    public Set<UUID> members()  { return members; }

    /** A run's party identity: the party leader, or the player alone if solo. */
    private static UUID partyKeyOf(ServerPlayer player) {
        UUID leader = PartyManager.leaderOf(player.getUUID());
        return leader == null ? player.getUUID() : leader;
    }

    /**
     * Registers the queue entry, then returns the player's live session, opens a new
     * one, or returns {@code null} if the player's party already has a run going.
     */
    public static AbyssSession openOrGet(ServerPlayer player) {
        // The queue entry is registered even when this call ends up returning null.
        AutoQueue.entered(player, AutoQueueData.Queueable.ABYSS);
        AbyssSession existing = of(player);
        if (existing != null && !existing.finished) return existing;
        // One delve per party at a time.
        UUID key = partyKeyOf(player);
        for (AbyssSession s : ACTIVE.values()) {
            if (s.finished) continue;
            // A party member who was not standing with the opener lands here and cannot start a
            // second run.
            if (key.equals(s.partyKey)) return null; // your party is already in a run
        }
        return open(player);
    }

    public static AbyssSession open(ServerPlayer starter) {
        Set<Integer> taken = new HashSet<>();
        for (AbyssSession s : ACTIVE.values()) taken.add(s.instance);
        // Picks the lowest free column index: with 0 and 2 taken, the new run gets 1. Indices of
        // closed runs are reused.
        int index = 0;
        while (taken.contains(index)) index++;

        AbyssSession session = new AbyssSession(starter, index);
        session.partyKey = partyKeyOf(starter);
        session.members.add(starter.getUUID());
        // Only party members already standing with the opener descend together.
        for (ServerPlayer p : PartyManager.onlineMembers(starter)) {
            if (p == starter) continue;
            // Only members strictly within 32 blocks (squared distance under 1024) join; those
            // farther away are left out.
            if (p.level().dimension().equals(starter.level().dimension())
                    && p.distanceToSqr(starter) < 32 * 32) session.members.add(p.getUUID());
        }
        session.groupStartTick = starter.getServer().getTickCount();
        session.groupNumber = 1;
        // The run is registered before its level is built. If the Abyss level is missing, the run
        // still exists but has no level and a null objective.
        ACTIVE.put(session.leader, session);
        ServerLevel abyss = starter.getServer().getLevel(CFWorld.ABYSS);
        if (abyss != null) session.buildLevel(abyss);
        return session;
    }

    /** Builds the current level — terrain, furnishings, mobs, and this level's
     * objective — in this column. Rebuilt on every descent. */
    private void buildLevel(ServerLevel abyss) {
        int originX = originX();
        // Load the column's chunks before building into them.
        int reach = 7;
        // Loads 15 × 15 chunks: chunk X from (originX >> 4) − 7 to + 7, and chunk Z from −7 to 7.
        // For origin 512 that is chunk X 25 to 39.
        for (int cx = -reach; cx <= reach; cx++)
            for (int cz = -reach; cz <= reach; cz++)
                abyss.getChunk((originX >> 4) + cx, cz);

        // Clear leftover mobs in this column only. Leave other players' delves alone.
        for (Entity e : Entities.snapshot(abyss)) {
            if (!e.getTags().contains("craftfall_abyss_mob")) continue;
            // Reaches 140 blocks either side of the origin. Columns are 512 apart, so a
            // neighbour's mobs stay out of reach.
            if (Math.abs(e.getX() - originX) > 140) continue;
            e.discard();
        }
        // Roll this level's objective first — the spawn count needs it — then carve and
        // furnish the actual level, then fill it.
        objective = AbyssObjective.roll(originX, levelNumber);
        // Drop the previous floor's monolith state for this column.
        MonolithBlock.clearFor(originX);
        AbyssFurnish.forgetMonolithsFor(originX);
        AbyssCarver.carve(abyss, originX, levelNumber);
        AbyssFurnish.place(abyss, originX, levelNumber, objective);

        // The number actually spawned caps the objective's target so it can always be met.
        int spawned = AbyssMobs.populate(abyss, originX, levelNumber, objective.killsWanted());
        objective.capRequired(spawned);

        // The way down. A boss floor keeps it closed until the boss falls.
        if (!AbyssBosses.isBossLevel(levelNumber)) {
            BlockPos down = AbyssCarver.exit(originX, levelNumber);
            // Flag 3 updates neighbours and sends the change to clients.
            abyss.setBlock(down, CFBlocks.ABYSS_DESCENT.get().defaultBlockState(), 3);
        }
    }

    /** Places a player at the entrance of the current level. */
    public void sendIn(ServerPlayer player) {
        ServerLevel abyss = player.getServer().getLevel(CFWorld.ABYSS);
        if (abyss == null) return;
        BlockPos at = AbyssCarver.entrance(originX(), levelNumber);
        // Adding 0.5 centres the player on the block, and the empty set makes every coordinate
        // absolute.
        player.teleportTo(abyss, at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                java.util.Set.of(), player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal("Abyss — Level " + levelNumber)
                .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
    }

    /** The live objective the group must meet on this level. */
    public AbyssObjective objective() { return objective; }

    /** Which depth group the run is currently in. */
    public int groupNumber() { return groupNumber; }

    /** Ticks the current group has been at this run. */
    public int groupTicks(net.minecraft.server.MinecraftServer server) {
        // Clamped so that a start tick ahead of the server's count reads as 0, never negative.
        return Math.max(0, server.getTickCount() - groupStartTick);
    }


    /** A boss of the current level fell — advances a BOSS objective and opens the
     * way down. */
    public void bossFelled(net.minecraft.server.MinecraftServer server) {
        if (objective == null || objective.kind() != AbyssObjective.Kind.BOSS) return;
        // Guards against repeat calls, such as a spent boss monolith being used again.
        if (objective.complete()) return; // already counted
        objective.advance();
        ServerLevel abyss = server.getLevel(CFWorld.ABYSS);
        if (abyss != null) {
            BlockPos down = AbyssCarver.exit(originX(), levelNumber);
            abyss.setBlock(down, CFBlocks.ABYSS_DESCENT.get().defaultBlockState(), 3);
        }
        announce(server);
    }

    /** If the current level is a boss level, make sure its descent stair is placed
     * and its objective advanced. No-op off boss levels. */
    public void ensureDescent(net.minecraft.server.MinecraftServer server) {
        if (!AbyssBosses.isBossLevel(levelNumber)) return;
        ServerLevel abyss = server.getLevel(CFWorld.ABYSS);
        if (abyss == null) return;
        BlockPos down = AbyssCarver.exit(originX(), levelNumber);
        var descent = CFBlocks.ABYSS_DESCENT.get();
        if (!abyss.getBlockState(down).is(descent))
            abyss.setBlock(down, descent.defaultBlockState(), 3);
        // Advances whatever kind the objective is, unless it is already complete.
        if (objective != null && !objective.complete()) objective.advance();
    }

    /** A monolith was cleared — advances a MONOLITHS objective. */
    public void monolithCleared(MinecraftServer server) {
        if (objective == null || objective.kind() != AbyssObjective.Kind.MONOLITHS) return;
        objective.advance();
        announce(server);
    }

    /** An objective kill was scored — advances a KILL_ANY / KILL_TYPE objective. */
    public void killed(MinecraftServer server) {
        if (objective == null) return;
        if (objective.kind() != AbyssObjective.Kind.KILL_ANY
                && objective.kind() != AbyssObjective.Kind.KILL_TYPE) return;
        objective.advance();
        announce(server);
    }

    /** The objective ore was mined — advances a COLLECT_ORE objective. */
    public void mined(MinecraftServer server) {
        if (objective == null) return;
        if (objective.kind() != AbyssObjective.Kind.COLLECT_ORE) return;
        objective.advance();
        announce(server);
    }

    /** Tells every online member once the objective is met. */
    private void announce(MinecraftServer server) {
        // Every advance calls this, so each further advance while the objective is complete
        // repeats the message.
        if (objective == null || !objective.complete()) return;
        for (UUID id : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            p.sendSystemMessage(Component.literal("The way down opens.")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }

    /** Why the descent is closed: the objective is unmet, or an online member is not
     * in the Abyss near this player. {@code null} once the way is open. */
    public String cannotDescend(ServerPlayer player) {
        // With no objective, only the gathering check applies.
        if (objective != null && !objective.complete()) return objective.describe();
        for (UUID id : members) {
            if (id.equals(player.getUUID())) continue;
            ServerPlayer other = player.getServer().getPlayerList().getPlayer(id);
            if (other == null) continue; // offline isn't a blocker
            if (other.level().dimension().equals(CFWorld.ABYSS)
                    && !(other.distanceToSqr(player) > TOGETHER_RADIUS * TOGETHER_RADIUS)) continue;
            return other.getName().getString() + " is not with you.";
        }
        return null;
    }

    /** Descends one level; rebuilds the floor below and moves the group down. */
    public void descend(net.minecraft.server.MinecraftServer server) {
        // Read before the increment, so this is the group being left, not the one entered.
        int leaving = AbyssRecords.groupOf(levelNumber);
        levelNumber++;
        // Crossing into a new depth group records the time the last one took.
        if (AbyssRecords.groupOf(levelNumber) != leaving) {
            // Elapsed ticks for the group just left, timed from open() or from the previous group
            // change.
            long taken = server.getTickCount() - groupStartTick;
            for (UUID id : members) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p == null) continue;
                var records = p.getData(CFAttachments.ABYSS_RECORDS);
                // Every crossing is sent to the board, but the message prints only when
                // records.submit returns true.
                Leaderboards.submit(p, "abyss_" + leaving, taken);
                if (records.submit(leaving, taken))
                    p.sendSystemMessage(Component.literal("New best for " + AbyssRecords.groupLabel(leaving)
                            + ": " + AbyssRecords.format(taken)).withStyle(ChatFormatting.GOLD));
            }
            // Reset only after every member's time is recorded, so all of them share the same
            // measured span.
            groupStartTick = server.getTickCount();
            groupNumber = AbyssRecords.groupOf(levelNumber);
        }
        // Offline members get neither the floor record nor the depth credit for this level.
        for (UUID id : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p == null) continue;
            var records = p.getData(CFAttachments.ABYSS_RECORDS);
            records.reachedFloor(levelNumber);
            // Depth feeds milestones, quests and the deepest-level board.
            Milestones.raise(p, "abyss", levelNumber);
            QuestService.progress(p, "abyss_depth", levelNumber);
            Leaderboards.submit(p, "deepest", levelNumber);
        }
        deepest = Math.max(deepest, levelNumber);

        ServerLevel abyss = server.getLevel(CFWorld.ABYSS);
        // Without the Abyss level, the floor number has already advanced but nothing is built and
        // no one is moved.
        if (abyss == null) return;
        // Built before teleporting so the new entrance exists when members arrive.
        buildLevel(abyss);
        // Iterates a copy, so a change to members mid-loop cannot break it.
        for (UUID id : new ArrayList<>(members)) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Members outside the Abyss are not moved.
            if (p != null && p.level().dimension().equals(CFWorld.ABYSS)) sendIn(p);
        }
    }

    public void leave(ServerPlayer player) {
        members.remove(player.getUUID());
        // The last member out closes the run, which frees its column index.
        if (members.isEmpty()) close();
    }

    public void close() {
        finished = true;
        // Once removed, the run can no longer be found by of() or atOrigin().
        ACTIVE.remove(leader);
    }

    /** How far this player is below the current level's entrance. */
    public int depthOf(ServerPlayer p) {
        int top = AbyssCarver.entrance(originX(), levelNumber).getY();
        // Clamped at 0 above the entrance. With the entrance at Y = −20 and the player at Y =
        // −35.4, the floor is −36 and the depth is 16.
        return Math.max(0, top - (int) Math.floor(p.getY()));
    }

    public static void clearAll() { ACTIVE.clear(); }
}
