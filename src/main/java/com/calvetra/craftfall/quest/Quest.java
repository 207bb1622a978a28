package com.calvetra.craftfall.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One quest. The reward item is stored by registry id string.
 *
 * Mutable so progress can be ticked in place.
 */
public final class Quest {

    /** Level each reward slot unlocks at: slot 0 is free, the rest scale with the player. */
    public static final int[] SLOT_LEVELS = {0, 25, 66, 150, 300};

    // ---- types ----
    public static final String KILL_ANY = "kill_any";
    public static final String KILL_FRONTIER = "kill_frontier";
    public static final String KILL_EVENT = "kill_event";       // key = biome id
    public static final String BIOME_BOSS = "biome_boss";
    public static final String MINE_ANY = "mine_any";
    public static final String MINE_ORE = "mine_ore";           // key = ore item path
    public static final String XP = "xp";
    public static final String CRAFT = "craft";
    public static final String RUSH_WAVE = "rush_wave";          // high-water: wave reached
    public static final String ABYSS_DEPTH = "abyss_depth";      // high-water: floor reached
    public static final String WARDEN = "warden";
    public static final String VESSEL = "vessel";
    public static final String VASKAL = "vaskal";
    public static final String REBIRTH = "rebirth";

    /**
     * Every field is optional on decode; a missing field takes the default shown, so partial saves
     * still load. A missing target decodes as 1.
     */
    public static final Codec<Quest> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("type", KILL_ANY).forGetter(q -> q.type),
            Codec.STRING.optionalFieldOf("key", "*").forGetter(q -> q.key),
            Codec.INT.optionalFieldOf("param", 0).forGetter(q -> q.param),
            Codec.LONG.optionalFieldOf("target", 1L).forGetter(q -> q.target),
            Codec.LONG.optionalFieldOf("progress", 0L).forGetter(q -> q.progress),
            Codec.INT.optionalFieldOf("difficulty", 1).forGetter(q -> q.difficulty),
            Codec.BOOL.optionalFieldOf("claimed", false).forGetter(q -> q.claimed),
            Codec.BOOL.optionalFieldOf("pinned", false).forGetter(q -> q.pinned),
            Codec.STRING.optionalFieldOf("title", "").forGetter(q -> q.title),
            Codec.LONG.optionalFieldOf("xp", 0L).forGetter(q -> q.xp),
            Codec.LONG.optionalFieldOf("gold", 0L).forGetter(q -> q.gold),
            Codec.LONG.optionalFieldOf("shards", 0L).forGetter(q -> q.shards),
            Codec.STRING.optionalFieldOf("item", "").forGetter(q -> q.item),
            Codec.INT.optionalFieldOf("item_count", 0).forGetter(q -> q.itemCount)
    ).apply(i, Quest::new));

    public String type;
    public String key;
    public int param;
    public long target;
    public long progress;
    public int difficulty;
    public boolean claimed;
    public boolean pinned;
    public String title;
    public long xp;
    public long gold;
    public long shards;
    /** Optional item reward (registry id) and its count. Empty string = no item. */
    public String item;
    public int itemCount;

    public Quest(String type, String key, int param, long target, long progress, int difficulty,
                 boolean claimed, boolean pinned, String title,
                 long xp, long gold, long shards, String item, int itemCount) {
        this.type = type;
        this.key = key;
        this.param = param;
        // Clamped to at least 1, so a fresh quest with progress 0 is never already complete. A
        // saved target of 0 or below loads as 1.
        this.target = Math.max(1, target);
        this.progress = progress;
        this.difficulty = difficulty;
        this.claimed = claimed;
        this.pinned = pinned;
        this.title = title;
        this.xp = xp;
        this.gold = gold;
        this.shards = shards;
        this.item = item;
        this.itemCount = itemCount;
    }

    /**
     * Progress is not capped, so it may run past target; any value at or above target counts as
     * complete.
     */
    public boolean complete() {
        return progress >= target;
    }

    /** True for "reach X" quests (Rush wave, Abyss floor). */
    public boolean isHighWater() {
        return RUSH_WAVE.equals(type) || ABYSS_DEPTH.equals(type);
    }

    /** How many reward slots this player has at their level. Slot 0 is always granted. */
    public static int slotsFor(int level) {
        // Counts every threshold the level reaches. Level 66 meets 0, 25 and 66, giving 3 slots;
        // level 300 and up gets all 5.
        int n = 0;
        for (int req : SLOT_LEVELS) {
            if (level >= req) {
                n++;
            }
        }
        // n is 0 only for a negative level; the floor still grants slot 0.
        return Math.max(1, n);
    }
}
