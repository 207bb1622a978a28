package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.camera.CameraState;
import com.calvetra.craftfall.network.DashPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Dash input. The direction comes from what you are holding, not from where you
 * look.
 *
 * The exception is cursor-free mode, where the cursor is on a HUD and what it
 * is pointing at says nothing about where you mean to go.
 */
public class DashInput {
  // Strong enough that a dash is commitment rather than adjustment.
  private static final double STRENGTH = 1.05;
  /**
   * The cooldown is measured from the start of the dash and only on this client.
   */
  private static final long COOLDOWN_MS = 900;

  private static long nextReady = 0;

  public static boolean ready() {
    // A dash needs both the local cooldown to have run out and CFHudState.dashRemaining to be zero
    // or less.
    return System.currentTimeMillis() >= nextReady && CFHudState.dashRemaining <= 0;
  }

  /** The direction to dash in, flat and normalised; null means none was held. */
  private static Vec3 direction(LocalPlayer player) {
    if (CameraState.cursorFree()) return null;

    float forward = player.input.forwardImpulse;
    float strafe = player.input.leftImpulse;
    // This deadzone makes a no-key dash return null, which beginLocal turns into a dash the way
    // the player is facing.
    if (Math.abs(forward) < 0.01f && Math.abs(strafe) < 0.01f) return null;

    // This rotates the key input by yaw. At yaw 0, forward gives (0,0,1) and left gives (1,0,0);
    // at yaw 90, forward gives (-1,0,0).
    double yaw = Math.toRadians(player.getYRot());
    double f = Math.sin(yaw);
    double s = Math.cos(yaw);
    double dx = forward * -f + strafe * s;
    double dz = forward * s + strafe * f;
    double len = Math.sqrt(dx * dx + dz * dz);
    // Forward plus strafe has length about 1.41, so normalising stops diagonals from dashing
    // faster.
    if (len < 0.0001) return null;
    return new Vec3(dx / len, 0.0, dz / len);
  }

  /** Start the dash locally; returns the payload to send (null if not ready). */
  public static DashPayload beginLocal() {
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
    if (player == null) return null;
    if (!ready()) return null;

    // The cooldown starts before any direction is worked out, so a spectator's dash also uses it
    // up.
    nextReady = System.currentTimeMillis() + COOLDOWN_MS;

    Vec3 keyed = direction(player);
    Vec3 look = player.getLookAngle();
    // look.y is clamped to ±0.97 so the steep-look horizontal scale never reaches 0. At 0.97 it is
    // 1.05 × 0.03 × 0.6, about 0.019.
    double pitch = Math.max(-0.97, Math.min(0.97, look.y));

    // Baseline: the rise follows the look pitch, up or down.
    double rise = pitch * 0.8 * STRENGTH;

    // Looking up far enough lifts you off the ground even if you point
    // elsewhere with the keys.
    if (pitch > 0.3) rise = Math.max(rise, 0.62);

    Vec3 flat = keyed;
    double horizontalScale = STRENGTH;
    if (flat == null) {
      // No direction held: go forward, and let looking steeply up replace the
      // lateral speed with height instead.
      double h = Math.sqrt(look.x * look.x + look.z * look.z);
      // Looking straight up or down leaves no horizontal look, so the dash falls back to +Z.
      flat = h < 0.0001 ? new Vec3(0, 0, 1) : new Vec3(look.x / h, 0, look.z / h);
      if (pitch > 0.55) {
        // At a pitch of 0.8 this gives a horizontal scale of 0.126 and a rise of max(0.672, 0.882)
        // = 0.882.
        horizontalScale = STRENGTH * (1.0 - pitch) * 0.6;
        rise = Math.max(rise, 1.05 * STRENGTH * pitch);
      }
    }

    if (!player.isSpectator()) {
      Vec3 m = player.getDeltaMovement();
      player.setDeltaMovement(
          flat.x * horizontalScale,
          Math.max(m.y * 0.2, rise),
          flat.z * horizontalScale);
      player.hasImpulse = true;
      // Vanilla fall damage builds on fallDistance, so resetting it means a dash clears the fall
      // so far.
      player.fallDistance = 0f;
    }

    // Only a keyed direction goes to the server. The pitch-based rise and scaling are applied only
    // locally.
    return keyed == null
        ? DashPayload.facing()
        : new DashPayload((float) keyed.x, (float) keyed.z);
  }
}
