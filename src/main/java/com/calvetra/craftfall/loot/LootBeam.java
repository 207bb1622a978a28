/*
 * Spawns a short-lived loot marker of up to four display entities: a rarity-coloured halo column,
 * a thin white core column, a floating copy of the item and its tinted name. Each part is built as
 * entity NBT and added to the level. Both public show overloads lead into one private show. It
 * applies the owner's LootFilter and a per-owner cap, scatters the position, spawns the parts
 * through spawnBeam, spawnItem and spawnName, and records them in the shared ACTIVE list with an
 * expiry tick. clear discards every recorded entity and empties that list.
 */
package com.calvetra.craftfall.loot;

import com.calvetra.craftfall.crucible.ItemNaming;
import com.calvetra.craftfall.world.CFSweeper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

/**
 * The rarity beam shown where loot drops: a light column with the item
 * and its name floating above it. Built from block, item and text
 * displays rather than particles.
 */
public final class LootBeam {

    public static final boolean ENABLED = false;

    /** Ticks before the display is cleared from the world. */
    public static final int LIFETIME = 100;
    /** Most beams alive at once for one player; further ones are skipped. */
    private static final int MAX_LIVE = 6;

    /**
     * Column height in blocks above the drop position; the item and name are placed relative to
     * its top.
     */
    private static final float HEIGHT = 2.6F;
    /**
     * Width of the core column; spawnBeam also uses it as the threshold at or below which the
     * glass is white rather than rarity-coloured.
     */
    private static final float WIDTH = 0.08F;

    /**
     * Every recorded beam, across all levels and owners; the cap in show counts entries here by
     * owner, and clear empties it after discarding their entities.
     */
    private static final List<Shown> ACTIVE = new ArrayList<>();

    /**
     * A beam at the player's position. Gated by the owner's rarity
     * filter and capped per player.
     */
    public static void show(ServerPlayer player, ItemStack stack) {
        // Checked here because the private show does not test the stack itself before spawning.
        if (player == null || stack == null || stack.isEmpty()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // The player's own UUID becomes the owner, so the filter and cap in the private show
        // apply; the server tick count stamps the expiry.
        show(level, player.getX(), player.getY(), player.getZ(), stack,
                player.getUUID(), player.getServer().getTickCount());
    }

    public static void showAt(ServerPlayer owner, ServerLevel level,
            double x, double y, double z, ItemStack stack) {
    }

    /** A beam at a position, with no owner filter and no cap. */
    public static void show(ServerLevel level, double x, double y,
            double z, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // A null owner skips both the rarity filter and the per-owner cap in the private show.
        show(level, x, y, z, stack, null, level.getServer().getTickCount());
    }

    private static void show(ServerLevel level, double x, double y,
            double z, ItemStack stack, UUID owner, int now) {
        if (owner != null) {
            ServerPlayer p = level.getServer().getPlayerList()
                    .getPlayer(owner);
            // The filter applies only while the owner is online; if getPlayer finds nobody the
            // beam still spawns, though the cap below is still counted.
            if (p != null && !LootFilter.shows(p, stack)) {
                return;
            }
            // Counts this owner's recorded beams; with MAX_LIVE at 6, a seventh is refused while
            // six entries for the owner remain in ACTIVE.
            int live = 0;
            for (Shown s : ACTIVE) {
                if (owner.equals(s.owner())) {
                    live++;
                }
            }
            if (live >= MAX_LIVE) {
                return;
            }
        }

        // Scatter a little so beams from the same spot don't stack.
        double ox = (level.random.nextDouble() - 0.5) * 1.4;
        double oz = (level.random.nextDouble() - 0.5) * 1.4;
        // Each offset lies in [-0.7, 0.7): a nextDouble of 0.9 gives (0.9 - 0.5) * 1.4 = 0.56
        // blocks. Y is not scattered.
        x += ox;
        z += oz;

        // Parts that fail to spawn come back null and are left out, so one recorded beam may hold
        // fewer than four entities.
        List<Entity> parts = new ArrayList<>(3);
        // The halo: a wider, slightly shorter sheath in the rarity colour
        // around the thin white core.
        Entity halo = spawnBeam(level, x, y, z, stack, 0.28F, 2.5479999F);
        if (halo != null) {
            parts.add(halo);
        }
        Entity beam = spawnBeam(level, x, y, z, stack);
        if (beam != null) {
            parts.add(beam);
        }
        // The item floats 0.45 above the column top, at y + 3.05 with HEIGHT at 2.6; the name sits
        // higher, at y + 3.75.
        Entity item = spawnItem(level, x, y + HEIGHT + 0.45, z, stack);
        if (item != null) {
            parts.add(item);
        }
        Entity name = spawnName(level, x, y + HEIGHT + 1.15, z, stack);
        if (name != null) {
            parts.add(name);
        }
        // A beam whose parts all failed is not recorded, so it neither counts toward the cap nor
        // needs discarding.
        if (!parts.isEmpty()) {
            // Expiry is LIFETIME ticks after the stamp: a beam shown at tick 1000 holds expireAt
            // 1100.
            ACTIVE.add(new Shown(parts, now + LIFETIME, owner));
        }
    }

    /** Stained glass by rarity: a coloured beam, not just a coloured dot. */
    private static String glassFor(ItemStack stack) {
        return switch (stack.getRarity()) {
            case UNCOMMON -> "minecraft:lime_stained_glass";
            case RARE -> "minecraft:light_blue_stained_glass";
            case EPIC -> "minecraft:magenta_stained_glass";
            default -> "minecraft:white_stained_glass";
        };
    }

    /**
     * RGB tint for the name text, following the same rarity cases as glassFor, with common and any
     * other rarity falling to near-white.
     */
    private static int colourFor(ItemStack stack) {
        return switch (stack.getRarity()) {
            case UNCOMMON -> 0x7ae07a;
            case RARE -> 0x7ab8ff;
            case EPIC -> 0xd87aff;
            default -> 0xf0f0f0;
        };
    }

    private static Entity spawnBeam(ServerLevel level, double x, double y,
            double z, ItemStack stack) {
        return spawnBeam(level, x, y, z, stack, WIDTH, HEIGHT);
    }

    /**
     * Builds a block_display whose unit block is scaled to width × height × width.
     */
    private static Entity spawnBeam(ServerLevel level, double x, double y,
            double z, ItemStack stack, float width, float height) {
        CompoundTag tag = base("minecraft:block_display", x, y, z);
        CompoundTag state = new CompoundTag();
        // The thin core is white glass; anything wider takes the rarity
        // colour.
        state.putString("Name", width <= WIDTH
                ? "minecraft:white_stained_glass" : glassFor(stack));
        tag.put("block_state", state);
        // A translation of -width/2 on x and z centres the scaled block on the spawn point: the
        // 0.08 core spans -0.04 to 0.04, and the 0.28 halo spans -0.14 to 0.14.
        tag.put("transformation", transformation(-width / 2.0F, 0,
                -width / 2.0F, width, height, width));
        tag.putString("billboard", "fixed");
        // Shifts bind tighter than |, so this is (15 << 20) | (15 << 4) = 15728880, two separate
        // 4-bit fields each set to 15.
        tag.putInt("brightness", 15 << 20 | 15 << 4);
        return spawn(level, tag);
    }

    private static Entity spawnItem(ServerLevel level, double x, double y,
            double z, ItemStack stack) {
        CompoundTag tag = base("minecraft:item_display", x, y, z);
        CompoundTag item = new CompoundTag();
        // Only the item's registry id and a count of 1 are written, so the floating copy shows the
        // item type without the stack's other data.
        item.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem())
                .toString());
        item.putInt("count", 1);
        tag.put("item", item);
        tag.putString("item_display", "ground");
        tag.putString("billboard", "fixed");
        tag.put("transformation", transformation(0, 0, 0, 1.2F, 1.2F, 1.2F));
        tag.putInt("brightness", 15 << 20 | 15 << 4);
        return spawn(level, tag);
    }

    private static Entity spawnName(ServerLevel level, double x, double y,
            double z, ItemStack stack) {
        CompoundTag tag = base("minecraft:text_display", x, y, z);
        // The item's name, tinted by rarity.
        Component name = ItemNaming.decorate(stack).copy()
                .withStyle(style -> style.withColor(
                        TextColor.fromRgb(colourFor(stack))));
        tag.putString("alignment", "center");
        // The tinted component is serialised to JSON with the level's registry access and stored
        // as the text_display's text string.
        tag.putString("text", Component.Serializer.toJson(name,
                level.registryAccess()));
        tag.putString("billboard", "center");
        // No backdrop behind the name.
        tag.putInt("background", 0);
        tag.putBoolean("see_through", false);
        tag.putInt("view_range", 1);
        return spawn(level, tag);
    }

    private static CompoundTag base(String id, double x, double y, double z) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        return tag;
    }

    private static CompoundTag transformation(float tx, float ty, float tz,
            float sx, float sy, float sz) {
        CompoundTag t = new CompoundTag();
        t.put("translation", floats(tx, ty, tz));
        t.put("scale", floats(sx, sy, sz));
        // (0, 0, 0, 1) is the identity quaternion in x, y, z, w order, so neither rotation turns
        // the display.
        t.put("left_rotation", floats(0, 0, 0, 1));
        t.put("right_rotation", floats(0, 0, 0, 1));
        return t;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) {
            list.add(FloatTag.valueOf(v));
        }
        return list;
    }

    private static Entity spawn(ServerLevel level, CompoundTag tag) {
        // Builds the entity from the tag's id and fields; an unknown id yields null, which the
        // private show then leaves out of the beam.
        Entity e = EntityType.loadEntityRecursive(tag, level, entity -> entity);
        if (e == null) {
            return null;
        }
        // Marked temporary for the sweeper.
        CFSweeper.markTemporary(e);
        level.addFreshEntity(e);
        return e;
    }

    public static void burst(ServerLevel level, double x, double y,
            double z, List<ItemStack> stacks) {
    }

    public static void tick(int now) {
    }

    /**
     * Discards every entity of every recorded beam, then empties ACTIVE so the per-owner cap
     * starts from zero.
     */
    public static void clear() {
        for (Shown s : ACTIVE) {
            for (Entity e : s.parts()) {
                e.discard();
            }
        }
        ACTIVE.clear();
    }

    private LootBeam() {
    }

    private static boolean expired(int now, Shown s) {
        if (now < s.expireAt()) {
            return false;
        }
        for (Entity e : s.parts()) {
            e.discard();
        }
        return true;
    }

    /**
     * The entities of one beam, the tick at which they expire, and the owner's UUID, or null for
     * an unowned beam.
     */
    private record Shown(List<Entity> parts, int expireAt, UUID owner) {
    }
}
