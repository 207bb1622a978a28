package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.boss.BossBarService;
import com.calvetra.craftfall.mob.Hostility;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.network.TimeStopPayload;
import com.calvetra.craftfall.registry.CFSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Time stop zones. Freezing is done by cancelling the tick of every freezable entity inside
 * the sphere.
 *
 * All freeze state is server side; clients are told which entities are frozen.
 */
public final class TimeStop {

    /**
     * endsAt is an absolute game time in the zone's own dimension. The centre is fixed where the
     * zone was cast and does not follow the owner.
     */
    public record Zone(int id, UUID owner, ResourceKey<Level> dim, Vec3 centre, double radius, long endsAt) {}

    /**
     * One list shared by every dimension. Loops that may end zones iterate over a copy, because
     * end() removes from this list.
     */
    private static final List<Zone> ZONES = new ArrayList<>();
    /**
     * Ids start at 1 and only grow, so end() can never match the wrong zone.
     */
    private static int nextId = 1;

    public static boolean any() {
        return !ZONES.isEmpty();
    }

    /** Start a zone and return its id. */
    public static int start(ServerPlayer caster, double radius, int durationTicks) {
        ServerLevel level = caster.serverLevel();
        // For example, at game time 1000 with 100 ticks, endsAt is 1100.
        Zone zone = new Zone(nextId++, caster.getUUID(), level.dimension(), caster.position(),
                radius, level.getGameTime() + durationTicks);
        ZONES.add(zone);

        level.playSound(null, zone.centre().x, zone.centre().y, zone.centre().z,
                CFSounds.TIMESTOP.get(), SoundSource.PLAYERS, 6f, 1f);
        broadcast(level, zone, durationTicks);
        return zone.id();
    }

    public static void end(MinecraftServer server, int id) {
        Zone gone = null;
        // An unknown or already ended id leaves the list untouched and sends nothing.
        for (Zone z : ZONES) if (z.id() == id) gone = z;
        if (gone == null) return;
        ZONES.remove(gone);
        ServerLevel level = server.getLevel(gone.dim());
        // If the dimension is not loaded, the zone is removed without telling clients.
        if (level != null) broadcast(level, gone, 0);
    }

    /** End every zone a player started. */
    public static void endOwnedBy(MinecraftServer server, UUID owner) {
        for (Zone zone : List.copyOf(ZONES)) {
            if (zone.owner().equals(owner)) end(server, zone.id());
        }
    }

    /** Wipes every zone without telling the clients. */
    public static void clearAll() {
        ZONES.clear();
    }

    /**
     * Tell the clients which entities in the zone are frozen. A duration of 0 sends an empty
     * list, marking the zone as ended.
     */
    private static void broadcast(ServerLevel level, Zone zone, int durationTicks) {
        List<Integer> frozen = new ArrayList<>();
        if (durationTicks > 0) {
            // The box is a cube of side twice the radius. The distance check below trims it to the
            // sphere.
            AABB box = new AABB(zone.centre(), zone.centre()).inflate(zone.radius());
            for (Entity entity : level.getEntities((Entity) null, box, TimeStop::freezable)) {
                if (entity.position().distanceToSqr(zone.centre()) <= zone.radius() * zone.radius()) {
                    frozen.add(entity.getId());
                }
            }
        }
        // Centre and radius are packed as floats in the order x, y, z, radius.
        TimeStopPayload payload = new TimeStopPayload(zone.id(), zone.dim().location().toString(),
                List.of((float) zone.centre().x, (float) zone.centre().y,
                        (float) zone.centre().z, (float) zone.radius()),
                durationTicks, frozen);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * What the clock stops: living enemies and boss mobs that are not minions, and projectiles
     * not fired by players or minions.
     */
    public static boolean freezable(Entity entity) {
        if (entity instanceof Projectile projectile) {
            Entity shooter = projectile.getOwner();
            // An ownerless projectile is frozen. One fired by a player or a minion is not.
            return !(shooter instanceof Player) && (shooter == null || !MinionSystem.isMinion(shooter));
        }
        if (!(entity instanceof LivingEntity living) || entity instanceof Player) return false;
        if (!living.isAlive() || living.isDeadOrDying()) return false;
        if (MinionSystem.isMinion(entity)) return false;
        return Hostility.isEnemy(entity) || BossBarService.hasBar(entity);
    }

    /** True for a server side, freezable entity inside a running zone of its dimension. */
    public static boolean isFrozen(Entity entity) {
        // Freezing is decided only on the server, so client-side entities always report false.
        if (entity == null || ZONES.isEmpty() || entity.level().isClientSide()) return false;
        long now = entity.level().getGameTime();
        for (Zone zone : ZONES) {
            // A lapsed zone still waiting for onTick to remove it no longer freezes anything.
            if (now >= zone.endsAt()) continue;
            if (!zone.dim().equals(entity.level().dimension())) continue;
            if (entity.position().distanceToSqr(zone.centre()) > zone.radius() * zone.radius()) continue;
            // Returns on the first zone containing the entity. The answer does not depend on which
            // zone that is, because freezable ignores the zone.
            return freezable(entity);
        }
        return false;
    }

    public static boolean inZone(Level level, Vec3 point) {
        long now = level.getGameTime();
        for (Zone zone : ZONES) {
            if (now < zone.endsAt() && zone.dim().equals(level.dimension())
                    && point.distanceToSqr(zone.centre()) <= zone.radius() * zone.radius()) {
                return true;
            }
        }
        return false;
    }

    private TimeStop() {}

    @EventBusSubscriber(modid = "craftfall")
    public static final class Events {

        /**
         * Cancelling an entity's tick means it never moves, attacks or runs its AI while
         * frozen.
         */
        @SubscribeEvent
        public static void onEntityTick(EntityTickEvent.Pre event) {
            if (ZONES.isEmpty()) return;
            Entity entity = event.getEntity();
            if (!isFrozen(entity)) return;

            // Hit timers still count down, so frozen mobs don't keep their hit immunity.
            if (entity instanceof LivingEntity living) {
                if (living.invulnerableTime > 0) living.invulnerableTime--;
                if (living.hurtTime > 0) living.hurtTime--;
            }
            event.setCanceled(true);
        }

        /**
         * Damage from a frozen entity, whether it is the causing or the direct entity, is
         * cancelled.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onIncoming(LivingIncomingDamageEvent event) {
            if (ZONES.isEmpty()) return;
            DamageSource source = event.getSource();
            // Checking both entities also blocks, for example, an arrow whose shooter is frozen.
            // isFrozen returns false for null.
            if (isFrozen(source.getEntity()) || isFrozen(source.getDirectEntity())) {
                event.setCanceled(true);
                return;
            }
            // Ownerless magic damage to a player inside a zone is cancelled as well.
            if (event.getEntity() instanceof Player player
                    && source.getEntity() == null && source.is(DamageTypes.MAGIC)
                    && inZone(player.level(), player.position())) {
                event.setCanceled(true);
            }
        }

        /** Count the zones down and end them when they lapse. */
        @SubscribeEvent
        public static void onTick(ServerTickEvent.Post event) {
            if (ZONES.isEmpty()) return;
            MinecraftServer server = event.getServer();
            for (Zone zone : List.copyOf(ZONES)) {
                ServerLevel level = server.getLevel(zone.dim());
                // A zone whose dimension is not loaded is dropped without a broadcast.
                if (level == null) {
                    ZONES.remove(zone);
                    continue;
                }
                // For example, endsAt 1100 at game time 1040 leaves 60 ticks. That value is sent
                // as the remaining duration, and the frozen list is rebuilt on each re-send.
                long left = zone.endsAt() - level.getGameTime();
                if (left <= 0) {
                    end(server, zone.id());
                } else if (level.getGameTime() % 20 == 0) {
                    // Re-tell periodically so a client that walked into range after the zone
                    // started still learns who is frozen.
                    broadcast(level, zone, (int) left);
                }
            }
        }
    }
}
