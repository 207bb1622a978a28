package com.calvetra.craftfall.entity;

import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.combat.Ricochet;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.weapon.RogueAbility;
import com.calvetra.craftfall.weapon.RogueBleed;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown axe projectile. It carries an item stack as its model, a render scale
 * and a spin axis, flies straight (or steers toward mobs when seeking), strikes
 * mobs it passes through up to its pierce count, and lands on solid blocks or
 * once it has flown its range.
 */
public class ThrownAxe extends Projectile {

    private static final EntityDataAccessor<ItemStack> MODEL =
            SynchedEntityData.defineId(ThrownAxe.class, EntityDataSerializers.ITEM_STACK);
    /** Uniform render scale, synced so clients size the model correctly. */
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.defineId(ThrownAxe.class, EntityDataSerializers.FLOAT);

    /** Which way the axe spins in flight. Client-synced — see {@link #SPIN}. */
    public enum Spin { NORMAL, VERTICAL, HORIZONTAL }
    /**
     * Spin is synced as an ordinal, so reordering Spin changes what clients read.
     */
    private static final EntityDataAccessor<Integer> SPIN =
            SynchedEntityData.defineId(ThrownAxe.class, EntityDataSerializers.INT);

    private float damage = 20;
    private double range = 22;
    private double travelled = 0;
    // Hitbox inflation around the axe's bounding box.
    private double hitRadius = 0.85;
    // How many mobs the axe may strike before it lands.
    private int pierce = 1;
    // SEEKING: veers toward nearby mobs as it flies.
    private boolean seeking = false;
    // BLEED: each hit stacks a bleed via RogueBleed.
    private boolean bleeding = false;
    // Number of ricochet hops passed to Ricochet.chain on each hit.
    private int ricochet = 0;

    /**
     * Ids of struck mobs. Its size is what counts against pierce, and it is also handed to
     * Ricochet.chain.
     */
    private final Set<Integer> struck = new HashSet<>();

    public ThrownAxe(EntityType<? extends ThrownAxe> type, Level level) { super(type, level); }

    public ThrownAxe(Level level, LivingEntity owner) {
        this(CFEntities.THROWN_AXE.get(), level);
        setOwner(owner);
        // The axe spawns 0.15 below the owner's eyes.
        setPos(owner.getX(), owner.getEyeY() - 0.15, owner.getZ());
    }

    public void configure(ItemStack model, float damage, double range, RogueAbility ab) {
        setModel(model);
        this.damage = damage;
        this.range = range;
        this.seeking = RogueAbility.SEEKING.covers(ab);
        // Seeking widens the hitbox. CLEAVER or REAPER below then override this value.
        if (seeking) hitRadius = 1.9;
        this.bleeding = RogueAbility.BLEED.covers(ab);
        // HEAVY doubles the damage.
        if (RogueAbility.HEAVY.covers(ab)) this.damage *= 2;
        // CLEAVER and REAPER make a bigger axe with its own spin axis and a wide,
        // heavily piercing hitbox.
        if (RogueAbility.CLEAVER.covers(ab)) {
            setScale(4.0f);
            setSpin(Spin.VERTICAL);                  // a cleaver
            hitRadius = 3.4; pierce = 64;
        } else if (RogueAbility.REAPER.covers(ab)) {
            setScale(4.0f);
            setSpin(Spin.HORIZONTAL);                // a sickle, swept flat
            hitRadius = 3.8; pierce = 64;
        }
    }

    /**
     * The stack is copied, so later changes to the caller's stack do not alter the model.
     */
    public void setModel(ItemStack stack) { this.getEntityData().set(MODEL, stack.copy()); }
    public ItemStack getModel() { return this.getEntityData().get(MODEL); }
    public void setScale(float s) { this.getEntityData().set(SCALE, s); }
    public float getScale() { return this.getEntityData().get(SCALE); }
    public void setSpin(Spin s) { this.getEntityData().set(SPIN, s.ordinal()); }
    /**
     * A synced value outside Spin's ordinals would throw here.
     */
    public Spin getSpin() { return Spin.values()[this.getEntityData().get(SPIN)]; }

    public void setPierce(int pierce) { this.pierce = pierce; }
    public void setRicochet(int hops) { this.ricochet = hops; }

    /** Turns the axe into a huge, flat-spinning blade with a very wide hitbox,
     *  near-unlimited pierce and a long range. */
    public void makeSovereign() {
        setScale(9.0f);
        setSpin(Spin.HORIZONTAL);       // flies flat
        hitRadius = 7.5;
        pierce = 512;
        // configure() overwrites range, so call this after it.
        range = 96;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(MODEL, ItemStack.EMPTY);
        b.define(SCALE, 1.0f);
        b.define(SPIN, Spin.NORMAL.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        // Steering happens before the move, so this tick's step already follows the new heading.
        if (seeking) steer();
        // The axe faces where it is going: yaw and pitch follow the velocity, like an arrow.
        Vec3 mv = getDeltaMovement();
        setPos(getX() + mv.x, getY() + mv.y, getZ() + mv.z);
        // Distance accrues by speed per tick, e.g. range 22 at 1.5 per tick is culled after 15
        // ticks.
        travelled += mv.length();
        double lat = Math.sqrt(mv.x * mv.x + mv.z * mv.z);
        setYRot((float) (Math.atan2(mv.x, mv.z) * (180f / Math.PI)));
        setXRot((float) (Math.atan2(mv.y, lat) * (180f / Math.PI)));
        // Setting the old rotations too stops clients from interpolating the turn.
        yRotO = getYRot();
        xRotO = getXRot();

        if (level() instanceof ServerLevel s) {
            scan(s);
            // The axe lands when it enters a solid block.
            if (blocked()) { land(s); return; }
        }
        // Cull once it has flown its range.
        if (travelled >= range) this.discard();
    }

    /** Bends the current velocity a little toward the nearest eligible mob within
     *  14 blocks, keeping the speed. Skips the owner, players, minions and mobs
     *  already struck. */
    private void steer() {
        Vec3 v = getDeltaMovement();
        double speed = v.length();
        // An almost-still axe has no heading to bend.
        if (speed < 1e-4) return;
        // The search box is a cube, and starting at 14² drops its corners beyond 14 blocks.
        LivingEntity best = null; double bd = 14 * 14;
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(14))) {
            if (e == getOwner() || e instanceof Player || MinionSystem.isMinion(e)
                    || !(e instanceof LivingEntity le) || !le.isAlive() || struck.contains(e.getId())) continue;
            double d = distanceToSqr(e);
            if (d < bd) { bd = d; best = le; }
        }
        if (best == null) return;
        Vec3 toward = best.position().add(0, best.getBbHeight() * 0.5, 0).subtract(position()).normalize();
        // Re-point the same velocity a little toward the target: same speed, new path.
        Vec3 dir = v.normalize().scale(0.82).add(toward.scale(0.18)).normalize();
        setDeltaMovement(dir.scale(speed));
    }

    /** Has the axe reached a solid block? The air block an entity stands in has an
     *  empty collision shape, so this fires only on real terrain. */
    private boolean blocked() {
        // Only the block containing the axe's position is tested.
        return !level().getBlockState(blockPosition()).getCollisionShape(level(), blockPosition()).isEmpty();
    }

    /** Strike any new mob the axe is passing through, up to its pierce count. */
    private void scan(ServerLevel s) {
        AABB box = getBoundingBox().inflate(hitRadius);
        for (Entity e : level().getEntities(this, box)) {
            if (e == getOwner() || e instanceof Player || MinionSystem.isMinion(e)) continue;
            if (!(e instanceof LivingEntity le) || !le.isAlive()) continue;
            // The id is recorded before damage, so a mob counts toward pierce even if the hurt has
            // no effect.
            if (!struck.add(e.getId())) continue;               // each mob once

            // The finally block keeps beginWeaponBlow/endWeaponBlow paired even if hurt throws.
            AttackSpeed.beginWeaponBlow();
            try {
                // Without a player owner the hit uses generic damage.
                le.hurt(getOwner() instanceof Player p ? s.damageSources().thrown(this, p)
                        : s.damageSources().generic(), damage);
            } finally { AttackSpeed.endWeaponBlow(); }
            if (bleeding && getOwner() instanceof ServerPlayer owner)
                RogueBleed.stack(owner, le);
            if (ricochet > 0 && getOwner() instanceof ServerPlayer owner)
                Ricochet.chain(s, owner, le, damage, ricochet, struck);
            // With pierce 1 the axe lands after its first hit.
            if (struck.size() >= pierce) { land(s); return; }
        }
    }

    /** Plays the landing sound and removes the axe. */
    private void land(ServerLevel s) {
        s.playSound(null, getX(), getY(), getZ(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.35f, 1.8f);
        this.discard();
    }

    // Hits are handled by scan(); the vanilla callbacks do nothing.
    @Override protected void onHitEntity(EntityHitResult r) {}
    @Override protected void onHitBlock(BlockHitResult r) {}
}
