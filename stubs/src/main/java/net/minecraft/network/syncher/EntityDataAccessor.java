// Stand-in for Minecraft: EntityDataAccessor, the key of one synced entity value; not the real game.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
