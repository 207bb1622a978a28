/*
 * Implements a melee item whose right-click starts an item cooldown and, on the server, deals area
 * damage around the user. For the LUNGE shape, the user dashes forward before the burst. use
 * checks and sets the cooldown on both client and server, but lunge and nova run only on a
 * ServerLevel, so teleport and damage happen server-side. Each instance carries its own damage,
 * radius, cooldown and particle, fixed at construction. getBaseDamage exposes the melee value
 * through StatWeapon, and appendHoverText prints the same numbers.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.mob.MinionSystem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A tiered ability melee weapon. Swing normally for melee; right-click to
 * fire a cooldown-limited burst dealing {@link #abilityDamage} to mobs around
 * the player. The LUNGE shape dashes forward before the burst. Each tier has
 * its own damage, radius, particle and cooldown.
 */
public class AbilityBladeItem extends Item implements StatWeapon {

    /**
     * Melee value reported through getBaseDamage; the burst uses abilityDamage instead.
     */
    private final float damage;
    private final float abilityDamage;
    private final double radius;
    private final int cooldownTicks;
    private final Shape shape;
    /**
     * Resolved with get() at every emit call rather than once at construction.
     */
    private final Supplier<? extends ParticleOptions> particle;
    private final String tierLabel;
    private final ChatFormatting tierColor;
    private final String abilityText;

    public enum Shape { NOVA, LUNGE }

    public AbilityBladeItem(Properties props, float damage, float abilityDamage, double radius,
                            int cooldownTicks, Shape shape, Supplier<? extends ParticleOptions> particle,
                            String tierLabel, ChatFormatting tierColor, String abilityText) {
        super(props);
        this.damage = damage;
        this.abilityDamage = abilityDamage;
        this.radius = radius;
        this.cooldownTicks = cooldownTicks;
        this.shape = shape;
        this.particle = particle;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
        this.abilityText = abilityText;
    }

    @Override
    public float getBaseDamage() {
        return damage;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An item still on cooldown fails the use, so no effect, sound or new cooldown is applied.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }

        // Ability cooldown
        if (player instanceof ServerPlayer sp) {
            AttackSpeed.putCooldown(sp, this, cooldownTicks);
        } else {
            player.getCooldowns().addCooldown(this, cooldownTicks);
        }

        if (level instanceof ServerLevel server) {
            // Lunge runs before nova so the burst is centred on the landing point rather than the
            // starting point.
            if (shape == Shape.LUNGE) {
                lunge(server, player);
            }
            nova(server, player);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                shape == Shape.NOVA ? SoundEvents.PLAYER_ATTACK_SWEEP
                                    : SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.9F, shape == Shape.NOVA ? 0.7F : 1.3F);

        // sidedSuccess reports success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Short horizontal forward dash. */
    private void lunge(ServerLevel level, Player player) {
        // Pitch is dropped and the vector renormalised, so looking downward still dashes at full
        // horizontal length. Looking straight up or down gives a near-zero vector, which normalize
        // turns into zero, so the dash stays in place.
        Vec3 look = player.getLookAngle().multiply(1, 0, 1).normalize();
        // The dash length is whatever AbilityFx.clearAhead returns for this direction when passed
        // 5.
        Vec3 dest = player.position().add(look.scale(AbilityFx.clearAhead(level, player, look, 5)));
        for (int i = 0; i < 14; i++) {
            // t runs over 0, 1/14 … 13/14, so the trail starts at the player and stops just short
            // of dest, drawn one block above the feet.
            double t = i / 14.0;
            Vec3 p = player.position().lerp(dest, t);
            AbilityFx.emit(level, particle.get(), p.x, p.y + 1.0, p.z, 2, 0.15, 0.35, 0.15, 0.01);
        }
        // Only X and Z change; the player keeps the current height.
        player.teleportTo(dest.x, player.getY(), dest.z);
        // Resetting fall distance keeps any fall accumulated before the dash from counting when
        // the player lands.
        player.fallDistance = 0;
    }

    /**
     * Burst shockwave — deals {@link #abilityDamage} to nearby mobs and draws
     * expanding particle rings.
     */
    private void nova(ServerLevel level, Player player) {
        // The box spans radius horizontally and 0.6 × radius vertically. For example, radius 5
        // gives ±5 on X and Z and ±3 on Y around the bounding box.
        AABB box = player.getBoundingBox().inflate(radius, radius * 0.6, radius);
        for (Entity e : level.getEntities(player, box)) {
            // Non-living entities, players and minions are skipped, and getEntities already leaves
            // out the user. The distanceTo check then trims the box to a sphere of the given
            // radius.
            if (e instanceof LivingEntity living && !(e instanceof Player)
                    && !MinionSystem.isMinion(e) && player.distanceTo(e) <= radius) {
                living.hurt(level.damageSources().playerAttack(player), abilityDamage);
            }
        }
        int rings = 3;
        for (int r = 1; r <= rings; r++) {
            // Ring r sits at r/3 of the radius and has 14 + 6r points, giving 20, 26 and 32 points
            // raised 0.65, 0.9 and 1.15 blocks.
            double rad = radius * (r / (double) rings);
            int points = 14 + r * 6;
            for (int i = 0; i < points; i++) {
                double a = (Math.PI * 2 / points) * i;
                AbilityFx.emit(level, particle.get(),
                        player.getX() + Math.cos(a) * rad, player.getY() + 0.4 + r * 0.25,
                        player.getZ() + Math.sin(a) * rad, 1,
                        0, 0, 0, 0.0);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        // The values are formatted from the constructor arguments; %.0f rounds, so 7.5 damage
        // shows as 8.
        tooltip.add(Component.literal(tierLabel).withStyle(tierColor));
        tooltip.add(Component.literal(String.format("%.0f melee damage", damage))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(String.format("%.0f burst damage in %.1f blocks", abilityDamage, radius))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(abilityText).withStyle(ChatFormatting.DARK_GRAY));
    }
}
