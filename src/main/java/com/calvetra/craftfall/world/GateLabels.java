/*
 * Keeps one floating text label over the Hub gate and clears labels left at earlier gate spots.
 * refresh first has label place or reuse the Hub label, then has sweepOrphans discard every text
 * display near a fixed list of old offsets. label looks for the gate block at height 65. With no
 * gate it removes any labels there; otherwise it keeps the first label found or builds a new one
 * from an entity tag.
 */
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

/**
 * (Re)creates the floating name label over each teleporter gate.
 */
public class GateLabels {

    /** Half-width the label positions are measured from. */
    private static final int LEGACY_HALF = 58;

    /** Places the Hub gate's label and removes labels left at old gate spots. */
    public static void refresh(ServerLevel level, int centerX) {
        // Both offsets are 58 - 21 = 37, so the gate is checked at (centerX - 37, 65, -37); z is
        // not shifted by centerX.
        label(level, centerX - (LEGACY_HALF - 21), -(LEGACY_HALF - 21), CFBlocks.HUB_TELEPORTER.get(), "The Hub",
            ChatFormatting.AQUA);
        sweepOrphans(level, centerX);
    }

    /**
     * Discards any text displays still standing at old gate spots.
     */
    private static void sweepOrphans(ServerLevel level, int centerX) {
        int e = -(LEGACY_HALF - 9);
        int far = 48;
        // With e = -49 the spots lie on offsets -49, -41 and -33, plus (48, 48) and (-48, 48);
        // none of their boxes reaches the Hub label at -36.5.
        int[][] old = {{e, e}, {e + 8, e}, {e + 16, e},
            {e, e + 8}, {e, e + 16}, {e + 8, e + 8},
            {far, far}, {-far, far}};
        for (int[] spot : old) {
            int x = centerX + spot[0];
            int z = spot[1];
            // Spans heights 65 to 68, so it covers labels spawned at 66.1.
            AABB box = new AABB(x - 1.5, 65, z - 1.5, x + 1.5, 68, z + 1.5);
            for (Display.TextDisplay d : level.getEntitiesOfClass(Display.TextDisplay.class, box, d -> true)) {
                d.discard();
            }
        }
    }

    private static void label(ServerLevel level, int x, int z, Block gate, String text,
                              ChatFormatting colour) {
        BlockPos at = new BlockPos(x, 65, z);
        // No gate, no label.
        boolean present = level.getBlockState(at).is(gate);
        AABB box = new AABB(x - 1.5, 65, z - 1.5, x + 1.5, 68, z + 1.5);
        List<Display.TextDisplay> existing = level.getEntitiesOfClass(Display.TextDisplay.class, box, d -> true);
        if (!present) {
            existing.forEach(Entity::discard);
            return;
        }
        // Duplicates are trimmed to the first one returned, index 0.
        if (existing.size() > 1) {
            for (int i = 1; i < existing.size(); i++) {
                existing.get(i).discard();
            }
        }
        // An existing label is kept as it is, so a changed name or colour is not applied to it.
        if (!existing.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        // The entity type is read from the tag's id.
        tag.putString("id", "minecraft:text_display");
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x + 0.5));
        pos.add(DoubleTag.valueOf(66.1));
        pos.add(DoubleTag.valueOf(z + 0.5));
        tag.put("Pos", pos);
        tag.putString("alignment", "center");
        // The colour travels inside the JSON component, not as a separate tag.
        tag.putString("text", Component.Serializer.toJson(Component.literal(text).withStyle(colour), level.registryAccess()));
        tag.putString("billboard", "center");
        tag.putInt("background", 0);
        tag.putBoolean("see_through", false);
        tag.putInt("view_range", 2);
        Entity entity = EntityType.loadEntityRecursive(tag, level,
            created -> created);
        // A failed load gives null, and then nothing is added.
        if (entity != null) {
            level.addFreshEntity(entity);
        }
    }

}
