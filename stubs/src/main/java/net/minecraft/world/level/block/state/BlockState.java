// Stand-in for Minecraft: one state of a block (its property values); not the real game.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BlockTags.contains(tag, owner); }
    /**
     * Only the plain air block counts here, whereas Minecraft also treats cave air and void air as
     * air.
     */
    public boolean isAir() { return owner == Blocks.AIR; }
    public boolean canBeReplaced() { return owner.properties().replaceable; }
    public boolean liquid() { return owner.properties().liquid; }
    public boolean blocksMotion() { return owner.properties().hasCollision; }
    public float getDestroySpeed(Level level, BlockPos pos) { return owner.properties().destroyTime; }

    /**
     * Always a full cube or nothing here, whereas Minecraft asks the block for its own shape, so
     * slabs, fences and the like collide differently there.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return owner.properties().hasCollision ? Shapes.block() : Shapes.empty();
    }

    // Host entry points: they call the block's hooks with this state.
    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void attack(Level level, BlockPos pos, Player player) { owner.attack(this, level, pos, player); }
}
