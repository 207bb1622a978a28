package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.boss.BossTelegraph;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * The Infernal rift's parkour room: crossing instead of fighting. Two
 * platforms sit at opposite corners of the room; between them a course
 * of single pads steps across the span. Invulnerable ghasts hover above
 * it, and anyone who falls is sent back to the start.
 *
 * <p>Room bounds come from the floorplan; the instance origin is applied
 * here. Every ghast is tagged and instance-stamped so teardown can sweep
 * it; it does not carry the rift mob tag, so RiftPopulate never counts it.
 */
public final class RiftParkour {

    public static final String GHAST_TAG = "craftfall_rift_ghast";

    /**
     * Course height is relative to the 64 baseline used throughout the rift.
     */
    private static final int COURSE_Y = 4;    // pads at y 68
    private static final int FALL_Y = 2;      // below 66: back to the start

    /** Lay down the course: two platforms and the pads between them. */
    public static void build(ServerLevel level, int instance, RiftFloorplan plan,
                             int roomIndex, long seed) {
        RiftFloorplan.Placed room = plan.rooms().get(roomIndex);
        int ox = RiftCarver.originX(instance);
        // Rooms are measured in 16-block cells. Only x carries the instance origin, and z starts
        // at 0 for every instance.
        int x0 = ox + room.x * 16;
        int z0 = room.y * 16;
        int w = room.width() * 16;
        int d = room.height() * 16;
        // The same seed always lays the same course.
        RandomSource rand = RandomSource.create(seed ^ 0x9a3c5e17L);
        Block pad = Blocks.POLISHED_BLACKSTONE;

        // Platforms at the start and finish corners
        slab(level, x0 + 2, z0 + 2, 4, 4, pad);
        // The finish platform spans w-6 to w-3 on both axes, which sits inside the w-8 zone that
        // tick counts as crossed.
        slab(level, x0 + w - 6, z0 + d - 6, 4, 4, pad);
        // The course: single pads stepping along x or z from one
        // platform towards the other
        int x = x0 + 4, z = z0 + 4;
        int targetX = x0 + w - 5, targetZ = z0 + d - 5;
        // x and z only ever grow, so the loop ends. The last step overshoots the target by at most
        // 1, which leaves the final pad near the finish platform.
        while (x < targetX - 2 || z < targetZ - 2) {
            int step = 3 + rand.nextInt(2); // 3-4 blocks per jump
            // Once one axis is close to its target, every remaining step goes along the other.
            if (x < targetX - 2 && (z >= targetZ - 2 || rand.nextBoolean())) {
                x += step;
            } else {
                z += step;
            }
            // Flag 34 means clients are sent the change and no drops are made, with no neighbour
            // updates.
            level.setBlock(new BlockPos(x, 64 + COURSE_Y, z), pad.defaultBlockState(), 34);
        }
    }

    private static void slab(ServerLevel level, int x0, int z0, int w, int d, Block block) {
        for (int lx = 0; lx < w; lx++) {
            for (int lz = 0; lz < d; lz++) {
                level.setBlock(new BlockPos(x0 + lx, 64 + COURSE_Y, z0 + lz),
                        block.defaultBlockState(), 34);
            }
        }
    }

    /** Release the ghasts: fresh, instance-stamped, tagged, protected. */
    public static void addGhasts(ServerLevel level, int instance, RiftFloorplan plan,
                                int roomIndex, int count) {
        RiftFloorplan.Placed room = plan.rooms().get(roomIndex);
        int ox = RiftCarver.originX(instance);
        int x0 = ox + room.x * 16;
        int z0 = room.y * 16;
        int w = room.width() * 16;
        int d = room.height() * 16;
        for (int i = 0; i < count; i++) {
            Mob ghast = EntityType.GHAST.create(level);
            if (ghast == null) continue;
            // Ghasts are spread along the room's diagonal at (i+1)/(count+1). With count 3 that is
            // 1/4, 1/2 and 3/4. A count of 0 spawns none.
            ghast.moveTo(x0 + w * (i + 1.0) / (count + 1.0), 60 + 16, z0 + d * (i + 1.0) / (count + 1.0),
                    0.0f, 0.0f);
            ghast.setCustomName(Component.literal("Ashen Watcher").withStyle(ChatFormatting.DARK_RED));
            ghast.setCustomNameVisible(false);
            ghast.setInvulnerable(true);
            ghast.setNoGravity(true);
            ghast.setPersistenceRequired();
            AttributeInstance kb = ghast.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            if (kb != null) kb.setBaseValue(1.0);
            // The tag and the instance stamp are both set before the ghast is added, so
            // clearGhasts can always match it.
            ghast.addTag(GHAST_TAG);
            ghast.getPersistentData().putInt(RiftPopulate.INSTANCE_KEY, instance);
            level.addFreshEntity(ghast);
        }
    }

    /**
     * One tick of the course: telegraphs under each member in the room
     * every 40 ticks, sends fallers back to the start, and checks the
     * far platform. Returns whether someone reached the far end.
     */
    public static boolean tick(ServerLevel level, RiftSession session, int roomIndex,
                               BossTelegraph telegraph, int now) {
        RiftFloorplan.Placed room = session.plan().rooms().get(roomIndex);
        int ox = RiftCarver.originX(session.instance());
        int x0 = ox + room.x * 16;
        int z0 = room.y * 16;
        int w = room.width() * 16;
        int d = room.height() * 16;
        List<ServerPlayer> inside = new ArrayList<>();
        // Only x and z are checked, with inclusive bounds, so a member at any height over the room
        // counts.
        for (ServerPlayer p : level.players()) {
            if (session.members().contains(p.getUUID())
                    && p.getX() >= x0 && p.getX() <= x0 + w
                    && p.getZ() >= z0 && p.getZ() <= z0 + d) {
                inside.add(p);
            }
        }
        // With nobody inside, pending telegraphs are not resolved either.
        if (inside.isEmpty()) return false;
        telegraph.resolve(now, inside);
        if (now % 40 == 0) {
            for (ServerPlayer p : inside) {
                telegraph.telegraph((int) p.getX(), (int) p.getZ(), 2, now, 30, 14.0f);
            }
        }
        boolean crossed = false;
        for (ServerPlayer p : inside) {
            // Falling is checked before the finish, so a player who falls is never counted as
            // crossing in the same tick.
            if (p.getY() < 64 + FALL_Y) {
                // This lands them 3 blocks above the start platform's pads (y 69 over y 68). Fall
                // distance is reset so the drop does no damage.
                p.teleportTo(level, x0 + 4.5, 64 + FALL_Y + 3, z0 + 4.5, Set.of(),
                        p.getYRot(), p.getXRot());
                p.resetFallDistance();
                p.displayClientMessage(Component.literal("Back to the start.").withStyle(ChatFormatting.GRAY), true);
            } else if (p.getX() > x0 + w - 8 && p.getZ() > z0 + d - 8) {
                crossed = true;
            }
        }
        return crossed;
    }

    /** Teardown: discard every ghast belonging to the instance. */
    public static void clearGhasts(ServerLevel level, int instance) {
        // Entities are collected first, so discarding does not alter the entity collection while
        // it is being iterated.
        List<Entity> doomed = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e.getTags().contains(GHAST_TAG)
                    && e.getPersistentData().getInt(RiftPopulate.INSTANCE_KEY) == instance) {
                doomed.add(e);
            }
        }
        for (var e : doomed) e.discard();
    }

    /**
     * Whether the player stands inside a parkour room of an Infernal
     * rift session they belong to.
     */
    public static boolean locked(ServerPlayer player) {
        // Leaving early here means players outside the rift dimension never scan sessions.
        if (!player.level().dimension().equals(CFWorld.RIFT)) return false;
        for (RiftSession s : RiftSession.active()) {
            if (s.type() != RiftType.INFERNAL || !s.members().contains(player.getUUID())) continue;
            RiftFloorplan plan = s.plan();
            for (int i = 0; i < plan.rooms().size(); i++) {
                RiftFloorplan.Placed room = plan.rooms().get(i);
                if (!RiftBestiary.isParkour(s.type(), room.template)) continue;
                int ox = RiftCarver.originX(s.instance());
                // The box runs from y 64 to 84 over the room's full cell footprint.
                AABB box = new AABB(ox + room.x * 16, 64,
                        room.y * 16,
                        ox + (room.x + room.width()) * 16, 64 + 20,
                        (room.y + room.height()) * 16);
                if (box.contains(player.getX(), player.getY(), player.getZ())) return true;
            }
        }
        return false;
    }

    /** Blocks an ability use inside the parkour room, telling the player why. */
    public static boolean refuse(ServerPlayer player) {
        if (!locked(player)) return false;
        player.displayClientMessage(
                Component.literal("No abilities here. Jump it.").withStyle(ChatFormatting.RED), true);
        return true;
    }

    private RiftParkour() {
    }
}
