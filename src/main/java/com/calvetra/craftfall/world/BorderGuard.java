/*
 * Keeps plates and players inside the overworld border by widening it to the vanilla maximum.
 * ensureCovers tests whether a plate's x span lies inside the border. ensureAll runs that test
 * once, for the highest index among active and reserved plates. checkPlayer re-centres the border
 * on 0,0 and widens it when an overworld player stands outside. Each change is logged to standard
 * output.
 */
package com.calvetra.craftfall.world;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.profile.ProfileStore;

import net.minecraft.world.level.border.WorldBorder;

public final class BorderGuard {
  private BorderGuard() {}
  private static final double VANILLA_MAX_SIZE = 59_999_968.0;
  public static void ensureCovers(net.minecraft.server.MinecraftServer server, int plateIndex) {
    if (server == null || plateIndex < 0) return;
    WorldBorder border = server.overworld().getWorldBorder();
    double x = PlateRegistry.originX(plateIndex);
    // The plate is treated as 124 blocks wide and tested only along z 0.
    double half = 62.0;
    if (border.isWithinBounds(x - half, 0) && border.isWithinBounds(x + half, 0)) return;
    // A border already at maximum is left alone, even if the plate still lies outside it.
    if (border.getSize() >= VANILLA_MAX_SIZE) return;
    double before = border.getSize();
    border.setSize(VANILLA_MAX_SIZE);
    System.out.println("[Craftfall] Plate " + plateIndex + " (x=" + (int) x + ") was outside the world border (size "
        + (long) before + "); widened the overworld border to the vanilla maximum.");
  }
  public static void ensureAll(net.minecraft.server.MinecraftServer server) {
    int far = -1;
    // Only the largest index is checked. With no plates, far stays at -1 and ensureCovers returns
    // at once.
    for (int i : PlateRegistry.activeIndices(server).values()) far = Math.max(far, i);
    for (int i : ProfileStore.reservedPlates(server)) far = Math.max(far, i);
    ensureCovers(server, far);
  }
  public static void checkPlayer(net.minecraft.server.level.ServerPlayer p) {
    if (p == null || !p.level().dimension().equals(net.minecraft.world.level.Level.OVERWORLD)) return;
    WorldBorder border = p.serverLevel().getWorldBorder();
    if (border.isWithinBounds(p.blockPosition())) return;
    double beforeSize = border.getSize();
    double cx = border.getCenterX();
    double cz = border.getCenterZ();
    // The centre is reset as well, because widening around an off-origin centre need not bring the
    // player back inside.
    border.setCenter(0, 0);
    border.setSize(VANILLA_MAX_SIZE);
    System.out.println("[Craftfall] " + p.getGameProfile().getName()
        + " stood outside the world border at " + (int) p.getX() + "," + (int) p.getZ()
        + " (border size " + (long) beforeSize + ", centre " + (int) cx + "," + (int) cz + "); re-centred at 0,0"
        + " and widened to the vanilla maximum.");
  }
}
