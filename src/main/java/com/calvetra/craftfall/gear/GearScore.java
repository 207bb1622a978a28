/*
 * Computes a number that rates an item stack, using substrings of its registry path. The method of
 * takes a base value from the first matching material tier and adds the first matching trophy
 * bonus. It then scales the result by slot weight and rarity, and adds flat bonuses for a crucible
 * prefix and a weapon effect. total adds up of over a collection of stacks.
 */
package com.calvetra.craftfall.gear;

import com.calvetra.craftfall.accessory.AccessoryItem;
import com.calvetra.craftfall.alchemy.PotionItem;
import com.calvetra.craftfall.crucible.Prefix;
import com.calvetra.craftfall.crucible.WeaponEffect;
import com.calvetra.craftfall.crucible.WeaponMods;
import com.calvetra.craftfall.weapon.PickaxeItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GearScore {

    /**
     * Keys are searched in insertion order and the first substring match wins; scrapplate comes
     * before scrap and ironvein before iron, so the longer names keep their own values.
     */
    private static final Map<String, Integer> TIERS = new LinkedHashMap<>();
    private static final Map<String, Integer> TROPHIES = new LinkedHashMap<>();

    static {
        TIERS.put("scrapplate", 3);
        TIERS.put("scrap", 2);
        TIERS.put("copper", 6);
        TIERS.put("tempered", 10);
        TIERS.put("ironvein", 16);
        TIERS.put("iron", 12);
        TIERS.put("warded", 22);
        TIERS.put("verdant", 26);
        TIERS.put("viridis", 30);
        TIERS.put("moonsteel", 38);
        TIERS.put("moonlit", 40);
        TIERS.put("runed", 46);
        TIERS.put("gloom", 52);
        TIERS.put("umbral", 60);
        TIERS.put("solar", 66);
        TIERS.put("sanctified", 72);
        TIERS.put("revenant", 78);
        TIERS.put("astral", 86);
        TIERS.put("paragon", 100);
        TIERS.put("prismatic", 120);
        TIERS.put("starfall", 140);
        TIERS.put("eternal", 165);
        TIERS.put("godslayer", 195);
        TIERS.put("duality", 210);
        TIERS.put("light_", 150);
        TIERS.put("dark_", 150);

        // wardens_call comes before warden, so it earns 90 rather than 70.
        TROPHIES.put("wardens_call", 90);
        TROPHIES.put("warden", 70);
        TROPHIES.put("spear_of_light", 90);
        TROPHIES.put("equinox", 80);
        TROPHIES.put("vessel", 70);
        TROPHIES.put("colossus", 60);
        TROPHIES.put("guardian", 60);
    }

    /**
     * Multiplier chosen by item class; any item not listed here counts at full weight.
     */
    private static double slotWeight(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof ArmorItem) return 0.85;
        if (item instanceof AccessoryItem) return 0.20;
        if (item instanceof PotionItem) return 0.10;
        if (item instanceof PickaxeItem) return 0.35;
        return 1.0;
    }

    public static int of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return 0;
        String path = key.getPath();
        int base = 0;
        for (Map.Entry<String, Integer> e : TIERS.entrySet()) {
            if (path.contains(e.getKey())) { base = e.getValue(); break; }
        }
        for (Map.Entry<String, Integer> e : TROPHIES.entrySet()) {
            if (path.contains(e.getKey())) { base += e.getValue(); break; }
        }
        // A path that matches neither map scores 0; a trophy match alone still scores, with its
        // bonus as the base.
        if (base == 0) return 0;
        // For example, a RARE armor piece whose path contains ironvein scores 16 × 0.85 × 1.25 =
        // 17 before bonuses.
        double score = base * slotWeight(stack);

        double rarityMul = switch (stack.getRarity()) {
            case UNCOMMON -> 1.1;
            case RARE -> 1.25;
            case EPIC -> 1.45;
            default -> 1.0;
        };
        score *= rarityMul;

        Prefix prefix = WeaponMods.prefixOf(stack);
        if (prefix != Prefix.NONE) {
            // The prefix bonus shrinks as weight grows: weight 6 adds 6 + 54 = 60, weight 54 adds
            // 12, and any weight at or below 1 adds 330.
            double rarity = Math.max(1.0, prefix.weight);
            score += 6.0 + (54.0 / rarity) * 6.0;
        }
        if (WeaponMods.effectOf(stack) != WeaponEffect.NONE) score += 35.0;

        // Any stack that gets this far scores at least 1.
        return (int) Math.max(1, Math.round(score));
    }

    /**
     * An empty collection gives 0.
     */
    public static int total(Iterable<ItemStack> equipped) {
        int sum = 0;
        for (ItemStack s : equipped) sum += of(s);
        return sum;
    }

    private GearScore() {}
}
