package com.calvetra.craftfall.loot;

import com.calvetra.craftfall.registry.CFAttachments;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * The rarity gate over the loot beam. Per rarity, per player, stored
 * as a bit mask in a player attachment.
 */
public final class LootFilter {

    /** Bit per Rarity ordinal; all four rarities on by default. */
    private static final int ALL = 15;

    /**
     * A stored 0 means never set and reads as all four rarities on. set() always stores bit 16, so
     * a mask it has written is never 0.
     */
    public static int mask(ServerPlayer player) {
        int m = player.getData(CFAttachments.LOOT_FILTER);
        return m == 0 ? ALL : m; // 0 means the mask was never set
    }

    public static boolean enabled(ServerPlayer player, Rarity rarity) {
        // One bit per ordinal: COMMON is 1 and EPIC is 8.
        return (mask(player) & (1 << rarity.ordinal())) != 0;
    }

    public static void set(ServerPlayer player, Rarity rarity, boolean on) {
        int m = mask(player);
        int bit = 1 << rarity.ordinal();
        // Example: from the default 15, turning EPIC off gives 15 & ~8 = 7, which is stored as 23.
        m = on ? m | bit : m & ~bit;
        // Bit 16 marks the mask as set, so all-off doesn't read back as default.
        player.setData(CFAttachments.LOOT_FILTER, m | 16);
    }

    public static boolean shows(ServerPlayer player, ItemStack stack) {
        // Null or empty stacks are never shown.
        return stack != null && !stack.isEmpty()
                && enabled(player, stack.getRarity());
    }

    public static String describe(ServerPlayer player) {
        StringBuilder sb = new StringBuilder();
        for (Rarity r : Rarity.values()) {
            if (sb.length() > 0) {
                sb.append("   ");
            }
            sb.append(r.name().toLowerCase(Locale.ROOT))
                    .append(enabled(player, r) ? " on" : " off");
        }
        return sb.toString();
    }

    private LootFilter() {
    }
}
