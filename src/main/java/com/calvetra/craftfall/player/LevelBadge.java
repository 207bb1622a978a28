package com.calvetra.craftfall.player;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * A player's level as a bracketed badge, coloured by level band; the top bands are bold.
 */
public class LevelBadge {

    // colours are RGB, since the bands need more than the sixteen chat colours
    private record Band(int from, int colour, boolean bold) {}

    /**
     * Bands must stay sorted by ascending from. bandFor keeps the last band whose from is at or
     * below the level.
     */
    private static final Band[] BANDS = {
        new Band(0,    0xAAAAAA, false),  // grey
        new Band(10,   0xFFFFFF, false),  // white
        new Band(25,   0x55FF55, false),  // green
        new Band(50,   0x55FFFF, false),  // aqua
        new Band(80,   0xFFFF55, false),  // yellow
        new Band(120,  0xFFAA00, false),  // gold
        new Band(170,  0xFF5555, false),  // red
        new Band(230,  0xFF55FF, false),  // pink
        new Band(300,  0xAA00AA, true),   // magenta, bold
        new Band(400,  0x5555FF, true),   // blue, bold
        new Band(550,  0x00AAAA, true),   // dark aqua, bold
        new Band(750,  0xFFD9A0, true),   // peach, bold
        new Band(1000, 0x1A0022, true),   // near-black purple, bold
    };

    private static Band bandFor(int level) {
        // A negative level falls back to the first band.
        Band best = BANDS[0];
        for (Band b : BANDS) {
            if (level >= b.from()) best = b;
        }
        return best;
    }

    /** The badge, ready to prepend to a display name. Styling is self-contained so nothing after it
     *  inherits its colour. */
    public static MutableComponent of(int level, int rebirths) {
        Band band = bandFor(level);
        Style inner = Style.EMPTY.withColor(TextColor.fromRgb(band.colour())).withBold(band.bold());
        // a darker shade for the brackets, so they frame the number instead of competing with it
        Style bracket = Style.EMPTY.withColor(TextColor.fromRgb(dim(band.colour())));
        MutableComponent out = Component.literal("[").setStyle(bracket)
                .append(Component.literal(String.valueOf(level)).setStyle(inner));
        // one sigil per rebirth, at most three
        if (rebirths > 0) {
            // Sigils are capped at three, so 5 rebirths still shows three.
            out.append(Component.literal("\u2726".repeat(Math.min(3, rebirths))).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        return out.append(Component.literal("]").setStyle(bracket));
    }

    private static int dim(int rgb) {
        // Each channel is scaled to two thirds, rounding down. For example, 0xFFAA00 becomes
        // 0xAA7100.
        int r = ((rgb >> 16) & 0xFF) * 2 / 3;
        int g = ((rgb >> 8) & 0xFF) * 2 / 3;
        int b = (rgb & 0xFF) * 2 / 3;
        return (r << 16) | (g << 8) | b;
    }
}
