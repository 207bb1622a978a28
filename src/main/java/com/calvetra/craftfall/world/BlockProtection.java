/*
 * Blocks player changes to terrain. It cancels every block break except ore, all entity block
 * placements, and right-clicks on blocks with buckets, hoes, shovels or flint and steel. For
 * explosions, only the list of blocks to destroy is emptied, so nothing is removed but the event
 * itself is not cancelled. The handlers are instance methods, so an instance must be registered on
 * the event bus.
 */
package com.calvetra.craftfall.world;

import com.calvetra.craftfall.mine.OreBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockProtection {
  @SubscribeEvent
  public void onBreak(BlockEvent.BreakEvent event) {
    Player player = event.getPlayer();
    if (event.getState().getBlock() instanceof OreBlock) return; // mining ore is always allowed
    // The cancel applies even when no player is attached to the event; only the message needs one.
    event.setCanceled(true);
    if (player != null) {
      // The true argument shows the message in the action bar rather than in chat.
      player.displayClientMessage(Component.literal("You can't break that here.").withStyle(ChatFormatting.DARK_GRAY), true);
    }
  }
  @SubscribeEvent
  public void onPlace(BlockEvent.EntityPlaceEvent event) {
    event.setCanceled(true);
  }
  @SubscribeEvent
  public void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
    event.setCanceled(true);
  }
  @SubscribeEvent
  public void onExplosionDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
    event.getAffectedBlocks().clear();
  }
  @SubscribeEvent
  public void onRightClickBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
    var item = event.getItemStack().getItem();
    // Matching by item class also covers subclasses of these items, whatever block is clicked.
    if (item instanceof net.minecraft.world.item.BucketItem
        || item instanceof net.minecraft.world.item.HoeItem
        || item instanceof net.minecraft.world.item.ShovelItem
        || item instanceof net.minecraft.world.item.FlintAndSteelItem) {
      event.setCanceled(true);
    }
  }
}
