package com.calvetra.craftfall.lobby;

import com.calvetra.craftfall.network.GameModeListPayload;
import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The hub: who may leave it, and what entering a mode means. */
public final class LobbyService {

    /** Entry marker kept in {@code firstKills}. */
    private static final String ENTERED = "entered_craftwars";

    /**
     * Has this player ever been in Craftwars? Players with a class or above level 1 count as
     * having entered, and get the marker written.
     */
    public static boolean hasEntered(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        // The marker is checked first, so the class and level test below only runs for players
        // without it.
        if (data.getFirstKills().contains(ENTERED)) return true;

        // Anything the instance writes means they have been around.
        boolean played = !data.getPlayerClass().isEmpty()
                || PlayerClass.byId(data.getPlayerClass()) != PlayerClass.NONE
                || data.getLevel() > 1;
        // Once written, later calls return at the marker check.
        if (played) data.getFirstKills().add(ENTERED);
        return played;
    }

    public static boolean inLobby(ServerPlayer player) {
        return player.level().dimension().equals(CFWorld.LOBBY);
    }

    /** How many people are standing in the hub right now. */
    public static int lobbyCount(MinecraftServer server) {
        int n = 0;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (inLobby(p)) n++;
        return n;
    }

    /** People actually in {@code mode}. Modes that are not built yet read 0. */
    public static int countIn(MinecraftServer server, GameMode mode) {
        if (!mode.playable()) return 0;
        if (GameMode.CRAFTWARS.id().equals(mode.id())) {
            // Everyone online who is not in the hub counts as Craftwars, whatever dimension they
            // are in.
            return server.getPlayerList().getPlayerCount() - lobbyCount(server);
        }
        return 0;
    }

    /** Send {@code player} into the hub, setting their inventory aside on the way. */
    public static void sendToLobby(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel lobby = server.getLevel(CFWorld.LOBBY);
        if (lobby == null) {
            // Should not happen; say so rather than fail silently.
            player.sendSystemMessage(Component.literal(
                    "The lobby dimension is missing. Staying put.").withStyle(ChatFormatting.RED));
            return;
        }

        // The stash is taken before the teleport. An already-held stash is kept, because stash
        // then returns false.
        stashOf(player).stash(player);
        // Drop any invulnerability and spawn shield carried over.
        player.setInvulnerable(false);
        // Zero clears the stored shield time.
        player.getPersistentData().putLong("craftfall_shield_until", 0L);

        double[] at = CFWorld.lobbyArrival();
        // The player arrives facing yaw 180, pitch 0.
        player.teleportTo(lobby, at[0], at[1], at[2], Set.of(),
                180f, 0f);
    }

    /** The player's lobby stash attachment. */
    public static LobbyStash stashOf(ServerPlayer player) {
        return player.getData(CFAttachments.LOBBY_STASH.get());
    }

    /** Send the mode list, with live player counts, to the player's picker. */
    public static void openPicker(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Five parallel lists, index-aligned with GameMode.ALL. Playable is sent as 1 or 0.
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> blurbs = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        List<Integer> playable = new ArrayList<>();
        for (GameMode mode : GameMode.ALL) {
            ids.add(mode.id());
            names.add(mode.name());
            blurbs.add(mode.blurb());
            counts.add(countIn(server, mode));
            playable.add(mode.playable() ? 1 : 0);
        }
        PacketDistributor.sendToPlayer(player,
                new GameModeListPayload(ids, names, blurbs, counts, playable));
    }

    /** Act on a pick. The server checks {@code playable} too — never trust the client's list. */
    public static void enter(ServerPlayer player, String modeId) {
        GameMode mode = GameMode.byId(modeId);
        // This also covers a null id.
        if (mode == null) {
            player.sendSystemMessage(Component.literal("No such mode.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (!mode.playable()) {
            // Someone spoofing the click, or a stale picker — say so plainly.
            player.sendSystemMessage(Component.literal(mode.name() + " is not open yet.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        // Mark them as having entered Craftwars.
        player.getData(CFAttachments.PLAYER_DATA).getFirstKills().add(ENTERED);

        // First ever entry: begin the scripted tutorial.
        if (CraftwarsEntry.routeFirstTime(player)) return;

        // Returning player: straight to their plate — build-checked there.
        CraftwarsEntry.place(player);
    }

}
