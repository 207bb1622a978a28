package com.calvetra.craftfall.armor;

import com.calvetra.craftfall.accessory.AccessoryItem;
import com.calvetra.craftfall.accessory.AccessorySlots;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * What the Halo gives its wearer, whether it is worn on the head ({@link HaloItem}) or as the
 * Angelic Halo accessory: a slow, controlled descent, and (applied in StatSystem) +20% spell
 * damage.
 */
public class HaloEffects {

    /** Is the player wearing a Halo, on the head or among the worn accessories? */
    public static boolean isWearing(Player player) {
        if (player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof HaloItem) return true;
        // The worn accessories are kept on the server only.
        if (!(player instanceof ServerPlayer sp)) return false;
        for (AccessoryItem item : AccessorySlots.items(sp)) {
            if (item.aura() == AccessoryItem.AuraType.HALO) return true;
        }
        return false;
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Refreshed twice a second for a second and a half, so the descent never lapses while
        // the Halo is worn and ends shortly after it comes off. No particles and no icon.
        if (player.tickCount % 10 != 0 || !isWearing(player)) return;
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 30, 0, false, false, false));
    }
}
