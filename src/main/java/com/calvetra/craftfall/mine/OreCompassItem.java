package com.calvetra.craftfall.mine;

import com.calvetra.craftfall.network.CFNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The ore compass: using it opens the ore picker, whose rows ask the server to scan. Never consumed. */
public class OreCompassItem extends Item {

    public OreCompassItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server sends the open request. Both sides report success.
        if (player instanceof ServerPlayer sp) CFNetwork.openOreCompass(sp);
        return InteractionResultHolder.success(stack);
    }
}
