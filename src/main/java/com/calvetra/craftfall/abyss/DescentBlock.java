/*
 * Handles use of the descent stair on the server: it finds the user's run, lets the run name a
 * reason to refuse and shows it on the action bar, and otherwise plays a sound and hands the
 * descent to the run.
 */
package com.calvetra.craftfall.abyss;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The way down to the next level. Opens once the level's objective is met and every
 * member down in the Abyss is gathered with the one using it. */
public class DescentBlock extends Block {

    public DescentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success; the server makes the decision.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        AbyssSession run = AbyssSession.of(sp);
        if (run == null) {
            sp.displayClientMessage(Component.literal("This is not your descent.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Non-null is the unmet objective's description, or names an online member who is outside
        // the Abyss or more than 16 blocks away.
        String waiting = run.cannotDescend(sp);
        if (waiting != null) {
            sp.displayClientMessage(Component.literal(waiting).withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.7f, 1.4f);
        // Raises the level, records times and depth, rebuilds this column's floor and teleports
        // members still in the Abyss to the new entrance.
        run.descend(sp.getServer());
        return InteractionResult.CONSUME;
    }
}
