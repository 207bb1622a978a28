// Stand-in for Minecraft: the (integrated) server — levels per dimension, players, commands, ticks, world folder; not the real game.
package net.minecraft.server;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** The overworld and the dimensions the data files name; no other level exists. */
    private final java.util.Set<ResourceKey<Level>> known = new java.util.LinkedHashSet<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Thread serverThread;
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.profileCache = new GameProfileCache(worldFolder.resolve("usercache.json"));
    }

    /** Host: registers commands, creates the overworld and every shipped dimension, then posts ServerStartedEvent. */
    public void start() {
        serverThread = Thread.currentThread();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // The levels here are the overworld plus the dimension JSON files found on the classpath,
        // rather than Minecraft's dimension registry built from the world preset and data packs.
        known.add(Level.OVERWORLD);
        known.addAll(shippedDimensions());
        for (ResourceKey<Level> key : known) getLevel(key);
        ServerLevel overworld = overworld();
        CompoundTag clock = readLevelDat();
        for (ServerLevel level : levels.values()) {
            level.setGameTime(clock.getLong("Time"));
            level.setDayTime(clock.getLong("DayTime"));
        }
        overworld.loadChunksAround(overworld.getSharedSpawnPos().getX(), overworld.getSharedSpawnPos().getZ(), 2);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Host: one server tick — queued work, ServerTickEvent.Pre, every level (entities and players), ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        runQueuedTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        runQueuedTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Host: posts ServerStoppingEvent, logs every player out, saves players and saved data. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        saveEverything();
        profileCache.save();
    }

    public void saveEverything() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        // level.dat here holds only Time and DayTime at its top level, unlike Minecraft's, which
        // keeps the world's data under a Data tag. Chunks are not saved at all.
        CompoundTag clock = new CompoundTag();
        clock.putLong("Time", overworld().getGameTime());
        clock.putLong("DayTime", overworld().getDayTime());
        try {
            Files.createDirectories(worldFolder);
            NbtIo.writeCompressed(clock, worldFolder.resolve("level.dat"));
        } catch (IOException e) {
            System.out.println("[stand-in] could not save level.dat: " + e);
        }
    }

    /** The world clock saved by the last run (game time and day time), empty for a new world. */
    private CompoundTag readLevelDat() {
        Path file = worldFolder.resolve("level.dat");
        try {
            return Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()) : new CompoundTag();
        } catch (IOException e) {
            System.out.println("[stand-in] could not read level.dat: " + e);
            return new CompoundTag();
        }
    }

    // ---- levels ----

    public ServerLevel overworld() { return getLevel(Level.OVERWORLD); }

    /** The level for the key, made on first use (posting LevelEvent.Load); null for a dimension no data file names. */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        ServerLevel level = levels.get(key);
        if (level == null) {
            if (!known.contains(key)) return null;
            level = new ServerLevel(this, key, levelFolder(key));
            levels.put(key, level);
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    private Path levelFolder(ResourceKey<Level> key) {
        if (key.equals(Level.OVERWORLD)) return worldFolder;
        return worldFolder.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath());
    }

    /** Dimension keys named by data/<namespace>/dimension/<name>.json files on the classpath. */
    private static List<ResourceKey<Level>> shippedDimensions() {
        List<ResourceKey<Level>> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                try (Stream<Path> files = Files.walk(Path.of(uri))) {
                    files.forEach(f -> {
                        Path rel = f.getParent();
                        if (f.toString().endsWith(".json") && rel != null && rel.getFileName().toString().equals("dimension")) {
                            String ns = rel.getParent().getFileName().toString();
                            String name = f.getFileName().toString().replaceFirst("\\.json$", "");
                            out.add(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(ns, name)));
                        }
                    });
                } finally {
                    if (jar != null) jar.close();
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            System.out.println("[stand-in] could not list dimensions: " + e);
        }
        out.sort((a, b) -> a.location().toString().compareTo(b.location().toString()));
        return out;
    }

    // ---- players, commands, rules ----

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }

    public GameRules getGameRules() { return gameRules; }

    public int getTickCount() { return tickCount; }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.getId()).normalize(); }

    // ---- game-thread work ----

    public boolean isSameThread() { return serverThread == null || Thread.currentThread() == serverThread; }

    /** Runs the work now when on the game thread, otherwise queues it for the next tick. */
    public void execute(Runnable work) {
        if (isSameThread()) work.run();
        else synchronized (tasks) { tasks.add(work); }
    }

    private void runQueuedTasks() {
        while (true) {
            Runnable next;
            synchronized (tasks) { next = tasks.poll(); }
            if (next == null) return;
            next.run();
        }
    }
}
