package com.calvetra.craftfall.combo;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.weapon.StatWeapon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A left-click with a stat weapon strikes the best-aligned target within reach inside
 * a ±55° cone around the look direction. Hits go through {@code attack()} so crits,
 * card effects and dual-weapon procs apply, and a landed blow flashes a light slash.
 * Thrown axes are thrown instead, and a stocked lunge fires as a narrow line strike.
 */
public class MeleeSweep {
    /** Re-entry guard while a swing calls attack(). */
    private static final ThreadLocal<Boolean> SWINGING = ThreadLocal.withInitial(() -> false);

    /** Base lockout between swings, scaled by attack speed. */
    private static final int COOLDOWN_TICKS = 8;
    /**
     * Earliest tick each player may swing again, kept until clearAll.
     */
    private static final java.util.Map<java.util.UUID, Integer> NEXT_SWING = new java.util.HashMap<>();
    private static final double LUNGE_REACH = 6.4;

    public static void swing(ServerPlayer player) {
        // attack() can lead back into swing(). This guard stops the recursion.
        if (SWINGING.get()) return;
        ItemStack weapon = player.getMainHandItem();
        if (!(weapon.getItem() instanceof StatWeapon sw)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Wielding gate: refuse weapons the player may not use.
        if (!com.calvetra.craftfall.player.WeaponAccess.canUse(player, weapon)) {
            // Refused before the cadence check, so a refused swing costs no lockout.
            player.displayClientMessage(com.calvetra.craftfall.player.WeaponAccess.refusal(weapon), true);
            return;
        }
        // Shared cadence: swings are rate-limited by attack speed.
        int now = player.getServer().getTickCount();
        // Example: 8 base ticks at multiplier 2 give a 4-tick lockout.
        if (now < NEXT_SWING.getOrDefault(player.getUUID(), 0)) return;
        // Set before the axe throw, the lunge and the target search, so each of those spends the
        // lockout even when nothing is hit.
        NEXT_SWING.put(player.getUUID(), now + com.calvetra.craftfall.combat.AttackSpeed.scaleCooldown(player, COOLDOWN_TICKS));
        // Axes are thrown on a left-click instead of swung.
        if (weapon.getItem() instanceof com.calvetra.craftfall.weapon.ThrownAxeItem axe) {
            axe.throwAxe(player, weapon);
            return;
        }
        // Players whose class doesn't strike in melee do nothing here.
        if (!com.calvetra.craftfall.player.ClassCombat.strikesInMelee(player)) return;

        // A stocked lunge fires as this swing.
        if (com.calvetra.craftfall.ability.DashService.lungeReady(player)) {
            // Consumed before striking, even when the lunge cone turns out to be empty.
            com.calvetra.craftfall.ability.DashService.consumeLunge(player);
            lunge(player, level, weapon);
            return;
        }

        // Fixed reach and a ±55° cone around the look direction.
        double reach = 4.2;
        double half = Math.toRadians(55);
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();

        LivingEntity best = null;
        // cos 55° is about 0.574. A target must have a dot at least that high.
        double bestScore = Math.cos(half); // must be inside the cone to qualify
        for (LivingEntity e : AbilityFx.targets(level, eye, reach)) {
            // Aim at the middle of the entity's body rather than its feet.
            net.minecraft.world.phys.Vec3 mid = e.position().add(0, e.getBbHeight() * 0.5, 0);
            double dot = mid.subtract(eye).normalize().dot(look);
            // Skips targets outside the cone. Once a best exists, it is replaced only by a
            // strictly better score, so ties keep the earlier target.
            if (dot < Math.cos(half) || !(dot > bestScore) && best != null) continue;
            bestScore = dot; best = e;
        }
        // Dual weapons react to every swing, hit or not.
        if (weapon.getItem() instanceof com.calvetra.craftfall.weapon.DualityWeaponItem dual) {
            // Runs before the target check, so empty swings trigger it too.
            dual.onEmptySwing(level, player);
        }
        if (best == null) return;

        SWINGING.set(true);
        // Both flags are undone in the finally block in reverse order, even if attack() throws.
        com.calvetra.craftfall.combat.AttackSpeed.beginWeaponBlow();
        try {
            player.attack(best);
        } finally {
            com.calvetra.craftfall.combat.AttackSpeed.endWeaponBlow();
            SWINGING.set(false);
        }
        player.swing(InteractionHand.MAIN_HAND);
        // the slash effect plays only when a target was struck
        net.minecraft.world.phys.Vec3 mid = eye.add(look.scale(reach * 0.5));
        com.calvetra.craftfall.ability.AbilityFx.emit(level, com.calvetra.craftfall.registry.CFParticles.SLASH_LIGHT.get(),
                mid.x, mid.y, mid.z, 2, 0.4, 0.3, 0.4, 0.01);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.4f, 1.1f);
    }

    /** 16° half-angle: the lunge is a narrow line strike, not a wide swing. */
    private static final double LUNGE_HALF_ANGLE = Math.toRadians(16);

    /**
     * Strikes every target inside the narrow lunge cone at once as a forced crit,
     * with the black flash effect along the look line.
     */
    private static void lunge(ServerPlayer player, ServerLevel level, ItemStack weapon) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        // cos 16° is about 0.961, so only targets close to the look line qualify.
        double cosMax = Math.cos(LUNGE_HALF_ANGLE);
        java.util.List<LivingEntity> targets = new java.util.ArrayList<>();
        // Every target in the cone is struck, not just the best aligned, and the reach is 6.4
        // against 4.2 for a sweep.
        for (LivingEntity e : com.calvetra.craftfall.ability.AbilityFx.targets(level, eye, LUNGE_REACH)) {
            net.minecraft.world.phys.Vec3 c = e.position().add(0, e.getBbHeight() * 0.5, 0);
            double dot = c.subtract(eye).normalize().dot(look);
            if (dot < cosMax) continue;
            targets.add(e);
        }
        // The flash plays even when nothing is struck.
        blackFlash(level, eye, look);
        if (targets.isEmpty()) {
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 0.6f);
            return;
        }
        SWINGING.set(true);
        // The lunge is a certain crit.
        com.calvetra.craftfall.stats.CritSystem.forceNext(true);
        com.calvetra.craftfall.combat.AttackSpeed.beginWeaponBlow();
        try {
            for (LivingEntity t : targets) player.attack(t);
        } finally {
            com.calvetra.craftfall.combat.AttackSpeed.endWeaponBlow();
            com.calvetra.craftfall.stats.CritSystem.forceNext(false);
            SWINGING.set(false);
        }
        player.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1f, 0.55f);
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.7f, 1.9f); // shiver of the flash
    }

    /**
     * BLACK FLASH: void motes and crimson flecks streaking along the look line,
     * with a dark slash and sparks partway out.
     */
    private static void blackFlash(ServerLevel level, net.minecraft.world.phys.Vec3 eye, net.minecraft.world.phys.Vec3 look) {
        double reach = 4.352; // about two thirds of the lunge reach
        // Seven points spaced about 0.62 blocks apart along the look line.
        for (int i = 1; i <= 7; i++) {
            net.minecraft.world.phys.Vec3 p = eye.add(look.scale(reach * (i / 7.0)));
            com.calvetra.craftfall.ability.AbilityFx.emit(level, com.calvetra.craftfall.registry.CFParticles.VOIDMOTE.get(),
                    p.x, p.y, p.z, 3, 0.05, 0.05, 0.05, 0.0);
            com.calvetra.craftfall.ability.AbilityFx.emit(level, com.calvetra.craftfall.registry.CFParticles.BLOOD.get(),
                    p.x, p.y, p.z, 2, 0.12, 0.12, 0.12, 0.02);
        }
        net.minecraft.world.phys.Vec3 mid = eye.add(look.scale(reach * 0.45));
        com.calvetra.craftfall.ability.AbilityFx.emit(level, com.calvetra.craftfall.registry.CFParticles.SLASH_DARK.get(),
                mid.x, mid.y, mid.z, 6, 0.25, 0.25, 0.25, 0.0);
        com.calvetra.craftfall.ability.AbilityFx.emit(level, com.calvetra.craftfall.registry.CFParticles.SPARK.get(),
                mid.x, mid.y, mid.z, 8, 0.3, 0.3, 0.3, 0.08);
    }

    /** Drops every player's swing lockout. */
    public static void clearAll() {
        NEXT_SWING.clear();
    }
}
