/*
 * Holds the client's copy of server-synced player state as plain static fields that HUD and menu
 * code read directly. Each setter replaces one group of fields at once, storing the lists it
 * receives by reference, and most groups are parallel lists read by a shared index, so a sender
 * must keep their lengths matched. Until the first sync every field keeps the default shown beside
 * it. Nothing here synchronises access between threads, and only a few setters (set, setParty,
 * setMaterials, setSkills, setAdminInfo, setQuests) check or reshape what they receive.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.network.ProfileSummaryPayload;
import com.calvetra.craftfall.network.QuestSyncPayload;

public class CFHudState {
    public static long cash = 0;
    public static int level = 1;
    public static long xp = 0;
    /**
     * Stays at 100 until the first call to set.
     */
    public static long xpNeeded = 100;
    /** Health overflow factor, never below 1. */
    public static float healthOverflow = 1F;
    public static long shards = 0;
    /** Ability names with cooldown progress, dash charges and parry zone state. */
    public static java.util.List<String> abilityNames = java.util.List.of();
    /**
     * abilityRemaining and abilityMax are read by the same index as abilityNames.
     */
    public static java.util.List<Integer> abilityRemaining = java.util.List.of();
    public static java.util.List<Integer> abilityMax = java.util.List.of();
    public static int dashRemaining = 0;
    public static boolean parryZone = false;
    /** Party member names shown on the HUD. */
    public static java.util.List<String> hudPartyNames = java.util.List.of();

    /** This client's party: synced members, leader flag, XP bonus, name, and open state. */
    public static java.util.List<String> partyNames = java.util.List.of();
    public static boolean partyLeading = false;
    public static int partyXpBonus = 0;
    public static String partyName = "";
    public static boolean partyOpen = false;
    /** Finder rows: parallel name / leader / size. */
    public static java.util.List<String> finderNames = java.util.List.of();
    public static java.util.List<String> finderLeaders = java.util.List.of();
    public static java.util.List<Integer> finderSizes = java.util.List.of();
    /** Players that can be invited. */
    public static java.util.List<String> invitable = java.util.List.of();
    /** Pending invite sender, or "". */
    public static String partyInvite = "";

    /** Applies the party summary. */
    public static void setParty(java.util.List<String> names, boolean leading, String partyName, int bonus, boolean open, String invitedBy) {
        // The lists are stored as given, not copied.
        partyNames = names;
        partyLeading = leading;
        CFHudState.partyName = partyName;
        partyXpBonus = bonus;
        CFHudState.partyOpen = open;
        // A null invite sender is stored as an empty string, so readers never get null from this
        // call.
        partyInvite = invitedBy == null ? "" : invitedBy;
    }

    /** Party finder feed. */
    public static void setFinder(java.util.List<String> names, java.util.List<String> leaders, java.util.List<Integer> sizes, java.util.List<String> online) {
        // finderNames, finderLeaders and finderSizes form one row per index; the online list
        // becomes the invitable list. No length check is made here.
        finderNames = names;
        finderLeaders = leaders;
        finderSizes = sizes;
        invitable = online;
    }

    /** This client's materials: id to count, in sync order. */
    public static java.util.LinkedHashMap<String, Long> materials = new java.util.LinkedHashMap<>();

    /** Current goal progress. */
    public static String goalTitle = "";
    public static String goalHint = "";
    public static long goalCurrent = 0;
    public static long goalTarget = 0;
    public static int goalsCleared = 0;
    public static int goalsTotal = 0;

    public static void set(long cash, int level, long xp, long xpNeeded, float healthOverflow, long shards) {
        // Only the overflow factor is clamped: a sent 0.5 becomes 1.0, while 1.4 is kept. Every
        // other value is stored unchecked.
        CFHudState.healthOverflow = Math.max(1F, healthOverflow);
        CFHudState.shards = shards;
        CFHudState.cash = cash;
        CFHudState.level = level;
        CFHudState.xp = xp;
        CFHudState.xpNeeded = xpNeeded;
    }

    /** Game modes: ids plus display strings, counts and playable values. */
    public static java.util.List<String> modeIds = java.util.List.of();
    public static java.util.List<String> modeNames = java.util.List.of();
    public static java.util.List<String> modeBlurbs = java.util.List.of();
    public static java.util.List<Integer> modeCounts = java.util.List.of();
    public static java.util.List<Integer> modePlayable = java.util.List.of();

    public static void setModes(java.util.List<String> ids, java.util.List<String> names, java.util.List<String> blurbs, java.util.List<Integer> counts, java.util.List<Integer> playable) {
        modeIds = ids;
        modeNames = names;
        modeBlurbs = blurbs;
        modeCounts = counts;
        modePlayable = playable;
    }

    /** Skill list: ids, names, descriptions, cooldowns, binds, unlocks and exclusivity. */
    public static java.util.List<String> skillIds = java.util.List.of();
    public static java.util.List<String> skillNames = java.util.List.of();
    public static java.util.List<String> skillDescriptions = java.util.List.of();
    public static java.util.List<Integer> skillCooldowns = java.util.List.of();
    /**
     * Four empty bind slots exist before the first skill sync, so callers can index 0 to 3 at
     * once.
     */
    public static java.util.List<String> skillBinds = java.util.List.of("", "", "", "");
    public static java.util.List<String> skillUnlocked = java.util.List.of();
    public static java.util.List<Boolean> skillExclusive = java.util.List.of();

    public static void setSkills(java.util.List<String> ids, java.util.List<String> names, java.util.List<String> descriptions, java.util.List<Integer> cooldowns, java.util.List<String> binds, java.util.List<String> unlocked) {
        skillIds = ids;
        skillNames = names;
        skillDescriptions = descriptions;
        // Two new lists are built so the sign is split out, e.g. cooldowns [20, -40, 0] give
        // skillCooldowns [20, 40, 0] and skillExclusive [false, true, false].
        var cds = new java.util.ArrayList<Integer>();
        var excl = new java.util.ArrayList<Boolean>();
        // A negative cooldown marks an exclusive skill.
        for (int c : cooldowns) {
            cds.add(Math.abs(c));
            excl.add(c < 0);
        }
        skillCooldowns = cds;
        skillExclusive = excl;
        skillBinds = binds;
        skillUnlocked = unlocked;
    }

    /** Display name of a skill id, or empty when unknown. */
    public static String skillNameOf(String id) {
        // Uses the first matching id, and assumes skillNames has an entry at that index; a shorter
        // skillNames throws IndexOutOfBoundsException.
        int at = skillIds.indexOf(id);
        return at < 0 ? "" : skillNames.get(at);
    }

    /** Ability cooldowns, dash charges, HUD party names and parry state. */
    public static void setExtra(java.util.List<String> names, java.util.List<Integer> remaining, java.util.List<Integer> max, int dash, java.util.List<String> party, boolean parry) {
        parryZone = parry;
        abilityNames = names;
        abilityRemaining = remaining;
        abilityMax = max;
        dashRemaining = dash;
        hudPartyNames = party;
    }

    /** Materials inventory push: parallel id / count lists into the map. */
    public static void setMaterials(java.util.List<String> ids, java.util.List<Long> counts) {
        // A fresh map is built and swapped in, so a reader holding the old map never sees it half
        // filled.
        var map = new java.util.LinkedHashMap<String, Long>();
        // Stops at the shorter list: three ids with two counts give two entries. A repeated id
        // keeps its first position and takes the later count.
        for (int i = 0; i < ids.size() && i < counts.size(); i++) map.put(ids.get(i), counts.get(i));
        materials = map;
    }

    /** Class HUD bars: labels, fills, colours, armed flags and details. */
    public static java.util.List<String> classBarLabels = java.util.List.of();
    public static java.util.List<Float> classBarFills = java.util.List.of();
    public static java.util.List<Integer> classBarColours = java.util.List.of();
    public static java.util.List<Boolean> classBarArmed = java.util.List.of();
    public static java.util.List<String> classBarDetails = java.util.List.of();

    /**
     * The five lists are read row by row at the same index.
     */
    public static void setClassBars(java.util.List<String> labels, java.util.List<Float> fills, java.util.List<Integer> colours, java.util.List<Boolean> armed, java.util.List<String> details) {
        classBarLabels = labels;
        classBarFills = fills;
        classBarColours = colours;
        classBarArmed = armed;
        classBarDetails = details;
    }

    /** Profile slots and the meta flags. */
    public static int profileActive = 1;
    public static int profileCooldown = 0;
    public static boolean operator = false;
    public static boolean rebirthed = false;
    /**
     * The arrays always hold exactly three slots, indexed from 0.
     */
    private static String[] profileClasses = {"", "", ""};
    private static int[] profileLevels = {0, 0, 0};
    private static int[] profileRebirths = {0, 0, 0};
    private static boolean[] profileUsed = {false, false, false};

    /**
     * Also copies the class identity fields, so one profile sync refreshes both the slot table and
     * the current class.
     */
    public static void setProfiles(java.util.List<ProfileSummaryPayload.Slot> slots, ProfileSummaryPayload.Meta meta, ProfileSummaryPayload.Ident ident) {
        profileActive = meta.active();
        profileCooldown = meta.cooldownSeconds();
        operator = meta.operator();
        rebirthed = meta.rebirthed();
        playerClassId = ident.classId();
        pathwayId = ident.pathwayId();
        classTokens = ident.classTokens();
        // Slots past the third are ignored and missing slots are reset to empty values, so a list
        // of one slot clears slots 2 and 3.
        for (int i = 0; i < 3; i++) {
            if (i < slots.size()) {
                var s = slots.get(i);
                profileClasses[i] = s.className();
                profileLevels[i] = s.level();
                profileRebirths[i] = s.rebirth();
                profileUsed[i] = s.used();
            } else {
                profileClasses[i] = "";
                profileLevels[i] = 0;
                profileRebirths[i] = 0;
                profileUsed[i] = false;
            }
        }
    }

    /**
     * Slot numbers are 1-based: slot 1 reads index 0, and any slot outside 1 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String profileClass(int slot) { return profileClasses[slot - 1]; }
    public static int profileLevel(int slot) { return profileLevels[slot - 1]; }
    public static int profileRebirth(int slot) { return profileRebirths[slot - 1]; }
    public static boolean profileUsed(int slot) { return profileUsed[slot - 1]; }

    /** This client's class id; empty before assignment. */
    public static String playerClassId = "";
    public static String pathwayId = "";
    public static int classTokens = 0;
    /** Abyss run state: inside flag, level, depth and objective. */
    public static boolean inAbyss = false;
    public static int abyssLevel = 0;
    public static int abyssDepth = 0;
    public static String abyssObjective = "";

    /** Admin inspector state: players, lines, and the last result; empty updates keep the old values. */
    public static java.util.List<String> adminPlayers = java.util.List.of();
    public static java.util.List<String> adminLines = java.util.List.of();
    public static String adminResult = "";

    /**
     * An empty argument leaves its field unchanged, so this call can update players alone but can
     * never clear a field. A null argument throws NullPointerException.
     */
    public static void setAdminInfo(java.util.List<String> players, java.util.List<String> lines, String result) {
        if (!players.isEmpty()) adminPlayers = players;
        if (!lines.isEmpty()) adminLines = lines;
        if (!result.isEmpty()) adminResult = result;
    }

    /** This client's titles: ids and display strings, with the equipped id and per-row end times. */
    public static java.util.List<String> titleIds = java.util.List.of();
    public static java.util.List<String> titleLabels = java.util.List.of();
    public static java.util.List<Integer> titleColours = java.util.List.of();
    public static String titleActive = "member";
    public static java.util.List<Integer> titleEnds = java.util.List.of();
    public static java.util.List<String> titleDetails = java.util.List.of();

    /**
     * The title lists are parallel by index, and the active id is stored as sent.
     */
    public static void setTitles(java.util.List<String> ids, java.util.List<String> labels, java.util.List<Integer> colours, java.util.List<Integer> ends, java.util.List<String> details, String active) {
        titleIds = ids;
        titleLabels = labels;
        titleColours = colours;
        titleEnds = ends;
        titleDetails = details;
        titleActive = active;
    }

    /** Leaderboard page: a category plus parallel rank strings. */
    public static String boardCategory = "hit";
    public static java.util.List<String> boardNames = java.util.List.of();
    public static java.util.List<String> boardValues = java.util.List.of();

    /**
     * Names and values are parallel rank rows for the given category.
     */
    public static void setLeaderboard(String category, java.util.List<String> names, java.util.List<String> values) {
        boardCategory = category;
        boardNames = names;
        boardValues = values;
    }

    public static int abyssDeepest = 0;
    public static java.util.List<Long> abyssBests = java.util.List.of();

    /**
     * Replaces both records together.
     */
    public static void setRecords(int deepest, java.util.List<Long> bests) {
        abyssDeepest = deepest;
        abyssBests = bests;
    }

    public static int abyssTicks = 0;
    public static long abyssBest = 0;

    /**
     * Replaces all six abyss fields together, including inAbyss and the objective declared above.
     */
    public static void setAbyss(boolean inside, int level, int depth, String objective, int ticks, long best) {
        abyssTicks = ticks;
        abyssBest = best;
        inAbyss = inside;
        abyssLevel = level;
        abyssDepth = depth;
        abyssObjective = objective;
    }

    /** Gear discovered so far. */
    public static java.util.Set<String> discoveredGear = new java.util.HashSet<>();

    /** This client's quest board, synced by the server. */
    public static java.util.List<String> questTitles = java.util.List.of();
    public static java.util.List<String> questRewards = java.util.List.of();
    public static java.util.List<Long> questProgress = java.util.List.of();
    public static java.util.List<Long> questTargets = java.util.List.of();
    public static java.util.List<Integer> questFlags = java.util.List.of();
    /** Absolute ms when the board refreshes. */
    public static long questDeadlineMs = 0;
    /** Reroll price. */
    public static long questRerollCost = 0;
    public static boolean questRerollUsed = false;
    /** The player level the server synced with the board. */
    public static int questPlayerLevel = 1;

    public static void setQuests(QuestSyncPayload p) {
        questTitles = p.titles();
        questRewards = p.rewards();
        questProgress = p.progress();
        questTargets = p.targets();
        questFlags = p.flags();
        var m = p.meta();
        // The first meta value is seconds until refresh, turned into an absolute client-clock
        // deadline: 90 at time T gives T + 90000 ms. If it is missing, the deadline is the current
        // time.
        questDeadlineMs = System.currentTimeMillis() + (m.size() > 0 ? m.get(0) : 0L) * 1000L;
        questRerollCost = m.size() > 1 ? m.get(1) : 0L;
        // Missing meta entries fall back to cost 0, not used, and level 1, so a short meta list is
        // accepted. Meta [90, 500, 1, 12] gives cost 500, used true, level 12.
        questRerollUsed = m.size() > 2 && m.get(2) != 0L;
        // Unboxes the Long and then narrows it to int; values beyond int range wrap.
        questPlayerLevel = m.size() > 3 ? (int) (long) m.get(3) : 1;
    }

    /** Whole seconds left on the board, for the menu timer. */
    public static long questSecondsLeft() {
        // Integer division truncates: 1999 ms left shows 1, and a passed deadline shows 0 rather
        // than a negative count.
        return Math.max(0L, (questDeadlineMs - System.currentTimeMillis()) / 1000L);
    }

    /** This client's gear bag, synced by the server: items plus parallel persisted states. */
    public static java.util.List<net.minecraft.world.item.ItemStack> bagItems = java.util.List.of();
    public static java.util.List<Integer> bagStates = java.util.List.of();
    public static int bagAccessoriesUsed = 0;
    public static int bagHeld = 0;

    /**
     * Items and states are parallel by index, and the lists are stored as given.
     */
    public static void setBag(java.util.List<net.minecraft.world.item.ItemStack> items, java.util.List<Integer> states, int accessoriesUsed, int held) {
        bagItems = items;
        bagStates = states;
        bagAccessoriesUsed = accessoriesUsed;
        bagHeld = held;
    }
}
