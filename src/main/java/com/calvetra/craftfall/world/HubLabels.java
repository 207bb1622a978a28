package com.calvetra.craftfall.world;

import com.calvetra.craftfall.registry.CFBlocks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/** Keeps a {@link Display.TextDisplay} caption over every hub gate and room
 *  fitting. Captions are server-spawned Display entities, centred over each
 *  block and a little above it.
 *
 *  <p>A caption only exists while its block is in place: when the block is gone
 *  the caption is removed, and it gets a fresh one once the block is set again.
 *  The entity is built from a tag so every display property sits in one place. */
public class HubLabels {

    /** how often, in ticks, to re-check which captions should exist */
    public static final int EVERY = 200;

    public static void refresh(ServerLevel hub) {
        for (HubGates.Gate g : HubGates.GATES) {
            // Must equal HubGates.GATE_X, which is private to that class.
            int x = g.leftSide() ? -6 : 6;
            label(hub, x, g.z(), HubGates.blockFor(g), g.name(), colourOf(g));
        }

        /* the fittings of the two rooms get captions too */
        int labX = HubRooms.centreX(HubRooms.LAB), vaultX = HubRooms.centreX(HubRooms.VAULT);
        // These offsets must match where HubRooms.fitLab sets these blocks, or the caption never
        // appears.
        label(hub, labX - 5, HubRooms.LAB.z(), CFBlocks.CRUCIBLE.get(), "The Crucible", ChatFormatting.LIGHT_PURPLE);
        label(hub, labX + 6, HubRooms.LAB.z(), CFBlocks.SANCTUM_TELEPORTER.get(), "Sanctum of Beginnings", ChatFormatting.LIGHT_PURPLE);
        label(hub, vaultX, HubRooms.VAULT.z(), CFBlocks.STRONGHOLD_TELEPORTER.get(), "The Riven Stronghold", ChatFormatting.DARK_PURPLE);
    }

    private static ChatFormatting colourOf(HubGates.Gate g) {
        return switch (g.dest()) {
            case MINE -> ChatFormatting.GRAY;
            case RUSH -> ChatFormatting.YELLOW;
            case INFERNO -> ChatFormatting.RED;
            case FRONTIER -> ChatFormatting.GREEN;
            case JUDGEMENT -> ChatFormatting.GOLD;
            case DEEP -> ChatFormatting.DARK_AQUA;
            default -> ChatFormatting.AQUA;
        };
    }

    /** One caption per block, present exactly when that block is at (x, 65, z).
     *  Extra captions in the box are discarded. */
    private static void label(ServerLevel level, int x, int z, Block gate, String text, ChatFormatting colour) {
        BlockPos at = new BlockPos(x, 65, z);
        boolean present = level.getBlockState(at).is(gate);

        // The box reaches 1.5 blocks each way around the column and spans y 65..68; the caption
        // spawned at 66.1 lies inside it. Any text display in the box counts, not only ones
        // spawned here.
        AABB box = new AABB(x - 1.5, 65.0, z - 1.5, x + 1.5, 68.0, z + 1.5);
        List<Display.TextDisplay> existing = level.getEntitiesOfClass(Display.TextDisplay.class, box, e -> true);
        if (!present) {
            /* block gone: drop the caption too */
            for (Display.TextDisplay e : existing) e.discard();
            return;
        }
        if (existing.size() > 1) {
            // Keeps the first caption the query returned and discards the others.
            for (int i = 1; i < existing.size(); i++) existing.get(i).discard();
        }
        if (!existing.isEmpty()) return;   // already there

        CompoundTag tag = new CompoundTag();
        tag.putString("id", "minecraft:text_display");
        ListTag pos = new ListTag();
        // Centred over the block. The block fills y 65..66, so the caption floats 0.1 above its
        // top.
        pos.add(DoubleTag.valueOf(x + 0.5)); pos.add(DoubleTag.valueOf(66.1)); pos.add(DoubleTag.valueOf(z + 0.5));
        tag.put("Pos", pos);
        tag.putString("alignment", "center");
        tag.putString("text", Component.Serializer.toJson(Component.literal(text).withStyle(colour), level.registryAccess()));
        tag.putString("billboard", "center");
        // ARGB 0 gives a fully transparent background.
        tag.putInt("background", 0);
        tag.putBoolean("see_through", false);
        tag.putInt("view_range", 2);

        // Returns null when the tag cannot be loaded. Nothing is spawned then, and the next
        // refresh tries again.
        Entity label = EntityType.loadEntityRecursive(tag, level, e -> e);
        if (label != null) level.addFreshEntity(label);
    }
}
