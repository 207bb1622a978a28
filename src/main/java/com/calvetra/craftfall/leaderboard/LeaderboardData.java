package com.calvetra.craftfall.leaderboard;

import com.calvetra.craftfall.profile.TesterProfiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-saved leaderboards: named boards, each mapping a player to a best value.
 */
public class LeaderboardData extends SavedData {

    public static final String FILE = "craftfall_leaderboard";

    public record Entry(UUID id, String name, long value) {}

    private final Map<String, Map<UUID, Entry>> boards = new HashMap<>();
    /** One-time migration flags; persisted so nothing repeats after a restart. */
    private boolean testerWipeDone = false;
    private static final String META_KEY = "__meta";

    /** Current value a player holds on a board, or 0 if they have none. */
    public long valueOf(String category, UUID id) {
        Map<UUID, Entry> board = boards.get(category);
        Entry e = board == null ? null : board.get(id);
        return e == null ? 0L : e.value();
    }

    /**
     * One-time cleanup: strips every tester record from every board. Runs once
     * per world. Returns the number of entries removed, or -1 if it had
     * already run.
     */
    public int wipeTestersOnce() {
        if (testerWipeDone) return -1;
        int removed = 0;
        for (Map<UUID, Entry> board : boards.values()) {
            // Removal goes through the iterator; removing from the map inside the loop would throw
            // ConcurrentModificationException.
            Iterator<Entry> it = board.values().iterator();
            while (it.hasNext()) {
                if (TesterProfiles.isTesterName(it.next().name())) {
                    it.remove();
                    removed++;
                }
            }
        }
        // Set and marked dirty even when nothing was removed, so the flag persists and a later
        // call returns -1.
        testerWipeDone = true;
        setDirty();
        return removed;
    }

    public static SavedData.Factory<LeaderboardData> factory() {
        return new SavedData.Factory<>(LeaderboardData::new, (tag, lookup) -> load(tag));
    }

    private static LeaderboardData load(CompoundTag tag) {
        LeaderboardData data = new LeaderboardData();
        // Meta lives under a reserved key so it can never be parsed as a board.
        data.testerWipeDone = tag.getCompound(META_KEY).getBoolean("tester_wipe_done");
        for (String category : tag.getAllKeys()) {
            // A board whose category is "__meta" cannot round-trip: save overwrites it with the
            // meta tag and load skips it.
            if (category.equals(META_KEY)) continue;
            ListTag rows = tag.getList(category, Tag.TAG_COMPOUND);
            Map<UUID, Entry> board = new HashMap<>();
            for (int i = 0; i < rows.size(); i++) {
                CompoundTag row = rows.getCompound(i);
                // Rows without a UUID id are dropped silently.
                if (!row.hasUUID("id")) continue;
                UUID id = row.getUUID("id");
                board.put(id, new Entry(id, row.getString("name"), row.getLong("value")));
            }
            data.boards.put(category, board);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        for (Map.Entry<String, Map<UUID, Entry>> board : boards.entrySet()) {
            ListTag rows = new ListTag();
            for (Entry e : board.getValue().values()) {
                CompoundTag row = new CompoundTag();
                row.putUUID("id", e.id());
                row.putString("name", e.name());
                row.putLong("value", e.value());
                rows.add(row);
            }
            tag.put(board.getKey(), rows);
        }
        CompoundTag meta = new CompoundTag();
        meta.putBoolean("tester_wipe_done", testerWipeDone);
        tag.put(META_KEY, meta);
        return tag;
    }

    /**
     * Keeps the player's value if it improves: higher-is-better usually, lower-is-
     * better (times) when asked. Returns true if it changed the board.
     */
    public boolean submit(String category, UUID id, String name, long value, boolean lowerIsBetter) {
        Map<UUID, Entry> board = boards.computeIfAbsent(category, k -> new HashMap<>());
        Entry current = board.get(id);
        if (current != null) {
            // Ties are not better, so an equal value keeps the old entry and its stored name. A
            // first entry is always accepted, whatever its value.
            boolean better = lowerIsBetter ? value < current.value() : value > current.value();
            if (!better) return false;
        }
        // The name is refreshed only here, so it shows the player's name at their last
        // improvement.
        board.put(id, new Entry(id, name, value));
        setDirty();
        return true;
    }

    /** Top entries, best first per the board's direction, capped at {@code limit}. */
    public List<Entry> top(String category, int limit, boolean lowerIsBetter) {
        Map<UUID, Entry> board = boards.get(category);
        if (board == null) return List.of();
        List<Entry> rows = new ArrayList<>(board.values());
        // List.sort is stable, but the rows come from a HashMap, so the order among equal values
        // is unspecified.
        rows.sort((a, b) -> lowerIsBetter ? Long.compare(a.value(), b.value())
                : Long.compare(b.value(), a.value()));
        // Returns a view over a fresh list. A missing board gives an empty immutable list.
        return rows.subList(0, Math.min(limit, rows.size()));
    }
}
