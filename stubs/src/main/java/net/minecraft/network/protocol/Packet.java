// Stand-in for Minecraft: Packet, a game packet sent to a player's connection; not the real game.
package net.minecraft.network.protocol;

public interface Packet {
}
