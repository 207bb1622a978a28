// Stand-in for Minecraft: a kind of particle; not the real game.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: drawn even when the client limits particles (nothing is drawn here). */
    protected ParticleType(boolean overrideLimiter) {
    }
}
