package com.calvetra.craftfall.stats;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

/** Everything persistent about one player. */
public class PlayerData {

    /**
     * Every key is optional with a default, so saves missing a key still load. Renaming a key
     * drops its saved value. The group order must match the lambda and constructor parameter
     * order. RecordCodecBuilder groups hold at most 16 fields, and all 16 are used.
     */
    public static final Codec<PlayerData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.LONG.optionalFieldOf("cash", 0L).forGetter(d -> d.cash),
            Codec.INT.optionalFieldOf("mining_tier", 0).forGetter(d -> d.miningTier),
            Codec.LONG.optionalFieldOf("ores_mined", 0L).forGetter(d -> d.oresMined),
            Codec.STRING.optionalFieldOf("player_class", "").forGetter(d -> d.playerClass),
            Codec.INT.optionalFieldOf("level", 1).forGetter(d -> d.level),
            Codec.LONG.optionalFieldOf("xp", 0L).forGetter(d -> d.xp),
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("materials", Map.of()).forGetter(d -> d.materials),
            Codec.BOOL.optionalFieldOf("hardmode", false).forGetter(d -> d.hardmode),
            Codec.STRING.listOf().optionalFieldOf("accessories", List.of()).forGetter(d -> d.accessories),
            Codec.LONG.optionalFieldOf("shards", 0L).forGetter(d -> d.shards),
            Codec.LONG.optionalFieldOf("shardLevelMark", 0L).forGetter(d -> d.shardLevelMark),
            Codec.STRING.listOf().optionalFieldOf("firstKills", List.of()).forGetter(d -> d.firstKills),
            Codec.LONG.optionalFieldOf("skillSeed", 0L).forGetter(d -> d.skillSeed),
            Codec.INT.listOf().optionalFieldOf("skillNodes", List.of()).forGetter(d -> d.skillNodes),
            Codec.STRING.optionalFieldOf("pathway", "").forGetter(d -> d.pathway),
            Codec.INT.optionalFieldOf("class_tokens", 0).forGetter(d -> d.classTokens)
    ).apply(inst, (cash, miningTier, oresMined, playerClass, level, xp, materials, hardmode, accessories, shards, shardLevelMark, firstKills, skillSeed, skillNodes, pathway, classTokens) ->
            new PlayerData(cash, miningTier, oresMined, playerClass, level, xp, materials, hardmode, accessories, shards, shardLevelMark, firstKills, skillSeed, skillNodes, pathway, classTokens)));

    private long cash;
    private int miningTier;
    private long oresMined;
    private String playerClass;
    private int level;
    private long xp;
    private final Map<String, Long> materials;
    private boolean hardmode;
    private final java.util.List<String> accessories;
    private long shards;
    private long shardLevelMark;
    private final java.util.List<String> firstKills;
    private long skillSeed;
    private final java.util.List<Integer> skillNodes;
    private String pathway;       // id of the chosen pathway branch; empty = not chosen yet
    private int classTokens;      // pathway-choice tokens, never below 0

    /**
     * These defaults match the codec's defaults, so a fresh player and an empty save decode the
     * same.
     */
    public PlayerData() {
        this(0, 0, 0, "", 1, 0, Map.of(), false, List.of(), 0, 0, List.of(), 0, List.of(), "", 0);
    }

    /**
     * Collections are copied into new mutable ones, because decoded values and the no-arg defaults
     * may be immutable and the getters expose them for mutation. Null collections and strings
     * become empty. Only level, xp and classTokens are clamped here; cash and shards keep whatever
     * value was passed in.
     */
    public PlayerData(long cash, int miningTier, long oresMined, String playerClass, int level, long xp,
                      Map<String, Long> materials, boolean hardmode, List<String> accessories,
                      long shards, long shardLevelMark, List<String> firstKills,
                      long skillSeed, List<Integer> skillNodes, String pathway, int classTokens) {
        this.cash = cash;
        this.miningTier = miningTier;
        this.oresMined = oresMined;
        this.playerClass = playerClass == null ? "" : playerClass;
        this.level = Math.max(1, level);
        this.xp = Math.max(0, xp);
        // LinkedHashMap keeps materials in insertion order when they are encoded again.
        this.materials = new java.util.LinkedHashMap<>();
        if (materials != null) this.materials.putAll(materials);
        this.hardmode = hardmode;
        this.accessories = new java.util.ArrayList<>();
        if (accessories != null) this.accessories.addAll(accessories);
        this.shards = shards;
        this.shardLevelMark = shardLevelMark;
        this.firstKills = new java.util.ArrayList<>();
        if (firstKills != null) this.firstKills.addAll(firstKills);
        this.skillSeed = skillSeed;
        this.skillNodes = new java.util.ArrayList<>();
        if (skillNodes != null) this.skillNodes.addAll(skillNodes);
        this.pathway = pathway == null ? "" : pathway;
        this.classTokens = Math.max(0, classTokens);
    }

    public String getPathway() { return pathway; }
    public void setPathway(String v) { this.pathway = v == null ? "" : v; }

    public int getClassTokens() { return classTokens; }
    public void setClassTokens(int v) { this.classTokens = Math.max(0, v); }
    /**
     * A negative v removes tokens, but the total stops at 0.
     */
    public void addClassTokens(int v) { setClassTokens(classTokens + v); }
    /** Spend one token if available. */
    public boolean spendClassToken() {
        if (classTokens <= 0) return false;
        classTokens--;
        return true;
    }

    public long getCash() { return cash; }
    /**
     * A negative total is floored to 0, so addCash with a large negative value empties cash
     * instead of refusing; trySpend refuses instead.
     */
    public void setCash(long v) { this.cash = Math.max(0, v); }
    public void addCash(long v) { setCash(cash + v); }
    /** Debits {@code amount} if affordable; returns whether it was. */
    public boolean trySpend(long amount) {
        // A zero or negative amount counts as affordable and leaves cash unchanged.
        if (amount <= 0) return true;
        if (cash < amount) return false;
        cash -= amount;
        return true;
    }

    public int getMiningTier() { return miningTier; }
    public void setMiningTier(int v) { this.miningTier = v; }

    /** The chosen main class id, or empty when none has been picked yet (never {@code null}). */
    public String getPlayerClass() { return playerClass == null ? "" : playerClass; }
    /**
     * Null is stored as empty, so a reset class saves as empty.
     */
    public void setPlayerClass(String v) { this.playerClass = v == null ? "" : v; }

    /** Material counts by id. Direct, mutable view. */
    public Map<String, Long> getMaterials() { return materials; }

    /** Accessory ids. Direct, mutable view. */
    public java.util.List<String> getAccessories() { return accessories; }

    // Shards, never below 0.
    public long getShards() { return shards; }
    public void addShards(long n) { this.shards = Math.max(0L, this.shards + n); }
    public void setShards(long n) { this.shards = Math.max(0L, n); }
    public boolean spendShards(long n) {
        // When shards are short, nothing is deducted and false is returned.
        if (shards < n) return false;
        shards -= n;
        return true;
    }
    public long getShardLevelMark() { return shardLevelMark; }
    /**
     * This value is stored unclamped.
     */
    public void setShardLevelMark(long v) { this.shardLevelMark = v; }

    /** Ids of recorded first kills. Direct, mutable view. */
    public java.util.List<String> getFirstKills() { return firstKills; }

    public long getSkillSeed() { return skillSeed; }
    public void setSkillSeed(long v) { this.skillSeed = v; }
    /**
     * This is a direct, mutable view, like the other list getters.
     */
    public java.util.List<Integer> getSkillNodes() { return skillNodes; }

    public boolean isHardmode() { return hardmode; }
    public void setHardmode(boolean v) { this.hardmode = v; }


    // --- Level & XP ---

    /** The player's character level, never below 1. */
    public int getLevel() { return Math.max(1, level); }

    /** Sets the player's character level, clamping to a minimum of 1. */
    public void setLevel(int v) { this.level = Math.max(1, v); }

    /** The player's current experience points, never below 0. */
    public long getXp() { return xp; }

    /** Sets the player's experience points, clamping to a minimum of 0. */
    public void setXp(long v) { this.xp = Math.max(0, v); }

    /** Adds {@code v} experience points to the player's total (negative values remove XP). */
    public void addXp(long v) { setXp(xp + v); }

    /** The lifetime ore-block mine counter. */
    public long getOresMined() { return oresMined; }

    /** Increments the lifetime ore-block mine counter by one. */
    public void incrementOresMined() { this.oresMined += 1; }
}
