package com.calvetra.craftfall.combo;

import com.calvetra.craftfall.ability.AbilityFx;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The particles of a combo: a swing arc in front of the player that widens with each step of
 * the chain, and a flash when the finisher is released. Effects only; ComboSystem opens the
 * AbilityFx brackets around these calls.
 */
public class ComboFx {

    /**
     * A horizontal arc at chest height, {@code reach} blocks out, centred on the look direction.
     * Step 0 spans ±40° with 9 points; each step adds 12° a side and 3 points, up to ±90°. Odd
     * steps tilt the arc the other way, so the chain reads as alternating swings.
     */
    public static void drawSwing(ServerLevel level, ServerPlayer player, int step, ParticleOptions particle, double reach) {
        double yaw = Math.toRadians(player.getYRot());
        // Minecraft's facing: yaw 0 looks toward +z, yaw 90 toward -x.
        double half = Math.toRadians(Math.min(90, 40 + step * 12));
        int points = 9 + step * 3;
        double tilt = (step % 2 == 0 ? 1 : -1) * 0.4;
        double chest = player.getY() + player.getBbHeight() * 0.6;
        for (int i = 0; i < points; i++) {
            // t runs from -1 at one end of the arc to 1 at the other.
            double t = -1 + 2.0 * i / (points - 1);
            double a = yaw + t * half;
            double x = player.getX() - Math.sin(a) * reach;
            double z = player.getZ() + Math.cos(a) * reach;
            AbilityFx.emit(level, particle, x, chest + t * tilt, z, 1, 0, 0, 0, 0);
        }
    }

    /** A ring around the player, a burst along the look line and one bright flash. */
    public static void finisherFlash(ServerLevel level, ServerPlayer player, ParticleOptions particle) {
        Vec3 feet = player.position();
        AbilityFx.ring(level, feet, 2.2, particle, 24);
        Vec3 ahead = player.getEyePosition().add(player.getLookAngle().scale(1.5));
        AbilityFx.emit(level, particle, ahead.x, ahead.y, ahead.z, 12, 0.4, 0.4, 0.4, 0.05);
        AbilityFx.emit(level, ParticleTypes.FLASH, ahead.x, ahead.y, ahead.z, 1, 0, 0, 0, 0);
    }
}
