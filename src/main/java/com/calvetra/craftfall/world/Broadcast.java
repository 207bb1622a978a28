package com.calvetra.craftfall.world;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class Broadcast {
  // Server-wide: visible to everyone on the server.
  public static void toServer(net.minecraft.server.MinecraftServer server, net.minecraft.server.level.ServerPlayer who, String what) {
    if (server == null || who == null) return;
    // false sends to chat rather than the action bar. The name is gray and the message bold gold.
    server.getPlayerList().broadcastSystemMessage(
        Component.literal(who.getGameProfile().getName() + " ").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(what).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)), false);
  }
  // Plate-local: only players currently standing on this plate.
  public static void toPlate(net.minecraft.server.MinecraftServer server, int plateIndex, Component message) {
    if (server == null) return;
    for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers()) {
      // Plates lie in the overworld, so players in other dimensions are skipped whatever their x.
      if (p.level().dimension().equals(net.minecraft.world.level.Level.OVERWORLD)
          && com.calvetra.craftfall.instance.PlateBounds.indexAt(p.getX()) == plateIndex) {
        p.sendSystemMessage(message);
      }
    }
  }
  public static void toPlayer(net.minecraft.server.level.ServerPlayer player, Component message) {
    if (player != null) player.sendSystemMessage(message);
  }
}
