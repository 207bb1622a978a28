package com.calvetra.craftfall.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Softens and freezes the FOV "snap" from speed modifiers.
 *
 * Normally the whole FOV modifier is low-passed so it glides instead of
 * snapping. Camera only: no effect on hitboxes or movement.
 *
 * While {@link MoveClient#holdFov()} is true, the last shown value is held
 * unchanged; once it clears, gliding resumes from that value.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class FovSteady {
  /** Low-pass coefficient: lower = more lag = calmer. */
  private static final float RATE = 0.12f;
  /**
   * Within 0.001 the value snaps onto the target, so it settles rather than approaching it
   * forever.
   */
  private static final float SNAP = 0.001f;

  /** The FOV currently shown (low-pass state, also the held value while frozen). */
  private static float shown = 1f;

  /** The FOV multiplier in effect right now. */
  public static float modifier() {
    return shown;
  }

  @SubscribeEvent
  public static void onFov(ComputeFovModifierEvent event) {
    // Hold the last shown FOV exactly, whatever the raw modifier does.
    if (MoveClient.holdFov()) {
      // shown is not updated while held, so gliding resumes from exactly this value.
      event.setNewFovModifier(shown);
      return;
    }

    // Steady state: low-pass the raw modifier toward it so it glides.
    float target = event.getNewFovModifier();
    float diff = target - shown;
    // Each call closes 12% of the gap. From 1.0 toward 1.15, the first call gives 1.018.
    shown = Math.abs(diff) < SNAP ? target : shown + diff * RATE;
    event.setNewFovModifier(shown);
  }
}
