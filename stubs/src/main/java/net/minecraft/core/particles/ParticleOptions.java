// Stand-in for Minecraft: what a particle spawn names; spawns are accepted and dropped; not the real game.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
