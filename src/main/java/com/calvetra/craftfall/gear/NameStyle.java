/*
 * Gives item names an animated colour for each character, based on a material keyword in the
 * item's registry path. style takes the first matching tier in array order and leaves PLAIN tiers
 * and unmatched items unchanged. Otherwise it passes the text to paint, which colours each
 * character from a sine wave driven by the wall clock, using blend and hue for the colours.
 * styleNumber applies the gold shimmer to any text. Colours are fixed when a component is built,
 * so the animation moves only when a name is styled again.
 */
package com.calvetra.craftfall.gear;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class NameStyle {

    public enum Look { PLAIN, PULSE, SHIMMER, TWINKLE, SPECTRUM, WAVE, FIRE }

    private record Tier(String key, Look look, int rgb) {}

    /**
     * Searched from top to bottom by substring, so the first key found in the path decides the
     * look; a path containing scrapplate matches scrap.
     */
    private static final Tier[] TIERS = {
            new Tier("duality", Look.WAVE, 0xFFFFFF),
            new Tier("godslayer", Look.FIRE, 0xFF3BD2),
            new Tier("eternal", Look.SHIMMER, 0xFFD24A),
            new Tier("starfall", Look.TWINKLE, 0x7AB8FF),
            new Tier("prismatic", Look.SPECTRUM, 0xFFFFFF),
            new Tier("paragon", Look.PULSE, 0xC08AFF),
            new Tier("astral", Look.PULSE, 0x9AD8FF),
            new Tier("revenant", Look.PULSE, 0xBF4F4F),
            new Tier("sanctified", Look.PULSE, 0xFFF0B0),
            new Tier("solar", Look.PULSE, 0xFFB347),
            new Tier("umbral", Look.PULSE, 0x8060B0),
            new Tier("gloom", Look.PLAIN, 0x6F7A8A),
            new Tier("runed", Look.PLAIN, 0x86C7B0),
            new Tier("moonlit", Look.PLAIN, 0xBFD8FF),
            new Tier("moonsteel", Look.PLAIN, 0xBFD8FF),
            new Tier("viridis", Look.PLAIN, 0x6FD66F),
            new Tier("verdant", Look.PLAIN, 0x6FD66F),
            new Tier("warded", Look.PLAIN, 0xA8A8B4),
            new Tier("ironvein", Look.PLAIN, 0xB8B8C0),
            new Tier("tempered", Look.PLAIN, 0xC0A080),
            new Tier("copper", Look.PLAIN, 0xC98A5B),
            new Tier("scrap", Look.PLAIN, 0x8A8A8A),
    };

    public static Component style(ItemStack stack, Component name) {
        if (stack == null || stack.isEmpty()) return name;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return name;
        String path = key.getPath();
        for (Tier t : TIERS) {
            if (!path.contains(t.key())) continue;
            if (t.look() == Look.PLAIN) return name;
            // Only the plain text of name is repainted, so any styling it already had gives way to
            // the per-character styles.
            return paint(name.getString(), t);
        }
        return name;
    }

    /**
     * Length of one animation cycle, in milliseconds.
     */
    private static final long PERIOD = 2400L;

    private static MutableComponent paint(String text, Tier tier) {
        MutableComponent out = Component.empty();
        // Position within the current 2400 ms cycle, from 0 up to but not including 1.
        float phase = (System.currentTimeMillis() % PERIOD) / (float) PERIOD;
        for (int i = 0; i < text.length(); i++) {
            // Each character lags 0.06 of a cycle behind the one before it, so the brightness wave
            // travels along the text; w stays between 0 and 1.
            float at = phase - i * 0.06F;
            float w = (float) (0.5 + 0.5 * Math.sin(at * Math.PI * 2));
            int rgb;
            boolean bold = false;
            switch (tier.look()) {
                // PULSE darkens the tier colour by at most 25%.
                case PULSE -> rgb = blend(tier.rgb(), 0x000000, 0.25F * (1 - w));
                case SHIMMER -> rgb = blend(tier.rgb(), 0xFFFFFF, w * 0.55F);
                // TWINKLE turns nearly white only near the top of the wave, when w is above 0.85,
                // and is barely tinted the rest of the time.
                case TWINKLE -> rgb = blend(tier.rgb(), 0xFFFFFF, (w > 0.85F) ? 0.9F : 0.05F);
                // Java's float remainder keeps the sign, so this value can be negative; hue wraps
                // it by adding 1.
                case SPECTRUM -> rgb = hue(((phase - i * 0.04F) % 1.0F));
                case WAVE -> {
                    // WAVE is grey from 30 to 255 and turns bold in its brightest part.
                    int v = (int) (30 + 225 * w);
                    rgb = (v << 16) | (v << 8) | v;
                    bold = w > 0.72F;
                }
                case FIRE -> {
                    // FIRE keeps red at full, moves green from 40 to 130 and blue from 170 to 255,
                    // and is always bold.
                    int r = 0xFF;
                    int g = (int) (40 + 90 * w);
                    int b = (int) (170 + 85 * w);
                    rgb = (r << 16) | (g << 8) | b;
                    bold = true;
                }
                default -> rgb = tier.rgb();
            }
            Style style = Style.EMPTY.withColor(TextColor.fromRgb(rgb));
            if (bold) style = style.withBold(true);
            out.append(Component.literal(String.valueOf(text.charAt(i))).withStyle(style));
        }
        return out;
    }

    private static int blend(int a, int b, float t) {
        // Clamps t to 0..1 and mixes each 8-bit channel in a straight line; t = 0 returns a and t
        // = 1 returns b. Blending 0xFFD24A halfway to white gives channels 255, 232, 164.
        t = Math.max(0F, Math.min(1F, t));
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static int hue(float h) {
        if (h < 0) h += 1;
        // Fully saturated colour wheel: h*6 picks one of six sectors and x ramps the channel that
        // changes. For h = 0.25, h*6 = 1.5 gives sector 1 and x = 127, so the colour is (127, 255,
        // 0).
        float x = (1 - Math.abs((h * 6) % 2 - 1)) * 255;
        int i = (int) (h * 6) % 6;
        int r, g, b;
        switch (i) {
            case 0 -> { r = 255; g = (int) x; b = 0; }
            case 1 -> { r = (int) x; g = 255; b = 0; }
            case 2 -> { r = 0; g = 255; b = (int) x; }
            case 3 -> { r = 0; g = (int) x; b = 255; }
            case 4 -> { r = (int) x; g = 0; b = 255; }
            default -> { r = 255; g = 0; b = (int) x; }
        }
        return (r << 16) | (g << 8) | b;
    }

    public static Component styleNumber(String text) {
        // paint does not read the tier key; only the SHIMMER look and the gold colour matter here.
        return paint(text, new Tier("", Look.SHIMMER, 0xFFD24A));
    }

    public static ChatFormatting fallback() {
        return ChatFormatting.WHITE;
    }

    private NameStyle() {}
}
