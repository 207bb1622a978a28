package com.calvetra.craftfall.ship;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.frontier.CampManager;
import com.calvetra.craftfall.frontier.CampTier;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.FrontierBuilder;
import com.calvetra.craftfall.world.FrontierIslands;
import com.calvetra.craftfall.world.Hardmode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Each ship at sea has a timer; when it runs out a rival
 * vessel appears on the horizon and bears down. The rival is a normal {@link ShipEntity}
 * steered by simple AI: close the range, swing broadside, fire the guns it has,
 * put crew aboard and board. Stand and fight or sink.
 *
 * You can also just sail faster than it.
 */
public class PirateRaids {

    /**
     * Tag shared by raider ships and their crew. onJoin turns away any entity carrying it whose
     * UUID is not in LIVE.
     */
    public static final String PIRATE_TAG = "craftfall_pirate";

    /**
     * Timings are in ticks. First raid comes 90 to 180 s after a ship is first seen at sea, later
     * ones every 180 to 360 s.
     */
    private static final long FIRST_DELAY = 20 * 90;
    private static final long MIN_GAP = 20 * 180;
    private static final long GAP_SPREAD = 20 * 180;
    private static final double SPAWN_DISTANCE = 110.0;   // off on the horizon
    private static final double GIVE_UP_DISTANCE = 260.0; // gives up the chase
    private static final int HOME_WATERS = 850;            // no attacks near the port
    // Pirate crew: Pillagers shoot, Vindicators rush.
    private static final String CUTTHROAT = "Pirate Cutthroat";
    private static final String GUNNER = "Pirate Gunner";
    public static final String[] CREW_NAMES = {CUTTHROAT, GUNNER};

    /** Per raiding ship: who it is sailing at and its chase state. */
    private static final class Raid {
        final UUID target;
        final CampTier tier;
        int boardAt;          // tick it may next grapple
        long lostSince = -1;  // when the target drifted out of reach
        long leavingSince = -1;

        Raid(UUID target, CampTier tier) {
            this.target = target;
            this.tier = tier;
        }
    }

    /**
     * Keyed by the raider ship's UUID. These maps exist only in memory, so none of this survives a
     * restart.
     */
    private static final Map<UUID, Raid> RAIDS = new HashMap<>();
    private static final Map<UUID, Long> NEXT_RAID = new HashMap<>();
    /**
     * UUIDs of pirate ships and crew this class has added. A tagged entity missing from here is
     * cancelled when it joins a level.
     */
    private static final Set<UUID> LIVE = new HashSet<>();

    // ---- Timer ----------------------------------------------------------

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Runs every 40 ticks, so a raid can start up to 2 s after its due time.
        if (event.getServer().getTickCount() % 40 != 0) return;
        ServerLevel level = event.getServer().getLevel(CFWorld.FRONTIER);
        if (level == null || level.players().isEmpty()) return;
        long now = level.getGameTime();

        // A set, so a ship with several players aboard gets one timer and one raid.
        Set<ShipEntity> crewed = new HashSet<>();
        for (ServerPlayer p : level.players()) {
            if (p.getVehicle() instanceof ShipEntity s && !s.isPirate() && !s.isSinking()) {
                crewed.add(s);
            }
        }
        for (ShipEntity ship : crewed) {
            // A ship already being chased, or near land, keeps its old due time. If that time has
            // passed, a raid starts on the first check after the ship is free and at sea again.
            if (!atSea(ship) || isTargeted(ship.getUUID())) continue;
            Long due = NEXT_RAID.get(ship.getUUID());
            if (due == null) {
                // First sighting only sets the timer: now + 1800 + [0, 1800) ticks.
                NEXT_RAID.put(ship.getUUID(), now + FIRST_DELAY + level.random.nextInt((int) (MIN_GAP / 2)));
                continue;
            }
            if (now < due) continue;
            // The timer is reset before startRaid, so a raid that finds no open water still waits
            // a full gap of 3600 + [0, 3600) ticks.
            NEXT_RAID.put(ship.getUUID(), now + MIN_GAP + level.random.nextInt((int) GAP_SPREAD));
            startRaid(level, ship);
        }
    }

    /** Out of sight of land: far from spawn and clear of every island zone. */
    private static boolean atSea(ShipEntity ship) {
        // Home waters are a square, not a circle: both |x| and |z| must be under 850.
        if (Math.abs(ship.getX()) < HOME_WATERS && Math.abs(ship.getZ()) < HOME_WATERS) return false;
        for (FrontierIslands.Island i : FrontierIslands.NAMED) {
            double r = i.zoneRadius() * 1.3;
            // Compares squared distances; an island counts 30% beyond its zone radius.
            if (i.distSq(ship.getX(), ship.getZ()) < r * r) return false;
        }
        return true;
    }

    private static boolean isTargeted(UUID ship) {
        for (Raid r : RAIDS.values()) if (r.target.equals(ship)) return true;
        return false;
    }

    private static CampTier tierFor(ShipEntity target, ServerLevel level) {
        // A raider's tier scales with distance from spawn, capped at 4 unless someone
        // aboard has unlocked hardmode.
        double r = Math.sqrt(target.getX() * target.getX() + target.getZ() * target.getZ());
        // Example: r = 1450 gives (600 / 1200) * 4 = 2, so tier 3. Anything under 850 clamps to
        // tier 1, and 2050 clamps to tier 4.
        int tier;
        if (r < 2100) {
            tier = 1 + (int) Mth.clamp(((r - 850) / 1200.0) * 4.0, 0.0, 3.0);
        } else if (r < 3250) {
            tier = 5 + level.random.nextInt(2);
        } else {
            tier = 7 + level.random.nextInt(2);
        }
        boolean hardmode = false;
        for (Entity e : target.getPassengers()) {
            if (e instanceof ServerPlayer sp && Hardmode.isUnlocked(sp)) hardmode = true;
        }
        if (!hardmode) tier = Math.min(tier, 4);
        // Relies on CampTier declaring tiers 1 to 8 in order.
        return CampTier.values()[Mth.clamp(tier, 1, 8) - 1];
    }

    // ---- Raids ----------------------------------------------------------

    private static EntityType<ShipEntity> typeFor(CampTier tier) {
        // Tiers 1–2 get a sloop, 3–5 a brigantine, 6 and up a galleon.
        if (tier.tier <= 2) return CFEntities.SLOOP.get();
        if (tier.tier <= 5) return CFEntities.BRIGANTINE.get();
        return CFEntities.GALLEON.get();
    }

    private static void startRaid(ServerLevel level, ShipEntity target) {
        CampTier tier = tierFor(target, level);
        // A point on the horizon, on open water.
        Vec3 spot = null;
        // Twelve tries on a 110-block circle around the target. If every try hits land or the map
        // edge, no raid happens this time.
        for (int attempt = 0; attempt < 12 && spot == null; attempt++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double x = target.getX() + Math.cos(a) * SPAWN_DISTANCE;
            double z = target.getZ() + Math.sin(a) * SPAWN_DISTANCE;
            if (openWater(x, z, 16)) spot = new Vec3(x, 61.6, z);
        }
        if (spot == null) return;

        ShipEntity pirate = typeFor(tier).create(level);
        if (pirate == null) return;
        pirate.setPirate(true);
        pirate.addTag(PIRATE_TAG);
        // Prow facing the target from the start: no turning circle on approach.
        double dx = target.getX() - spot.x;
        double dz = target.getZ() - spot.z;
        // Minecraft yaw: 0 faces +Z and 90 faces -X, hence atan2(-dx, dz).
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        pirate.moveTo(spot.x, spot.y, spot.z, yaw, 0);
        // Must be in LIVE before addFreshEntity. The join event fires during the add and would
        // cancel a tagged ship it does not know.
        LIVE.add(pirate.getUUID());
        if (!level.addFreshEntity(pirate)) {
            LIVE.remove(pirate.getUUID());
            return;
        }

        // Only registered once the ship is really in the level.
        RAIDS.put(pirate.getUUID(), new Raid(target.getUUID(), tier));

        // Crew, alternating cutthroat and gunner.
        int crew = pirate.kind.crew;
        for (int i = 0; i < crew; i++) {
            Mob mob = makePirate(level, tier, i % 2 == 0 ? CUTTHROAT : GUNNER, spot);
            if (mob == null) continue;
            // Spreads crew evenly from -halfLen + 2 to halfLen - 2. For example, halfLen 10 and
            // crew 5 gives z = -8, -4, 0, 4, 8. A single crewman stands at -halfLen + 2, and a
            // failed spawn leaves its slot empty.
            double z = -pirate.kind.halfLen + 2 + i * (pirate.kind.halfLen * 2.0 - 4.0) / Math.max(1, crew - 1);
            pirate.board(mob, pirate.toWorld((i % 2 == 0 ? 1 : -1) * 1.5, 0, z));
        }

        for (Entity e : target.getPassengers()) {
            if (e instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("Pirates on the horizon! A ").withStyle(ChatFormatting.RED)
                        .append(Component.literal(pirate.kind.display).withStyle(tier.colour, ChatFormatting.BOLD))
                        .append(Component.literal(" is coming about.").withStyle(ChatFormatting.RED)));
            }
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.RAID_HORN.value(),
                SoundSource.HOSTILE, 1.2f, 0.9f);
    }

    private static boolean openWater(double x, double z, int radius) {
        // Samples a 3 × 3 grid, the centre plus points 16 blocks out. Any sample at height 58 or
        // more counts as land.
        for (int dx = -radius; dx <= radius; dx += radius) {
            for (int dz = -radius; dz <= radius; dz += radius) {
                if (FrontierBuilder.heightAt((int) (x + dx), (int) (z + dz)) >= 58) return false;
            }
        }
        // Keep raiders well inside the playable sea.
        int lim = 4440;
        return Math.abs(x) < lim && Math.abs(z) < lim;
    }

    private static Mob makePirate(ServerLevel level, CampTier tier, String name, Vec3 at) {
        EntityType<?> type = CUTTHROAT.equals(name) ? EntityType.VINDICATOR : EntityType.PILLAGER;
        Entity e = type.create(level);
        if (!(e instanceof Mob mob)) return null;
        // Placed at the ship's spawn point first; board() then moves it onto the deck.
        mob.moveTo(at.x, at.y, at.z, 0, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.EVENT, null);
        mob.addTag(PIRATE_TAG);
        mob.setPersistenceRequired();
        BestiaryCatalogue.remember(mob, name);
        mob.setCustomName(Component.literal(name).withStyle(tier.colour));
        mob.setCustomNameVisible(true);
        // Same tier stats as camp mobs.
        CampManager.applyTierStats(mob, tier);
        // Same ordering as the ship: the tag is already set, so the UUID must be in LIVE before
        // the add.
        LIVE.add(mob.getUUID());
        // If the entity never made it into the level it has to leave LIVE, or the join
        // guard would let a later re-add of it through.
        if (!level.addFreshEntity(mob)) {
            LIVE.remove(mob.getUUID());
            return null;
        }
        return mob;
    }

    /** Steers one raiding ship against its target. */
    public static void steer(ServerLevel level, ShipEntity pirate) {
        Raid raid = RAIDS.get(pirate.getUUID());
        // A raider with no Raid entry, for example after clearAll, is sunk on its next steer.
        if (raid == null) { pirate.scuttle(); return; }
        long now = level.getGameTime();

        Entity t = level.getEntity(raid.target);
        ShipEntity target = (t instanceof ShipEntity s && !s.isSinking() && s.isAlive()) ? s : null;
        boolean crewed = false;
        if (target != null) {
            for (Entity e : target.getPassengers()) if (e instanceof ServerPlayer) crewed = true;
        }

        // An unloaded, sunk or unmanned target ends the chase.
        if (target == null || !crewed) {
            leave(level, pirate, raid, now);
            return;
        }

        double dx = target.getX() - pirate.getX();
        double dz = target.getZ() - pirate.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);

        if (dist > GIVE_UP_DISTANCE) {
            // The chase is dropped only after more than 600 ticks out of range in one stretch.
            // Coming back within 260 resets the clock.
            if (raid.lostSince < 0) raid.lostSince = now;
            // Lost for long enough: say so once, then go home empty-handed.
            if (now - raid.lostSince > 600) {
                if (raid.leavingSince < 0) for (Entity e : target.getPassengers()) {
                    if (e instanceof ServerPlayer sp) sp.sendSystemMessage(
                            Component.literal("You have left the pirates in your wake.").withStyle(ChatFormatting.GREEN));
                }
                leave(level, pirate, raid, now);
                return;
            }
        } else {
            raid.lostSince = -1;
        }

        // Steer: head for the target until it is close, then pass down its flank.
        float bearing = (float) Math.toDegrees(Math.atan2(-dx, dz));
        Vec3 local = pirate.toLocal(target.position());
        int side = local.x >= 0 ? 1 : -1;
        float desired;
        // Beyond 24 blocks it closes the range. Nearer in, it turns 90° off the bearing to run
        // alongside with the target on the beam.
        if (dist > 24.0) {
            // Head straight for the target at near full sail.
            desired = bearing;
            pirate.setTargetSpeed(pirate.kind.maxSpeed * 0.95);
        } else {
            desired = bearing + side * 90.0f;
            // Keeps at least 30% of top speed, otherwise matches the target's speed.
            pirate.setTargetSpeed(Math.max(pirate.kind.maxSpeed * 0.3, Math.abs(target.speed())));
        }
        float diff = Mth.wrapDegrees(desired - pirate.getYRot());
        // Ignores errors of 2° or less. The turn rate scales with the error and is full from 20°
        // off.
        if (Math.abs(diff) > 2.0f) pirate.turn(Mth.clamp(diff / 20.0f, -1f, 1f));

        // Fire the broadside on whichever side the target is, every twelve ticks.
        if (dist < 45.0) {
            int s = side;
            // Fires only when the target is abeam, within halfLen + 6 along the hull. Each shot
            // cycles to the next cannon on that side.
            if (Math.abs(local.z) < pirate.kind.halfLen + 6 && pirate.tickCount % 12 == 0) {
                // Lift grows with range. For example, 20 blocks gives 0.188; under about 6.4
                // blocks it floors at 0.06.
                double lift = Mth.clamp(0.0094 * dist, 0.06, 0.5);
                int gun = (pirate.tickCount / 12) % pirate.kind.cannonsPerSide();
                pirate.fire(s, gun, lift, null, playerDamage(raid.tier));
            }
            // Grapple when it drifts close alongside.
            if (dist < 11.0 && pirate.tickCount >= raid.boardAt) {
                raid.boardAt = pirate.tickCount + 30;
                // Iterates a copy because stopRiding changes the passenger list.
                for (Entity rider : new ArrayList<>(pirate.getPassengers())) {
                    if (rider instanceof Mob mob && mob.getTags().contains(PIRATE_TAG)) {
                        mob.stopRiding();
                        target.board(mob, pirate.position());
                        return;
                    }
                }
            }
        }
    }

    private static void leave(ServerLevel level, ShipEntity pirate, Raid raid, long now) {
        // Set once and never cleared, so the 400-tick departure counts from the first call.
        if (raid.leavingSince < 0) raid.leavingSince = now;
        pirate.setTargetSpeed(pirate.kind.maxSpeed);
        // Sail off for a while, then vanish.
        if (now - raid.leavingSince > 400) {
            // Removed from LIVE before scuttling, so the sunk ship cannot rejoin on a chunk
            // reload.
            RAIDS.remove(pirate.getUUID());
            LIVE.remove(pirate.getUUID());
            pirate.scuttle();
        }
    }

    // ---- Clean-up -------------------------------------------------------

    /** Called when one of the raider ships goes down. */
    public static void onSinking(ServerLevel level, ShipEntity ship) {
        // Ships that are not raiders return here without any message.
        Raid raid = RAIDS.remove(ship.getUUID());
        if (raid == null) return;
        LIVE.remove(ship.getUUID());
        Entity t = level.getEntity(raid.target);
        if (t instanceof ShipEntity target) {
            for (Entity e : target.getPassengers()) {
                if (e instanceof ServerPlayer sp) sp.sendSystemMessage(
                        Component.literal("The pirate " + ship.kind.display + " goes down!").withStyle(ChatFormatting.GOLD));
            }
        }
    }

    private static float playerDamage(CampTier tier) {
        // Pirate cannon damage against players: one and a half times the tier's damage.
        return tier.damage * 1.5f;
    }

    /** Hull damage dealt by a shot from the given ship; rises with a raider's tier. */
    public static float hullDamage(ShipEntity from) {
        // No shooter: 40. Non-raider ships count as tier 1 (43), and a tier 8 raider deals 99.
        if (from == null) return 40f;
        Raid raid = RAIDS.get(from.getUUID());
        int tier = raid == null ? 1 : raid.tier.tier;
        return 35f + tier * 8f;
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        if (!dead.getTags().contains(PIRATE_TAG)) return;
        // A fallen pirate must not come back on a chunk reload.
        LIVE.remove(dead.getUUID());
    }

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (!e.getTags().contains(PIRATE_TAG)) return;
        if (LIVE.contains(e.getUUID())) return; // one we spawned ourselves
        // Also catches every pirate saved to disk before a restart, since LIVE starts empty.
        event.setCanceled(true);                 // chunk reload of a fallen pirate
    }

    /**
     * Raiders still in the world are then scuttled by steer and refused if they rejoin.
     */
    public static void clearAll() {
        RAIDS.clear();
        NEXT_RAID.clear();
        LIVE.clear();
    }

}
