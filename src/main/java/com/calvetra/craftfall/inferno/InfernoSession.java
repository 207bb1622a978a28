package com.calvetra.craftfall.inferno;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.bestiary.BestiaryService;
import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.quest.QuestService;
import com.calvetra.craftfall.queue.AutoQueue;
import com.calvetra.craftfall.queue.AutoQueueData;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.InfernoBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;

/**
 * One run of the Hall of Inferno. Each party gets its own arena spaced along
 * the x-axis, so simultaneous runs cannot see or hit one another. Players fight
 * without weapons, and too many falls into the lava eject them.
 */
public class InfernoSession {

    /** Hop x-distance between simultaneous runs. */
    public static final int ARENA_SPACING = 512;

    /** Falls tolerated before a player is forced out. */
    public static final int MAX_FALLS = 5;

    /** Dash cooldown, ticks. */
    public static final int DASH_COOLDOWN_TICKS = 100;

    /**
     * Keyed by the starter's UUID. Member lookups scan each roster instead.
     */
    private static final Map<UUID, InfernoSession> ACTIVE = new HashMap<>();

    private final UUID leader;
    private final int arenaIndex;
    private final Set<UUID> roster = new HashSet<>();
    private final Map<UUID, Integer> falls = new HashMap<>();
    private final List<Platform> platforms = new ArrayList<>();
    private TheVessel boss;
    private boolean finished = false;

    private int absent = 0;

    private int tick = 0;

    private InfernoSession(ServerPlayer starter, int index) {
        this.leader = starter.getUUID();
        this.arenaIndex = index;
    }

    public int originX() {
        // Arena index 3 puts the origin at x = 1536.
        return arenaIndex * ARENA_SPACING;
    }

    public boolean isFinished() {
        return finished;
    }

    public TheVessel boss() {
        return boss;
    }

    public static InfernoSession of(ServerPlayer player) {
        for (InfernoSession s : ACTIVE.values()) {
            if (s.roster.contains(player.getUUID())) {
                return s;
            }
        }
        return null;
    }

    /** The session whose arena sits at this x (since each is spaced). */
    public static InfernoSession atOrigin(double x) {
        // Rounds to the nearest index, so x = 700 gives 1.37 and maps to arena 1. Any x within 256
        // of an origin resolves to that arena.
        int index = (int) Math.round(x / ARENA_SPACING);
        for (InfernoSession s : ACTIVE.values()) {
            if (s.arenaIndex == index) {
                return s;
            }
        }
        return null;
    }

    public static Collection<InfernoSession> all() {
        // A copy, so callers can end sessions (which removes them from ACTIVE) while iterating.
        return new ArrayList<>(ACTIVE.values());
    }

    /**
     * Open a vessel run for this player's party, or refuse (null) when another
     * run of the same party is still going, so a party never gets two instances.
     */
    public static InfernoSession openOrGet(ServerPlayer player) {
        // Recorded before any check, so it fires even when the run is refused.
        AutoQueue.entered(player, AutoQueueData.Queueable.VESSEL);
        InfernoSession existing = of(player);
        // A finished session still holding this player is skipped, letting a fresh run open.
        if (existing != null && !existing.finished) {
            return existing;
        }
        UUID key = partyKeyOf(player);
        for (InfernoSession s : ACTIVE.values()) {
            // Refuses when any unfinished run resolves to the same party key. Solo players key on
            // their own UUID.
            if (!s.finished && key.equals(partyKeyOf(s.leader, player.getServer()))) {
                return null;
            }
        }
        return open(player);
    }

    private static UUID partyKeyOf(ServerPlayer player) {
        UUID leader = PartyManager.leaderOf(player.getUUID());
        return leader == null ? player.getUUID() : leader;
    }

    /** Lookup-based variant for sessions that store only a leader UUID. */
    private static UUID partyKeyOf(UUID id, MinecraftServer server) {
        UUID leader = PartyManager.leaderOf(id);
        return leader == null ? id : leader;
    }

    private static InfernoSession open(ServerPlayer starter) {
        // The arena index follows the starter's plate index, so each plate owner gets a fixed
        // arena column.
        int index = PlateRegistry.indexOf(starter.getServer(), starter.getUUID());
        InfernoSession s = new InfernoSession(starter, index);
        // Only party members within 32 blocks join. The starter is added unconditionally, so a
        // solo player still has a roster.
        for (ServerPlayer m : PartyManager.nearbyMembers(starter, 32.0)) {
            s.roster.add(m.getUUID());
        }
        s.roster.add(starter.getUUID());
        ACTIVE.put(s.leader, s);

        ServerLevel hall = starter.getServer().getLevel(CFWorld.INFERNO);
        // Without the Hall level the session is registered but never begun, and boss stays null.
        if (hall != null) {
            s.begin(hall);
        }
        return s;
    }

    private void begin(ServerLevel hall) {
        // Purge first so leftovers from an earlier run at the same index cannot share the new
        // arena.
        purge(hall, originX());
        InfernoBuilder.buildArena(hall, originX());
        Platform first = new Platform(originX(), 0);
        first.place(hall);
        platforms.add(first);
        boss = new TheVessel(hall, originX());
        boss.spawn(originX(), 0);
    }

    /** Where a fresh arrival drops: the newest platform, or the arena centre. */
    public double[] entry() {
        Platform p = platforms.isEmpty() ? null : platforms.get(platforms.size() - 1);
        int x = p == null ? originX() : p.x();
        int z = p == null ? 0 : p.z();
        // y 41 is above the 39.8 fall line. The +0.5 centres the player on the block.
        return new double[] { x + 0.5, 41.0, z + 0.5 };
    }

    // ---------------- no-weapon discipline ----------------

    /** In the Hall you fight with your hands. Applied each tick. */
    public void stashSlot(ServerPlayer player) {
        // Read before lockHotbar, which changes the locked state, so the notice prints once, when
        // the lock first completes.
        boolean firstTime = !VesselRules.isLocked(player);
        boolean complete = VesselRules.lockHotbar(player);
        if (complete && firstTime) {
            player.sendSystemMessage(Component.literal("Put your weapons away. Here you fight with your hands.")
                    .withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(Component.literal("  Everything you were carrying is safe in your inventory.")
                    .withStyle(ChatFormatting.DARK_GRAY));
            player.sendSystemMessage(Component.literal("  Shove the thralls into the lava. They do not die any other way.")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private int firstFree(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 9; i < 36; i++) {
            if (inv.getItem(i).isEmpty()) {
                return i;
            }
        }
        for (int i = 0; i < 8; i++) {
            if (inv.getItem(i).isEmpty()) {
                return i;
            }
        }
        return -1; // no free slot
    }

    public void restoreSlot(ServerPlayer player) {
        VesselRules.unlock(player);
    }

    // ---------------- falling ----------------

    public int fallsOf(ServerPlayer p) {
        return falls.getOrDefault(p.getUUID(), 0);
    }

    private final Map<UUID, Integer> lastFall = new HashMap<>();
    private static final int FALL_COOLDOWN = 40;

    /**
     * Called when someone drops below the platforms into the lava. A fall
     * inside the cooldown window only bounces the player back up: it is never
     * double-counted and never double-damaged.
     */
    public void noteFall(ServerPlayer player) {
        // Session ticks, so the 40-tick cooldown is two seconds of this run.
        int now = tick;
        Integer last = lastFall.get(player.getUUID());
        // A repeat splash inside the window only bounces: no count, no damage.
        if (last != null && now - last < FALL_COOLDOWN) {
            bounce(player);
            return;
        }
        lastFall.put(player.getUUID(), now);
        int n = falls.merge(player.getUUID(), 1, Integer::sum);
        // Each counted fall costs a fifth of max health.
        player.hurt(player.level().damageSources().hotFloor(), player.getMaxHealth() * 0.2f);
        bounce(player);
        // After the first fall this shows 4; the fifth shows 0 and ejects.
        player.displayClientMessage(Component.literal((MAX_FALLS - n) + " more and the Hall is done with you")
                .withStyle(ChatFormatting.RED), true);
        if (n >= MAX_FALLS) {
            eject(player, "The lava has had enough of you.");
        }
    }

    /** Throw the player back up out of the lava. */
    private void bounce(ServerPlayer player) {
        // Keeps 30% of horizontal speed and launches upward hard. Fall distance and fire are
        // cleared so the landing does not hurt.
        player.setDeltaMovement(player.getDeltaMovement().x * 0.3, 2.35, player.getDeltaMovement().z * 0.3);
        player.hasImpulse = true;
        player.fallDistance = 0;
        player.setRemainingFireTicks(0);
    }

    // ---------------- ticking ----------------

    public List<ServerPlayer> playersHere(ServerLevel hall) {
        // only the x distance from this arena's origin is checked
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : List.copyOf(hall.players())) {
            // Only x is checked. Arenas are 512 apart and this band is 70 wide, so bands never
            // overlap.
            if (Math.abs(p.getX() - originX()) <= 70.0) {
                out.add(p);
            }
        }
        return out;
    }

    /** The platform walkable at this x/z, if any is left there. */
    public Platform under(double x, double z) {
        for (Platform p : platforms) {
            if (!p.gone() && p.covers(x, z)) {
                return p;
            }
        }
        return null;
    }

    public Platform current() {
        // Platforms are appended in creation order, so the last one still standing is the newest.
        for (int i = platforms.size() - 1; i >= 0; i--) {
            if (!platforms.get(i).gone()) {
                return platforms.get(i);
            }
        }
        return null;
    }

    public void tick(MinecraftServer server, ServerLevel hall) {
        if (finished) {
            return;
        }
        // Advanced first so fall cooldowns, platform ticks and spawns this tick all see one value.
        tick++;
        List<ServerPlayer> here = playersHere(hall);
        // An arena with nobody inside ends the run as a loss.
        if (here.isEmpty()) {
            end(server, hall, false, "The Hall cools.");
            return;
        }
        for (ServerPlayer p : here) {
            boss.addViewer(p);
            stashSlot(p);
            // 39.8 sits just under the y 41 standing height, so only a real drop trips it.
            if (p.getY() < 39.8) {
                noteFall(p);
            }
        }
        // A thrall that reaches the lava or drops below the platforms dies.
        for (Entity e : Entities.snapshot(hall)) {
            // Only tagged thralls; lava and falling are their only deaths, since persistence
            // blocks despawn.
            if (e instanceof Mob m && m.isAlive()
                    && m.getTags().contains("craftfall_vessel_add")
                    && (m.isInLava() || m.getY() < 39.8)) {
                m.kill();
            }
        }
        for (Platform p : platforms) {
            p.tick(hall, tick);
        }
        // Forget platforms that have finished falling.
        platforms.removeIf(p -> p.gone() && p != current());

        // One thrall every 60 ticks, three seconds.
        if (tick % 60 == 0) {
            spawnAdd(hall);
        }
        // The boss returns the cell it wants to move to, or null to stay.
        int[] wants = boss.tick(here, current());
        if (wants != null) {
            descend(hall, wants[0], wants[1]);
        }
        // Checked after descending, so a finishing move still completes its platform swap.
        if (boss.isDone()) {
            end(server, hall, true, null);
        }
    }

    /** Raise a new platform where the Vessel wants to go, drop the one under us. */
    private void descend(ServerLevel hall, int x, int z) {
        int[] spot = clearOf(x, z);
        Platform next = new Platform(spot[0], spot[1]);
        next.place(hall);
        // Must be read before next is added, or current() would return next and the new platform
        // would crumble.
        Platform old = current();
        platforms.add(next);
        if (old != null) {
            old.beginCrumble(hall, tick);
        }
        boss.descendTo(spot[0], spot[1]);
    }

    /**
     * Find a standable spot for the Vessel: at or near the picked cell, but not
     * too close to any platform still standing. Steps away from the centre in
     * small steps, clamped to the arena.
     */
    private int[] clearOf(int x, int z) {
        int limit = 49; // keep the whole footprint inside the walls
        // At most 24 steps of 4. If every spot still clashes, the last clamped position is used
        // anyway.
        for (int attempt = 0; attempt < 24; attempt++) {
            boolean clash = false;
            for (Platform p : platforms) {
                if (!p.gone() && p.tooCloseTo(x, z)) {
                    clash = true;
                    break;
                }
            }
            if (!clash) {
                break;
            }
            // Step 4 along the line from the centre (origin) through this spot.
            double dx = x - originX();
            double dz = z;
            double len = Math.sqrt(dx * dx + dz * dz);
            // At the exact centre there is no outward direction, so the step goes along +x.
            if (len < 0.001) {
                dx = 1;
                dz = 0;
                len = 1;
            }
            // Spot (originX+3, 4) gives len 5 and a step of (2.4, 3.2), rounding to (2, 3).
            x += (int) Math.round(dx / len * 4);
            z += (int) Math.round(dz / len * 4);
            // Clamp to the arena so a long walk through an occupied stretch
            // cannot carry the platform - and the Vessel with it - into a wall.
            x = Math.max(originX() - limit, Math.min(originX() + limit, x));
            z = Math.max(-limit, Math.min(limit, z));
        }
        return new int[] { x, z };
    }

    /** Spawns an Ember Thrall on the current platform. */
    private void spawnAdd(ServerLevel hall) {
        Platform on = current();
        if (on == null) {
            return;
        }
        Mob add = EntityType.ZOMBIFIED_PIGLIN.create(hall);
        if (add == null) {
            return;
        }
        // nextInt(5) gives 0 to 4, so the thrall lands within 2 blocks of the platform centre on
        // each axis.
        add.moveTo(on.x() + hall.random.nextInt(5) - 2 + 0.5, 41.0,
                on.z() + hall.random.nextInt(5) - 2 + 0.5, 0, 0);
        add.finalizeSpawn(hall, hall.getCurrentDifficultyAt(add.blockPosition()),
                MobSpawnType.EVENT, null);
        add.addTag("craftfall_vessel_add");
        // Thralls must not despawn; they only die in the lava.
        add.setPersistenceRequired();
        AttributeInstance hp = add.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(220.0);
        }
        // Set after raising the base value so the thrall starts at the full 220.
        add.setHealth(add.getMaxHealth());
        VesselRules.applyBullyStats(add);
        // Nameplates stay hidden.
        add.setCustomName(Component.literal("Ember Thrall"));
        add.setCustomNameVisible(false);
        BestiaryCatalogue.remember(add, "Ember Thrall");
        hall.addFreshEntity(add);
    }

    // ---------------- ending ----------------

    public void end(MinecraftServer server, ServerLevel hall, boolean won, String why) {
        if (finished) {
            return;
        }
        // Set before rewards and ejects, so any re-entry through eject or tick returns at once.
        finished = true;
        if (won) {
            // Pays everyone inside the arena band at the end, not the roster.
            for (ServerPlayer p : playersHere(hall)) {
                InfernoRewards.grant(p);
                QuestService.progress(p, "vessel", 1L);
                BestiaryService.credit(p, "The Vessel");
                Leaderboards.increment(p, "vessel", 1L);
                Milestones.add(p, "boss_vessel", 1L);
            }
        } else if (why != null) {
            for (ServerPlayer p : playersHere(hall)) {
                p.sendSystemMessage(Component.literal(why).withStyle(ChatFormatting.RED));
            }
        }
        // A copy, so ejecting cannot disturb the loop.
        for (ServerPlayer p : List.copyOf(playersHere(hall))) {
            eject(p, null);
        }
        // Cleanup runs before the session leaves ACTIVE, while its origin is still known.
        cleanup(hall);
        ACTIVE.remove(leader);
    }

    public void eject(ServerPlayer player, String message) {
        // The hotbar is unlocked before the teleport, even if the teleport is then skipped.
        restoreSlot(player);
        if (boss != null) {
            boss.removeViewer(player);
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        int plate = PlateRegistry.indexOf(server, player.getUUID());
        // Returns the player to their own plate's spawn, not the leader's.
        player.teleportTo(server.overworld(), PlateBounds.spawnX(plate) + 0.5,
                65.0, PlateBounds.spawnZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot());
        if (message != null) {
            player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
        }
    }

    private void cleanup(ServerLevel hall) {
        if (boss != null) {
            boss.cleanup();
        }
        for (Platform p : platforms) {
            p.remove(hall);
        }
        platforms.clear();
        purge(hall, originX());
    }

    /** Clear Vessel entities around one arena (used on start and end). */
    public static void purge(ServerLevel hall, int originX) {
        for (Entity e : Entities.snapshot(hall)) {
            // The same 70-block x band as playersHere, so only this arena's entities are touched.
            if (Math.abs(e.getX() - originX) <= 70.0
                    && (e.getTags().contains("craftfall_vessel") || e.getTags().contains("craftfall_vessel_add"))) {
                e.discard();
            }
        }
    }

    /** Forget every active session. */
    public static void clearAll() {
        // Drops the sessions without ending them: no ejects, platform removal or purge.
        ACTIVE.clear();
    }
}
