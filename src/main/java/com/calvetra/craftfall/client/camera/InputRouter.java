package com.calvetra.craftfall.client.camera;

import com.calvetra.craftfall.weapon.AutoBowItem;
import com.calvetra.craftfall.weapon.BeamStaffItem;
import com.calvetra.craftfall.weapon.DualityWeaponItem;
import com.calvetra.craftfall.weapon.MageStaffItem;
import com.calvetra.craftfall.weapon.SpecialBowItem;
import com.calvetra.craftfall.weapon.StatWeapon;
import com.calvetra.craftfall.weapon.SummonItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Filters interaction keys while the cursor is free.
 *
 * <ul>
 *   <li><b>Attack</b>: cancelled for ranged weapons (bows, staffs, summons,
 *       a non-melee duality weapon). Melee attack is left alone.</li>
 *   <li><b>Use</b>: cancelled entirely.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class InputRouter {

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // While the cursor is captured, every interaction key passes untouched.
        if (!CameraState.cursorFree()) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Right-click does nothing while the cursor drives the camera.
        if (event.isUseItem()) {
            // Use is cancelled before any item check, so it is swallowed whatever is held.
            event.setCanceled(true);
            return;
        }

        if (!event.isAttack()) return;
        // Only the main-hand item decides; the off-hand item is never checked.
        ItemStack held = mc.player.getItemInHand(InteractionHand.MAIN_HAND);

        // Ranged weapons: swallow the click.
        if (isRanged(held)) event.setCanceled(true);
        // Melee: leave the attack key alive.
    }

    /** Weapons whose attack is a held-key draw rather than a per-tick strike. */
    public static boolean isRangedPublic(ItemStack stack) { return isRanged(stack); }

    private static boolean isRanged(ItemStack stack) {
        // Items that are not a StatWeapon never count as ranged.
        if (!(stack.getItem() instanceof StatWeapon)) return false;
        // A DualityWeaponItem counts as ranged only while isMelee() is false.
        return stack.getItem() instanceof SpecialBowItem
            || stack.getItem() instanceof AutoBowItem
            || stack.getItem() instanceof MageStaffItem
            || stack.getItem() instanceof BeamStaffItem
            || stack.getItem() instanceof SummonItem
            || (stack.getItem() instanceof DualityWeaponItem d && !d.isMelee());
    }
}
