// Stand-in for Minecraft: the server's online players — login/logout, respawn, broadcasts, operators, player files; not the real game.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps the online list, playerdata files and operators itself; unlike the game's PlayerList, this
 * stub has no player limit, whitelist or ban lists.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators are UUIDs held in memory only; unlike the game's ops list, there are no permission
     * levels and nothing is read from or written to a file.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    // ---- login, logout, respawn (host) ----

    /** Host: logs a player in — loads its saved file (or places it at the overworld spawn), adds it to its level, posts PlayerLoggedInEvent. */
    public ServerPlayer login(GameProfile profile) {
        server.getProfileCache().add(profile);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        CompoundTag saved = readPlayerFile(profile.getId());
        if (saved != null) {
            player.load(saved);
            if (saved.contains("Dimension"))
                player.setLevel(server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension")))));
        }
        broadcastSystemMessage(Component.literal(profile.getName() + " joined the game").withStyle(ChatFormatting.YELLOW), false);
        players.add(player);
        ServerLevel level = player.serverLevel();
        level.addFreshEntity(player);
        // Chunks around the player load as its level ticks, after the login event, as in the game.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host: logs a player out — posts PlayerLoggedOutEvent, saves it and takes it out of its level. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.stopRiding();
        player.serverLevel().removeEntity(player);
        player.setRemoved(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " left the game").withStyle(ChatFormatting.YELLOW), false);
    }

    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }

    /** Host: a dead player comes back as a new player at the overworld spawn, keeping what the game keeps; posts PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.restoreFrom(old, server.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY));
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        old.serverLevel().removeEntity(old);
        old.setRemoved(Entity.RemovalReason.DISCARDED);
        players.set(players.indexOf(old), fresh);
        // Unlike the game, which uses a player's own respawn position and dimension when one is
        // set, every respawn here goes to the overworld's shared spawn.
        BlockPos spawn = level.getSharedSpawnPos();
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        level.addFreshEntity(fresh);
        level.loadChunksAround(fresh.getX(), fresh.getZ(), ServerLevel.VIEW_DISTANCE);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    // ---- player files: <world>/playerdata/<uuid>.dat ----

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        try {
            Path file = playerFile(player.getUUID());
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            System.out.println("[stand-in] could not save player " + player.getGameProfile().getName() + ": " + e);
        }
    }

    private CompoundTag readPlayerFile(UUID id) {
        Path file = playerFile(id);
        if (!Files.exists(file)) return null;
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            System.out.println("[stand-in] could not read " + file + ": " + e);
            return null;
        }
    }

    private Path playerFile(UUID id) {
        return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(id + ".dat");
    }

    // ---- lookups and broadcasts ----

    public List<ServerPlayer> getPlayers() { return players; }

    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        for (ServerPlayer p : new ArrayList<>(players)) p.sendSystemMessage(message, actionBar);
    }

    public void broadcastAll(Packet packet) {
        for (ServerPlayer p : new ArrayList<>(players)) p.connection.send(packet);
    }

    // ---- operators ----

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public void op(GameProfile profile) { ops.add(profile.getId()); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }
}
