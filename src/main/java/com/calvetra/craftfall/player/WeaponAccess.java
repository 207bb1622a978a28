package com.calvetra.craftfall.player;

import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Refuses weapons that aren't yours.
 *
 * <p>Each weapon may belong to a class. If you are of that class (or your pathway also wields it),
 * you can attack, swing at blocks and use it; otherwise the action is cancelled.
 *
 * <p>Items without a class stay open, and so does everything for a player with no class yet.
 */
public class WeaponAccess {

    /** What class, if any, this stack belongs to. May be NONE. */
    public static PlayerClass classOf(ItemStack stack) {
        return WeaponClasses.of(stack);
    }

    /** May {@code player} wield this stack? Yes if:
     *  the item has no class,
     *  the player has no class yet,
     *  the player holds the item's class,
     *  or the player's pathway also wields that class. */
    public static boolean canUse(ServerPlayer player, ItemStack stack) {
        PlayerClass need = classOf(stack);
        // Items with no class are open to everyone.
        if (need == PlayerClass.NONE) return true;                  // neutral / not a weapon
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        PlayerClass mine = PlayerClass.byId(data.getPlayerClass());
        // Classless players may use anything, so a new player is never locked out.
        if (mine == PlayerClass.NONE) return true;                  // no class yet: not locked out
        if (mine == need) return true;
        Pathway path = Pathway.byId(data.getPathway());
        // The last check requires the pathway's extra class to equal the item's class exactly.
        return path.alsoWields == need;
    }

    /**
     * The line shown when refused.
     */
    public static Component refusal(ItemStack stack) {
        PlayerClass need = classOf(stack);
        return Component.literal(
            "A " + need.display + " weapon. Yours will not answer to it."
        ).withStyle(ChatFormatting.RED);
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Attacks are judged by the main-hand item.
        ItemStack held = player.getMainHandItem();
        if (canUse(player, held)) return;
        // The true flag shows the refusal above the hotbar rather than in chat.
        player.displayClientMessage(refusal(held), true);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onSwingBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Uses the event's stack rather than assuming the main hand.
        if (canUse(player, event.getItemStack())) return;
        player.displayClientMessage(refusal(event.getItemStack()), true);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack held = event.getItemStack();
        if (canUse(player, held)) return;
        player.displayClientMessage(refusal(held), true);
        event.setCanceled(true);
    }
}
