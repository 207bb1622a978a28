/*
 * Runs timed raids for players who own the invasions upgrade. Every 40 server ticks, tickPlayer
 * runs for each player: off the plate it dismisses that player's bands; on the plate it reaps dead
 * bands, pays out caches and spawns a new band once a per-player timer passes. BANDS (owner to
 * bands), NEXT (owner to next spawn tick) and KILLED (tagged mobs that died) are static state
 * shared by the tick and death handlers. Invaders carry TAG, so sweepOrphans can discard any
 * tagged mob that no band lists. clearAll empties all three collections.
 */
package com.calvetra.craftfall.plate;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.frontier.CampTier;
import com.calvetra.craftfall.frontier.LootCacheBlock;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.mob.EnemyAbilities;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.stats.LuckSystem;
import com.calvetra.craftfall.tutorial.TutorialService;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.Hardmode;

import java.util.ArrayList;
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
import net.minecraft.server.MinecraftServer;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Periodic raids on your OWN plate. While standing in your plate, every so often
 * a band spawns nearby - kill it for the band's tier of Frontier loot.
 *
 * Leaving the plate dismisses any active bands; invader mobs are tagged so
 * untracked ones get swept away.
 *
 * Gated by the "Frontier Invasions" plate upgrade; up to {@link #MAX_BANDS}
 * concurrent bands.
 */
public final class PlateInvasions {
    /** Command tag on invader mobs - the orphan sweep uses it. */
    public static final String TAG = "craftfall_plate_invader";

    /**
     * tickPlayer reaps finished bands before it checks this cap, so a slot frees up on the same
     * clock tick that a band is cleared.
     */
    private static final int MAX_BANDS = 2;

    /**
     * members holds the UUIDs of mobs that really entered the world, in spawn order, and each tick
     * resolves them through level.getEntity.
     */
    private record Band(UUID owner, CampTier tier, Set<UUID> members) {}

    /**
     * Each owner's list is created lazily in tickPlayer and is emptied in place by dismiss, not
     * removed.
     */
    private static final Map<UUID, List<Band>> BANDS = new HashMap<>();
    /**
     * Holds an absolute server tick count. Removing it when the player leaves means the next
     * return starts the 1200-tick first-wave delay again.
     */
    private static final Map<UUID, Integer> NEXT = new HashMap<>();
    /** Members that died this session - broken bands drop their cache. */
    private static final Set<UUID> KILLED = new HashSet<>();

    public static final class Events {
        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            MinecraftServer server = event.getServer();
            int now = server.getTickCount();
            if (now % 40 != 0) return; // the invasion clock ticks every 2 s
            ServerLevel level = server.overworld();
            // Iterates a copy, so the loop does not walk the live player list while each player is
            // processed.
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                tickPlayer(server, level, p, now);
            }
            // 200 is a multiple of 40, so the sweep runs on every fifth invasion tick. It runs
            // after every player is processed, so a band spawned this tick is already claimed.
            if (now % 200 == 0) sweepOrphans(level);
        }

        @SubscribeEvent
        public void onDeath(LivingDeathEvent event) {
            // Only tagged invaders are recorded. Reaping or dismissing a band removes these
            // entries again.
            if (event.getEntity().getTags().contains(TAG)) {
                KILLED.add(event.getEntity().getUUID());
            }
            // Any kill by a player is forwarded to the tutorial, invader or not.
            if (event.getSource().getEntity() instanceof ServerPlayer killer) {
                TutorialService.noticeKill(killer, event.getEntity());
            }
        }
    }

    private static void tickPlayer(MinecraftServer server, ServerLevel level, ServerPlayer p, int now) {
        UUID id = p.getUUID();
        boolean owned = PlateUpgrades.level(p, PlateUpgrades.FRONTIER_INVASIONS) > 0;
        // The owned check short-circuits, so players without the upgrade never trigger a plate
        // registry lookup.
        boolean home = owned && onOwnPlate(server, p);
        List<Band> mine = BANDS.computeIfAbsent(id, k -> new ArrayList<>());

        if (!home) {
            // Left the plate (or never bought it): retreat anything out there.
            dismiss(level, mine);
            NEXT.remove(id);
            return;
        }

        // Reap fully-dead bands. A band with at least one killed member pays out its cache;
        // bands whose members only despawned simply vanish.
        mine.removeIf(band -> {
            // A band stays alive while any member resolves to a living entity. A member that
            // getEntity cannot find counts as gone.
            for (UUID m : band.members()) {
                Entity e = level.getEntity(m);
                if (e != null && e.isAlive()) return false;
            }
            boolean anyKilled = false;
            // It uses |= rather than ||, so every member's KILLED entry is removed even after the
            // first hit is found.
            for (UUID m : band.members()) anyKilled |= KILLED.remove(m);
            // Members that all vanished without a recorded death drop the band with no reward.
            if (!anyKilled) return true;
            p.sendSystemMessage(Component.literal("The invading " + band.tier().display + " is broken.")
                    .withStyle(ChatFormatting.GOLD));
            LootCacheBlock.grantDirect(level, p, band.tier());
            return true;
        });

        if (mine.size() >= MAX_BANDS) return;

        // The first wave comes 1200 ticks after the first home tick; for example, now=4000 gives
        // next=5200.
        int next = NEXT.computeIfAbsent(id, k -> now + 1200); // first wave quick
        if (now < next) return;
        // The gap is 20*(90..239), which is 1800 to 4780 ticks. The timer advances before
        // spawnBand, so a failed spawn still waits a full interval.
        NEXT.put(id, now + 20 * (90 + level.random.nextInt(150))); // ~1.5-4 min apart
        spawnBand(level, p, mine);
    }

    /** In the overworld and within the player's own plate bounds. */
    private static boolean onOwnPlate(MinecraftServer server, ServerPlayer p) {
        if (!p.level().dimension().equals(Level.OVERWORLD)) return false;
        int idx = PlateRegistry.indexOf(server, p.getUUID());
        // The player's X must map to their own plate index. The bounds check then measures X from
        // that plate's origin, and Z from 0.
        if (idx < 0 || PlateRegistry.indexAt(p.getX()) != idx) return false;
        return Math.abs(p.getX() - PlateRegistry.originX(idx)) <= CFWorld.PLATE_HALF
                && Math.abs(p.getZ()) <= CFWorld.PLATE_HALF;
    }

    private static void spawnBand(ServerLevel level, ServerPlayer owner, List<Band> mine) {
        boolean hm = Hardmode.isUnlocked(owner);
        CampTier tier = CampTier.roll(level.random, hm);
        // Every 100 luck grants an extra roll; the highest tier wins.
        int extra = (int) (LuckSystem.luckOf(owner) / 100f);
        for (int i = 0; i < extra; i++) {
            CampTier other = CampTier.roll(level.random, hm);
            if (other.ordinal() > tier.ordinal()) tier = other;
        }
        // The plate index is non-negative here, because tickPlayer only reaches this after
        // onOwnPlate confirmed it.
        int originX = PlateRegistry.originX(PlateRegistry.indexOf(level.getServer(), owner.getUUID()));
        BlockPos centre = findSpot(level, owner, originX);
        if (centre == null) return; // bad terrain this time; try later

        Set<UUID> members = new LinkedHashSet<>();
        // Makes tier.size() attempts and skips failed ones, so a band can be smaller than its tier
        // size.
        for (int i = 0; i < tier.size(); i++) {
            Mob m = makeFighter(level, tier, centre, originX);
            if (m != null) members.add(m.getUUID());
        }
        // When nothing spawned, no band is recorded and the already-advanced timer stands.
        if (members.isEmpty()) return;
        mine.add(new Band(owner.getUUID(), tier, members));
        owner.sendSystemMessage(Component.literal("A ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(tier.display).withStyle(tier.colour, ChatFormatting.BOLD))
                .append(Component.literal(" is invading your plate!").withStyle(ChatFormatting.GRAY)));
        level.playSound(null, owner.blockPosition(), SoundEvents.RAID_HORN.value(),
                SoundSource.HOSTILE, 0.4f, 1.2f);
    }

    private static BlockPos findSpot(ServerLevel level, ServerPlayer owner, int originX) {
        // Tries up to 24 random points on a ring 14 to 29 blocks from the player. Each point must
        // lie within 38 blocks of the plate origin on X and of 0 on Z.
        for (int attempt = 0; attempt < 24; attempt++) {
            double ang = level.random.nextDouble() * Math.PI * 2;
            int dist = 14 + level.random.nextInt(16);
            // An int cast truncates toward zero, not down, so negative coordinates round toward
            // zero.
            int x = (int) (owner.getX() + Math.cos(ang) * dist);
            int z = (int) (owner.getZ() + Math.sin(ang) * dist);
            if (Math.abs(x - originX) > 38) continue;
            if (Math.abs(z) > 38) continue;
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (pos.getY() < 64) continue; // no dropping into chasms
            return pos;
        }
        return null;
    }

    private static Mob makeFighter(ServerLevel level, CampTier tier, BlockPos centre, int originX) {
        // Tiers up to 2 draw from the first pool, tiers 3 to 5 from the second, and tier 6 and
        // above from the third.
        EntityType<?>[] pool = tier.tier <= 2
                ? new EntityType<?>[]{EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER}
                : tier.tier <= 5
                        ? new EntityType<?>[]{EntityType.ZOMBIE_VILLAGER, EntityType.PILLAGER,
                                EntityType.VINDICATOR, EntityType.STRAY}
                        : new EntityType<?>[]{EntityType.WITHER_SKELETON, EntityType.EVOKER, EntityType.VINDICATOR};
        Entity e = pool[level.random.nextInt(pool.length)].create(level);
        if (!(e instanceof Mob mob)) return null;
        // Scatters each fighter -4..4 around the centre, clamped to originX±42 and z ±42. For
        // example, a centre at originX+40 with +4 lands on originX+42.
        int x = Math.max(originX - 46 + 4,
                Math.min(originX + 46 - 4, centre.getX() + level.random.nextInt(9) - 4));
        int z = Math.max(-42,
                Math.min(42, centre.getZ() + level.random.nextInt(9) - 4));
        BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        // Falls back to the centre, which findSpot already held to a surface of y 64 or above.
        if (pos.getY() < 64) pos = centre;
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        // finalizeSpawn runs before the attribute overrides below, so those base values are the
        // last ones written.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
        mob.addTag(TAG);
        // Persistence keeps the mob from natural despawning. A band that is discarded elsewhere is
        // still dropped by reaping without a reward.
        mob.setPersistenceRequired();
        mob.getPersistentData().putInt("craftfall_tier", tier.tier);
        mob.setCustomName(Component.literal(tier.display).withStyle(tier.colour));
        mob.setCustomNameVisible(true);
        BestiaryCatalogue.remember(mob, tier.display);
        set(mob, Attributes.MAX_HEALTH, Math.min(1000.0, tier.health));
        if (tier.health > 1000) ToughnessScaling.set(mob, tier.health / 1000.0);
        // Health is set after the max-health change, so the mob starts full.
        mob.setHealth(mob.getMaxHealth());
        set(mob, Attributes.ATTACK_DAMAGE, tier.damage);
        set(mob, Attributes.FOLLOW_RANGE, 64.0);
        set(mob, Attributes.MOVEMENT_SPEED, Math.min(0.32, 0.30 + tier.tier * 0.006));
        set(mob, Attributes.KNOCKBACK_RESISTANCE, 0.35);
        EnemyAbilities.mark(mob, tier.tier);
        // A mob that the level refuses is not returned, so it never joins a band.
        if (!level.addFreshEntity(mob)) return null;
        return mob;
    }

    /**
     * Discards any loaded members and clears their KILLED entries, so a later band cannot pay out
     * on stale deaths. The list is cleared in place, and it is the same object stored in BANDS.
     */
    private static void dismiss(ServerLevel level, List<Band> bands) {
        if (bands.isEmpty()) return;
        for (Band b : bands) {
            for (UUID m : b.members()) {
                Entity e = level.getEntity(m);
                if (e != null) e.discard();
                KILLED.remove(m);
            }
        }
        bands.clear();
    }

    /** Discards tagged invaders no live band tracks - keeps no-save / crash orphans from lingering. */
    private static void sweepOrphans(ServerLevel level) {
        // Claims are gathered across every player's bands, so one player's invaders are never
        // swept during another player's sweep.
        Set<UUID> claimed = new HashSet<>();
        for (List<Band> list : BANDS.values()) for (Band b : list) claimed.addAll(b.members());
        // After clearAll the claimed set is empty, so any tagged mobs still in the world are
        // discarded here.
        for (Entity e : Entities.snapshot(level)) {
            if (e.getTags().contains(TAG) && !claimed.contains(e.getUUID())) e.discard();
        }
    }

    private static void set(Mob mob, Holder<Attribute> attr, double v) {
        AttributeInstance inst = mob.getAttribute(attr);
        // An attribute the mob lacks is skipped silently.
        if (inst != null) inst.setBaseValue(v);
    }

    public static void clearAll() {
        BANDS.clear();
        NEXT.clear();
        KILLED.clear();
    }

    private PlateInvasions() {}
}
