// Stand-in for Minecraft: the client's link to the server; commands and chat go out through the given senders, and server messages come in here; not the real game.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientPacketListener {
    private final Consumer<String> commandSender;
    private final Consumer<String> chatSender;

    /** commandSender runs a command line (without "/") as this player; chatSender sends a chat line. */
    public ClientPacketListener(Consumer<String> commandSender, Consumer<String> chatSender) {
        this.commandSender = commandSender;
        this.chatSender = chatSender;
    }

    public void sendCommand(String command) {
        commandSender.accept(command);
    }

    public void sendChat(String message) {
        chatSender.accept(message);
    }

    /** A system message from the server: posts ClientChatReceivedEvent.System, then shows it unless cancelled. */
    public void handleSystemChat(Component message, boolean overlay) {
        if (NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, overlay)).isCanceled()) return;
        Gui gui = Minecraft.getInstance().gui;
        if (overlay) gui.setOverlayMessage(message, false);
        else gui.getChat().addMessage(message);
    }

    /** A block state the server shows this client: the client's level shows it over the server's block. */
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        Minecraft.getInstance().level.setServerVerifiedBlockState(packet.pos(), packet.blockState(), 19);
    }

    /** A chat line from a player: posts ClientChatReceivedEvent, then shows it unless cancelled. */
    public void handlePlayerChat(Component message) {
        if (NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(message)).isCanceled()) return;
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}
