package com.calvetra.craftfall.rift;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the Rift's dungeon mechanics inside the Rift — mob containment and
 * fast shulker bullets.
 */
public final class RiftContain {

    /** A mob that slides out of its room's bounds is moved back to the room's centre. */
    public static final boolean CONTAIN = true;

    /** Shulker bullets are advanced an extra step per tick through open air. */
    public static final boolean FAST_BULLETS = true;

    private RiftContain() {}


    /** Blocks of tolerance past the room's edge before a mob counts as escaped. */
    private static final double SLACK = 3.0;
    /** Multiple of its velocity a bullet is moved forward each tick. */
    private static final double BULLET_BOOST = 1.0;

    /** The carved footprint of one room in an instance, in world blocks. */
    private static AABB roomBox(RiftFloorplan plan, int instance, int roomIndex) {
        // The caller treats null as a room to skip.
        if (roomIndex < 0 || roomIndex >= plan.rooms().size()) return null;
        RiftFloorplan.Placed room = plan.rooms().get(roomIndex);
        int ox = RiftCarver.originX(instance);
        double x0 = ox + room.x * 16.0;
        double z0 = room.y * 16.0;
        double w = room.width() * 16.0;
        double d = room.height() * 16.0;
        // Y 56..112 comfortably encloses the carved band of 63..83.
        return new AABB(x0, 56, z0, x0 + w, 112, z0 + d);
    }

    /** Move back inside any tagged mob that has clearly slid out of its room. */
    public static void keepInRooms(ServerLevel level, RiftFloorplan plan, int instance) {
        double ox = RiftCarver.originX(instance);
        // The sweep reaches 512 blocks along x and z from the origin, plus a 64-block margin on
        // each side.
        double span = 16 * 32.0;
        AABB sweep = new AABB(ox - 64, 0, -64, ox + span + 64, 160, span + 64);
        for (Entity e : level.getEntities((Entity) null, sweep, x -> true)) {
            if (!(e instanceof Mob mob) || !mob.isAlive()) continue;
            if (!mob.getTags().contains("craftfall_rift_mob")) continue;
            // CompoundTag.getInt returns 0 for a missing key, so an untagged mob reads as instance
            // 0 and room 0.
            if (mob.getPersistentData().getInt("craftfall_rift_instance") != instance) continue;
            int roomIndex = mob.getPersistentData().getInt("craftfall_rift_room");
            AABB box = roomBox(plan, instance, roomIndex);
            // The box is grown by 3 blocks on every side. A 1-cell room therefore tolerates x from
            // x0 - 3 to x0 + 19.
            if (box == null || box.inflate(SLACK).contains(mob.position())) continue;
            Vec3 back = box.getCenter();
            // y 65 is the first block above the walking surface at 64. Pitch is reset to level.
            mob.moveTo(back.x, 65, back.z, mob.getYRot(), 0);
            // Velocity is zeroed so leftover momentum doesn't carry the mob straight back out.
            mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
    }

    /**
     * Advance shulker bullets an extra step per tick when neither a block nor a
     * living entity is in their path.
     */
    public static void fastBullets(ServerLevel level) {
        // Only bullets between y 0 and 160 are boosted.
        for (Entity e : level.getEntities((Entity) null,
                new AABB(-1.0e7, 0, -1.0e7, 1.0e7, 160, 1.0e7),
                x -> x instanceof ShulkerBullet)) {
            Vec3 vel = e.getDeltaMovement();
            // A squared length below 1e-6 means a speed under 0.001 blocks per tick, and such
            // bullets are skipped.
            if (vel.lengthSqr() < 1.0e-6) continue;
            Vec3 from = e.position();
            // With a boost of 1.0, a bullet moves one extra velocity step and so travels twice its
            // normal distance per tick.
            Vec3 to = from.add(vel.scale(BULLET_BOOST));
            // A block in the way of the boosted step leaves the bullet as it is.
            BlockHitResult hit = level.clip(
                    new ClipContext(from, to,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, e));
            if (hit != null && hit.getType() != HitResult.Type.MISS) continue;
            // Likewise any living entity near the boosted span.
            boolean somethingInTheWay = false;
            AABB span = new AABB(
                    Math.min(from.x, to.x) - 1, Math.min(from.y, to.y) - 1, Math.min(from.z, to.z) - 1,
                    Math.max(from.x, to.x) + 1, Math.max(from.y, to.y) + 1, Math.max(from.z, to.z) + 1);
            // This query excludes the bullet itself, so only other entities count as obstructions.
            for (Entity other : level.getEntities(e, span)) {
                if (other instanceof LivingEntity) {
                    somethingInTheWay = true;
                    break;
                }
            }
            if (somethingInTheWay) continue;
            // setPos moves without collision, which is why both checks above are needed first.
            e.setPos(to.x, to.y, to.z);
        }
    }

}
