package com.calvetra.craftfall.frontier;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.FrontierBuilder;
import com.calvetra.craftfall.world.FrontierIslands;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Keeps the Frontier islands populated — but only while somebody is close.
 *
 * <p>Each named island is stocked up to {@link FrontierIslands.Island#population()} with
 * mobs from its own {@link FrontierIslands.IslandTheme}. Slain or lost mobs are replaced
 * after a delay, never past the population cap.</p>
 *
 * <p>With no player within range for a while, the island sleeps: its mobs are discarded
 * and it is restocked on the next visit. Each spawned mob carries its island id in its
 * persistent data.</p>
 */
public class IslandPopulation {

    /** Marks every creature this balancer spawned. */
    public static final String ISLAND_TAG = "craftfall_island_mob";

    /** Stores the owning island's id on the entity. */
    public static final String ISLAND_KEY = "craftfall_island_id";

    /** Players within this distance of an island's edge keep it awake. */
    private static final double WAKE_RANGE = 140.0;

    /** Ticks without a visitor before the island goes back to sleep. */
    private static final long SLEEP_TICKS = 60 * 20L;

    /** Delay before a lost mob's replacement may spawn. */
    private static final long RESPAWN_TICKS = 400L;

    /**
     * Grace after a mob stops being found before it counts as dead.
     *
     * <p>A mob not found in the world is not necessarily a dead one, so it is only
     * written off after being missing for this long.</p>
     */
    private static final long MISSING_TICKS = 30 * 20L;

    /** Spawn attempts per island per second. */
    private static final int SPAWNS_PER_SECOND = 3;

    /** Per-island live set plus a queue of pending respawn times. */
    private static final class State {
        /**
         * Ids spawned for this island that still count toward its cap. Every id here is also in
         * ALL_LIVE, and each removal path drops it from both.
         */
        final Set<UUID> live = new HashSet<>();
        /** Game-times when a replacement may appear; front of the deque is the next due. */
        final ArrayDeque<Long> slots = new ArrayDeque<>();
        /** Mobs that stopped being found, and when. See {@link #MISSING_TICKS}. */
        final Map<UUID, Long> missingSince = new HashMap<>();
        boolean awake;
        long lastVisited;
    }

    /**
     * Island state lives only in memory and is created on first use by state(). After a restart
     * every island starts asleep and empty.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    /** Quick ownership test for death and join handling. */
    private static final Set<UUID> ALL_LIVE = new HashSet<>();

    private static State state(int id) {
        return STATES.computeIfAbsent(id, k -> new State());
    }

    // --------------------------------------------------------------------- tick

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Every delay below is measured in game time, so this cadence only sets how often checks
        // run. SPAWNS_PER_SECOND assumes one call per 20 ticks.
        if (event.getServer().getTickCount() % 20 != 0) return; // once a second
        var level = event.getServer().getLevel(CFWorld.FRONTIER);
        if (level == null) return;
        long now = level.getGameTime();
        boolean anyone = !level.players().isEmpty();

        for (FrontierIslands.Island island : FrontierIslands.NAMED) {
            State st = state(island.id());

            // The empty-level test skips the per-player scan. An island of radius 40 stays awake
            // for players within 180 blocks.
            boolean near = anyone && playerNear(level, island, island.radius() + WAKE_RANGE);
            if (near) {
                st.lastVisited = now;
                if (!st.awake) wake(st, island, now);
            } else if (st.awake && now - st.lastVisited > SLEEP_TICKS) {
                // An island sleeps only after more than 1200 ticks (60 s) without a player in
                // range. Skipping the rest of the loop keeps a slept island from being refilled in
                // the same pass.
                sleep(level, st);
                continue;
            }
            if (!st.awake) continue;

            // Whoever went missing or strayed is handled, then the island refills up to the cap.
            writeOffMissing(level, island, st, now);
            leash(level, island, st);
            fill(level, island, st, now);
        }
    }

    private static boolean playerNear(ServerLevel level, FrontierIslands.Island island, double range) {
        for (ServerPlayer p : level.players()) {
            if (island.distSq(p.getX(), p.getZ()) <= range * range) return true;
        }
        return false;
    }

    /** A visitor just arrived: queue the island to full, each slot ready to spawn now. */
    private static void wake(State st, FrontierIslands.Island island, long now) {
        st.awake = true;
        st.slots.clear();
        // After sleep, live is empty, so this is usually the whole population. If live already
        // meets the cap, want is zero or less and nothing is queued. All slots are due now, so
        // fill drains them three a second: a population of 12 is full in about four seconds.
        int want = island.population() - st.live.size();
        for (int i = 0; i < want; i++) st.slots.add(now);
    }

    /** Everyone left: remove the mobs and stop the clock. Since they are no longer
     *  tracked, {@link #onJoin} refuses any of them that turn up again. */
    private static void sleep(ServerLevel level, State st) {
        // Every id leaves ALL_LIVE, found or not. discard() only reaches entities that getEntity
        // can find.
        for (UUID id : st.live) {
            Entity e = level.getEntity(id);
            if (e != null) e.discard();
            ALL_LIVE.remove(id);
        }
        st.live.clear();
        st.slots.clear();
        st.missingSince.clear();
        st.awake = false;
    }

    /**
     * Bring the island back to full strength from the elapsed respawn queue.
     *
     * <p>Bounds per-tick work: spawning is dominated by {@link #findSpot}'s up-to-16
     * column probes, so {@link #SPAWNS_PER_SECOND} spreads that load. Failed attempts
     * defer rather than consume, so a crowded island backs off instead of dropping members.</p>
     */
    private static void fill(ServerLevel level, FrontierIslands.Island island, State st, long now) {
        // Stops after three spawns, at the first slot not yet due, or once live reaches the cap.
        // Due slots left over wait for the next second.
        for (int made = 0; made < SPAWNS_PER_SECOND
                && !st.slots.isEmpty() && st.slots.peekFirst() <= now
                && st.live.size() < island.population(); made++) {
            st.slots.pollFirst();
            if (!spawnOne(level, island, st)) {
                // The slot is put back 100 ticks (5 s) later, so the island still reaches its cap.
                // This also covers a non-Mob type or a refused addFreshEntity.
                // Put back in time order: after the slots already due, ahead of any due later.
                ArrayDeque<Long> later = new ArrayDeque<>();
                while (!st.slots.isEmpty() && st.slots.peekLast() > now + 100) later.addFirst(st.slots.pollLast());
                st.slots.addLast(now + 100); // no clear spot — try again shortly
                st.slots.addAll(later);
                break;
            }
        }
    }

    /**
     * Replace mobs that have been off the rolls past {@link #MISSING_TICKS} with
     * fresh members. Entities still in the world are left alone.
     *
     * <p>Only meaningful while someone is at the place: an unloaded chunk also makes
     * a mob un-findable. So when nobody is here, nothing is written off.</p>
     */
    private static void writeOffMissing(ServerLevel level, FrontierIslands.Island island,
                                        State st, long now) {
        // Radius plus 32 is tighter than the wake range, so an island can be awake while nothing
        // is written off. Clearing the map restarts every grace clock once a player comes close
        // again.
        if (!playerNear(level, island, island.radius() + 32)) {
            st.missingSince.clear();
            return;
        }
        var it = st.live.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            Entity e = level.getEntity(id);
            // Being found alive clears the mark, so the grace period must run unbroken.
            if (e != null && e.isAlive()) {
                st.missingSince.remove(id);
                continue;
            }
            // The first miss stamps now. The mob is written off once 600 ticks (30 s) have passed
            // since then.
            long since = st.missingSince.computeIfAbsent(id, k -> now);
            if (now - since < MISSING_TICKS) continue;
            // Removed through the iterator because live is being iterated.
            it.remove();
            st.missingSince.remove(id);
            // Once out of ALL_LIVE, onDeath ignores this mob and onJoin refuses it if it loads
            // again.
            ALL_LIVE.remove(id);
            st.slots.addLast(now + RESPAWN_TICKS);
        }
    }

    /** Pull anything that strayed far from its own soil back to it. */
    private static void leash(ServerLevel level, FrontierIslands.Island island, State st) {
        // Squared distances are compared, so the limit is squared too. Radius 40 gives a limit of
        // 48.
        double limit = island.radius() * 1.05 + 6;
        for (UUID id : st.live) {
            Entity e = level.getEntity(id);
            if (!(e instanceof Mob mob) || !mob.isAlive()) continue;
            if (island.distSq(mob.getX(), mob.getZ()) <= limit * limit) continue;
            BlockPos spot = findSpot(level, island);
            // With no spot found, the mob stays where it is and is tried again next second.
            if (spot == null) continue;
            mob.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
            mob.setTarget(null);
        }
    }

    // -------------------------------------------------------------------- spawn

    /** A random land column on this island, one block above its top. */
    private static BlockPos findSpot(ServerLevel level, FrontierIslands.Island island) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double ang = level.random.nextDouble() * Math.PI * 2;
            // Uniform over the inner three quarters of the island's disc.
            double r = Math.sqrt(level.random.nextDouble()) * island.radius() * 0.75;
            int x = (int) Math.round(island.cx() + Math.cos(ang) * r);
            int z = (int) Math.round(island.cz() + Math.sin(ang) * r);

            FrontierBuilder.Column col = FrontierBuilder.column(x, z);
            // Must be THIS island's land.
            if (!col.land() || col.island() == null || col.island().id() != island.id()) continue;
            return new BlockPos(x, col.top() + 1, z);
        }
        // All 16 probes missed this island's land. Callers treat null as no spot.
        return null;
    }

    /** Roll a theme member by weight. */
    private static int pickIndex(ServerLevel level, FrontierIslands.IslandTheme theme) {
        int total = 0;
        for (int i = 0; i < theme.mobs.length; i++) total += theme.weight(i);
        // Math.max keeps nextInt off zero when all weights are zero; then no index matches and 0
        // is returned. Weights 3 and 1 give rolls 0 to 2 for index 0 and 3 for index 1.
        int roll = level.random.nextInt(Math.max(1, total));
        for (int i = 0; i < theme.mobs.length; i++) {
            roll -= theme.weight(i);
            if (roll < 0) return i;
        }
        return 0;
    }

    private static boolean spawnOne(ServerLevel level, FrontierIslands.Island island, State st) {
        BlockPos spot = findSpot(level, island);
        if (spot == null) return false;
        var theme = island.theme();
        int idx = pickIndex(level, theme);
        EntityType<?> type = theme.mobType(idx);
        String name = theme.mobs[idx];
        Entity e = type.create(level);
        // Non-Mob types return false, and fill requeues the slot.
        if (!(e instanceof Mob mob)) return false;

        mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.random.nextFloat() * 360, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                MobSpawnType.EVENT, null);
        mob.addTag(ISLAND_TAG);
        mob.getPersistentData().putInt(ISLAND_KEY, island.id());
        // No natural despawning; these stay until the island sleeps.
        mob.setPersistenceRequired();
        BestiaryCatalogue.remember(mob, name);

        mob.setCustomName(Component.literal(name)
                .withStyle(island.tier().colour));
        mob.setCustomNameVisible(true);
        CampManager.applyTierStats(mob, island.tier());

        // The id goes in before addFreshEntity because joining fires EntityJoinLevelEvent, and
        // onJoin would cancel a tagged mob not yet in ALL_LIVE.
        st.live.add(mob.getUUID());
        ALL_LIVE.add(mob.getUUID());
        // A refused join rolls both sets back, so the cap never counts a mob that did not appear.
        if (!level.addFreshEntity(mob)) {
            st.live.remove(mob.getUUID());
            ALL_LIVE.remove(mob.getUUID());
            return false;
        }
        return true;
    }

    // -------------------------------------------------------------------- death

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        // Only mobs spawned by this balancer carry ISLAND_TAG.
        if (!dead.getTags().contains(ISLAND_TAG)) return;
        if (!(dead.level() instanceof ServerLevel level)) return;

        UUID id = dead.getUUID();
        // No longer tracked (e.g. already written off): nothing to backfill.
        if (!ALL_LIVE.remove(id)) return;

        // A missing key reads as 0. get is used rather than state() so that no state is created
        // here.
        State st = STATES.get(dead.getPersistentData().getInt(ISLAND_KEY));
        if (st == null) return;
        st.live.remove(id);
        st.missingSince.remove(id);
        // Refill after the respawn delay — but only if the island is awake. An asleep
        // island holds nothing and will refill whole on the next arrival.
        if (st.awake) st.slots.addLast(level.getGameTime() + RESPAWN_TICKS);
    }

    // ----------------------------------------------------------------- ownership

    /** Refuse tagged mobs this balancer is not tracking. */
    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        var e = event.getEntity();
        if (!e.getTags().contains(ISLAND_TAG)) return;
        if (ALL_LIVE.contains(e.getUUID())) return;
        // Cancelling keeps the entity out of the level. ALL_LIVE is in memory only, so after a
        // restart or clearAll every saved island mob is refused when it loads.
        event.setCanceled(true);
    }

    /**
     * Afterwards every island is asleep and empty and restocks whole on the next visit.
     */
    public static void clearAll() {
        STATES.clear();
        ALL_LIVE.clear();
    }
}
