package com.calvetra.craftfall.ship;

import com.calvetra.craftfall.frontier.Harbour;
import com.calvetra.craftfall.util.Notices;
import com.calvetra.craftfall.world.FrontierBuilder;
import com.calvetra.craftfall.world.FrontierIslands;
import com.calvetra.craftfall.world.Hardmode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ship players can board, walk on, steer and fire cannons from. It steers
 * like a ship: forward speed and a rudder turn the hull. Up to
 * {@code kind.crew} players may board; each passenger stands at a deck offset
 * that rides along as the ship turns.
 *
 * <p>{@link #toWorld}/{@link #toLocal} convert between deck and world
 * coordinates. The same entity also serves as a pirate ship, steered by
 * {@link PirateRaids}.
 */
public class ShipEntity extends Entity {

    private static final EntityDataAccessor<CompoundTag> OFFSETS =
            SynchedEntityData.defineId(ShipEntity.class, EntityDataSerializers.COMPOUND_TAG);
    private static final EntityDataAccessor<Boolean> PIRATE =
            SynchedEntityData.defineId(ShipEntity.class, EntityDataSerializers.BOOLEAN);

    /** Height of the deck above the sea surface. */
    public static final double DECK_ABOVE_SEA = 1.6;
    /** Deck-walking speed in blocks/tick (4 blocks/s). */
    private static final double WALK = 0.2;
    /** Boarders close on the crew slower than players walk. */
    private static final double BOARDER_WALK = 0.12;
    private static final int CANNON_COOLDOWN = 50;

    public final ShipKind kind;

    /** passenger id -> synced deck offset [lateral, longitudinal]. Server is authority. */
    private final Map<Integer, double[]> offsets = new HashMap<>();
    private boolean offsetsDirty = false;
    /** The passenger currently at the wheel; -1 when the wheel is unmanned. */
    private int helmId = -1;
    /** Id and deck offset of the rider who most recently left, kept for their dismount spot. */
    private int lastLeftId = -1;
    private double[] lastLeftOffset;

    private double speed = 0;
    /** The helm's chosen speed; {@link #sail} eases the hull toward it. */
    private double targetSpeed = 0;
    private float hull;
    /** Ticks into the sinking sequence; -1 while afloat. */
    private int sinking = -1;
    /** (side*100 + station) -> tick the piece is ready again. */
    private final Map<Integer, Integer> cannonReadyAt = new HashMap<>();
    /** Owner id - null when unowned. */
    private UUID owner;

    public ShipEntity(EntityType<? extends ShipEntity> type, Level level, ShipKind kind) {
        super(type, level);
        this.kind = kind;
        this.hull = kind.maxHull;
        // With noPhysics set, the hull moves only through setPos in sail and tick.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OFFSETS, new CompoundTag());
        builder.define(PIRATE, false);
    }

    public boolean isPirate() { return entityData.get(PIRATE); }

    public void setPirate(boolean pirate) { entityData.set(PIRATE, pirate); }

    public UUID owner() { return owner; }

    public void setOwner(UUID id) { this.owner = id; }

    public float hull() { return hull; }

    public double speed() { return speed; }

    public boolean isSinking() { return sinking >= 0; }

    // ---- Coordinates ----

    /** Local (athwartship X, up, longitudinal Z) -> world. */
    public Vec3 toWorld(double lx, double ly, double lz) {
        double rad = Math.toRadians(getYRot());
        double c = Math.cos(rad), s = Math.sin(rad);
        // Rotates deck coordinates by the hull's yaw. At yaw 90, c=0 and s=1, so local (0, 0, 1)
        // lands one block toward -X, which matches forward(). At yaw 0 the deck axes line up with
        // world X and Z.
        return new Vec3(getX() + lx * c - lz * s, getY() + ly, getZ() + lx * s + lz * c);
    }

    public Vec3 toLocal(Vec3 world) {
        double rad = Math.toRadians(getYRot());
        double c = Math.cos(rad), s = Math.sin(rad);
        double dx = world.x - getX(), dz = world.z - getZ();
        // This is the inverse of toWorld and uses the transposed rotation. At yaw 90, a point one
        // block toward -X gives local (0, y, 1), one block toward the bow.
        return new Vec3(dx * c + dz * s, world.y - getY(), -dx * s + dz * c);
    }

    /** World direction the bow points (dx = -sin, dz = cos at yaw 0). */
    public Vec3 forward() {
        double rad = Math.toRadians(getYRot());
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad));
    }

    /**
     * Put {@code e} aboard, standing at the world position nearest {@code near}
     * (clamped onto the deck). Returns false if full or the rider refused.
     */
    public boolean board(Entity e, Vec3 near) {
        if (e.isPassenger() || !canAddPassenger(e)) return false;
        Vec3 local = toLocal(near);
        double[] o = kind.clampToDeck(local.x, local.z);
        // The offset is recorded before riding starts, so the rider has a spot as soon as it is
        // positioned. It is rolled back if startRiding refuses.
        offsets.put(e.getId(), o);
        offsetsDirty = true;
        if (!e.startRiding(this, true)) {
            offsets.remove(e.getId());
            return false;
        }
        return true;
    }

    public double[] offsetOf(Entity e) { return offsets.get(e.getId()); }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        if (isSinking()) return false;
        if (passenger instanceof Player) {
            // Players are capped at kind.crew. Other riders, such as boarders, may push the total
            // to crew + 8.
            return getPassengers().stream().filter(p -> p instanceof Player).count() < kind.crew;
        }
        return getPassengers().size() < kind.crew + 8;
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        lastLeftId = passenger.getId();
        lastLeftOffset = offsets.remove(passenger.getId());
        if (helmId == passenger.getId()) helmId = -1;
        offsetsDirty = true;
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (!hasPassenger(passenger)) return;
        // The client only has the synced float copy. The server uses its own doubles, which are
        // authoritative. A rider whose offset is not known yet stands at deck centre.
        double[] o = level().isClientSide() ? syncedOffset(passenger.getId()) : offsets.get(passenger.getId());
        if (o == null) o = new double[] {0, 0};
        Vec3 at = toWorld(o[0], 0, o[1]);
        callback.accept(passenger, at.x, at.y, at.z);
    }

    private double[] syncedOffset(int id) {
        CompoundTag tag = entityData.get(OFFSETS);
        String k = String.valueOf(id);
        if (!tag.contains(k + "x")) return null;
        return new double[] {tag.getFloat(k + "x"), tag.getFloat(k + "z")};
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Off over the rail nearest where they stand, into the water.
        double[] o = offsets.get(passenger.getId());
        if (o == null && passenger.getId() == lastLeftId) o = lastLeftOffset;
        if (o == null) o = new double[] {1, 0};
        double side = o[0] >= 0 ? 1 : -1;
        // The passenger drops 1.5 blocks beyond the rail on their own side, with lateral 0
        // counting as the + side. halfWidthAt takes the deck Z rounded to a whole block.
        Vec3 at = toWorld(side * (kind.halfWidthAt((int) Math.round(o[1])) + 1.5), 0, o[1]);
        return new Vec3(at.x, 61.0, at.z);
    }

    // ---- Stations ----

    /** True when the offset stands at the wheel. */
    public boolean atHelm(double[] o) {
        return o != null && Math.abs(o[0]) < 1.6 && Math.abs(o[1] - kind.helmZ()) < 1.8;
    }

    public boolean isHelmsman(Entity e) { return helmId == e.getId(); }

    /** Take the wheel: {@code sp} becomes the helmsman and is moved onto the wheel's spot. */
    public void takeHelm(ServerPlayer sp) {
        this.helmId = sp.getId();
        // The helmsman is snapped onto the wheel's spot. walkPassengers skips them, so they stay
        // there.
        offsets.put(sp.getId(), new double[] {0, kind.helmZ()});
        offsetsDirty = true;
    }

    public void releaseHelm() { this.helmId = -1; }

    public boolean helmTaken() {
        // helmId can go stale between ticks. This checks the helmsman is still aboard rather than
        // trusting the id.
        if (helmId < 0) return false;
        Entity e = level().getEntity(helmId);
        return e != null && hasPassenger(e);
    }

    /** The [side (-1 or 1), gun index] a standing offset is at, or null. */
    public int[] stationAt(double[] o) {
        if (o == null) return null;
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < kind.cannonZ.length; i++) {
                int cz = kind.cannonZ[i];
                // A station is one block inboard of the rail at the gun's Z, with a tolerance of
                // 1.3 across and 1.5 along. The port side (-1) is matched first.
                double sx = side * (kind.halfWidthAt(cz) - 1.0);
                if (Math.abs(o[0] - sx) < 1.3 && Math.abs(o[1] - cz) < 1.5) {
                    return new int[] {side, i};
                }
            }
        }
        return null;
    }

    /**
     * Fire a broadside piece through {@link Cannonballs}. {@code side}: -1 or 1;
     * {@code station}: index into {@link ShipKind#cannonZ}. The ball inherits
     * the hull's current movement. Returns whether it actually fired
     * (not sinking, off cooldown).
     */
    public boolean fire(int side, int station, double lift, ServerPlayer gunner, float playerDamage) {
        if (!(level() instanceof ServerLevel sl) || isSinking()) return false;
        // Each piece has one key: starboard station 2 is 102 and port station 2 is -98. Keys stay
        // distinct only while station stays below 100.
        int key = side * 100 + station;
        if (tickCount < cannonReadyAt.getOrDefault(key, 0)) return false;
        // The cooldown is per piece: 50 ticks, or 2.5 s. It is armed before launching, so a repeat
        // request in the same window is refused.
        cannonReadyAt.put(key, tickCount + CANNON_COOLDOWN);
        int cz = kind.cannonZ[station];
        Vec3 muzzle = toWorld(side * (kind.halfWidthAt(cz) + 0.8), 0.6, cz);
        // Out to the side, lifted by the aim, plus the hull's own speed.
        Vec3 out = new Vec3(Math.cos(Math.toRadians(getYRot())) * side, 0,
                Math.sin(Math.toRadians(getYRot())) * side);
        // The ball leaves at 2.4 blocks/tick sideways, with upward lift clamped to 0.05–0.6, plus
        // the hull's own forward velocity.
        Vec3 vel = out.scale(2.4).add(0, Mth.clamp(lift, 0.05, 0.6), 0).add(forward().scale(speed));
        Cannonballs.launch(sl, muzzle, vel, this, gunner, playerDamage);
        sl.sendParticles(ParticleTypes.EXPLOSION, muzzle.x, muzzle.y, muzzle.z, 1, 0, 0, 0, 0);
        sl.playSound(null, muzzle.x, muzzle.y, muzzle.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.2F, 1.4F);
        return true;
    }

    // ---- Damage & destruction ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // ordinary damage is ignored; the hull only takes damage through damageHull
    }

    /** Lower the hull; at zero the ship starts sinking. */
    public void damageHull(float amount) {
        if (isSinking()) return;
        hull -= amount;
        // After the hull reaches zero, further damage is ignored because of the sinking check
        // above.
        if (hull <= 0f) startSinking();
    }

    private void startSinking() {
        if (!(level() instanceof ServerLevel sl)) return;
        sinking = 0;
        // The list is copied because stopRiding changes the passenger list while it is being
        // walked.
        for (Entity e : new ArrayList<>(getPassengers())) {
            e.stopRiding();
            if (e instanceof ServerPlayer sp) {
                // Rescue is scheduled 100 ticks (5 s) after the sinking starts.
                Harbour.scheduleRescue(sp, sl.getGameTime() + 100L);
                sp.sendSystemMessage(Component.literal("Your " + kind.display + " is going down!")
                        .withStyle(net.minecraft.ChatFormatting.RED));
            } else if (e.getTags().contains("craftfall_pirate")) {
                e.discard(); // the enemy goes in with their ship
            }
        }
        PirateRaids.onSinking(sl, this);
    }

    /** Unload every passenger, remove tagged pirates, and remove the ship. */
    public void scuttle() {
        for (Entity e : new ArrayList<>(getPassengers())) {
            e.stopRiding();
            if (e.getTags().contains("craftfall_pirate")) e.discard();
        }
        discard();
    }

    // ---- Tick ----

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel sl)) return;

        if (isSinking()) {
            sinking++;
            // The hull drops 0.05 per tick and is removed after 91 ticks, about 4.55 blocks down.
            setPos(getX(), getY() - 0.05, getZ());
            if (sinking % 5 == 0) {
                sl.sendParticles(ParticleTypes.CLOUD, getX(), 61.0, getZ(),
                        6, kind.halfBeam, 0.2, kind.halfLen * 0.5, 0.02);
            }
            if (sinking > 90) discard();
            // While sinking, the ship never walks, steers or sails.
            return;
        }

        walkPassengers();
        if (isPirate()) PirateRaids.steer(sl, this);
        else steerFromHelm();
        sail(sl);
        if (offsetsDirty) syncOffsets();
        // The HUD refreshes once a second, every 20 ticks.
        if (tickCount % 20 == 0) crewHud();
    }

    /** Deck walking: crew movement inputs, and pirate mobs walking toward the nearest crew. */
    private void walkPassengers() {
        double rad = Math.toRadians(getYRot());
        double c = Math.cos(rad), s = Math.sin(rad);
        for (Entity e : getPassengers()) {
            double[] o = offsets.get(e.getId());
            // A passenger with no recorded offset is given deck centre and keeps it from then on.
            if (o == null) { o = new double[] {0, 0}; offsets.put(e.getId(), o); }
            double dl = 0, dt = 0;
            if (e instanceof ServerPlayer sp) {
                if (helmId == sp.getId()) continue; // at the wheel: fixed spot
                float strafe = sp.xxa, fwd = sp.zza;
                // This is a dead zone: inputs under 0.1 on both axes don't move the player.
                if (Math.abs(strafe) < 0.1F && Math.abs(fwd) < 0.1F) continue;
                double yaw = Math.toRadians(sp.getYRot());
                // Minecraft's yaw convention: forward is (-sin, cos) and strafe is (cos, sin),
                // scaled to WALK blocks/tick.
                double wx = (-Math.sin(yaw) * fwd + Math.cos(yaw) * strafe) * WALK;
                double wz = (Math.cos(yaw) * fwd + Math.sin(yaw) * strafe) * WALK;
                // Turns the player's world-space walk vector into deck axes, the same rotation as
                // toLocal. Without it, steps would drift as the hull turns.
                dl = wx * c + wz * s;
                dt = -wx * s + wz * c;
            } else if (e instanceof Mob mob && e.getTags().contains("craftfall_pirate")) {
                double[] goal = nearestCrewOffset(o);
                if (goal == null) continue;
                double ddl = goal[0] - o[0], ddt = goal[1] - o[1];
                double len = Math.sqrt(ddl * ddl + ddt * ddt);
                // Boarders stop within 1.1 blocks of their target rather than pushing onto them.
                if (len < 1.1) continue;
                dl = ddl / len * BOARDER_WALK;
                dt = ddt / len * BOARDER_WALK;
            } else continue;
            double[] n = kind.clampToDeck(o[0] + dl, o[1] + dt);
            o[0] = n[0]; o[1] = n[1];
            offsetsDirty = true;
        }
    }

    private double[] nearestCrewOffset(double[] from) {
        double[] best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : getPassengers()) {
            if (!(e instanceof Player)) continue;
            double[] o = offsets.get(e.getId());
            if (o == null) continue;
            double dx = o[0] - from[0], dz = o[1] - from[1];
            if (dx * dx + dz * dz < bestD) { bestD = dx * dx + dz * dz; best = o; }
        }
        return best;
    }

    /** Speed and rudder from the helmsman's inputs; a vacated helm is released. */
    private void steerFromHelm() {
        if (helmId < 0) return;
        Entity e = level().getEntity(helmId);
        if (!(e instanceof ServerPlayer sp) || !hasPassenger(sp)) {
            helmId = -1;
            return;
        }
        // Held keys set the helm's *target*; sail() eases the hull toward it, so
        // a boat takes time to pick up - and lose - her way.
        float fwd = sp.zza, strafe = sp.xxa;
        // Each tick W is held adds 2% of maxSpeed to the target, so 50 ticks reach full ahead.
        // Astern is capped at a quarter of maxSpeed.
        if (fwd > 0.3f) targetSpeed = Math.min(kind.maxSpeed, targetSpeed + kind.maxSpeed * 0.02);
        else if (fwd < -0.3f) targetSpeed = Math.max(-kind.maxSpeed * 0.25, targetSpeed - kind.maxSpeed * 0.02);
        // The strafe sign is negated so that A (positive xxa) lowers yaw and D raises it. The bow
        // swings toward the key pressed.
        if (Math.abs(strafe) > 0.3f) turn(-Math.signum(strafe));
    }

    /**
     * Shared rudder for the helm and the pirates. Turn authority scales with
     * speed: a drifting hull hangs in the water.
     */
    public void turn(double rudder) {
        // Grip runs from 0.35 at rest to 1.0 at full speed. At half speed it is 0.675 of turnRate
        // per tick.
        double grip = 0.35 + 0.65 * Math.min(1.0, Math.abs(speed) / kind.maxSpeed);
        setYRot(Mth.wrapDegrees((float) (getYRot() + rudder * kind.turnRate * grip)));
    }

    /** Ask for a speed in blocks/tick (negative backs her, slowly). */
    public void setTargetSpeed(double v) {
        this.targetSpeed = Mth.clamp(v, -kind.maxSpeed * 0.25, kind.maxSpeed);
    }

    /** Ease toward the target speed, move, collide softly with other hulls, hold the waterline. */
    private void sail(ServerLevel sl) {
        // The hull gains or loses 1.2% of maxSpeed per tick, so about 84 ticks pass from rest to
        // full.
        double accel = kind.maxSpeed * 0.012;
        if (speed < targetSpeed) speed = Math.min(targetSpeed, speed + accel);
        else if (speed > targetSpeed) speed = Math.max(targetSpeed, speed - accel);
        // A hull at rest neither moves nor checks for land, so no blocked notice is sent while
        // stopped.
        if (Math.abs(speed) < 1e-4) return;
        Vec3 step = forward().scale(speed);
        double nx = getX() + step.x, nz = getZ() + step.z;
        String blocked = blockedAt(nx, nz);
        if (blocked != null) {
            // Both speed and target are zeroed, so the helm must build up way again after turning
            // off the obstacle.
            speed = 0; targetSpeed = 0;
            for (Entity e : getPassengers()) {
                if (e instanceof ServerPlayer sp) {
                    Notices.chat(sp, "ship_blocked",
                            Component.literal(blocked).withStyle(net.minecraft.ChatFormatting.YELLOW));
                }
            }
            return;
        }
        AABB near = getBoundingBox().inflate(kind.halfLen + 16);
        for (ShipEntity other : sl.getEntitiesOfClass(ShipEntity.class, near, s -> s != this)) {
            // Hulls repel when their centres are closer than 55% of their combined half-lengths.
            // Each overlap pushes 0.15 blocks apart and sheds 10% speed. The d > 0.01 guard avoids
            // dividing by zero for coincident hulls.
            double min = (kind.halfLen + other.kind.halfLen) * 0.55;
            double dx = nx - other.getX(), dz = nz - other.getZ();
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d < min && d > 0.01) {
                nx += dx / d * 0.15;
                nz += dz / d * 0.15;
                speed *= 0.9;
            }
        }
        // Height is pinned every step, so the hull never rises or falls while afloat.
        setPos(nx, 61.6, nz);
    }

    /** Where ships can't sail: the map edge, and land at any probed point around the hull. */
    private String blockedAt(double x, double z) {
        // Ships are held inside a square of ±4476 blocks on X and Z.
        int lim = 4476;
        if (Math.abs(x) > lim || Math.abs(z) > lim) return "The sea ends here.";
        double rad = Math.toRadians(getYRot());
        double c = Math.cos(rad), s = Math.sin(rad);
        // Probes sit one block past the bow, at the stern and at both beams. They are rotated like
        // toWorld.
        double[][] probes = {{0, kind.halfLen + 1}, {0, -kind.halfLen}, {kind.halfBeam, 0}, {-kind.halfBeam, 0}};
        for (double[] p : probes) {
            int wx = (int) Math.floor(x + p[0] * c - p[1] * s);
            int wz = (int) Math.floor(z + p[0] * s + p[1] * c);
            // Any probed column at height 60 or more counts as land.
            if (FrontierBuilder.heightAt(wx, wz) >= 60) {
                return "Land ahead - bring her about.";
            }
        }
        // Hardmode-only zones turn away a non-pirate ship carrying any player
        // who hasn't unlocked hardmode.
        if (!isPirate()) {
            FrontierIslands.Island zone = FrontierIslands.zoneAt(x, z);
            if (zone != null && zone.hardmodeOnly()) {
                for (Entity e : getPassengers()) {
                    if (e instanceof ServerPlayer sp && !Hardmode.isUnlocked(sp)) {
                        return zone.name() + " will not let you land until the Warden of Judgement falls.";
                    }
                }
            }
        }
        return null;
    }

    private void syncOffsets() {
        // The tag is rebuilt from scratch, so offsets of riders who left drop out of the synced
        // copy.
        CompoundTag tag = new CompoundTag();
        for (var e : offsets.entrySet()) {
            String k = String.valueOf(e.getKey());
            tag.putFloat(k + "x", (float) e.getValue()[0]);
            tag.putFloat(k + "z", (float) e.getValue()[1]);
        }
        entityData.set(OFFSETS, tag);
        offsetsDirty = false;
    }

    private void crewHud() {
        // Converts blocks/tick to blocks/s, so 0.3 shows as 6.
        int bps = (int) Math.round(Math.abs(speed) * 20);
        for (Entity e : getPassengers()) {
            if (!(e instanceof ServerPlayer sp)) continue;
            String role = helmId == sp.getId() ? "  -  at the wheel (W/S sails, A/D steer, H to let go)"
                    : stationAt(offsets.get(sp.getId())) != null ? "  -  at a cannon (look to aim, H to fire)" : "";
            sp.displayClientMessage(Component.literal(kind.display + "  -  Hull " + Math.max(0, (int) hull)
                    + " / " + kind.maxHull + "  -  " + bps + " blocks/s" + role)
                    .withStyle(net.minecraft.ChatFormatting.AQUA), true);
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.isPassenger()) return InteractionResult.PASS;
        // The client reports success without boarding, and the server does the actual boarding.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        return board(player, player.position()) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean canBeCollidedWith() { return false; }

    @Override
    public AABB getBoundingBoxForCulling() {
        double r = kind.halfLen + 3;
        return new AABB(getX() - r, getY() - 4, getZ() - r, getX() + r, getY() + kind.mastHeight + 3, getZ() + r);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only hull, pirate flag and owner are saved. Offsets, speed, helm and cooldowns start
        // fresh after a load.
        tag.putFloat("Hull", hull);
        tag.putBoolean("Pirate", isPirate());
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without a saved hull, the constructor's full hull stays.
        if (tag.contains("Hull")) hull = tag.getFloat("Hull");
        setPirate(tag.getBoolean("Pirate"));
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
    }
}
