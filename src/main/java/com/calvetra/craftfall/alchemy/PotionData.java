package com.calvetra.craftfall.alchemy;

import com.calvetra.craftfall.registry.CFItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * One brewed potion: its recipe, per-stat units, potency and longevity, and instability, kept in the item's
 * {@code cf_potion} custom-data tag.
 */
public final class PotionData
{
    public static final String ROOT = "cf_potion";

    public static final int MAX_LEAVES = 24;

    /**
     * One effect slot per stat.
     */
    public static final int MAX_EFFECTS = AlchemyStat.values().length;

    /** Instability at which a brew is a dud. */
    public static final int DUD_AT = 10;

    /** Per-stat unit cap. */
    public static final double UNIT_CAP = 4.0;

    /** Multiplier clamp range. */
    public static final double MIN_MUL = 1.0 / 3.0;
    public static final double MAX_MUL = 3.0;

    /** Base duration in seconds: the start, the amount added per leaf past the first, and the cap. */
    public static final int BASE_START = 60;
    public static final int BASE_STEP = 30;
    public static final int BASE_CAP = 300;

    /**
     * A primary stat's ordinal indexes this directly, so ordinals must stay below CURSED (17).
     * Entries 21 to 29 are the nine blend tints. CFItems.POTIONS is indexed the same way.
     */
    public static final int[] COLOURS = {14430780, 5929130, 5949695, 7920700, 15749320, 13114990, 16747560, 11151390,
        3973190, 4610800, 10509030, 2665120, 5308280, 16764210, 16774570, 8522270, 16745130, 10247344, 16769400,
        10132122, 15462650, 15116860, 9205980, 16739930, 9892040, 11819674, 11169330, 12510970, 8555560, 15096450};

    public static final int CURSED = 17;
    public static final int BLESSED = 18;
    public static final int CLEANSE = 20;
    public static final int INERT = 19;
    public static final int BLEND_START = 21;
    public static final int BLEND_COUNT = 9;

    /** The recipe key identifying this brew. */
    public String recipe = "";

    /** How many ingredients went in; drives the duration. */
    public int leaves = 0;

    /** Signed units per stat. */
    public final Map<AlchemyStat, Double> units = new LinkedHashMap<>();

    /** Strength multiplier on every effect. */
    public double potency = 1.0;

    /**
     * Multiplies the base duration; see durationTicks.
     */
    public double longevity = 1.0;

    /** How strained the cauldron was when this batch finished. */
    public int instability = 0;

    /** A dud: every effect value reads as zero. */
    public boolean dud = false;

    /**
     * Gives the blessed tint and prefixes only while there are no negative units.
     */
    public boolean blessed = false;

    /** A cleansing draught, which ends all active potions. */
    public boolean cleansing = false;


    /** A copy with its own units map. */
    public PotionData copy()
    {
        PotionData d = new PotionData();
        d.recipe = this.recipe;
        d.leaves = this.leaves;
        d.units.putAll(this.units);
        d.potency = this.potency;
        d.longevity = this.longevity;
        d.instability = this.instability;
        d.dud = this.dud;
        d.blessed = this.blessed;
        d.cleansing = this.cleansing;

        return d;
    }


    /** Zero for a dud, otherwise the signed value (negative is a malus). */
    public double value(AlchemyStat stat)
    {
        if (dud)
        {
            return 0;
        }

        Double u = units.get(stat);
        return u == null ? 0 : u * stat.perUnit * potency;
    }


    public int baseSeconds()
    {
        // Leaves 0 or 1 give 60 s; 5 leaves give 60 + 4×30 = 180 s. The 300 s cap is reached at 9
        // leaves.
        return Math.min(BASE_CAP, BASE_START + BASE_STEP * Math.max(0, leaves - 1));
    }


    public int durationTicks()
    {
        // 20 ticks per second, e.g. 180 s × 1.5 longevity = 5400 ticks.
        return (int) Math.round(baseSeconds() * longevity * 20.0);
    }


    public AlchemyStat primary()
    {
        return ranked(0);
    }


    public AlchemyStat secondary()
    {
        return ranked(1);
    }


    /**
     * Ranks by absolute units, largest first, so a big malus can be primary. The sort is stable,
     * so ties keep insertion order. Returns null when there are fewer than n + 1 stats.
     */
    private AlchemyStat ranked(int n)
    {
        List<AlchemyStat> order = new ArrayList<>(units.keySet());
        order.sort((a, b) -> Double.compare(Math.abs(units.get(b)), Math.abs(units.get(a))));
        return n < order.size() ? order.get(n) : null;
    }


    /** The sum of the positive units. */
    public double positiveUnits()
    {
        double s = 0.0;

        for (double u : units.values())
        {
            if (u > 0)
            {
                s += u;
            }
        }

        return s;
    }


    /** The sum of the negative units, as a positive number. */
    public double negativeUnits()
    {
        double s = 0.0;

        for (double u : units.values())
        {
            if (u < 0)
            {
                s -= u;
            }
        }

        return s;
    }


    /**
     * The potion item variant, and index into {@link #COLOURS}, this potion renders as.
     */
    public int colourIndex()
    {
        // Dud and cleansing are checked before any stat, so a dud cleansing draught renders inert.
        if (dud)
        {
            return INERT;
        }

        if (cleansing)
        {
            return CLEANSE;
        }

        AlchemyStat p = primary();

        if (p == null)
        {
            return INERT;
        }

        if (blessed && negativeUnits() <= 0)
        {
            return BLESSED;
        }

        // twelve or more stats with no negatives also count as blessed
        if (negativeUnits() <= 0 && units.size() >= 12)
        {
            return BLESSED;
        }

        if (positiveUnits() < negativeUnits())
        {
            return CURSED;
        }

        AlchemyStat s = secondary();

        // a strong secondary stat picks a blend tint from the stat pair
        if (s != null && Math.abs(units.get(s)) >= Math.abs(units.get(p)) * 0.5)
        {
            return BLEND_START + Math.floorMod(p.ordinal() * 31 + s.ordinal(), BLEND_COUNT);
        }

        return p.ordinal();
    }


    /** The generated name. */
    public String name()
    {
        return PotionNames.of(this);
    }


    public static boolean isPotion(ItemStack stack)
    {
        return !stack.isEmpty() && stack.getItem() instanceof PotionItem;
    }


    /** Reads a stack's potion, or {@code null} if it isn't one. */
    public static PotionData read(ItemStack stack)
    {
        if (!isPotion(stack))
        {
            return null;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);

        if (data == null)
        {
            return null;
        }

        // Parsing works on a copy, so the stack's component is never altered here.
        CompoundTag root = data.copyTag();

        if (!root.contains(ROOT))
        {
            return null;
        }

        CompoundTag t = root.getCompound(ROOT);
        PotionData d = new PotionData();
        d.recipe = t.getString("cf_recipe");
        d.leaves = t.getInt("cf_leaves");
        // A missing potency or longevity reads as 1.0, not 0, which would zero every effect.
        d.potency = t.contains("cf_potency") ? t.getDouble("cf_potency") : 1.0;
        d.longevity = t.contains("cf_longevity") ? t.getDouble("cf_longevity") : 1.0;
        d.instability = t.getInt("cf_instability");
        d.dud = t.getBoolean("cf_dud");
        d.blessed = t.getBoolean("cf_blessed");
        d.cleansing = t.getBoolean("cf_cleansing");

        CompoundTag fx = t.getCompound("cf_units");
        String[] order = t.getString("cf_order").split(",");

        // Ids not known to byId, and ids with no stored value, are dropped. The order itself comes
        // from cf_order.
        for (String id : order)
        {
            AlchemyStat s = AlchemyStat.byId(id);

            if (s != null && fx.contains(s.id))
            {
                d.units.put(s, fx.getDouble(s.id));
            }
        }

        // An empty recipe counts as no potion.
        return d.recipe.isEmpty() ? null : d;
    }


    /** Renders this as an item stack: the matching potion item, plus the full potion data. */
    public ItemStack toStack()
    {
        // The item is chosen by colourIndex, so changed data needs a new stack to get the matching
        // item.
        Item item = CFItems.POTIONS.get(colourIndex()).get();
        ItemStack stack = new ItemStack(item);
        CompoundTag t = new CompoundTag();
        t.putString("cf_recipe", recipe);
        t.putInt("cf_leaves", leaves);
        t.putDouble("cf_potency", potency);
        t.putDouble("cf_longevity", longevity);
        t.putInt("cf_instability", instability);
        t.putBoolean("cf_dud", dud);
        t.putBoolean("cf_blessed", blessed);
        t.putBoolean("cf_cleansing", cleansing);

        CompoundTag fx = new CompoundTag();
        StringBuilder order = new StringBuilder();

        for (Map.Entry<AlchemyStat, Double> e : units.entrySet())
        {
            fx.putDouble(e.getKey().id, e.getValue());

            if (order.length() > 0)
            {
                order.append(',');
            }

            order.append(e.getKey().id);
        }

        t.put("cf_units", fx);
        t.putString("cf_order", order.toString());

        CompoundTag root = new CompoundTag();
        root.put(ROOT, t);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));

        return stack;
    }


    /**
     * An identity key for the stack: its item id, followed by {@code #recipe} when it holds a potion.
     */
    public static String identity(ItemStack stack)
    {
        // Appending the recipe keeps potions that share an item apart.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String id = key == null ? "" : key.toString();
        String recipe = recipeOf(stack);
        return recipe.isEmpty() ? id : id + "#" + recipe;
    }


    /** A stack's recipe id, or the empty string if it holds no potion. */
    public static String recipeOf(ItemStack stack)
    {
        PotionData d = read(stack);
        return d == null ? "" : d.recipe;
    }
}
