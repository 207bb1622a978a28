// Stand-in for Minecraft: the server side of one dimension — its server, generator, saved data, players and the level tick; not the real game.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    /** Chunks kept loaded around each player, in chunks from the player's chunk. */
    public static final int VIEW_DISTANCE = 8;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;

    /** Every dimension of the stand-in is a flat world without layers (the void the mod's dimension files name). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(new FlatLevelSource(new FlatLevelGeneratorSettings(List.of())));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    protected ChunkGenerator chunkGenerator() { return chunkSource.getGenerator(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public GameRules getGameRules() { return server.getGameRules(); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (predicate.test(p)) out.add(p);
        return out;
    }

    /** Particles are accepted and dropped; returns how many would have been sent. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return players().isEmpty() ? 0 : count;
    }

    /** Host: one tick — time, weather and block ticks, chunks around players, entities (EntityTickEvent), players (PlayerTickEvent). */
    public void tick() {
        tickWorld(getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
        for (ServerPlayer p : players()) loadChunksAround(p.getX(), p.getZ(), VIEW_DISTANCE);
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer || e.isRemoved() || e.level() != this) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        for (ServerPlayer p : players()) {
            if (p.level() != this) continue;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            p.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
    }
}
