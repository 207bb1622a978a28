// Stand-in for Minecraft: EntityDataSerializer, the kind of a synced entity value; not the real game.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
