// Stand-in for Minecraft: a player's server-side connection — what the player is sent, chat and commands typed; not the real game.
package net.minecraft.server.network;

import java.util.function.BiConsumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl {
    /** Where what a player receives goes; kind is "chat", "action bar", "title", "subtitle" or "disconnect". */
    public interface Listener {
        void receive(ServerPlayer player, String kind, Component message);
    }

    /** Host hook: the launcher sets this to print what the player is sent. */
    public static Listener listener = (player, kind, message) -> {};
    /** Host hook: the launcher hands block updates sent to its local player to the client. */
    public static BiConsumer<ServerPlayer, ClientboundBlockUpdatePacket> blockUpdates = (player, update) -> {};

    private final MinecraftServer server;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void deliver(String kind, Component message) {
        listener.receive(player, kind, message);
    }

    /** Titles, subtitles and block updates are delivered; other packets are accepted and dropped. */
    public void send(Packet packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) deliver("title", title.text());
        else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) deliver("subtitle", subtitle.text());
        else if (packet instanceof ClientboundBlockUpdatePacket update) blockUpdates.accept(player, update);
    }

    /** Kicks the player: the reason is delivered, then the player is logged out. */
    public void disconnect(Component reason) {
        deliver("disconnect", reason);
        server.getPlayerList().remove(player);
    }

    /** Host: a chat line typed by the player; ServerChatEvent may cancel or change it before it is broadcast. */
    public void handleChat(String text) {
        ServerChatEvent event = new ServerChatEvent(player, text, Component.literal(text));
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("<" + player.getGameProfile().getName() + "> ").append(event.getMessage()), false);
    }

    /** Host: a command typed by the player (with or without the leading slash). */
    public void handleCommand(String command) {
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(server, player, player.getPermissionLevel()), command);
    }
}
