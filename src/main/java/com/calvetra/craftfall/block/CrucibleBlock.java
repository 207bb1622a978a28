package com.calvetra.craftfall.block;

import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.world.CFWorld;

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

/** The Crucible: opens the reforge, transmute and scrap screen, from level 80. */
public class CrucibleBlock extends Block {
    public CrucibleBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; the level check and the screen both come from the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // Below the unlock level the player is told so in red, and no screen is sent.
        if (sp.getData(CFAttachments.PLAYER_DATA).getLevel() < CFWorld.CRUCIBLE_UNLOCK_LEVEL) {
            sp.sendSystemMessage(Component.literal("The Crucible unlocks at level "
                    + CFWorld.CRUCIBLE_UNLOCK_LEVEL + ".").withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        CFNetwork.openCrucible(sp);
        return InteractionResult.CONSUME;
    }
}
