// Stand-in for Minecraft: a kind of damage, known by its message id; not the real game.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
