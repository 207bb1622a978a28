// Stand-in for Minecraft: a level's saved-data files (data/<name>.dat, compressed NBT); not the real game.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps the data/<name>.dat layout but writes only a "data" compound. Unlike the game, it writes
 * no data version and does not upgrade old files on load. Read and write failures are printed to
 * standard output, not logged.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData have = cache.get(name);
        if (have != null) return (T) have;
        Path file = fileOf(name);
        if (!Files.exists(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            T data = factory.deserializer().apply(root.getCompound("data"), registries);
            cache.put(name, data);
            return data;
        } catch (IOException e) {
            System.out.println("[stand-in] could not read saved data " + file + ": " + e);
            return null;
        }
    }

    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(folder);
                NbtIo.writeCompressed(root, fileOf(e.getKey()));
                data.setDirty(false);
            } catch (IOException ex) {
                System.out.println("[stand-in] could not save data " + e.getKey() + ": " + ex);
            }
        }
    }

    private Path fileOf(String name) {
        return folder.resolve(name + ".dat");
    }
}
