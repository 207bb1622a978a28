// Stand-in for Minecraft: a block template (relative positions and states) placed into a level; not the real game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    public record BlockInfo(BlockPos pos, BlockState state) {}

    private final Vec3i size;
    private final List<BlockInfo> blocks;

    public StructureTemplate(Vec3i size, List<BlockInfo> blocks) {
        this.size = size;
        this.blocks = new ArrayList<>(blocks);
    }

    public Vec3i getSize() { return size; }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    /** Places every block (rotated about the pivot, run through the processors) at offset + relative position. */
    public boolean placeInWorld(Level level, BlockPos offset, BlockPos pivotHint, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        BlockPos pivot = settings.getRotationPivot();
        // Template entities are never placed here, whatever isIgnoreEntities says, unlike
        // Minecraft.
        for (BlockInfo info : blocks) {
            BlockState state = info.state();
            for (StructureProcessor p : settings.getProcessors()) {
                if (state == null) break;
                state = p.process(state, random);
            }
            if (state == null) continue;
            BlockPos rel = rotate(info.pos(), settings.getRotation(), pivot);
            // Placed as stored; Minecraft also mirrors and rotates each state to match the
            // settings.
            level.setBlock(offset.offset(rel), state, flags);
        }
        // True even for an empty template, where Minecraft returns false.
        return true;
    }

    /** The box the template fills when placed at pos with these settings (rotated about the pivot). */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos a = rotate(BlockPos.ZERO, settings.getRotation(), settings.getRotationPivot());
        BlockPos b = rotate(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1), settings.getRotation(),
                settings.getRotationPivot());
        return new BoundingBox(pos.getX() + a.getX(), pos.getY() + a.getY(), pos.getZ() + a.getZ(),
                pos.getX() + b.getX(), pos.getY() + b.getY(), pos.getZ() + b.getZ());
    }

    private static BlockPos rotate(BlockPos p, Rotation r, BlockPos pivot) {
        int x = p.getX() - pivot.getX(), z = p.getZ() - pivot.getZ();
        return switch (r) {
            case NONE -> p;
            case CLOCKWISE_90 -> new BlockPos(pivot.getX() - z, p.getY(), pivot.getZ() + x);
            case CLOCKWISE_180 -> new BlockPos(pivot.getX() - x, p.getY(), pivot.getZ() - z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(pivot.getX() + z, p.getY(), pivot.getZ() - x);
        };
    }
}
