package com.calvetra.craftfall.bag;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The bag, persisted on every player. Plain {@link ItemStack}s, so NBT and
 * components round-trip like any other item attachment; {@code add} stacks
 * matching items so the bag stores types, not copies of copies.
 */
public class BagData {

    /** Upper bound on the number of distinct entries. */
    public static final int MAX_ENTRIES = 4096;

    /**
     * The items field is optional, so a tag without it decodes as an empty bag.
     */
    public static final Codec<BagData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            // Tolerant: a corrupt stack drops to empty rather than failing
            // the whole bag's load.
            ItemStack.OPTIONAL_CODEC.orElse(ItemStack.EMPTY).listOf()
                    .optionalFieldOf("items", List.of()).forGetter(d -> d.items)
    ).apply(inst, BagData::new));

    private final List<ItemStack> items = new ArrayList<>();

    public BagData() { }
    public BagData(List<ItemStack> stored) {
        // Empty stacks are dropped and the rest are copied, so the bag never holds an empty entry.
        for (ItemStack s : stored) if (!s.isEmpty()) items.add(s.copy());
    }

    /**
     * This is the live list, not a copy; mutating it changes the bag.
     */
    public List<ItemStack> items() { return items; }
    public int size() { return items.size(); }
    public boolean isFull() { return items.size() >= MAX_ENTRIES; }

    /** Merge into a matching stack if possible, else take a fresh slot.
     *  Returns false when the bag is genuinely full. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return true;
        for (ItemStack held : items) {
            if (ItemStack.isSameItemSameComponents(held, stack)) {
                // Merged counts are capped well below Integer.MAX_VALUE so
                // they cannot overflow; a stack that would pass the cap is
                // left alone and another match or a fresh entry is used.
                long total = (long) held.getCount() + stack.getCount();
                // The cap is Integer.MAX_VALUE / 2 = 1073741823. Holding 1,000,000,000 and adding
                // 100,000,000 would pass it, so this entry is skipped.
                if (total > Integer.MAX_VALUE / 2) continue;
                held.setCount((int) total);
                // On success the caller's stack is emptied. Callers that still need it must pass a
                // copy.
                stack.setCount(0);
                return true;
            }
        }
        // Fullness is checked only after merging fails, so a full bag still accepts items that
        // match an existing entry.
        if (isFull()) return false;
        items.add(stack.copy());
        stack.setCount(0);
        return true;
    }

    /** Removes up to {@code count} of the stack at {@code index}, returning
     *  what was taken (possibly empty if the slot is gone). */
    public ItemStack take(int index, int count) {
        if (index < 0 || index >= items.size() || count <= 0) return ItemStack.EMPTY;
        ItemStack held = items.get(index);
        int taken = Math.min(count, held.getCount());
        ItemStack out = held.copy();
        out.setCount(taken);
        held.shrink(taken);
        // Removing an entry shifts every later index down by one. Row indices from an earlier
        // BagView.build then point at different entries.
        if (held.isEmpty()) items.remove(index);
        return out;
    }

    public void clear() { items.clear(); }
}
