/*
 * A potion item whose name, tooltip and drink action all come from the PotionData stored on the
 * stack. Reading that data returns null for a stack without a recipe, and each method then falls
 * back to an empty or failed result. Drinking runs only on the server. PotionService decides
 * whether the drink happens, and the stack shrinks only after it succeeds.
 */
package com.calvetra.craftfall.alchemy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A potion vessel. The stack's actual potion lives in its {@code cf_potion} custom data (see {@link PotionData}).
 */
public class PotionItem extends Item
{
    public final int colour;

    public PotionItem(Properties props, int colour)
    {
        // Overrides the stack size on whatever properties are passed in, so every potion variant
        // stacks to 16.
        super(props.stacksTo(16));
        this.colour = colour;
    }


    @Override
    public Component getName(ItemStack stack)
    {
        PotionData d = PotionData.read(stack);

        if (d == null)
        {
            // Covers stacks with no readable potion data.
            return Component.literal("Empty Potion").withStyle(ChatFormatting.GRAY);
        }

        // Tints the name with COLOURS at colourIndex, the same index PotionData uses to choose
        // this item variant.
        return Component.literal(d.name())
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(PotionData.COLOURS[d.colourIndex()])));
    }


    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag)
    {
        PotionData d = PotionData.read(stack);

        if (d == null)
        {
            return;
        }

        // A working cleansing draught shows only this line, with no duration or instability. A dud
        // cleansing draught falls through and shows struck-out stat lines instead.
        if (d.cleansing && !d.dud)
        {
            tooltip.add(Component.literal("Ends all active potions").withStyle(ChatFormatting.AQUA));
            return;
        }

        // one line per stat; a dud shows its stats struck through
        for (AlchemyStat s : d.units.keySet())
        {
            if (d.dud)
            {
                tooltip.add(Component.literal(s.label)
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH));
                continue;
            }

            // The value already includes potency. Zero counts as positive and is shown in green.
            double v = d.value(s);
            tooltip.add(Component.literal(s.describe(v)).withStyle(v >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
        }

        tooltip.add(Component.literal(PotionService.formatTime(d.durationTicks())).withStyle(ChatFormatting.GRAY));
        // The shown instability is capped at DUD_AT, so an instability of 13 reads "Instability 10
        // / 10".
        tooltip.add(Component.literal("Instability " + Math.min(d.instability, PotionData.DUD_AT) + " / "
            + PotionData.DUD_AT).withStyle(d.dud ? ChatFormatting.DARK_RED : ChatFormatting.DARK_GRAY));
    }


    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);

        if (player instanceof ServerPlayer sp)
        {
            // If the drink is refused, the stack is left untouched.
            if (!PotionService.tryDrink(sp, stack))
            {
                return InteractionResultHolder.fail(stack);
            }

            // The stack is consumed only after a successful drink.
            stack.shrink(1);

            return InteractionResultHolder.consume(stack);
        }

        // The client side does nothing itself and leaves the outcome to the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
