package com.calvetra.craftfall.player;

import com.calvetra.craftfall.weapon.StatWeapon;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Combat rules tied to class and weapon.
 *
 * <p>The held weapon decides whether a melee swing lands: a {@link StatWeapon} carries
 * {@code strikesInMelee} and the attack is cancelled where it is false. Anything else strikes
 * normally.
 *
 * <p>Players without a class take no incoming damage.
 */
public class ClassCombat {

    public static boolean strikesInMelee(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        // An empty hand or any item that is not a StatWeapon strikes normally.
        if (held.getItem() instanceof StatWeapon weapon) {
            return weapon.strikesInMelee();
        }
        return true;
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (strikesInMelee(player)) {
            return;
        }
        // Cancelling the attack event stops the swing from landing at all.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onIncoming(LivingIncomingDamageEvent event) {
        // Only server players are checked; other entities take damage as usual.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only classless players are shielded. Choosing a class ends this immunity, which choose
        // announces.
        if (ClassService.of(player) != PlayerClass.NONE) {
            return;
        }
        event.setCanceled(true);
    }

    public static void announceProtectionEnded(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("You can be hurt now. Good luck.").withStyle(ChatFormatting.DARK_GRAY));
    }
}
