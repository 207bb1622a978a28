package com.calvetra.craftfall.client.ui;

import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * The ONE way Craftfall text gains the custom font, so every screen, every word looks the same.
 *
 * <p>USE {@link #of(Component)} on every string you hand to the GUI (labels, tabs, tooltips).
 */
public final class UiFonts {
    /** The custom font id, craftfall:main. */
    public static final ResourceLocation MAIN = ResourceLocation.fromNamespaceAndPath("craftfall", "main");

    /** Shorthand: {@code UiFonts.of(Component.translatable(...))}. Safe to wrap already-styled text. */
    public static Component of(Component text) {
        // Works on a copy, so the caller's component is left unchanged. withStyle keeps the
        // existing colour and formatting and only sets the font.
        return text.copy().withStyle((UnaryOperator<Style>) s -> s.withFont(MAIN));
    }

    /** Shorthand for a literal string: {@code UiFonts.of("Forge")}. */
    public static MutableComponent of(String text) {
        // Builds a new literal, so no copy is needed.
        return Component.literal(text).withStyle((UnaryOperator<Style>) s -> s.withFont(MAIN));
    }

    private UiFonts() {}
}
