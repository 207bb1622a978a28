// Stand-in for Minecraft: the packet that updates players' tab list entries; not the real game.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<ServerPlayer> entries) implements Packet {
    public enum Action { UPDATE_DISPLAY_NAME }

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this(actions, List.copyOf(players));
    }
}
