package com.calvetra.craftfall.frontier;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.mob.EnemyAbilities;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.FrontierBuilder;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Spawns and tracks the bandit camps of the Frontier.
 *
 * <p>Camps appear out of sight of every player (more than 48 blocks away) and
 * spaced apart from each other. A cleared camp leaves a loot cache behind and
 * its slot reopens after a delay. Camps whose members are all gone from the
 * world for long enough are dropped, and everything is put away once the
 * Frontier has been empty for a while.
 */
public class CampManager {

    /**
     * Every camp member carries this tag. FrontierRules keys its damage and targeting rules on it,
     * and onJoin turns away tagged entities that are not in MEMBERS.
     */
    public static final String CAMP_TAG = "craftfall_camp_mob";

    /** Who owns this camp member, stored as a UUID. Absent means any player counts as owner. */
    public static final String OWNER_KEY = "craftfall_camp_owner";

    /**
     * Written per member at spawn, next to the separate "craftfall_tier" key set by
     * applyTierStats.
     */
    private static final String TIER_KEY = "craftfall_camp_tier";
    /** Highest tier that rollEasy picks from. */
    private static final int MAX_TIER = 2;

    /**
     * Spot picks draw x and z from -430 to 429 inclusive.
     */
    private static final int ISLAND_LIMIT = 430;
    /**
     * Compared squared, so a spot is rejected when a player is within 2304 square blocks
     * horizontally.
     */
    private static final int OUT_OF_SIGHT = 48;
    /** Minimum spacing between two camps, in blocks. */
    private static final int BAND_SPACING = 60;
    /** Delay before the slot of a cleared camp may spawn again. */
    private static final long RESPAWN_TICKS = 25 * 20L;
    /**
     * 2400 ticks: a camp with no loaded, living member this long is forgotten.
     */
    private static final long STRANDED_TICKS = 120 * 20L;
    /**
     * 1200 ticks: with no player in the Frontier this long, every camp is put away.
     */
    private static final long EMPTY_TICKS = 60 * 20L;

    /** Cap on live camp mobs and site guards; new camps wait while it is reached. */
    private static final int MAX_FRONTIER_MOBS = 220;

    /**
     * members shrinks as members die, and the camp ends when it is empty. lastSeen moves forward
     * while any member is loaded and alive.
     */
    private static final class Camp {
        final CampTier tier;
        final BlockPos centre;
        final Set<UUID> members;
        long lastSeen;
        Camp(CampTier tier, BlockPos centre, Set<UUID> members, long now) {
            this.tier = tier;
            this.centre = centre;
            this.members = members;
            this.lastSeen = now;
        }
    }

    /**
     * Keyed by a random id that belongs to no mob. MEMBERS holds every tracked member id across
     * all camps.
     */
    private static final Map<UUID, Camp> ACTIVE = new HashMap<>();
    private static final Set<UUID> MEMBERS = new HashSet<>();

    /** Game times at which an open slot becomes eligible to spawn. */
    private static final ArrayDeque<Long> SLOTS = new ArrayDeque<>();

    /** Last tick a player was in the Frontier. After the grace period the
     *  camps are put away. */
    private static long lastOccupied = 0L;

    /**
     * Work runs once per 20 server ticks, so every delay below is only accurate to about a second.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % 20 != 0) return;
        ServerLevel level = event.getServer().getLevel(CFWorld.FRONTIER);
        if (level == null) return;
        long now = level.getGameTime();

        // lastOccupied is not refreshed here, so the grace period counts from the last tick a
        // player was present.
        if (level.players().isEmpty()) {
            // Nobody here past the grace period: clear the camps away.
            if (!ACTIVE.isEmpty() && now - lastOccupied > EMPTY_TICKS) putAway(level);
            return;
        }
        lastOccupied = now;

        // Runs before the top-up so that slots freed by dismissal count in this pass.
        dismissStranded(level, now);

        // Top up the spawn slots to match the wanted number of bands.
        int want = targetBands(level);
        while (ACTIVE.size() + SLOTS.size() < want) SLOTS.addLast(now);

        // Slots beyond the wanted count stay queued; they are only spent while ACTIVE is below
        // want.
        if (ACTIVE.size() >= want) return;

        // Spawn from the oldest due slot, but only while the mob cap allows.
        if (SLOTS.isEmpty() || SLOTS.peekFirst() > now) return;
        // The cap is checked before polling, so a blocked spawn does not use up its slot.
        if (frontierMobCount(level) >= MAX_FRONTIER_MOBS) return;
        SLOTS.pollFirst();
        // A failed spawn is retried 100 ticks (5 s) later, behind any slots already queued.
        if (!spawnCamp(level, now)) SLOTS.addLast(now + 100L);
    }

    /**
     * Only players within 540 blocks of the origin on both axes count. For example, 3 such players
     * want 5 bands, and 6 or more are capped at 8.
     */
    private static int targetBands(ServerLevel level) {
        int onMain = 0;
        for (ServerPlayer p : level.players()) {
            int d = (int) Math.max(Math.abs(p.getX()), Math.abs(p.getZ()));
            if (d <= 540) onMain++;
        }
        // Returning the current count adds no slots, and the check at 116 then stops any spawn.
        if (onMain == 0) return ACTIVE.size(); // stranded players must not drain the camps
        return Math.min(8, 2 + onMain);
    }

    /**
     * Returns false when no spot is found or no member could be added. A camp may start with fewer
     * than tier.size() members.
     */
    private boolean spawnCamp(ServerLevel level, long now) {
        CampTier tier = rollEasy(level);
        BlockPos centre = findSpot(level);
        if (centre == null) return false;

        Set<UUID> members = new LinkedHashSet<>();
        for (int i = 0; i < tier.size(); i++) {
            Mob mob = makeFighter(level, tier, centre);
            if (mob != null) members.add(mob.getUUID());
        }
        if (members.isEmpty()) return false;

        ACTIVE.put(UUID.randomUUID(), new Camp(tier, centre, members, now));
        return true;
    }

    /** Weighted pick among the tiers up to MAX_TIER. */
    private static CampTier rollEasy(ServerLevel level) {
        // With MAX_TIER 2 the total is 460 + 240 = 700, so T1 comes up for picks 0..459, about
        // 66%.
        int total = 0;
        for (CampTier t : CampTier.values()) if (t.tier <= MAX_TIER) total += t.weight;
        // Math.max keeps nextInt from being called with 0.
        int pick = level.random.nextInt(Math.max(1, total));
        for (CampTier t : CampTier.values()) {
            if (t.tier > MAX_TIER) continue;
            pick -= t.weight;
            if (pick < 0) return t;
        }
        return CampTier.T1;
    }

    /**
     * Keyed on the server tick count. -1 forces a real count on the first call.
     */
    private static int cachedCount = 0;
    private static int cachedAt = -1;

    /** Live camp mobs and site guards in the Frontier, recounted at most once a second. */
    public static int frontierMobCount(ServerLevel level) {
        int now = level.getServer().getTickCount();
        if (now - cachedAt < 20 && cachedAt >= 0) return cachedCount;
        cachedAt = now;
        int n = 0;
        // Site guards count toward the same cap as camp members.
        for (Entity e : Entities.snapshot(level)) {
            if (e != null && e.isAlive() && (e.getTags().contains(CAMP_TAG) || e.getTags().contains("craftfall_site_guard"))) n++;
        }
        cachedCount = n;
        return n;
    }

    /**
     * Makes up to 32 random tries and returns null if all of them fail. Both distance checks use x
     * and z only.
     */
    private BlockPos findSpot(ServerLevel level) {
        for (int attempt = 0; attempt < 32; attempt++) {
            int x = level.random.nextInt(ISLAND_LIMIT * 2) - ISLAND_LIMIT;
            int z = level.random.nextInt(ISLAND_LIMIT * 2) - ISLAND_LIMIT;
            if (!FrontierBuilder.isLand(x, z)) continue;

            boolean seen = false;
            for (ServerPlayer p : level.players()) {
                double dx = p.getX() - x, dz = p.getZ() - z;
                if (dx * dx + dz * dz < OUT_OF_SIGHT * OUT_OF_SIGHT) { seen = true; break; }
            }
            if (seen) continue;

            boolean crowded = false;
            for (Camp c : ACTIVE.values()) {
                // The probe takes the other centre's Y so that height adds nothing to the
                // distance; 60 * 60 = 3600.
                if (c.centre.distSqr(new BlockPos(x, c.centre.getY(), z)) < (long) BAND_SPACING * BAND_SPACING) { crowded = true; break; }
            }
            if (crowded) continue;

            return new BlockPos(x, FrontierBuilder.heightAt(x, z) + 1, z);
        }
        return null;
    }

    private Mob makeFighter(ServerLevel level, CampTier tier, BlockPos centre) {
        EntityType<?> type = pickType(level, tier);
        Entity e = type.create(level);
        if (!(e instanceof Mob mob)) return null;
        // Offset of -5..5 on each axis. Y is taken from that column's own height, not the
        // centre's.
        int dx = level.random.nextInt(11) - 5, dz = level.random.nextInt(11) - 5;
        int x = centre.getX() + dx, z = centre.getZ() + dz;
        mob.moveTo(x + 0.5, FrontierBuilder.heightAt(x, z) + 1, z + 0.5, level.random.nextFloat() * 360f, 0f);
        // Tier stats are applied after finalizeSpawn, so their base values are the ones that
        // stand.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
        mob.addTag(CAMP_TAG);
        mob.getPersistentData().putInt(TIER_KEY, tier.tier);
        // Camp members must not despawn on their own; the manager tracks them.
        mob.setPersistenceRequired();
        BestiaryCatalogue.remember(mob, tier.display);
        mob.setCustomName(Component.literal(tier.display).withStyle(tier.colour));
        mob.setCustomNameVisible(true);
        applyTierStats(mob, tier);
        // Must be added before addFreshEntity: joining fires EntityJoinLevelEvent, and onJoin
        // cancels a tagged mob not found here.
        MEMBERS.add(mob.getUUID());
        if (!level.addFreshEntity(mob)) { MEMBERS.remove(mob.getUUID()); return null; }
        return mob;
    }

    /** Scale a mob to a tier: health, damage, follow range, speed and
     *  knockback resistance. Health is the tier value x12, with the base
     *  capped at 1000; the excess goes into toughness scaling. */
    public static void applyTierStats(Mob mob, CampTier tier) {
        // For T1, wanted health is 18,000 x 12 = 216,000. Base max health is capped at 1000 and
        // toughness scaling is set to 216.
        mob.getPersistentData().putInt("craftfall_tier", tier.tier);
        double wantedHp = tier.health * 12.0;
        set(mob, Attributes.MAX_HEALTH, Math.min(1000.0, wantedHp));
        if (wantedHp > 1000.0) {
            ToughnessScaling.set(mob, wantedHp / 1000.0);
        }
        // Comes after the max-health change, so the mob starts at full health.
        mob.setHealth(mob.getMaxHealth());
        set(mob, Attributes.ATTACK_DAMAGE, tier.damage);
        set(mob, Attributes.FOLLOW_RANGE, 64.0);
        set(mob, Attributes.MOVEMENT_SPEED, Math.min(0.32, 0.30 + tier.tier * 0.006));
        set(mob, Attributes.KNOCKBACK_RESISTANCE, 0.35);
        EnemyAbilities.mark(mob, tier.tier);
    }

    /**
     * Pools go by tier: 1-2, 3-5, then 6 and up.
     */
    private EntityType<?> pickType(ServerLevel level, CampTier tier) {
        EntityType<?>[] pool = tier.tier <= 2
                ? new EntityType<?>[]{EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER}
                : tier.tier <= 5
                ? new EntityType<?>[]{EntityType.ZOMBIE_VILLAGER, EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.STRAY}
                : new EntityType<?>[]{EntityType.WITHER_SKELETON, EntityType.EVOKER, EntityType.RAVAGER, EntityType.VINDICATOR};
        return pool[level.random.nextInt(pool.length)];
    }

    /**
     * Attributes the mob does not have are skipped.
     */
    private static void set(Mob mob, Holder<Attribute> attr, double v) {
        AttributeInstance inst = mob.getAttribute(attr);
        if (inst != null) inst.setBaseValue(v);
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!event.getEntity().getTags().contains(CAMP_TAG)) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // Ignores tagged mobs that are no longer tracked, such as members of a dismissed camp.
        if (!MEMBERS.remove(event.getEntity().getUUID())) return;
        for (var it = ACTIVE.entrySet().iterator(); it.hasNext();) {
            Camp camp = it.next().getValue();
            if (!camp.members.remove(event.getEntity().getUUID())) continue;
            if (camp.members.isEmpty()) {
                // Removing the last member ends the camp. The cache is set down and the slot
                // reopens 500 ticks later.
                it.remove();
                dropCache(level, camp);
                SLOTS.addLast(level.getGameTime() + RESPAWN_TICKS);
            }
            return;
        }
    }

    /**
     * Tagged entities that are not tracked are refused. Members dropped by dismissStranded,
     * putAway or clearAll cannot return when their chunk loads again.
     */
    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (!e.getTags().contains(CAMP_TAG)) return;
        if (MEMBERS.contains(e.getUUID())) return;
        event.setCanceled(true);
    }

    /**
     * level.getEntity only finds loaded entities. Stranded mobs are not discarded here, only
     * forgotten, and their slot is due at once.
     */
    private void dismissStranded(ServerLevel level, long now) {
        for (var it = ACTIVE.entrySet().iterator(); it.hasNext();) {
            Camp camp = it.next().getValue();
            boolean loaded = false;
            for (UUID id : camp.members) {
                Entity e = level.getEntity(id);
                if (e != null && e.isAlive()) { loaded = true; break; }
            }
            if (loaded) { camp.lastSeen = now; continue; }
            if (now - camp.lastSeen < STRANDED_TICKS) continue;
            MEMBERS.removeAll(camp.members);
            it.remove();
            SLOTS.addLast(now);
        }
    }

    /**
     * Only loaded members can be discarded. The rest are refused by onJoin later, because MEMBERS
     * is cleared.
     */
    private void putAway(ServerLevel level) {
        for (Camp camp : ACTIVE.values()) for (UUID id : camp.members) {
            Entity e = level.getEntity(id);
            if (e != null) e.discard();
        }
        ACTIVE.clear();
        MEMBERS.clear();
        SLOTS.clear();
    }

    /** Set the loot cache down at a cleared camp and tell the players nearby. */
    private void dropCache(ServerLevel level, Camp camp) {
        BlockPos at = new BlockPos(camp.centre.getX(),
                FrontierBuilder.heightAt(camp.centre.getX(), camp.centre.getZ()) + 1, camp.centre.getZ());
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(at, CFBlocks.LOOT_CACHE.get().defaultBlockState(), 3);
        LootCacheBlock.remember(at, camp.tier);
        level.playSound(null, at, SoundEvents.BEACON_ACTIVATE,
                SoundSource.NEUTRAL, 0.8f, 1.5f);
        for (ServerPlayer p : List.copyOf(level.players())) {
            // Only players within 140 blocks (19,600 squared) get the message.
            if (p.distanceToSqr(at.getX(), at.getY(), at.getZ()) > 140.0 * 140.0) continue;
            p.sendSystemMessage(Component.literal("The band is broken. A cache is left behind.")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Resets all static state. A later tick rebuilds slots from targetBands.
     */
    public static void clearAll() {
        ACTIVE.clear();
        MEMBERS.clear();
        SLOTS.clear();
        lastOccupied = 0L;
    }
}
