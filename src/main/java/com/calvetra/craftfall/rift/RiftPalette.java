/*
 * Maps each rift type to the seven block states its rooms are built from: floor, floor trim, wall,
 * pillar, ceiling, lamp and door frame, in that component order.
 */
package com.calvetra.craftfall.rift;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block set each rift type dresses its rooms with.
 */
public record RiftPalette(BlockState floor, BlockState floorTrim, BlockState wall, BlockState pillar,
                         BlockState ceiling, BlockState lamp, BlockState doorFrame) {

    public static RiftPalette of(RiftType type) {
        // The switch expression has no default, so every RiftType needs a case here or the class
        // stops compiling.
        return switch (type) {
            // Sunken reuses dark prismarine for floor, pillar and door frame, and prismarine
            // bricks for trim and ceiling.
            case SUNKEN -> new RiftPalette(
                    Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.PRISMARINE_BRICKS.defaultBlockState(),
                    Blocks.PRISMARINE.defaultBlockState(), Blocks.DARK_PRISMARINE.defaultBlockState(),
                    Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.SEA_LANTERN.defaultBlockState(),
                    Blocks.DARK_PRISMARINE.defaultBlockState());
            case INFERNAL -> new RiftPalette(
                    Blocks.POLISHED_BASALT.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                    Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Blocks.BASALT.defaultBlockState(),
                    Blocks.BLACKSTONE.defaultBlockState(), Blocks.SHROOMLIGHT.defaultBlockState(),
                    Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            // Labyrinth lights its rooms with end rods and repeats stone bricks for both floor and
            // wall.
            case LABYRINTH -> new RiftPalette(
                    Blocks.STONE_BRICKS.defaultBlockState(), Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
                    Blocks.STONE_BRICKS.defaultBlockState(), Blocks.CHISELED_STONE_BRICKS.defaultBlockState(),
                    Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), Blocks.END_ROD.defaultBlockState(),
                    Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        };
    }
}
