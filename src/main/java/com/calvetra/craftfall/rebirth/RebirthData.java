/*
 * Holds one player's rebirth state: rebirth count, prestige balance, three permanent bonuses and
 * the prestige shop's daily stock. CODEC reads every field as optional, so a missing field takes
 * its default. setCount, setPrestige, setBonusLuck and setBonusAllStats clamp at zero and
 * addPrestige floors at zero, while the add methods for the three bonuses do not clamp. difficulty
 * turns the count into the multiplier used for mob strength.
 */
package com.calvetra.craftfall.rebirth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

public class RebirthData {

    /**
     * The field order here must match the constructor's parameter order, since apply passes the
     * decoded values to RebirthData::new positionally.
     */
    public static final Codec<RebirthData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("count", 0).forGetter(r -> r.count),
            Codec.LONG.optionalFieldOf("prestige", 0L).forGetter(r -> r.prestige),
            Codec.FLOAT.optionalFieldOf("luck", 0f).forGetter(r -> r.bonusLuck),
            Codec.FLOAT.optionalFieldOf("allStats", 0f).forGetter(r -> r.bonusAllStats),
            Codec.FLOAT.optionalFieldOf("frontier", 0f).forGetter(r -> r.frontierBonus),
            Codec.LONG.optionalFieldOf("stockDay", -1L).forGetter(r -> r.stockDay),
            Codec.STRING.listOf().optionalFieldOf("stock", List.of()).forGetter(r -> r.stock)
    ).apply(i, RebirthData::new));

    /** How many times you have rebirthed. This is what scales difficulty and raises the level cap. */
    private int count;

    /** Spent in the prestige shop. Earned from the level you reach when you rebirth. */
    private long prestige;

    /** Permanent, never resets across rebirths. */
    private float bonusLuck;

    /** Permanent flat +% to every stat. */
    private float bonusAllStats;

    /** Permanent raise to frontier cache frequency. */
    private float frontierBonus;

    /** Which in-game day the prestige shop stock was rolled on. */
    private long stockDay;
    /**
     * Shop stock as item id strings, valid for stockDay; the shop rerolls when this is empty.
     */
    private List<String> stock;

    public RebirthData() {
        // A stockDay of -1 marks a stock that has not been rolled yet.
        this(0, 0L, 0f, 0f, 0f, -1L, List.of());
    }

    public RebirthData(int count, long prestige, float bonusLuck, float bonusAllStats, float frontierBonus,
                       long stockDay, List<String> stock) {
        this.count = count;
        this.prestige = prestige;
        this.bonusLuck = bonusLuck;
        this.bonusAllStats = bonusAllStats;
        this.frontierBonus = frontierBonus;
        this.stockDay = stockDay;
        // Copied into an ArrayList because the default List.of() is immutable; stock() hands out
        // this same list, not a copy.
        this.stock = new ArrayList<>(stock);
    }

    public int count() { return count; }
    public void addRebirth() { count++; }
    public void setCount(int c) { count = Math.max(0, c); }
    public void setPrestige(long p) { prestige = Math.max(0, p); }
    public void setBonusLuck(float f) { bonusLuck = Math.max(0, f); }
    public void setBonusAllStats(float f) { bonusAllStats = Math.max(0, f); }

    public long prestige() { return prestige; }
    /**
     * A negative n subtracts, but the balance stops at zero.
     */
    public void addPrestige(long n) { prestige = Math.max(0, prestige + n); }
    public boolean spendPrestige(long n) {
        // Zero or negative costs are refused so a spend cannot raise the balance, and a short
        // balance is left unchanged.
        if (n <= 0 || prestige < n) return false;
        prestige -= n;
        return true;
    }

    public float bonusLuck() { return bonusLuck; }
    public void addLuck(float v) { bonusLuck += v; }
    public float bonusAllStats() { return bonusAllStats; }
    public void addAllStats(float v) { bonusAllStats += v; }
    public float frontierBonus() { return frontierBonus; }
    public void addFrontierBonus(float v) { frontierBonus += v; }

    public long stockDay() { return stockDay; }
    public void setStockDay(long d) { stockDay = d; }
    public List<String> stock() { return stock; }
    public void setStock(List<String> s) { stock = new ArrayList<>(s); }

    public static final double DIFFICULTY_STEP = 1.35;

    public double difficulty() {
        // Grows geometrically with the count: 0 rebirths gives 1.0, and 2 gives 1.35² = 1.8225.
        return Math.pow(DIFFICULTY_STEP, count);
    }
}
