package com.calvetra.craftfall.raid;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.JudgementBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

/**
 * One Judgement run per party. ACTIVE holds every unfinished session, and each session owns the
 * hall at x = arenaIndex * ARENA_SPACING.
 */
public class RaidSession {
    public static final int MAX_DEATHS = 1;        // the whole hall is one life
    public static final int ARENA_SPACING = 512;
    private final java.util.Set<java.util.UUID> roster = new java.util.HashSet<>();
    private java.util.UUID partyKey;

    private static final Map<UUID, RaidSession> ACTIVE = new HashMap<>();  // keyed by leader UUID
    private static int nextArena = 0;
    private final int arenaIndex;

    private final UUID leader;
    private JudgementBoss boss;
    private boolean bossRaised = false;
    private int absentChecks = 0;

    private final Set<UUID> participants = new LinkedHashSet<>();
    private final Set<UUID> fallen = new LinkedHashSet<>();   // fallen participants stay out until the session closes
    private int deaths = 0;
    private boolean finished = false;

    private RaidSession(Collection<ServerPlayer> players) {
        for (var p : players) { participants.add(p.getUUID()); roster.add(p.getUUID()); }
        // The first player given becomes the leader and the ACTIVE key. An empty group gets a
        // random UUID so the key stays distinct.
        leader = players.isEmpty() ? UUID.randomUUID() : players.iterator().next().getUUID();
        // prefer the hall index matching the first player's plate
        int preferred = players.isEmpty() ? 0 : PlateRegistry.indexOf(
                players.iterator().next().getServer(), players.iterator().next().getUUID());
        arenaIndex = firstFree(preferred);
    }

    /** the first free hall at or after the preferred index, so simultaneous openers never
     *  stack on the same origin. */
    private static int firstFree(int preferred) {
        java.util.Set<Integer> taken = new java.util.HashSet<>();
        for (var s : ACTIVE.values()) taken.add(s.arenaIndex);
        // A negative preference is clamped to 0. Example: with halls 2 and 3 taken, a preference
        // of 2 yields 4.
        int i = Math.max(0, preferred);
        while (taken.contains(i)) i++;
        nextArena = Math.max(nextArena, i + 1);
        return i;
    }

    /** the deterministic hall origin for an arena index. */
    public static int originXFor(int arenaIndex) { return arenaIndex * ARENA_SPACING; }

    public int originX() { return originXFor(arenaIndex); }
    public int getArenaIndex() { return arenaIndex; }
    public JudgementBoss getBoss() { return boss; }
    /**
     * setBoss(null) leaves bossRaised set, so the ticker can tell a boss that is gone from one
     * never raised. Only clearRaisedBoss resets it.
     */
    public void setBoss(JudgementBoss b) { this.boss = b; if (b != null) bossRaised = true; }
    public boolean hasRaisedBoss() { return bossRaised; }
    /** counts consecutive checks in which nobody of the party stood in this hall. */
    public int markAbsent() { return ++absentChecks; }
    /**
     * Resets the absence count and latches arrival, which switches the ticker from ARRIVAL_GRACE
     * to ABSENCE_GRACE.
     */
    public void markPresent() { absentChecks = 0; arrived = true; }
    private boolean arrived = false;
    public boolean hasArrived() { return arrived; }
    public void clearRaisedBoss() { this.bossRaised = false; }

    /** the player's running hall, or a newly opened one; null if their party already runs another. */
    public static RaidSession openOrGet(ServerPlayer player) {
        // Records the queue entry before any check, even when null is returned.
        com.calvetra.craftfall.queue.AutoQueue.entered(player, com.calvetra.craftfall.queue.AutoQueueData.Queueable.JUDGEMENT);
        RaidSession s = of(player);
        if (s != null && !s.finished) return s;
        java.util.UUID key = partyKeyOf(player);
        // A party may hold at most one unfinished hall. A second opener from the same party gets
        // null.
        for (RaidSession o : ACTIVE.values())
            if (!o.finished && key.equals(o.partyKey)) return null;   // party already running a run
        return open(player);
    }

    /** the active raid this player belongs to as a participant, else null. */
    public static RaidSession of(ServerPlayer player) {
        for (RaidSession s : ACTIVE.values())
            if (s.participants.contains(player.getUUID())) return s;
        return null;
    }

    /** full-party identity: a leaderless solo names itself. */
    private static java.util.UUID partyKeyOf(ServerPlayer p) {
        java.util.UUID l = com.calvetra.craftfall.party.PartyManager.leaderOf(p.getUUID());
        return l == null ? p.getUUID() : l;
    }

    /** the live hall built at this origin, else null - for the boss/entity handlers. */
    public static RaidSession atOrigin(double x) {
        // nearest hall by index
        int idx = (int) Math.round(x / (double) ARENA_SPACING);
        for (RaidSession s : ACTIVE.values()) if (s.arenaIndex == idx) return s;
        return null;
    }

    public static java.util.Collection<RaidSession> all() { return new java.util.ArrayList<>(ACTIVE.values()); }
    public static boolean active() { return !ACTIVE.isEmpty(); }

    /** opens a hall for the caller and every online party member in their dimension within
     *  32 blocks of them, and builds its arena. */
    public static RaidSession open(ServerPlayer starter) {
        List<ServerPlayer> group = new ArrayList<>();
        for (var p : com.calvetra.craftfall.party.PartyManager.onlineMembers(starter)) {
            // The starter is always included. Others need the same dimension and distanceToSqr <=
            // 1024, which is 32 squared.
            if (p == starter) group.add(p);                  // starter opens from anywhere
            else if (p.level().dimension().equals(starter.level().dimension()) && p.distanceToSqr(starter) <= 1024)
                group.add(p);                                // only members near the starter
        }
        RaidSession s = new RaidSession(group);
        s.partyKey = partyKeyOf(starter);
        // clear any leftovers standing at this origin before it is rebuilt
        net.minecraft.server.level.ServerLevel h0 = starter.getServer().getLevel(CFWorld.JUDGEMENT);
        // Leftovers at this origin are purged before the session is registered and the arena
        // rebuilt.
        if (h0 != null) JudgementBoss.purge(h0, s.originX());
        // Registered before the build, so a later firstFree sees this index as taken.
        ACTIVE.put(s.leader, s);
        ServerLevel hall = starter.getServer().getLevel(CFWorld.JUDGEMENT);
        if (hall != null) {
            JudgementBuilder.setOrigin(s.originX());
            JudgementBuilder.buildArena(hall, s.originX());
        }
        for (ServerPlayer p : group) {
            p.sendSystemMessage(Component.literal("Judgement Hall  -  one life between you.")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        return s;
    }

    public boolean isParticipant(ServerPlayer player) { return participants.contains(player.getUUID()); }
    public int getDeaths() { return deaths; }
    /**
     * Clamped at 0, so it never goes negative once deaths exceed MAX_DEATHS.
     */
    public int livesLeft() { return Math.max(0, MAX_DEATHS - deaths); }
    public boolean isFinished() { return finished; }
    /**
     * Offline participants are skipped. Fallen ones are still included.
     */
    public List<ServerPlayer> online(MinecraftServer server) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : participants) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    /**
     * A death evicts the fallen player; once nobody of the party remains in the hall,
     * the raid fails for everyone.
     * @return always false - the player is returned home, never revived at the arena.
     */
    public boolean onDeath(ServerPlayer player) {
        // Deaths after the run has ended are ignored.
        if (finished) return false;
        deaths++;
        fallen.add(player.getUUID());
        MinecraftServer server = player.getServer();
        broadcast(server, Component.literal(player.getGameProfile().getName() + " has fallen.")
                .withStyle(ChatFormatting.RED));
        // Eject runs before the count, so the fallen player is already out of the dimension as
        // well as marked fallen.
        eject(server, player, "You fell. The hall returns you.");
        // Members who are offline, dead or outside the Judgement dimension count as gone too.
        if (remaining(server) <= 0) {
            broadcast(server, Component.literal("The hall is empty. Judgement stands.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            fail(server);                               // party out - the raid ends
        }
        return false;
    }

    /** participants not fallen who are alive and inside the Judgement dimension. */
    public int remaining(MinecraftServer server) {
        int n = 0;
        for (UUID id : participants) {
            if (fallen.contains(id)) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null && p.isAlive() && p.level().dimension().equals(CFWorld.JUDGEMENT)) n++;
        }
        return n;
    }

    /** the online participants who have not fallen. */
    public java.util.List<ServerPlayer> survivors(MinecraftServer server) {
        java.util.List<ServerPlayer> out = new java.util.ArrayList<>();
        for (UUID id : participants) {
            if (fallen.contains(id)) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    /** back on your feet in place, with full health. */
    public static void revive(ServerPlayer player) {
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Clearing fall distance stops accumulated fall damage from landing after the revive.
        player.fallDistance = 0f;
        // brief strong resistance right after the revive
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 4, false, false, true));
        player.displayClientMessage(Component.literal("Back on your feet.").withStyle(ChatFormatting.GOLD), true);
    }

    /** the raid ends for everyone at once: the boss is cleared, the arena purged and every
     *  online participant returned to the plate. */
    public void fail(MinecraftServer server) {
        finished = true;
        // The boss is cleaned up before the arena purge. Its reference is dropped but bossRaised
        // stays set.
        if (boss != null) { boss.cleanup(); setBoss(null); }
        // clear this arena's entities
        net.minecraft.server.level.ServerLevel hall = server.getLevel(CFWorld.JUDGEMENT);
        if (hall != null) com.calvetra.craftfall.raid.JudgementBoss.purge(hall, originX());
        ejectAll(server, "You are returned to the plate.");
        // Removed by leader key, freeing the arena index for firstFree.
        ACTIVE.remove(leader);
    }

    /** the victory path: every participant is walked back to the plate with no death verdict. */
    public void complete(MinecraftServer server) {
        finished = true;
        ejectAll(server, "The hall falls silent.");
        ACTIVE.remove(leader);
    }

    /** a single fallen player evicted on their own - the fight goes on for whoever stands. */
    public void eject(MinecraftServer server, ServerPlayer p, String message) {
        net.minecraft.server.level.ServerLevel plate = server.getLevel(
                net.minecraft.world.level.Level.OVERWORLD);
        if (plate == null) return;
        // the player's own home strip
        int index = com.calvetra.craftfall.instance.PlateRegistry.indexOf(server, p.getUUID());
        int originX = com.calvetra.craftfall.instance.PlateRegistry.originX(index);
        p.setHealth(p.getMaxHealth());
        // Drops any Resistance left by revive.
        p.removeEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE);
        p.getPersistentData().putBoolean("craftfall_raid_capped", false);
        // Lands at the block centre 37 blocks west of the home origin. Example: origin 1000 gives
        // x 963.5, y 65, z -32.5.
        p.teleportTo(plate, originX - 37 + 0.5, 65.0, -32.5,
                java.util.Set.of(), p.getYRot(), p.getXRot());
        p.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GRAY));
    }

    private void ejectAll(MinecraftServer server, String message) {
        ServerLevel plate = server.getLevel(Level.OVERWORLD);
        if (plate == null) return;
        // Fallen participants already sent home are teleported again.
        for (ServerPlayer p : online(server)) {
            p.setHealth(p.getMaxHealth());
            p.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            p.getPersistentData().putBoolean("craftfall_raid_capped", false);
            // every participant returns to their own strip
            int home = com.calvetra.craftfall.instance.PlateRegistry.originXFor(server, p.getUUID());
            p.teleportTo(plate, home - 37 + 0.5, 65.0, -32.5,
                    java.util.Set.of(), p.getYRot(), p.getXRot());
            p.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GRAY));
        }
    }

    private void broadcast(MinecraftServer server, Component msg) {
        for (ServerPlayer p : online(server)) p.sendSystemMessage(msg);
    }

    /**
     * Drops every session without failing it, so nobody is ejected.
     */
    public static void clear() {
        ACTIVE.clear();
        nextArena = 0;
    }
}
