package com.calvetra.craftfall.profile;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores each player's profile slots, active slot, the plate recorded for
 * each slot and the time of the last switch.
 */
public class ProfileStore extends SavedData {
    /**
     * Also names the file under the overworld's data storage.
     */
    private static final String ID = "craftfall_profiles";

    /** Three slots; each player has their own active one. */
    public static final int SLOTS = 3;

    /**
     * Keyed by player UUID string. Each entry holds "active", the "slotN" snapshots, the "plateN"
     * plate indices and "lastSwitch".
     */
    private final CompoundTag root = new CompoundTag();

    public static ProfileStore get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ProfileStore::new, ProfileStore::load), ID);
    }

    private static ProfileStore load(CompoundTag tag, HolderLookup.Provider registries) {
        var data = new ProfileStore();
        // A missing "players" compound merges as empty, giving a store with no players.
        data.root.merge(tag.getCompound("players"));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Copied so the saved tag shares no compounds with the live root.
        tag.put("players", root.copy());
        return tag;
    }

    private CompoundTag of(UUID player) {
        String key = player.toString();
        // Creates the player's entry on first access without marking the data dirty. An empty
        // entry is saved only once a setter flags a save.
        if (!root.contains(key)) root.put(key, new CompoundTag());
        return root.getCompound(key);
    }

    /** The slot a player is currently sitting in, 1-based. */
    public static int activeSlot(MinecraftServer server, UUID player) {
        var me = get(server).of(player);
        int slot = me.getInt("active");
        // A missing "active" reads as 0, so new players and out-of-range values land on slot 1.
        return slot >= 1 && slot <= SLOTS ? slot : 1;
    }

    public static void setActiveSlot(MinecraftServer server, UUID player, int slot) {
        var data = get(server);
        data.of(player).putInt("active", slot);
        data.setDirty();
    }

    public static boolean exists(MinecraftServer server, UUID player, int slot) {
        return get(server).of(player).contains("slot" + slot);
    }

    public static CompoundTag read(MinecraftServer server, UUID player, int slot) {
        // A missing slot yields an empty compound. The copy keeps callers from editing stored
        // data.
        return get(server).of(player).getCompound("slot" + slot).copy();
    }

    /** @return whether the snapshot was stored and flushed without error. */
    public static boolean write(MinecraftServer server, UUID player, int slot, CompoundTag snapshot) {
        try {
            var data = get(server);
            data.of(player).put("slot" + slot, snapshot);
            data.setDirty();
            // Flush right away rather than waiting for the auto-save.
            server.overworld().getDataStorage().save();
            return true;
        } catch (Exception e) {
            System.out.println("[Craftfall] FAILED to write profile " + slot
                    + " for " + player + ": " + e);
            return false;
        }
    }

    public static boolean deleteSlot(MinecraftServer server, UUID player, int slot) {
        try {
            var data = get(server);
            var me = data.of(player);
            // An already empty slot returns false without saving.
            if (!me.contains("slot" + slot)) return false;
            me.remove("slot" + slot);
            data.setDirty();
            // Flush now, like write() does.
            server.overworld().getDataStorage().save();
            return true;
        } catch (Exception e) {
            System.out.println("[Craftfall] FAILED to delete profile " + slot
                    + " for " + player + ": " + e);
            return false;
        }
    }

    /** Every plate number some profile on the server records as its own. */
    public static Set<Integer> reservedPlates(MinecraftServer server) {
        Set<Integer> out = new HashSet<>();
        CompoundTag root = get(server).root;
        for (String player : root.getAllKeys()) {
            CompoundTag me = root.getCompound(player);
            for (int slot = 0; slot < 4; slot++) {
                String key = "plate" + slot;
                // Negative indices mean no plate and are left out.
                if (me.contains(key) && me.getInt(key) >= 0) out.add(me.getInt(key));
            }
        }
        return out;
    }

    /** The other player (if any) whose profile still points at a plate index. */
    public static java.util.UUID otherHolderOf(MinecraftServer server, int plate,
                                              java.util.UUID except) {
        CompoundTag root = get(server).root;
        for (String player : root.getAllKeys()) {
            if (player.equals(except.toString())) continue;
            CompoundTag me = root.getCompound(player);
            for (int slot = 0; slot < 4; slot++) {
                String key = "plate" + slot;
                if (me.contains(key) && me.getInt(key) == plate) {
                    try { return java.util.UUID.fromString(player); }
                    catch (IllegalArgumentException e) { return null; }
                }
            }
        }
        return null;
    }

    /** Which plate a slot last lived on, or -1 if none is recorded. */
    public static int plateOf(MinecraftServer server, UUID player, int slot) {
        var me = get(server).of(player);
        String key = "plate" + slot;
        // Returns -1 when nothing is recorded; switchTo treats any negative value as no plate.
        return me.contains(key) ? me.getInt(key) : -1;
    }

    public static void setPlateOf(MinecraftServer server, UUID player, int slot, int index) {
        var data = get(server);
        data.of(player).putInt("plate" + slot, index);
        data.setDirty();
    }

    /** When this player's last switch finished, in game ticks. */
    public static long lastSwitch(MinecraftServer server, UUID player) {
        // Reads 0 for a player who has never switched.
        return get(server).of(player).getLong("lastSwitch");
    }

    public static void setLastSwitch(MinecraftServer server, UUID player, long gameTime) {
        var data = get(server);
        data.of(player).putLong("lastSwitch", gameTime);
        data.setDirty();
    }
}
