/*
 * Spawns the mobs for one room of a rift instance and later finds them again. fill draws counts
 * and positions inside the room's footprint, offset by the instance origin. one stamps each mob
 * with the rift tag and the instance and room keys, and sets its attributes before adding it.
 * liveIn and despawnAll locate mobs only through that tag and those keys.
 */
package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.mob.PowerScaling;
import com.calvetra.craftfall.mob.ToughnessScaling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Per-room spawning for an entered rift. Every mob is tagged and
 * instance-stamped the instant it is born, so per-instance teardown and
 * per-room live counts can find it.
 */
public final class RiftPopulate {

    public static final String RIFT_TAG = "craftfall_rift_mob";
    public static final String INSTANCE_KEY = "craftfall_rift_instance";
    public static final String ROOM_KEY = "craftfall_rift_room";

    private static final double HEALTH_CAP = 1000.0;
    private static final double DEPTH_STEP = 0.11; // per depth level

    /** Spawn one room's bestiary draw. Returns the count born. */
    public static int fill(ServerLevel level, int instance, RiftFloorplan plan,
                           int roomIndex, int depth, long seed) {
        RiftFloorplan.Placed room = plan.rooms().get(roomIndex);
        if (RiftBestiary.isParkour(plan.type(), room.template)) return 0; // parkour rooms hold no mobs
        var pool = RiftBestiary.forRoom(plan.type(), room.template);
        if (pool.isEmpty()) return 0;
        // Seeding from the run seed and the room index makes a room's counts and positions repeat
        // for the same inputs while differing between rooms.
        RandomSource rand = RandomSource.create(seed * 31L + roomIndex * 7919L);
        // Depth 0 gives 1.0 and depth 10 gives 2.1. This one factor drives toughness, attack and
        // knockback resistance below.
        double toughness = 1.0 + depth * DEPTH_STEP;
        int ox = RiftCarver.originX(instance);
        int x0 = ox + room.x * 16;
        int z0 = room.y * 16;
        int w = room.width() * 16;
        int d = room.height() * 16;
        int placed = 0;
        for (RiftBestiary.Spawn spawn : pool) {
            // For example, min 2 and max 4 give 2 + nextInt(3), so 2 to 4. If max is below min,
            // the bound clamps to 1 and the count is just min.
            int count = spawn.min() + rand.nextInt(Math.max(1, spawn.max() - spawn.min() + 1));
            for (int i = 0; i < count; i++) {
                // A 16-wide room gives 3 + nextInt(10), so x0+3 to x0+12, which keeps spawns off
                // the walls. The clamp keeps nextInt valid for narrow rooms.
                int x = x0 + 3 + rand.nextInt(Math.max(1, w - 6));
                int z = z0 + 3 + rand.nextInt(Math.max(1, d - 6));
                Mob mob = one(level, spawn, new BlockPos(x, 64 + 1, z), instance, roomIndex, toughness, rand);
                if (mob != null) placed++;
            }
        }
        return placed;
    }

    private static Mob one(ServerLevel level, RiftBestiary.Spawn spawn, BlockPos at,
                           int instance, int roomIndex, double toughness, RandomSource rand) {
        Mob mob = (Mob) spawn.type().create(level);
        if (mob == null) return null;
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rand.nextFloat() * 360.0f, 0.0f);
        mob.addTag(RIFT_TAG);
        // The keys are written before addFreshEntity so liveIn and despawnAll can match the mob
        // from its first tick.
        mob.getPersistentData().putInt(INSTANCE_KEY, instance);
        mob.getPersistentData().putInt(ROOM_KEY, roomIndex);
        mob.setCustomName(Component.literal(spawn.name()));
        BestiaryCatalogue.remember(mob, spawn.name());
        mob.setCustomNameVisible(false); // named, but the tag stays hidden
        mob.setPersistenceRequired();

        // Flat health pool for every rift mob.
        AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(HEALTH_CAP);
            // Health is reset after raising the base so the mob starts at the new maximum rather
            // than its type's default.
            mob.setHealth(mob.getMaxHealth());
        }
        // Toughness grows with depth.
        // At depth 0 this is 7.5 × 12 = 90, and at depth 10 it is 7.5 × 2.1 × 12 = 189.
        ToughnessScaling.set(mob, 7.5 * toughness * 12.0);

        // Attack is 14 at depth 0 and 29.4 at depth 10.
        AttributeInstance atk = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) {
            // Attack grows with depth too.
            atk.setBaseValue(14.0 * toughness);
        }
        PowerScaling.set(mob, 16.0);
        AttributeInstance follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow != null) follow.setBaseValue(64.0);

        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        // Speed scales the type's own base by 1.3, unlike the other attributes, which are set
        // outright.
        if (speed != null) speed.setBaseValue(speed.getBaseValue() * 1.3);
        AttributeInstance kb = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // This gives 0.35 at depth 0 and 0.46 at depth 10. The 1.0 cap is first reached at depth
        // 60.
        if (kb != null) kb.setBaseValue(Math.min(1.0, 0.25 + toughness * 0.1));

        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Live-tagged count in one room of one instance. */
    public static int liveIn(ServerLevel level, int instance, int roomIndex) {
        int n = 0;
        for (var e : level.getAllEntities()) {
            // Dead mobs still in the entity list are skipped, so a room reads zero once its last
            // mob dies.
            if (e instanceof Mob mob && mob.isAlive() && mob.getTags().contains(RIFT_TAG)
                    && mob.getPersistentData().getInt(INSTANCE_KEY) == instance
                    && mob.getPersistentData().getInt(ROOM_KEY) == roomIndex) {
                n++;
            }
        }
        return n;
    }

    /** Sweep every rift mob belonging to an instance (teardown safety). */
    public static void despawnAll(ServerLevel level, int instance) {
        // Matches are gathered first and discarded afterwards so the entity collection is not
        // changed while it is being walked.
        List<Entity> doomed = new ArrayList<>();
        for (var e : level.getAllEntities()) {
            if (e instanceof Mob mob && mob.getTags().contains(RIFT_TAG)
                    && mob.getPersistentData().getInt(INSTANCE_KEY) == instance) {
                doomed.add(mob);
            }
        }
        for (var e : doomed) e.discard();
    }

    private RiftPopulate() {
    }
}
