/*
 * Stores three wardrobe slots of 41 item stacks each, the index of the slot being worn, and a
 * wall-clock time before which swapping is refused. The constructor turns any input into exactly
 * three mutable 41-entry lists, including the codec's defaults when saved fields are missing.
 * Every index-taking method clamps its index to 0..2. Callers read and write slot contents in
 * place through slot and setSlot, check cooldownLeft before a swap, and call startCooldown
 * afterwards.
 */
package com.calvetra.craftfall.wardrobe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The player's wardrobe: {@link #SLOTS} preset slots, each holding a full
 * carried setup (36 storage slots + 4 armour + offhand = 41 stacks), an
 * active-slot pointer, and a swap cooldown.
 */
public class WardrobeData {

    public static final int SLOTS = 3;
    /**
     * Two minutes, which is 120000 ms.
     */
    public static final long COOLDOWN_MS = 2 * 60 * 1000L;
    public static final int SIZE = 41; // 36 main + 4 armour + offhand

    public static final Codec<WardrobeData> CODEC = RecordCodecBuilder.create(i -> i.group(
            // Each slot: a fixed-size-by-convention list of possibly-empty stacks.
            Codec.list(Codec.list(ItemStack.OPTIONAL_CODEC))
                    .optionalFieldOf("slots", List.of()).forGetter(d -> d.slots),
            Codec.INT.optionalFieldOf("active", 0).forGetter(d -> d.active),
            Codec.LONG.optionalFieldOf("readyAt", 0L).forGetter(d -> d.readyAt)
    ).apply(i, (slots, active, readyAt) ->
            new WardrobeData((List<List<ItemStack>>) (List<?>) slots, active, readyAt)));

    private final List<List<ItemStack>> slots = new ArrayList<>();
    private int active;
    private long readyAt; // epoch millis; swapping allowed when now >= readyAt

    public WardrobeData() {
        this(List.of(), 0, 0L);
    }

    public WardrobeData(List<List<ItemStack>> slots, int active, long readyAt) {
        // Short or missing input slots are padded with EMPTY, and longer ones are cut at 41. For
        // example, saved data with 2 slots of 10 stacks yields 3 slots of 41, with only the first
        // 10 entries of slots 0 and 1 filled.
        for (int s = 0; s < SLOTS; s++) {
            List<ItemStack> copy = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.EMPTY));
            if (s < slots.size()) {
                List<ItemStack> from = slots.get(s);
                for (int k = 0; k < Math.min(SIZE, from.size()); k++) copy.set(k, from.get(k));
            }
            this.slots.add(copy);
        }
        // Clamps to 0..2, so a stored 7 becomes 2 and -1 becomes 0.
        this.active = Math.max(0, Math.min(SLOTS - 1, active));
        this.readyAt = readyAt;
    }

    public List<ItemStack> slot(int index) {
        // Returns the live list rather than a copy, so a caller that needs a snapshot must copy it
        // before a later setSlot overwrites it. An index of 5 reads slot 2.
        return slots.get(Math.max(0, Math.min(SLOTS - 1, index)));
    }

    public void setSlot(int index, List<ItemStack> contents) {
        List<ItemStack> target = slot(index);
        for (int k = 0; k < SIZE; k++) {
            // Writes into the existing list entry by entry. Entries past the end of contents
            // become EMPTY, so passing List.of() empties the slot.
            target.set(k, k < contents.size() ? contents.get(k) : ItemStack.EMPTY);
        }
    }

    public boolean isEmpty(int index) {
        for (ItemStack s : slot(index)) if (!s.isEmpty()) return false;
        return true;
    }

    public int active() {
        return active;
    }

    public void setActive(int index) {
        this.active = Math.max(0, Math.min(SLOTS - 1, index));
    }

    public long cooldownLeft() {
        // Returns zero once readyAt has passed or when it was never set (0). If readyAt is 30000
        // ms ahead, it returns 30000.
        return Math.max(0L, readyAt - System.currentTimeMillis());
    }

    public void startCooldown() {
        this.readyAt = System.currentTimeMillis() + COOLDOWN_MS;
    }
}
