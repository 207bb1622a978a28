package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.registry.CFEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Places a training dummy on top of the block the player aims at, using up one item. */
public class TrainingDummyItem extends Item {

    public TrainingDummyItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client only reports success; the dummy is made on the server.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        TrainingDummy dummy = CFEntities.TRAINING_DUMMY.get().create(level);
        if (dummy == null) return InteractionResult.FAIL;

        BlockPos at = ctx.getClickedPos().above();
        Player player = ctx.getPlayer();
        // Stands in the middle of the block, turned to face the player who placed it.
        float yaw = player == null ? 0f : player.getYRot() + 180f;
        dummy.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, yaw, 0f);
        level.addFreshEntity(dummy);
        ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
