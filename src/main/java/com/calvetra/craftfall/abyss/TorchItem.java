/*
 * Defines an Abyss light source whose light value is fixed when the item is built, so every stack
 * of one registered torch reports the same light. The tooltip shows that value, the comfortable
 * Abyss level that AbyssScaling.comfortableLevel derives from it, and a note on how to hold it.
 */
package com.calvetra.craftfall.abyss;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A torch for the Abyss. Held in the off hand, it gives a fixed amount of
 * {@link AbyssRules.LightSource light}.
 */
public class TorchItem extends Item implements AbyssRules.LightSource {

    private final double light;
    private final String tier;
    private final ChatFormatting colour;

    public TorchItem(Properties properties, double light, String tier, ChatFormatting colour) {
        super(properties);
        this.light = light;
        this.tier = tier;
        this.colour = colour;
    }

    /**
     * The stack is ignored; the light comes only from the constructor argument.
     */
    @Override public double light(ItemStack stack) { return light; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The int cast truncates toward zero, so a light of 7.9 shows as "Light 7".
        tooltip.add(Component.literal("Light " + (int) light).withStyle(colour));
        tooltip.add(Component.literal("Comfortable to Abyss level " + AbyssScaling.comfortableLevel(light))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Held in the off hand. Works only in the Abyss.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
