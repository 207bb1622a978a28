// Stand-in for Minecraft: a player's inventory: 36 main slots (0-8 hotbar), 4 armour, 1 offhand, selected slot; not the real game.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = filled(INVENTORY_SIZE);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    public final Player player;
    public int selected;
    private int timesChanged;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.EMPTY);
        return Arrays.asList(a);
    }

    private List<ItemStack> listFor(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < getContainerSize() ? listFor(slot).get(indexIn(slot)) : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexIn(slot), stack); setChanged(); }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public ItemStack getArmor(int index) { return armor.get(index); }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public void setChanged() { timesChanged++; }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) listFor(i).set(indexIn(i), ItemStack.EMPTY);
        setChanged();
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private boolean canStack(ItemStack into, ItemStack stack) {
        return !into.isEmpty() && ItemStack.isSameItemSameComponents(into, stack) && into.isStackable() && into.getCount() < into.getMaxStackSize();
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (canStack(getItem(selected), stack)) return selected;
        if (canStack(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (canStack(items.get(i), stack)) return i;
        return -1;
    }

    /** Moves as much of the stack as fits into the main inventory (shrinking it); true if anything went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        if (slot >= 0) {
            // An occupied slot always gives false here, while the game's add with a slot tops up a
            // matching stack there.
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copyAndClear());
            return true;
        }
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target >= 0) {
                ItemStack into = getItem(target);
                int move = Math.min(stack.getCount(), into.getMaxStackSize() - into.getCount());
                into.grow(move);
                stack.shrink(move);
                continue;
            }
            int free = getFreeSlot();
            if (free < 0) break;
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            setItem(free, stack.split(move));
        }
        if (stack.getCount() < before) setChanged();
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) { stack.setCount(0); return true; }
        return stack.getCount() < before;
    }

    /** Puts the stack back (selected slot first when it matches); whatever does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) { placeItemBackInInventory(stack, true); }

    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        // sendPacket is ignored, so no slot update is sent to a client as the game does for a
        // server player.
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) target = getFreeSlot();
            if (target < 0) {
                player.drop(stack.copyAndClear(), false);
                break;
            }
            ItemStack into = getItem(target);
            int room = stack.getMaxStackSize() - into.getCount();
            if (into.isEmpty()) setItem(target, stack.split(Math.min(stack.getCount(), room)));
            else { int move = Math.min(stack.getCount(), room); into.grow(move); stack.shrink(move); setChanged(); }
        }
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack in = getItem(slot);
        if (in.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack out = in.split(count);
        if (in.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        return out;
    }

    public void removeItem(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i) == stack) { setItem(i, ItemStack.EMPTY); return; }
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack in = getItem(slot);
        if (in.isEmpty()) return ItemStack.EMPTY;
        listFor(slot).set(indexIn(slot), ItemStack.EMPTY);
        return in;
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) if (ItemStack.isSameItemSameComponents(getItem(i), stack) && !getItem(i).isEmpty()) return true;
        return false;
    }

    /** Saves every non-empty stack with its vanilla slot byte (0-35, armour 100-103, offhand 150). */
    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag t = (CompoundTag) s.save(player.registryAccess());
            t.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) listFor(i).set(indexIn(i), ItemStack.EMPTY);
        for (int n = 0; n < list.size(); n++) {
            CompoundTag t = list.getCompound(n);
            int b = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parseOptional(player.registryAccess(), t);
            if (b < 36) items.set(b, s);
            else if (b >= 100 && b < 104) armor.set(b - 100, s);
            else if (b == 150) offhand.set(0, s);
        }
        setChanged();
    }
}
