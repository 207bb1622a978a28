package com.calvetra.craftfall.client.ui;

import com.calvetra.craftfall.crucible.ItemNaming;
import com.calvetra.craftfall.gear.GearScore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * Replaces the vanilla tooltip of every item with {@link UiTooltip}'s rarity-tinted, glow-bordered
 * box. The item's own tooltip lines are kept, the first line is swapped for the decorated name, and
 * the gear score is appended.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class TooltipHook {

    /**
     * Draws the whole tooltip itself and cancels the event. Every early return before the cancel
     * leaves the vanilla tooltip in place.
     */
    @SubscribeEvent
    public static void onTooltip(RenderTooltipEvent.Pre event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();

        // Copied into an ArrayList because the list is changed below with set(0) and add.
        List<Component> lines = new ArrayList<>(stack.getTooltipLines(
                Item.TooltipContext.EMPTY, mc.player,
                mc.options.advancedItemTooltips ? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL));
        // The name is replaced at index 0, so an empty list can't be decorated and the vanilla
        // tooltip stays.
        if (lines.isEmpty()) return;

        lines.set(0, ItemNaming.decorate(stack)); // rarity prefix on the name
        int score = GearScore.of(stack);
        if (score > 0) lines.add(Component.literal("Gear Score " + score).withStyle(ChatFormatting.GOLD));

        int accent = accentFor(stack);
        UiTooltip.render(event.getGraphics(), mc.font, lines, event.getX(), event.getY(), accent);
        event.setCanceled(true); // suppress the vanilla tooltip
    }

    /** Border tint by item rarity. */
    private static int accentFor(ItemStack stack) {
        // Empty stacks get a neutral grey. The default branch covers COMMON and any other rarity.
        if (stack == null || stack.isEmpty()) return 0xFF8A8AA0;
        return switch (stack.getRarity()) {
            case UNCOMMON -> 0xFF7AE07A;
            case RARE -> 0xFF7AB8FF;
            case EPIC -> 0xFFD87AFF;
            default -> 0xFFB07CE8;
        };
    }
}
