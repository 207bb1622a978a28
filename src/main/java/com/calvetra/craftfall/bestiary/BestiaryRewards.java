package com.calvetra.craftfall.bestiary;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.player.LevelSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Step rewards, scaled by catalogue level and gently by player level. All flat numbers. */
public final class BestiaryRewards {
    /** One reward line — an item id and a count. */
    public record Line(String itemId, int count) {}

    /** One claimable reward. */
    public record Reward(long xp, long gold, List<Line> items) {}

    /** Which biome an entry belongs to, or null if it isn't biome-bound. */
    public static BiomeDef biomeOf(BestiaryCatalogue.Entry e) {
        // Bosses match only the exact name "<biome> Warden". Events match any name that starts
        // with the biome's display name plus a space. The first biome in CFBiomes.ALL order that
        // matches wins.
        for (BiomeDef d : CFBiomes.ALL) {
            if (e.section() == BestiaryCatalogue.Section.BOSSES && e.name().equals(d.displayName() + " Warden"))
                return d;
            if (e.section() == BestiaryCatalogue.Section.EVENTS && e.name().startsWith(d.displayName() + " "))
                return d;
        }
        return null;
    }

    /**
     * The reward for claiming level {@code level} of an entry, at the player's level (the
     * XP bar is read live so rewards track their growing). Flat numbers, no roll:
     * <ul>
     *   <li>biome mob — XP plus that biome's essence, and its orb every fifth level;</li>
     *   <li>biome warden — more essence and orbs, the biome core every third level and a
     *       boss core every fifth;</li>
     *   <li>no biome — XP and a scaled gold reward; nothing biome-priced.</li>
     * </ul>
     */
    public static Reward forLevel(BestiaryCatalogue.Entry e, int level, int playerLevel) {
        // The player level is clamped to at least 1 before reading the XP bar, so level 0 or
        // negative still prices against level 1.
        long bar = LevelSystem.xpForNext(Math.max(1, playerLevel));
        BiomeDef b = biomeOf(e);
        List<Line> items = new ArrayList<>();
        if (b == null) {
            // XP is 3% of the bar per catalogue level, floored at 50. For example, bar 2000 at
            // level 5 gives 300. Gold at player level 10, level 2 is (300 + 400) * 2 = 1400.
            long xp = Math.max(50, (long) (bar * 0.03 * level));
            long gold = (300 + playerLevel * 40L) * level;     // scales with player level
            return new Reward(xp, gold, items);
        }
        String base = "craftfall:" + b.id();
        boolean boss = e.section() == BestiaryCatalogue.Section.BOSSES;
        // Level 1 gives 1 essence, level 3 gives 2, level 15 gives 6.
        int essence = 1 + level / 3;                       // +1 every third level
        if (!boss) {
            items.add(new Line(base + "_essence", essence));
            if (level % 5 == 0) items.add(new Line(base + "_orb", 1));
            return new Reward(Math.max(50, (long) (bar * 0.04 * level)), 0L, items);
        }
        // Wardens pay half again, rounded. Level 1 gives round(1.5) = 2, and level 3 gives 3.
        items.add(new Line(base + "_essence", (int) Math.round(essence * 1.5)));
        items.add(new Line(base + "_orb", 1 + level / 5));
        // A core drops on levels 3, 6, 9, 12 and 15. From level 9 it pays 2.
        if (level % 3 == 0) items.add(new Line(base + "_core", 1 + level / 9));
        if (level % 5 == 0) items.add(new Line("craftfall:boss_core", 1));
        return new Reward(Math.max(75, (long) (bar * 0.06 * level)), 0L, items);
    }

    /** Resolve an item id to an item, or null. */
    public static Item item(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return null;
        Item it = BuiltInRegistries.ITEM.get(rl);
        // An unknown id resolves to air in the item registry, so air is treated as "no item".
        return it == Items.AIR ? null : it;
    }

    private BestiaryRewards() {}
}
