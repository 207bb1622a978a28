/*
 * Handles a right-click on the altar. On the server, it asks RebirthService whether the player is
 * barred from rebirth, then either shows that reason in red chat or sends the rebirth menu over
 * the network.
 */
package com.calvetra.craftfall.block;

import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.rebirth.RebirthService;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The altar that opens the rebirth picker. */
public class RebirthAltarBlock extends Block {
    public RebirthAltarBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only acknowledges the click; the check and the menu are server work.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // A non-null reason withholds the menu; CONSUME is returned on both paths so the click
        // counts as handled.
        String blocked = RebirthService.blockedReason(sp);
        if (blocked != null) {
            sp.sendSystemMessage(Component.literal(blocked).withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        CFNetwork.sendRebirthMenu(sp);
        return InteractionResult.CONSUME;
    }
}
