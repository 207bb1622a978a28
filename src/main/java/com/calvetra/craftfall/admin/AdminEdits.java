/*
 * Keeps admin field edits aimed at players who are not online, stored as world saved data until
 * the target logs in. queue appends an edit and marks the data dirty so the next world save writes
 * it out. drain removes and returns every edit for one UUID in the order they were queued. save
 * writes each edit as a compound row under "pending", and load reads those rows back.
 */
package com.calvetra.craftfall.admin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-target edits made while the player was offline, kept here until they
 * join. Edits are addressed by UUID, not online presence.
 */
public class AdminEdits extends SavedData {

    /** Saved-data file name. */
    public static final String FILE = "craftfall_admin_edits";

    /**
     * field and value are raw strings, and nothing in this class checks them; by names whoever
     * made the edit.
     */
    public record Edit(UUID target, String field, String value, String by) {}

    /**
     * Kept in insertion order with duplicates allowed, so two edits to the same field for one
     * target both stay and are drained in order.
     */
    private final List<Edit> pending = new ArrayList<>();

    public static Factory<AdminEdits> factory() {
        // A fresh world gets an empty instance; a saved one goes through load, which ignores the
        // lookup provider.
        return new Factory<>(AdminEdits::new, (tag, lookup) -> load(tag));
    }

    private static AdminEdits load(CompoundTag tag) {
        AdminEdits data = new AdminEdits();
        ListTag list = tag.getList("pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            // Rows without a target UUID are dropped; missing string entries read back as empty
            // strings.
            if (!row.hasUUID("target")) {
                continue;
            }
            data.pending.add(new Edit(
                    row.getUUID("target"),
                    row.getString("field"),
                    row.getString("value"),
                    row.getString("by")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Edit edit : pending) {
            CompoundTag row = new CompoundTag();
            row.putUUID("target", edit.target());
            row.putString("field", edit.field());
            row.putString("value", edit.value());
            row.putString("by", edit.by());
            list.add(row);
        }
        tag.put("pending", list);
        return tag;
    }

    public void queue(Edit edit) {
        pending.add(edit);
        setDirty();
    }

    /**
     * Hands back and forgets everything queued for {@code target}.
     */
    public List<Edit> drain(UUID target) {
        List<Edit> mine = new ArrayList<>();
        // Single pass: matches are collected in queue order and the rest stay in their order.
        pending.removeIf(edit -> {
            if (!edit.target().equals(target)) {
                return false;
            }
            mine.add(edit);
            return true;
        });
        // Only marked dirty when something was removed, so logins with nothing queued cause no
        // rewrite.
        if (!mine.isEmpty()) {
            setDirty();
        }
        return mine;
    }

    public int size() {
        return pending.size();
    }
}
