/*
 * Holds one player's four slot bindings and the list of skill ids they own, and converts to and
 * from saved data through CODEC. Binding and owning are stored apart, and nothing here checks that
 * a bound id is unlocked.
 */
package com.calvetra.craftfall.skill;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's slotted skills — Z / X / C / V — and the ones they own.
 * Owning is separate from binding.
 */
public class SkillData {

    public static final int SLOTS = 4;
    /** Key labels for the four slots, in slot order. */
    public static final String[] KEYS = {"Z", "X", "C", "V"};

    /**
     * Both fields are optional and default to empty lists; decoding goes through the two-argument
     * constructor, which pads or trims binds to four slots.
     */
    public static final Codec<SkillData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.listOf().optionalFieldOf("binds", List.of()).forGetter(d -> d.binds),
            Codec.STRING.listOf().optionalFieldOf("unlocked", List.of()).forGetter(d -> d.unlocked))
            .apply(inst, SkillData::new));

    private final List<String> binds = new ArrayList<>();
    private final List<String> unlocked = new ArrayList<>();

    public SkillData() {
        this(List.of(), List.of());
    }

    public SkillData(List<String> binds, List<String> unlocked) {
        for (int i = 0; i < SLOTS; i++) {
            // Example: saved binds ["a", null] become ["a", "", "", ""]; entries past index 3 are
            // dropped, and the empty string marks an empty slot.
            this.binds.add(binds != null && i < binds.size() && binds.get(i) != null ? binds.get(i) : "");
        }
        if (unlocked != null) this.unlocked.addAll(unlocked);
    }

    public List<String> binds() {
        return binds;
    }

    public String bound(int slot) {
        return slot >= 0 && slot < SLOTS ? binds.get(slot) : "";
    }

    public void bind(int slot, String skillId) {
        if (slot < 0 || slot >= SLOTS) return;
        String id = skillId == null ? "" : skillId;
        // Binding a skill that's already slotted elsewhere just moves it.
        if (!id.isEmpty()) {
            for (int i = 0; i < SLOTS; i++) {
                if (binds.get(i).equals(id)) binds.set(i, "");
            }
        }
        binds.set(slot, id);
    }

    public void clear(int slot) {
        if (slot >= 0 && slot < SLOTS) binds.set(slot, "");
    }

    public List<String> unlocked() {
        return unlocked;
    }

    public boolean hasUnlocked(String id) {
        return unlocked.contains(id);
    }

    public void unlock(String id) {
        // Null, empty and already-owned ids are ignored.
        if (id != null && !id.isEmpty() && !unlocked.contains(id)) unlocked.add(id);
    }
}
