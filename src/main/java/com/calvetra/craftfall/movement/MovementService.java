package com.calvetra.craftfall.movement;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.ability.DashService;
import com.calvetra.craftfall.inferno.InfernoSession;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.network.MoveHudPayload;
import com.calvetra.craftfall.pathway.Chronomancer;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.skill.SkillScale;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The selected movement ability, fired by the Dash key. State is kept on the server: in-progress
 * effects (flight, a dive, a speed boost), air rifts used and the pending Rift blessing. The HUD is
 * pushed to the client whenever that state changes.
 */
public final class MovementService {

    // ---- tuning ----
    public static final int FLUTTER_TICKS = 25;          // 1.25 s of flight
    public static final float DIVE_MULTIPLIER = 8f;
    public static final float PALADIN_BASH_MULTIPLIER = 18f;
    public static final double DIVE_RADIUS = 4.5;
    private static final int DIVE_MAX_TICKS = 60;        // a dive always explodes within 3 s

    public static final int HYPER_TICKS = 40;            // 2 s of doubled speed
    public static final int HYPER_COOLDOWN = 110;
    public static final int HYPER_COOLDOWN_DRIFTER = 70; // Drifter's signature: shorter Hyper cooldown
    /** Jump apex +70% for the Drifter, halved for everyone else. Jump strength s -> apex s^2/2. */
    private static final double JUMP_NON_DRIFTER = Math.sqrt(0.5) - 1;   // -50% apex
    private static final double JUMP_DRIFTER = Math.sqrt(1.7) - 1;       // +70% apex

    public static final double RIFT_MAX = 3.0, RIFT_MIN = 1.0;
    private static final int AIR_RIFTS = 1;              // rifts allowed in the air before landing
    public static final int BLESSING_SOFT_CAP = 500;     // +4% per rift below this, +1% above

    private static final ResourceLocation HYPER_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("craftfall", "hyper_speed");
    private static final ResourceLocation HYPER_JUMP_ID =
            ResourceLocation.fromNamespaceAndPath("craftfall", "hyper_jump");

    // ---- server-authoritative movement state ----
    private static final Map<UUID, Long> FLUTTER_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> DIVING = new HashMap<>();          // dive start tick
    private static final Map<UUID, Long> HYPER_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> AIR_RIFTS_USED = new HashMap<>();
    /** Players who used their talisman mid-air jump; landing re-arms it. */
    private static final java.util.Set<UUID> AIR_JUMPED = new java.util.HashSet<>();
    private static final Map<UUID, Long> BLESSING = new HashMap<>();        // pending bonus, percent

    /**
     * Timestamps in the maps are this level's game time, so state must be cleared on a dimension
     * change.
     */
    private static long now(ServerPlayer p) { return p.serverLevel().getGameTime(); }

    public static long blessing(ServerPlayer p) {
        return BLESSING.getOrDefault(p.getUUID(), 0L);
    }

    /**
     * Dash-key entry point. Runs the selected move; the plain dash uses {@code dirX,dirZ} as its
     * direction, while Rift reads {@code dirX} as the client's clear distance.
     */
    public static void press(ServerPlayer p, float dirX, float dirZ) {
        MoveMode m = Milestones.selected(p);
        switch (m) {
            case FLUTTER -> flutter(p);
            case HYPER -> hyper(p);
            case RIFT -> rift(p, dirX);
            default -> DashService.dash(p, dirX, dirZ);
        }
    }

    /**
     * In the Inferno every cooldown is at least 100. Rift's 6 becomes 100, while Hyper's 110 stays
     * 110.
     */
    private static int withInferno(ServerPlayer p, int t) {
        return p.level().dimension().equals(CFWorld.INFERNO) ? Math.max(t, InfernoSession.DASH_COOLDOWN_TICKS) : t;
    }

    // =====================================================================================
    // Flutter + Aerial Drop
    // =====================================================================================

    private static boolean creativeFlier(ServerPlayer p) {
        return p.isCreative() || p.isSpectator();
    }

    private static void flutter(ServerPlayer p) {
        UUID id = p.getUUID();
        // Already flying? Pressing again dives.
        if (FLUTTER_UNTIL.containsKey(id) && !p.onGround() && !DIVING.containsKey(id)) {
            startDive(p);
            return;
        }
        // A fresh flutter is refused during the cooldown or while a dive is still falling.
        if (DashService.remaining(p) > 0 || DIVING.containsKey(id)) return;

        DashService.setCooldown(p, withInferno(p, MoveMode.FLUTTER.cooldown));
        FLUTTER_UNTIL.put(id, now(p) + FLUTTER_TICKS);
        // Creative and spectator players fly anyway; granting and then revoking flight would strip
        // their own.
        if (!creativeFlier(p)) {
            p.getAbilities().mayfly = true;
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
        }
        if (p.onGround()) {                      // hop up first so it actually reads as flight
            Vec3 m = p.getDeltaMovement();
            p.setDeltaMovement(m.x, 0.55, m.z);
            // Velocity set on the server reaches the client only when hurtMarked is set.
            p.hurtMarked = true;
        }
        p.resetFallDistance();
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.6f, 0.6f);
        pushHud(p);
    }

    /** Ends flight without touching velocity (the caller sets velocity as it pleases). */
    private static void endFlight(ServerPlayer p) {
        FLUTTER_UNTIL.remove(p.getUUID());
        if (!creativeFlier(p)) {
            p.getAbilities().flying = false;
            p.getAbilities().mayfly = false;
            p.onUpdateAbilities();
        }
        p.resetFallDistance();
    }

    private static void startDive(ServerPlayer p) {
        // Flight is ended first, otherwise the forced downward velocity would be fighting flight.
        endFlight(p);
        DIVING.put(p.getUUID(), now(p));
        p.setDeltaMovement(0, -3.2, 0);
        p.hurtMarked = true;
        p.resetFallDistance();
        pushHud(p);
    }

    /** The dive lands: damages nearby non-player mobs, scaled by the skill stat. */
    private static void explode(ServerPlayer p) {
        DIVING.remove(p.getUUID());
        p.resetFallDistance();
        ServerLevel level = p.serverLevel();
        PlayerData data = p.getData(CFAttachments.PLAYER_DATA);
        boolean paladin = Pathway.byId(data.getPathway()) == Pathway.PALADIN;
        double mult = paladin ? PALADIN_BASH_MULTIPLIER : DIVE_MULTIPLIER;

        AABB box = p.getBoundingBox().inflate(DIVE_RADIUS, 2.0, DIVE_RADIUS);
        List<LivingEntity> hit = new ArrayList<>();
        for (var e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (e == p || e instanceof Player || !e.isAlive()) continue;
            if (MinionSystem.isMinion(e)) continue;
            // 30.25 is DIVE_RADIUS squared. It trims the inflated box's corners to a circle,
            // measured between entity positions.
            if (e.distanceToSqr(p) > 30.25) continue;
            hit.add(e);
        }

        // Targets are collected before any damage is dealt, so the hits cannot change the entity
        // scan.
        SkillScale.around(p, mult, 0, () -> {
            for (var e : hit) AbilityFx.hurt(level, p, e, 1f);
        });

        // Visual crater: concentric rings of particles.
        ParticleOptions main = paladin ? CFParticles.HOLY.get() : CFParticles.CINDER.get();
        ParticleOptions extra = paladin ? ParticleTypes.END_ROD : ParticleTypes.FLAME;
        // Rings fall at 0.3, 0.85 … 4.15, which is 8 rings. The count per ring goes from max(6, 2)
        // = 6 up to 29. Every third particle uses the accent type.
        for (double r = 0.3; r <= DIVE_RADIUS; r += 0.55) {
            int n = Math.max(6, (int) (r * 7));
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * i / n;
                double x = p.getX() + Math.cos(a) * r, z = p.getZ() + Math.sin(a) * r;
                AbilityFx.emitFor(p, level, (i % 3 == 0) ? extra : main, x, p.getY() + 0.15, z,
                        1, 0.05, 0.08, 0.05, 0.01);
            }
        }
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                paladin ? SoundEvents.BEACON_ACTIVATE : SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 1.2f, paladin ? 1.6f : 0.9f);
        pushHud(p);
    }

    // =====================================================================================
    // Hyper Speed
    // =====================================================================================

    private static void hyper(ServerPlayer p) {
        if (DashService.remaining(p) > 0) return;
        boolean drifter = Pathway.byId(p.getData(CFAttachments.PLAYER_DATA).getPathway()) == Pathway.DRIFTER;
        DashService.setCooldown(p, withInferno(p, drifter ? HYPER_COOLDOWN_DRIFTER : HYPER_COOLDOWN));
        HYPER_UNTIL.put(p.getUUID(), now(p) + HYPER_TICKS);

        // Double speed: +100% over the total (so it multiplies with sprint, potions, slowness).
        var speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Adding a modifier whose id is already present is rejected, so a recast removes the
            // old one first. The cast then refreshes the buff instead of stacking it.
            speed.removeModifier(HYPER_SPEED_ID);
            // ADD_MULTIPLIED_TOTAL with 1.0 multiplies the final speed by 2.
            speed.addTransientModifier(new AttributeModifier(HYPER_SPEED_ID, 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        var jump = p.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) {
            jump.removeModifier(HYPER_JUMP_ID);
            jump.addTransientModifier(new AttributeModifier(HYPER_JUMP_ID,
                    drifter ? JUMP_DRIFTER : JUMP_NON_DRIFTER,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH,
                SoundSource.PLAYERS, 0.7f, 1.8f);
        pushHud(p);
    }

    private static void endHyper(ServerPlayer p) {
        HYPER_UNTIL.remove(p.getUUID());
        var speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(HYPER_SPEED_ID);
        var jump = p.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) jump.removeModifier(HYPER_JUMP_ID);
    }

    // =====================================================================================
    // Rift
    // =====================================================================================

    private static void rift(ServerPlayer p, float clientClear) {
        if (DashService.remaining(p) > 0) return;
        UUID id = p.getUUID();
        // Cleared here too, not only in the tick handler, because a press can arrive before that
        // tick's ground check.
        if (p.onGround()) AIR_RIFTS_USED.remove(id);          // landing re-arms the air rifts
        // With AIR_RIFTS = 1 there is one rift per airborne spell.
        if (!p.onGround() && AIR_RIFTS_USED.getOrDefault(id, 0) >= AIR_RIFTS) return;

        // The server verifies the path itself, then caps by the clear distance the client reports.
        double clear = clearDistance(p.serverLevel(), p, p.getBoundingBox(), p.getLookAngle());
        // The client value is clamped to [0, RIFT_MAX], then capped by the server's own result. If
        // the server finds 2.5 and the client sends 3.0, the rift uses 2.5. If the client sends
        // 0.8, it fails.
        double use = Math.min(clear, Math.max(0, Math.min(RIFT_MAX, clientClear)));
        // A failed rift costs no cooldown and no air rift.
        if (!(use >= RIFT_MIN)) {
            p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.3f, 0.4f);
            return;
        }
        Vec3 to = p.position().add(p.getLookAngle().scale(use));
        // Captured before teleportTo and reapplied after it.
        Vec3 keep = p.getDeltaMovement();                     // a step keeps your momentum
        DashService.setCooldown(p, withInferno(p, MoveMode.RIFT.cooldown));
        // Counted only once the rift has passed every check.
        if (!p.onGround()) AIR_RIFTS_USED.merge(id, 1, Integer::sum);

        ServerLevel level = p.serverLevel();
        AbilityFx.emitFor(p, level, ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ(),
                14, 0.25, 0.5, 0.25, 0.05);
        p.teleportTo(level, to.x, to.y, to.z, Set.of(), p.getYRot(), p.getXRot());
        p.setDeltaMovement(keep);
        p.hurtMarked = true;
        AbilityFx.emitFor(p, level, ParticleTypes.REVERSE_PORTAL, to.x, to.y + 1, to.z,
                14, 0.25, 0.5, 0.25, 0.05);
        level.playSound(null, to.x, to.y, to.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                0.5f, 1.6f);

        // Every step blesses your next hit: +4% per step below the soft cap, +1% beyond it.
        long had = blessing(p);
        // Starting at 0, the blessing goes 4, 8 … 500, then 501, 502. It is +1 from 500 onward.
        BLESSING.put(id, had + (had < BLESSING_SOFT_CAP ? 4 : 1));
        pushHud(p);
    }

    /**
     * The longest clear path for a hitbox moving {@code dir} up to {@link #RIFT_MAX} blocks,
     * returned as the largest distance (stepping in 0.25s) along which the hitbox fits everywhere,
     * or 0 if not even {@link #RIFT_MIN} fits.
     */
    public static double clearDistance(Level level, Entity who, AABB box, Vec3 dir) {
        // Tries 3.0, 2.75 … 1.0 and returns the first (largest) length that fits. The 1e-6 keeps
        // 1.0 reachable despite floating drift. Distances are in units of dir's length.
        for (double d = RIFT_MAX; d >= RIFT_MIN - 1e-6; d -= 0.25) {
            boolean ok = true;
            for (double s = 0.2; s <= d + 1e-6; s += 0.2) {
                if (!level.noCollision(who, box.move(dir.scale(Math.min(s, d))))) { ok = false; break; }
            }
            // The 0.2 sub-steps can stop short of d. For d = 2.75 the last sub-step is 2.6, so the
            // endpoint is tested separately.
            if (ok && level.noCollision(who, box.move(dir.scale(d)))) return d;
        }
        return 0;
    }

    // =====================================================================================
    // HUD
    // =====================================================================================

    public static void pushHud(ServerPlayer p) {
        long t = now(p);
        // A missing entry defaults to t, so an inactive effect reads as 0 ticks.
        int flutter = (int) Math.max(0, FLUTTER_UNTIL.getOrDefault(p.getUUID(), t) - t);
        int hyper = (int) Math.max(0, HYPER_UNTIL.getOrDefault(p.getUUID(), t) - t);
        // The bar shows any buff you hold: a self-cast one or a Chronomancer buff.
        int hold = Math.max(Math.max(flutter, hyper), Chronomancer.buffTicksLeft(p));
        // A dive has no end tick. 10 keeps the bar showing until it explodes.
        if (DIVING.containsKey(p.getUUID())) hold = Math.max(hold, 10);
        PacketDistributor.sendToPlayer(p, new MoveHudPayload(Milestones.selected(p).name(),
                (int) Math.min(Integer.MAX_VALUE, blessing(p)), hold, flutter), new CustomPacketPayload[0]);
    }

    /** Ends every in-progress effect and clears state (logout, respawn, dimension change…). */
    /** True, and the jump spent, when the player is in the air and has not used it since landing. */
    public static boolean takeAirJump(ServerPlayer p) {
        return !p.onGround() && AIR_JUMPED.add(p.getUUID());
    }

    public static void endAll(ServerPlayer p) {
        // Abilities are touched only while a flutter is active, so creative flight is left alone.
        if (FLUTTER_UNTIL.containsKey(p.getUUID())) endFlight(p);
        DIVING.remove(p.getUUID());
        if (HYPER_UNTIL.containsKey(p.getUUID())) endHyper(p);
        AIR_RIFTS_USED.remove(p.getUUID());
        AIR_JUMPED.remove(p.getUUID());
        // The blessing is not touched here; callers clear it where needed.
    }

    /**
     * Drops every map entry, including blessings. It does not reset any player's abilities or
     * attribute modifiers.
     */
    public static void clearAll() {
        FLUTTER_UNTIL.clear();
        DIVING.clear();
        HYPER_UNTIL.clear();
        AIR_RIFTS_USED.clear();
        AIR_JUMPED.clear();
        BLESSING.clear();
    }

    // =====================================================================================
    // Events
    // =====================================================================================

    @EventBusSubscriber(modid = "craftfall")
    public static final class Events {
        @SubscribeEvent
        public static void onTick(ServerTickEvent.Post event) {
            for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
                UUID id = p.getUUID();
                long t = now(p);
                // Standing on the ground clears the air-rift allowance; checked here every tick.
                if (p.onGround()) { AIR_RIFTS_USED.remove(id); AIR_JUMPED.remove(id); }

                Long fl = FLUTTER_UNTIL.get(id);
                if (fl != null) {
                    // Fall distance is reset every tick of flight and of a dive, so neither ends
                    // in fall damage.
                    p.resetFallDistance();
                    if (t >= fl) { endFlight(p); pushHud(p); }
                }
                Long dv = DIVING.get(id);
                if (dv != null) {
                    p.resetFallDistance();
                    // A dive explodes on landing, in water or lava, or once it is older than 60
                    // ticks.
                    if (p.onGround() || p.isInWater() || p.isInLava() || (t - dv) > DIVE_MAX_TICKS) {
                        explode(p);
                    } else if (p.getDeltaMovement().y > -1.0) {
                        p.setDeltaMovement(0, -3.2, 0);
                        p.hurtMarked = true;
                    }
                }
                Long hy = HYPER_UNTIL.get(id);
                if (hy != null && t >= hy) { endHyper(p); pushHud(p); }
            }
        }

        /**
         * Armed Rift: spend the accumulated blessing on the target's damage — the next hit the
         * player deals to a non-player consumes it. Runs LOWEST so it amplifies the damage after
         * other modifiers.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onHit(LivingDamageEvent.Pre event) {
            if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
            if (event.getEntity() instanceof Player) return;   // hits on players are never amplified
            // Removed before the check, so any blessed hit consumes the whole blessing. 40 gives
            // 1.4x damage and 500 gives 6x.
            Long pct = BLESSING.remove(p.getUUID());
            if (pct == null || pct <= 0) return;
            event.setNewDamage(event.getNewDamage() * (1f + pct / 100f));
            pushHud(p);
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // Logout and respawn drop the blessing. A dimension change keeps it.
            if (event.getEntity() instanceof ServerPlayer p) { endAll(p); BLESSING.remove(p.getUUID()); }
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer p) { endAll(p); BLESSING.remove(p.getUUID()); pushHud(p); }
        }

        @SubscribeEvent
        public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer p) { endAll(p); pushHud(p); }
        }
    }

    private MovementService() {}
}
