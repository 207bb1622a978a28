/*
 * Defines an item whose right-click, on the server only, shows the holder a short dark purple hint
 * and then passes the interaction with the held stack unchanged. Its hover text adds four fixed
 * lines below the item name.
 */
package com.calvetra.craftfall.stronghold;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The Riven Sigil. Right-clicking it only tells the player, on the server side, to carry it
 * to the sealed gate in the Hub; the click itself always passes. */
public class EquinoxSigilItem extends Item {

    public EquinoxSigilItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The client runs use too, so this check sends the hint once, from the server, and only
        // when the player is a server player.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            // The true flag shows the text on the action bar above the hotbar instead of in chat.
            sp.displayClientMessage(Component.literal("Carry it to the sealed gate in the Hub.")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        // Pass lets other handlers act on the same click, and the stack is returned without being
        // shrunk.
        return InteractionResultHolder.pass(held);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, java.util.List<Component> tooltip, TooltipFlag flag) {
        // The four lines are appended in this order whatever the tooltip flag or context.
        tooltip.add(Component.literal("Riven Sigil").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.literal("Right click to open the Stronghold of the Equinox").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Eight areas. Consumed on use.").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Carry it to the sealed gate. Level 125 and hardmode")
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
