/*
 * Holds static client-side fields for damage tracking, including the last source, hurt time,
 * health, tick count, running totals and last description. It also has a helper that formats a
 * DamageSource as one line. The tick handler is registered on the client event bus but has an
 * empty body, so the shown code updates none of these fields.
 */
package com.calvetra.craftfall.client;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Diagnostic only, no mechanics changes. Currently inert: the tick hook does
 * nothing.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public final class DamageProbe {

  private static final boolean ENABLED = false;

  private static DamageSource lastSeen;
  private static int lastHurtTime = 0;

  private static float lastHealth = -1f;

  private static int ticks = 0;

  // Running totals.
  private static int events = 0;
  private static float lost = 0f;

  private static String lastDesc = "";

  private DamageProbe() {}

  @SubscribeEvent
  public static void onClientTick(ClientTickEvent.Post event) {
  }

  /** One-line summary of a damage source: type id, attacker and direct entity. */
  private static String describe(DamageSource src) {
    Entity attacker = src.getEntity();
    Entity direct = src.getDirectEntity();
    String id = src.getMsgId();
    String out = "type=" + id;
    // An attacker that is absent prints as "none/unseen"; the direct entity prints only its type
    // id, or "none".
    out += " attacker=" + (attacker == null ? "none/unseen" : attacker.getType().getDescriptionId() + " '" + attacker.getName().getString() + "'");
    out += " direct=" + (direct == null ? "none" : direct.getType().getDescriptionId());
    return out;
  }
}
