/*
 * Runs timed events at frontier structure sites while a player is near one. Every 80 server ticks
 * it checks each known site, and for the first player found within range it may place a loot cache
 * block and spawn a squad of tagged guards. Each site has two separate cooldowns, kept in static
 * maps keyed by position and measured in server tick counts. A cooldown is used up as soon as its
 * action is attempted, even if the action then stops early.
 */
package com.calvetra.craftfall.frontier;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.stats.LuckSystem;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.FrontierBuilder;
import com.calvetra.craftfall.world.FrontierStructures;
import com.calvetra.craftfall.world.Hardmode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class SiteManager {
    /**
     * Added to every spawned guard; guardsAt counts only entities that carry this tag.
     */
    public static final String GUARD_TAG = "craftfall_site_guard";
    private static final int CACHE_COOLDOWN = 14400;
    private static final int GUARD_COOLDOWN = 3600;
    private static final double NEAR = 48;
    /**
     * Tick at which a site may next get a cache; a site with no entry defaults to 0, so it is due
     * the first time a player visits.
     */
    private static final Map<BlockPos, Integer> NEXT_CACHE = new HashMap<>();
    private static final Map<BlockPos, Integer> NEXT_GUARDS = new HashMap<>();

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Work runs only on every 80th server tick; now below reads the same counter, so both
        // cooldowns are compared in ticks.
        if (event.getServer().getTickCount() % 80 != 0) return;
        ServerLevel level = event.getServer().getLevel(CFWorld.FRONTIER);
        // Nothing happens if the frontier dimension is not loaded or has no players in it.
        if (level == null || level.players().isEmpty()) return;
        int now = event.getServer().getTickCount();
        // Loops over an array copy of SITES, so the loop is not disturbed if the set changes while
        // caches or guards are being placed.
        for (BlockPos site : FrontierStructures.SITES.toArray(new BlockPos[0])) {
            ServerPlayer visitor = nearestVisitor(level, site);
            if (visitor == null) continue;
            if (now >= NEXT_CACHE.getOrDefault(site, 0)) {
                // The cooldown is stored before placing, so a cache attempt whose spot is blocked
                // still waits the full 14400 ticks.
                NEXT_CACHE.put(site, now + CACHE_COOLDOWN);
                placeCache(level, site, visitor);
            }
            // Guards return only after the 3600-tick cooldown has passed and no living guard is
            // left near the site.
            if (now >= NEXT_GUARDS.getOrDefault(site, 0) && guardsAt(level, site) == 0) {
                NEXT_GUARDS.put(site, now + GUARD_COOLDOWN);
                placeGuards(level, site, visitor);
            }
        }
    }

    private int guardsAt(ServerLevel level, BlockPos site) {
        // The box reaches 40 blocks out horizontally and 20 vertically; the distance check below
        // then trims it to a 40-block sphere.
        AABB box = new AABB(site.getX() - 40, site.getY() - 20, site.getZ() - 40, site.getX() + 40, site.getY() + 20, site.getZ() + 40);
        int n = 0;
        for (Entity e : level.getEntities((Entity) null, box, x -> true)) {
            if (e == null) continue;
            if (!e.isAlive() || !e.getTags().contains(GUARD_TAG)) continue;
            if (e.distanceToSqr(site.getX(), site.getY(), site.getZ()) > 40 * 40) continue;
            n++;
        }
        return n;
    }

    private ServerPlayer nearestVisitor(ServerLevel level, BlockPos site) {
        // Returns the first player in the level's list within 48 blocks, which is not always the
        // closest one; comparing squared distances avoids a square root.
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (p.distanceToSqr(site.getX(), site.getY(), site.getZ()) <= NEAR * NEAR) return p;
        }
        return null;
    }

    private void placeCache(ServerLevel level, BlockPos site, ServerPlayer visitor) {
        // The cache goes two blocks along x and z from the site, one block above the terrain
        // height at that column.
        BlockPos at = new BlockPos(site.getX() + 2, FrontierBuilder.heightAt(site.getX() + 2, site.getZ() + 2) + 1, site.getZ() + 2);
        // If the spot is occupied, for example by an earlier cache, nothing is placed.
        if (!level.getBlockState(at).isAir()) return;
        boolean hardmode = Hardmode.isUnlocked(visitor);
        CampTier tier = CampTier.roll(level.random, hardmode);
        // Luck pushes the rolled tier upward and the cast truncates, so luck 250 gives 2 + 2 = 4
        // steps; a rolled ordinal of 1 then reaches index 5, capped at the last tier.
        int bump = 2 + (int) (LuckSystem.luckOf(visitor) / 100.0F);
        int index = Math.min(CampTier.values().length - 1, tier.ordinal() + bump);
        // Outside hardmode the index steps down past tiers marked hardmodeOnly, but it stops at 0
        // whatever that tier is marked.
        if (!hardmode) {
            while (index > 0 && CampTier.values()[index].hardmodeOnly) index--;
        }
        // Flag 3 both updates neighbouring blocks and sends the change to clients.
        level.setBlock(at, CFBlocks.LOOT_CACHE.get().defaultBlockState(), 3);
        LootCacheBlock.remember(at, CampTier.values()[index]);
        visitor.sendSystemMessage(Component.literal("Something is stashed here.").withStyle(ChatFormatting.GOLD));
    }

    private void placeGuards(ServerLevel level, BlockPos site, ServerPlayer visitor) {
        // No guards spawn while the frontier already holds 220 or more mobs, yet the caller has
        // already used up the cooldown.
        if (CampManager.frontierMobCount(level) >= 220) return;
        // Spawns 3 to 5 guards.
        int count = 3 + level.random.nextInt(3);
        boolean hardmode = Hardmode.isUnlocked(visitor);
        for (int i = 0; i < count; i++) {
            EntityType<?> type = hardmode ? EntityType.WITHER_SKELETON : EntityType.ZOMBIE_VILLAGER;
            Entity e = type.create(level);
            if (!(e instanceof Mob mob)) continue;
            // Each guard lands at a random offset from -9 to +9 blocks on each horizontal axis,
            // standing on the terrain.
            int x = site.getX() + level.random.nextInt(19) - 9;
            int z = site.getZ() + level.random.nextInt(19) - 9;
            mob.moveTo(x + 0.5, FrontierBuilder.heightAt(x, z) + 1, z + 0.5, level.random.nextFloat() * 360, 0);
            // Spawn setup runs first, so the tag, name and stats set below override whatever it
            // chose.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
            mob.addTag(GUARD_TAG);
            mob.setPersistenceRequired();
            BestiaryCatalogue.remember(mob, "Frontier Guard");
            mob.setCustomName(Component.literal("Frontier Guard").withStyle(ChatFormatting.GRAY));
            // Hardmode rolls 18000 to 23999 and multiplies by 12, giving 216000 to 287988;
            // otherwise health is a flat 72000.
            double hp = (hardmode ? 18000 + level.random.nextInt(6000) : 6000) * 12;
            AttributeInstance maxHp = mob.getAttribute(Attributes.MAX_HEALTH);
            // Base max health never goes above 1000; for a 72000 target the multiplier set next
            // becomes 72.
            if (maxHp != null) maxHp.setBaseValue(Math.min(1000, hp));
            // Health beyond the attribute cap is carried as a toughness multiplier
            if (hp > 1000) ToughnessScaling.set(mob, hp / 1000.0);
            // Health is filled only after the maximum is changed, so guards start at full health.
            mob.setHealth(mob.getMaxHealth());
            AttributeInstance atk = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            if (atk != null) atk.setBaseValue(hardmode ? 420 : 190);
            mob.getPersistentData().putInt("craftfall_tier", hardmode ? 6 : 3);
            // The entity is added only once all setup is done, so it enters the world fully
            // configured.
            level.addFreshEntity(mob);
        }
    }

    /**
     * Empties both cooldown maps, so every site is due for both actions at its next check.
     */
    public static void clearAll() {
        NEXT_CACHE.clear();
        NEXT_GUARDS.clear();
    }
}
