package com.calvetra.craftfall.mob;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.util.Entities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Summoned minions: tagged with their owner and an expiry time, they hunt
 *  enemies near them, never target or hurt players, and cannot be hurt by
 *  players. Each owner is capped and loses his minions on logout. */
public class MinionSystem {
    /**
     * isMinion checks only this tag. Tags stay with the entity, so minion status survives a save
     * and reload.
     */
    public static final String MINION_TAG = "craftfall_minion";
    /** Tag prefix followed by the owner's UUID. */
    private static final String OWNER_PREFIX = "craftfall_owner_";
    /** Tag prefix followed by the game time at which the minion expires. */
    private static final String EXPIRE_PREFIX = "craftfall_minion_expire_";
    /** Per-minion swing cooldown in ticks. */
    private final java.util.Map<java.util.UUID, Integer> swingCooldown = new java.util.HashMap<>();

    public static boolean isMinion(Entity e) {
        return e != null && e.getTags().contains(MINION_TAG);
    }

    /** Marks a freshly summoned minion with its expiry and owner, then enforces
     *  the per-owner cap, discarding the minions that expire first. */
    public static void mark(Mob mob, ServerLevel level, int lifetimeTicks, java.util.UUID owner) {
        mob.addTag(MINION_TAG);
        // Expiry is absolute game time. Example: game time 1000 plus a lifetime of 600 gives the
        // tag "craftfall_minion_expire_1600".
        mob.addTag(EXPIRE_PREFIX + (level.getGameTime() + lifetimeTicks));
        mob.addTag(OWNER_PREFIX + owner);
        // Summoned minions are ours — never despawn-check them.
        mob.setPersistenceRequired();
        // The cap runs after tagging, so the new minion counts. If it expires sooner than the
        // others, it can be the one discarded.
        enforceCap(level, owner);
    }

    private static void enforceCap(ServerLevel level, java.util.UUID owner) {
        List<Mob> mine = new ArrayList<>();
        for (ServerLevel lvl : level.getServer().getAllLevels()) {
            for (Entity e : Entities.snapshot(lvl)) {
                if (isMinion(e) && e instanceof Mob m && ownerIdOf(e).equals(owner)) {
                    mine.add(m);
                }
            }
        }
        if (mine.size() <= MAX_PER_PLAYER) {
            return;
        }
        // Soonest expiry first. Minions without a readable expiry sort last. Example: 22 minions
        // and a cap of 20 give over = 2, so the two earliest to expire go.
        mine.sort(java.util.Comparator.comparingLong(MinionSystem::expiryOf));
        int over = mine.size() - MAX_PER_PLAYER;
        for (int i = 0; i < over; i++) {
            Mob doomed = mine.get(i);
            AbilityFx.emit((ServerLevel) doomed.level(), ParticleTypes.SOUL,
                    doomed.getX(), doomed.getY() + 0.5, doomed.getZ(), 6, 0.3, 0.4, 0.3, 0.02);
            doomed.discard();
        }
    }

    /**
     * Only the first owner tag found is read. A malformed one ends the search as well.
     */
    private static java.util.UUID ownerIdOf(Entity minion) {
        for (String tag : minion.getTags()) {
            if (tag.startsWith(OWNER_PREFIX)) {
                try {
                    return java.util.UUID.fromString(tag.substring(OWNER_PREFIX.length()));
                } catch (IllegalArgumentException ignored) {
                    return new java.util.UUID(0L, 0L);
                }
            }
        }
        return new java.util.UUID(0L, 0L);
    }

    /** Minions vanish when their owner logs out. */
    @SubscribeEvent
    public void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        net.minecraft.server.MinecraftServer server = sp.getServer();
        if (server == null) return;
        java.util.UUID id = sp.getUUID();
        for (ServerLevel level : server.getAllLevels()) {
            // Every level is scanned, because minions can be in a different dimension from their
            // owner.
            for (Entity e : Entities.snapshot(level)) {
                if (isMinion(e) && e instanceof Mob m && ownerIdOf(e).equals(id)) {
                    m.discard();
                }
            }
        }
    }

    /** The online owner of a minion; null for wild mobs or an offline owner. */
    public static net.minecraft.server.level.ServerPlayer ownerOf(Entity minion,
            net.minecraft.server.MinecraftServer server) {
        // Null whenever the owner is offline, so callers must expect a null even for a valid
        // minion.
        if (minion == null || server == null) return null;
        for (String tag : minion.getTags()) {
            if (tag.startsWith(OWNER_PREFIX)) {
                try {
                    return server.getPlayerList().getPlayer(
                            java.util.UUID.fromString(tag.substring(OWNER_PREFIX.length())));
                } catch (IllegalArgumentException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The player behind a kill on any mob — directly, or through a minion. */
    public static net.minecraft.server.level.ServerPlayer creditFor(
            net.minecraft.world.entity.LivingEntity dead, net.minecraft.server.MinecraftServer server) {
        // The last mob that hurt the victim takes precedence. The last attacker is used only when
        // there is none.
        Entity attacker = dead.getLastHurtByMob() != null ? dead.getLastHurtByMob() : dead.getLastAttacker();
        if (attacker instanceof net.minecraft.server.level.ServerPlayer p) return p;
        // Kills by a minion whose owner is offline credit no one.
        if (isMinion(attacker)) return ownerOf(attacker, server);
        return null;
    }

    /**
     * Missing or unparsable expiry gives Long.MAX_VALUE. Such a minion never expires in the tick
     * loop and is discarded last by the cap.
     */
    private static long expiryOf(Entity e) {
        for (String tag : e.getTags()) {
            if (tag.startsWith(EXPIRE_PREFIX)) {
                try {
                    return Long.parseLong(tag.substring(EXPIRE_PREFIX.length()));
                } catch (NumberFormatException ignored) {
                    // fall through
                }
            }
        }
        return Long.MAX_VALUE;
    }

    /** A cloaked player can't be targeted by any mob; minions never target players. */
    @SubscribeEvent
    public void onChangeTarget(LivingChangeTargetEvent event) {
        // Cloaking is checked first and covers every mob, minions and wild mobs alike.
        if (event.getNewAboutToBeSetTarget() instanceof Player p && com.calvetra.craftfall.player.ActiveEffects.isCloaked(p)) {
            event.setCanceled(true);
            return;
        }
        if (!isMinion(event.getEntity())) {
            return;
        }
        // Null and non-player targets pass, so a minion can still drop its target or switch to a
        // mob.
        if (event.getNewAboutToBeSetTarget() instanceof Player) {
            event.setCanceled(true);
        }
    }

    /** Maximum number of minions per owner. */
    public static final int MAX_PER_PLAYER = 20;
    /** Stored per-minion damage value. */
    public static final String DAMAGE_KEY = "craftfall_minion_damage";
    /** Multiplier for re-dealing a minion's hits as its owner's damage. */
    public static final String SHARE_KEY = "craftfall_minion_share";

    @SubscribeEvent
    public void onDamage(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();
        // Outgoing: a minion whose stored damage exceeds 2048 deals that value,
        // scaled down by how far the hit falls short of 2048.
        if (!(victim instanceof Player) && event.getSource().getEntity() instanceof Mob m && isMinion(m)) {
            // getDouble gives 0 when the key is absent, so minions without stored damage skip the
            // override.
            double stored = m.getPersistentData().getDouble(DAMAGE_KEY);
            float now = event.getContainer().getNewDamage();
            if (stored > 2048.0 && now > 0f) {
                // Example: stored 4096 and an incoming hit of 1024 give 4096 × 0.5 = 2048. A hit
                // of 2048 or more deals the full 4096.
                event.getContainer().setNewDamage((float) (stored * Math.min(1.0, now / 2048.0)));
            }
        }
        // Players cannot hurt minions.
        if (isMinion(victim) && event.getSource().getEntity() instanceof Player) {
            event.getContainer().setNewDamage(0f);
            return;
        }
        // Minions cannot hurt players.
        if (victim instanceof Player && isMinion(event.getSource().getEntity())) {
            event.getContainer().setNewDamage(0f);
            return;
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (level.players().isEmpty()) {
                continue;
            }
            // Game time is read once per level, so every minion in the level is checked against
            // the same instant.
            long now = level.getGameTime();
            for (Entity e : Entities.snapshot(level)) {
                if (!isMinion(e) || !(e instanceof Mob mob)) {
                    continue;
                }
                // Expired minions vanish in a puff of soul particles.
                if (now >= expiryOf(mob)) {
                    AbilityFx.emit(level, ParticleTypes.SOUL,
                            mob.getX(), mob.getY() + 0.5, mob.getZ(), 8, 0.3, 0.4, 0.3, 0.02);
                    swingCooldown.remove(mob.getUUID());
                    mob.discard();
                    continue;
                }
                // Look for a new target every 10 ticks.
                if (now % 10L == 0) {
                    acquireTarget(level, mob);
                }
                drive(mob);
            }
        }
    }

    /** Self-propelled combat: the minion chases its target and swings on its
     *  own cooldown, independent of its goal selector. */
    private void drive(Mob minion) {
        net.minecraft.world.entity.LivingEntity target = minion.getTarget();
        java.util.UUID id = minion.getUUID();
        // The cooldown is read before it is counted down. After a swing sets 14, the next swing
        // comes 15 ticks later.
        int cd = swingCooldown.getOrDefault(id, 0);
        if (cd > 0) {
            // The countdown runs even without a target, so a minion that has been idle is ready to
            // swing at once.
            swingCooldown.put(id, cd - 1);
        }
        if (target == null || !target.isAlive()) {
            return;
        }
        minion.getLookControl().setLookAt(target, 30f, 30f);
        // Example: two mobs of width 0.6 give a reach of 0.6 + 0.6 + 0.9 = 2.1 blocks. The
        // distance is measured between entity positions.
        double reach = minion.getBbWidth() + target.getBbWidth() + 0.9;
        double dist = minion.distanceTo(target);
        if (dist > reach) {
            // Grounded pathfinders navigate; everything else is steered and
            // pushed towards the target directly.
            net.minecraft.world.phys.Vec3 to = target.position().subtract(minion.position()).normalize();
            if (minion instanceof net.minecraft.world.entity.PathfinderMob pf && minion.onGround()) {
                pf.getNavigation().moveTo(target, 1.35);
            } else {
                minion.getMoveControl().setWantedPosition(target.getX(), target.getY() + 0.4, target.getZ(), 1.4);
                net.minecraft.world.phys.Vec3 m = minion.getDeltaMovement();
                // Each tick keeps 70% of the current motion and adds 0.16 horizontally and 0.1
                // vertically along the unit direction to the target.
                minion.setDeltaMovement(m.x * 0.7 + to.x * 0.16, m.y * 0.7 + to.y * 0.1, m.z * 0.7 + to.z * 0.16);
            }
            return;
        }
        if (cd <= 0) {
            minion.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
            strike(minion, target);
            swingCooldown.put(id, 14); // 14 ticks between swings
        }
    }

    /** A minion hit with a positive share is cancelled and dealt again as
     *  damage from its online owner, scaled by that share. Hits on players
     *  are left alone. */
    @SubscribeEvent
    public void onMinionHit(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        net.minecraft.world.damagesource.DamageSource src = event.getSource();
        // A share of 0, which is also what getDouble gives when the key is absent, leaves the hit
        // as it is.
        if (!(src.getEntity() instanceof Mob m) || !isMinion(m)) return;
        double share = m.getPersistentData().getDouble(SHARE_KEY);
        if (share <= 0) return;
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();
        if (victim instanceof Player) return;
        if (!(victim.level() instanceof ServerLevel level)) return;
        net.minecraft.server.level.ServerPlayer owner = ownerOf(m, level.getServer());
        if (owner == null || !owner.isAlive()) return;
        // The original hit is dropped, and it is dealt again only when an online, living owner
        // exists.
        event.setCanceled(true);
        // Clearing the victim's invulnerability frames keeps the replacement hit from being
        // swallowed by the hit that was just cancelled.
        victim.invulnerableTime = 0;
        com.calvetra.craftfall.ability.AbilityFx.hurtWithMultiplier(level, owner, victim, share);
    }

    private void strike(Mob minion, net.minecraft.world.entity.LivingEntity target) {
        // A mob with an attack damage attribute uses its own melee attack.
        if (minion.getAttributes().hasAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)) {
            minion.doHurtTarget(target);
            return;
        }
        // Otherwise deal the stored damage, 4 if none is set.
        double dmg = minion.getPersistentData().getDouble(DAMAGE_KEY);
        // Zero or negative stored damage falls back to 4.
        if (dmg <= 0) dmg = 4.0;
        if (minion.level() instanceof ServerLevel sl) {
            target.hurt(sl.damageSources().mobAttack(minion), (float) dmg);
        }
    }

    /** Sends the owner's minions within 48 blocks at the target; returns how many were sent. */
    public static int command(net.minecraft.server.level.ServerPlayer owner,
            net.minecraft.world.entity.LivingEntity target) {
        if (!(owner.level() instanceof ServerLevel level) || target == null || !target.isAlive()) {
            return 0;
        }
        int sent = 0;
        // The area is a box extending 48 blocks around the owner, not a sphere, and lies only in
        // the owner's level. A minion counts only if its owner tag matches exactly.
        for (Entity e : level.getEntities((Entity) null, owner.getBoundingBox().inflate(48), x -> true)) {
            if (e instanceof Mob m && isMinion(m) && m.getTags().contains(OWNER_PREFIX + owner.getUUID())) {
                m.setTarget(target);
                sent++;
            }
        }
        return sent;
    }

    /** Keeps a living non-player target; otherwise picks the nearest enemy
     *  within 24 blocks of the minion. */
    private void acquireTarget(ServerLevel level, Mob minion) {
        net.minecraft.world.entity.LivingEntity current = minion.getTarget();
        // A player target is never kept. It is replaced by the nearest enemy, or stays if none is
        // found.
        if (current != null && current.isAlive() && !(current instanceof Player)) {
            return;
        }
        net.minecraft.world.phys.AABB search = minion.getBoundingBox().inflate(24.0);
        net.minecraft.world.entity.LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // This overload leaves out the minion itself. The area is a box extending 24 blocks around
        // the minion, and the nearest enemy by squared distance wins.
        for (Entity e : level.getEntities(minion, search)) {
            if (e instanceof net.minecraft.world.entity.LivingEntity le
                    && Hostility.isEnemy(e)) {
                double d = minion.distanceToSqr(le);
                if (d < bestDist) {
                    bestDist = d;
                    best = le;
                }
            }
        }
        if (best != null) {
            minion.setTarget(best);
        }
    }
}
