package com.calvetra.craftfall.player;

import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.crucible.PrefixAttributes;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.talisman.TalismanManager;
import com.calvetra.craftfall.world.CFWorld;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Keeps the player's attributes in agreement with their real state and pushes
 * them to the client after a dimension change or a respawn.
 */
public final class PlayerSync {
    /**
     * The attributes nudged at the end of resync so the server resends them.
     */
    private static final List<Holder<Attribute>> SYNCED = List.of(
            Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED,
            Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.KNOCKBACK_RESISTANCE);

    public static void resync(ServerPlayer sp) {
        // Without a connection there is nothing to send to, so the whole pass is skipped.
        if (sp == null || sp.connection == null) return;
        // The max-health base is always 100; everything above it comes from modifiers.
        AttributeInstance maxHealth = sp.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && maxHealth.getBaseValue() != 100.0) maxHealth.setBaseValue(100.0);
        // Re-derive the talisman, prefix and armour-set bonuses from what is currently worn.
        try {
            // The bonuses are rebuilt before the health clamp below, so the clamp sees the final
            // max health.
            TalismanManager.applyAttributes(sp, TalismanManager.collect(sp));
            PrefixAttributes.apply(sp);
            ArmorSetManager.applyAttributes(sp, ArmorSetManager.wornSet(sp));
        } catch (Exception e) {
            System.out.println("[Craftfall] resync bonus pass failed: " + e);
        }
        // Max health can drop when bonuses are re-derived, for example after a dimension change
        // with different gear. Current health is cut to fit.
        if (sp.getHealth() > sp.getMaxHealth()) sp.setHealth(sp.getMaxHealth());
        // No gravity belongs to the lobby only.
        if (!sp.level().dimension().equals(CFWorld.LOBBY) && sp.isNoGravity()) {
            sp.setNoGravity(false);
        }
        // Bumping the base and putting it back marks the attribute as changed,
        // so the server resends it to the client.
        for (Holder<Attribute> holder : SYNCED) {
            AttributeInstance inst = sp.getAttribute(holder);
            if (inst == null) continue;
            // The base is captured before the bump, so each attribute ends exactly where it
            // started.
            double base = inst.getBaseValue();
            inst.setBaseValue(base + 1.0);
            inst.setBaseValue(base);
        }
        // The HUD is sent last, once every attribute has settled.
        StatSystem.syncHud(sp);
        StatSystem.syncHudExtra(sp);
    }

    private PlayerSync() {
    }

    /**
     * These handlers are instance methods, so an instance of Events must be registered on the bus,
     * not the class.
     */
    public static final class Events {
        @SubscribeEvent
        public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) resync(sp);
        }

        @SubscribeEvent
        public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer sp) resync(sp);
        }
    }
}
