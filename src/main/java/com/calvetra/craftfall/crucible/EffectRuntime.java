/*
 * Applies the weapon effects, read through WeaponMods, during combat. The low-priority damage
 * handler doubles hits on a player holding a Crystalline weapon; otherwise it scales the
 * attacker's outgoing damage and fires that effect's on-hit behaviour. A per-thread APPLYING flag
 * makes damage dealt by that on-hit behaviour skip the handler. Venomous hits record stacks in a
 * static map keyed by entity id, which the server tick drains once a second as magic damage and
 * prunes when entries are stale or their target is gone. Siphoning acts on death by cutting the
 * killer's ability cooldowns.
 */
package com.calvetra.craftfall.crucible;

import com.calvetra.craftfall.weapon.StatWeapon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Runs the weapon EFFECTS.
 *
 * <p>Outgoing damage multipliers and on-hit procs ride the damage event;
 * Crystalline also doubles the damage its wielder takes. Siphoning works on
 * kills, and Venomous stacks are ticked once a second on the server.
 */
public class EffectRuntime {

    /**
     * Set while on-hit effects run, so the hurt calls they make (Radiant splash, Thundering chain)
     * re-enter this handler and return at once without being scaled or proccing again.
     */
    private static final ThreadLocal<Boolean> APPLYING = ThreadLocal.withInitial(() -> false);

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOW)
    public void onDamage(LivingDamageEvent.Pre event) {
        // Nested damage events fired from applyOnHit stop here, Crystalline doubling included.
        if (APPLYING.get()) return;

        LivingEntity victim = event.getEntity();

        // Crystalline is the price of getting swung at.
        if (victim instanceof net.minecraft.world.entity.player.Player p
                && WeaponMods.effectOf(p.getMainHandItem()) == WeaponEffect.CRYSTALLINE) {
            // When the victim holds a Crystalline weapon, the hit is doubled and the attacker's
            // own effect is skipped for that hit.
            event.getContainer().setNewDamage(event.getContainer().getNewDamage() * 2f);
            return;
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(victim.level() instanceof ServerLevel level)) return;

        ItemStack weapon = player.getMainHandItem();
        WeaponEffect effect = WeaponMods.effectOf(weapon);
        if (effect == WeaponEffect.NONE) return;

        // The damage after any earlier handlers; once scaled, it is also the base for the on-hit
        // effects.
        float damage = event.getContainer().getNewDamage();

        // Damage of the indirect magic type counts as ability damage, which lowers only the Rage
        // bonus.
        boolean ability = event.getSource().is(net.minecraft.world.damagesource.DamageTypes.INDIRECT_MAGIC);
        // Skips scaling when this container was marked as already scaled; the marker is cleared
        // just after, whichever way this check went.
        if (PIPELINE_APPLIED.get() != event.getContainer()) {
            damage *= outgoingMultiplier(effect, victim, ability);
            event.getContainer().setNewDamage(damage);
        }

        PIPELINE_APPLIED.remove();
        // The try/finally resets the flag and the Fx scopes even if an effect throws, so later
        // hits on this thread are not silently ignored.
        APPLYING.set(true);
        com.calvetra.craftfall.ability.AbilityFx.beginPlayerFx(player);
        com.calvetra.craftfall.ability.AbilityFx.beginCast(player);
        try {
            applyOnHit(level, player, victim, weapon, effect, damage);
        } finally {
            com.calvetra.craftfall.ability.AbilityFx.endCast();
            com.calvetra.craftfall.ability.AbilityFx.endPlayerFx();
            APPLYING.set(false);
        }
    }

    /** Containers the main pipeline has already scaled, so it never scales one twice. */
    public static final ThreadLocal<Object> PIPELINE_APPLIED = new ThreadLocal<>();

    /** Outgoing damage multiplier of a weapon effect; ability damage gets a smaller Rage bonus. */
    public static float outgoingMultiplier(WeaponEffect effect, LivingEntity victim, boolean ability) {
        // Ravenous example: a victim at 25 of 100 health is missing 0.75, giving 1 + 0.75 × 0.75 =
        // 1.5625. The max(1, …) keeps a zero max health from dividing by zero.
        return switch (effect) {
            case RAGE -> ability ? 1.3f : 1.5f;
            case CRYSTALLINE -> 2.0f;
            case RAVENOUS -> {
                float missing = 1f - (victim.getHealth() / Math.max(1f, victim.getMaxHealth()));
                yield 1f + 0.75f * missing;       // up to +75% on a wounded target
            }
            default -> 1f;
        };
    }

    private void applyOnHit(ServerLevel level, ServerPlayer player, LivingEntity victim,
                            ItemStack weapon, WeaponEffect effect, float damage) {
        switch (effect) {
            case FROSTY -> {
                // Slowness at amplifier 250 for 12 ticks holds the victim nearly still; hurtMarked
                // makes the zeroed motion get sent to clients.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 250, false, false, false));
                // Stop the victim in place for a moment.
                victim.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                victim.hurtMarked = true;
                com.calvetra.craftfall.ability.AbilityFx.emit(level,
                        com.calvetra.craftfall.registry.CFParticles.FROST.get(),
                        victim.getX(), victim.getY() + 1.0, victim.getZ(), 12, 0.4, 0.6, 0.4, 0.03);
            }
            case LEECHING -> {
                // Heals the smaller of 3% of the hit and 5% of max health. A 100-damage hit with
                // 20 max health heals min(3, 1) = 1.
                player.heal(Math.min(damage * 0.03f, player.getMaxHealth() * 0.05f));
                com.calvetra.craftfall.ability.AbilityFx.emit(level,
                        com.calvetra.craftfall.registry.CFParticles.BLOOD.get(),
                        victim.getX(), victim.getY() + 1.0, victim.getZ(), 4, 0.3, 0.3, 0.3, 0);
            }
            case RADIANT -> {
                // Splash damage to everything else nearby.
                for (LivingEntity other : com.calvetra.craftfall.ability.AbilityFx.targets(level, victim.position(), 3.6)) {
                    if (other == victim) continue;
                    // Each other target within 3.6 blocks takes 45% of the scaled hit, credited to
                    // the player.
                    other.hurt(level.damageSources().playerAttack(player), damage * 0.45f);
                }
                com.calvetra.craftfall.ability.AbilityFx.ring(level, victim.position(), 3.6,
                        com.calvetra.craftfall.registry.CFParticles.SLASH_LIGHT.get(), 18);
            }
            case VENOMOUS -> {
                // Ticks scale from the weapon's base damage when it is a StatWeapon, otherwise
                // from this hit.
                float base = weapon.getItem() instanceof StatWeapon sw ? sw.getBaseDamage() : damage;
                // Each hit adds a stack up to 8 and refreshes the hit tick, owner and per-stack
                // value. With base 50, each stack deals 2, so 8 stacks deal 16 per tick.
                VENOM.compute(victim.getId(), (id, v) -> {
                    int stacks = v == null ? 1 : Math.min(VENOM_MAX_STACKS, v.stacks() + 1);
                    return new Venom(stacks, base * 0.04f, level.getServer().getTickCount(), player.getUUID());
                });
            }
            case THUNDERING -> {
                // Chains to the first other target in range.
                for (LivingEntity other : com.calvetra.craftfall.ability.AbilityFx.targets(level, victim.position(), 7.0)) {
                    if (other == victim) continue;
                    com.calvetra.craftfall.ability.AbilityFx.beam(level,
                            victim.position().add(0, 1, 0),
                            other.position().add(0, 1, 0).subtract(victim.position().add(0, 1, 0)).normalize(),
                            victim.distanceTo(other),
                            com.calvetra.craftfall.registry.CFParticles.SPARK.get());
                    // Only the first other target in iteration order within 7 blocks takes the 40%
                    // chain; the break stops after it.
                    other.hurt(level.damageSources().playerAttack(player), damage * 0.40f);
                    break;
                }
            }
            case GHOSTLY -> {
                // Speed III for 30 ticks and invisibility for 20, given to the attacker.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30, 2, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 20, 0, false, false, false));
            }
            case EMBER -> {
                // Wither II for 80 ticks on the victim.
                victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 1, false, true, true));
                com.calvetra.craftfall.ability.AbilityFx.emit(level,
                        com.calvetra.craftfall.registry.CFParticles.CINDER.get(),
                        victim.getX(), victim.getY() + 1.0, victim.getZ(), 14, 0.4, 0.6, 0.4, 0.04);
            }
            case GRAVITIC -> {
                // The direction from the player to the victim, negated and scaled to 0.6, pulls
                // the victim toward the player with a small upward lift.
                Vec3 pull = victim.position().subtract(player.position()).normalize().scale(-0.6);
                victim.setDeltaMovement(pull.x, 0.1, pull.z);
                victim.hurtMarked = true;
                com.calvetra.craftfall.ability.AbilityFx.emit(level,
                        com.calvetra.craftfall.registry.CFParticles.VOIDMOTE.get(),
                        victim.getX(), victim.getY() + 1.0, victim.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
            }
            default -> {
            }
        }
    }

    @SubscribeEvent
    public void onKill(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // Only kills credited to a player holding a Siphoning weapon count.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (WeaponMods.effectOf(player.getMainHandItem()) != WeaponEffect.SIPHONING) return;
        // A kill trims the ability cooldowns.
        com.calvetra.craftfall.ability.AbilityService.reduceCooldowns(player, 20);
    }

    // -------- Venomous ---------------------------------------------------

    private record Venom(int stacks, float perStack, int lastHitTick, java.util.UUID owner) {}
    /**
     * Keyed by entity id across every level. The map is static, so stacks outlive any single
     * handler instance until clear() is called.
     */
    private static final java.util.Map<Integer, Venom> VENOM = new java.util.HashMap<>();
    private static final int VENOM_MAX_STACKS = 8;
    /**
     * An entry whose last hit is more than 60 ticks old is dropped at the next pulse without
     * dealing damage.
     */
    private static final int VENOM_DECAY_TICKS = 60;

    @SubscribeEvent
    public void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        int now = event.getServer().getTickCount();
        // Runs once every 20 server ticks, so each pulse is one second of venom.
        if (now % 20 != 0) return;

        // Snapshot first: death effects callbacks may mutate VENOM during iteration.
        java.util.List<java.util.Map.Entry<Integer, Venom>> entries = new java.util.ArrayList<>(VENOM.entrySet());
        java.util.List<Integer> expired = new java.util.ArrayList<>();

        for (var entry : entries) {
            Venom v = entry.getValue();
            if (now - v.lastHitTick() > VENOM_DECAY_TICKS) {
                expired.add(entry.getKey());
                continue;
            }
            boolean handled = false;
            // Entity ids are looked up in each level in turn until a living match is found.
            for (var level : event.getServer().getAllLevels()) {
                var e = level.getEntity(entry.getKey());
                if (e instanceof LivingEntity target && target.isAlive()) {
                    // Minions are dropped from the map and never take venom damage.
                    if (com.calvetra.craftfall.mob.MinionSystem.isMinion(e)) {
                        expired.add(entry.getKey());
                        handled = true;
                        break;
                    }
                    // Damage is per-stack times stacks, dealt as plain magic damage.
                    float dot = v.perStack() * v.stacks();
                    target.hurt(level.damageSources().magic(), dot);
                    com.calvetra.craftfall.ability.AbilityFx.emit(level,
                            com.calvetra.craftfall.registry.CFParticles.VENOM.get(),
                            target.getX(), target.getY() + 1.0, target.getZ(), 2 + v.stacks(), 0.3, 0.5, 0.3, 0.02);
                    handled = true;
                    break;
                }
            }
            // No living entity with this id in any level, so the entry is discarded.
            if (!handled) expired.add(entry.getKey());
        }
        // Removal waits until after the loop so the snapshot walk is never disturbed.
        for (int id : expired) VENOM.remove(id);
    }

    /**
     * Drops all pending venom at once.
     */
    public static void clear() { VENOM.clear(); }
}
