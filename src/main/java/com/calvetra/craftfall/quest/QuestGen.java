package com.calvetra.craftfall.quest;

import com.calvetra.craftfall.abyss.AbyssRecords;
import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.world.Hardmode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rolls quests off a weighted menu. Eligibility is keyed to the player's level and hard-mode state.
 *
 * Reward scaling: reward power tracks quest DIFFICULTY. {@code difficulty} 1 (a small warm-up) → 5
 * (a meaningful task / boss). The player level picks the BASE XP of the step; difficulty multiplies it.
 * Shard chance and amount rise with difficulty; materials drop only on difficulty ≥ 3 quests.
 */
public final class QuestGen {

    private QuestGen() {
    }

    /**
     * make may return null when a template has nothing eligible; roll() then tries again.
     */
    private record Template(int weight, Supplier<Quest> make) {
    }

    // Item pools, ordered low→high value.
    private static final List<Supplier<Item>> PRE_ORES = List.of(
            () -> CFItems.RAW_COPPER_CHUNK.get(),
            () -> CFItems.IRON_CHUNK.get(),
            () -> CFItems.IRONVEIN_CHUNK.get(),
            () -> CFItems.VIRIDIS_CHUNK.get()
    );
    /**
     * In the specific-ore template these are appended after PRE_ORES, so their indices start at
     * PRE_ORES.size(). List order there sets both the target and the difficulty.
     */
    private static final List<Supplier<Item>> POST_ORES = List.of(
            () -> CFItems.MOONSHARD.get(),
            () -> CFItems.GLOOMIRON.get()
    );
    private static final List<Supplier<Item>> MID_MATS = List.of(
            () -> CFItems.REFINED_PLATE.get(),
            () -> CFItems.MOONSTEEL.get(),
            () -> CFItems.UNDEAD_ESSENCE.get(),
            () -> CFItems.SILK_GLAND.get(),
            () -> CFItems.EMBER_SHARD.get()
    );
    private static final List<Supplier<Item>> LATE_MATS = List.of(
            () -> CFItems.BOSS_CORE.get(),
            () -> CFItems.ANGELIC_ESSENCE.get(),
            () -> CFItems.CHAOS_CORE.get(),
            () -> CFItems.SOLARITE.get(),
            () -> CFItems.UMBRAL_SHARD.get()
    );
    private static final List<Supplier<Item>> ABYSS_MATS = List.of(
            () -> CFItems.PRISMATIC_ORE.get(),
            () -> CFItems.STARFALL_ORE.get(),
            () -> CFItems.ETERNAL_ORE.get()
    );

    /** Rolls one quest for the given player that doesn't duplicate an existing (type,key). Null if none. */
    public static Quest roll(ServerPlayer player, RandomSource r, List<Quest> existing) {
        // Each make() call re-rolls its numbers, so a retry can give the same type a different
        // target.
        List<Template> pool = templates(player, r);
        for (int attempt = 0; attempt < 30; attempt++) {
            Quest q = pick(pool, r).make().get();
            if (q == null) {
                continue;
            }
            boolean dup = false;
            for (Quest e : existing) {
                // Duplicates match on type and key only. With key "*", a second quest of the same
                // type is rejected whatever its target.
                if (e.type.equals(q.type) && e.key.equals(q.key)) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                rewards(player, r, q);
                return q;
            }
        }
        return null;
    }

    // ---- helpers -------------------------------------------------------

    private static Template pick(List<Template> pool, RandomSource r) {
        // Walks cumulative weights. With weights 10, 8, 8 the total is 26; a roll of 17 passes the
        // first (17 - 10 = 7) and lands on the second (7 - 8 < 0).
        int total = 0;
        for (Template t : pool) {
            total += t.weight();
        }
        int roll = r.nextInt(Math.max(1, total));
        for (Template t : pool) {
            roll -= t.weight();
            if (roll < 0) {
                return t;
            }
        }
        // Reached only if the roll never dropped below zero. templates() always adds at least six
        // entries, so index 0 exists.
        return pool.get(0);
    }

    private static int between(RandomSource r, int lo, int hi) {
        // Both bounds are inclusive: between(r, 40, 120) gives 40 to 120. If hi is below lo, the
        // result is lo.
        return lo + r.nextInt(Math.max(1, hi - lo + 1));
    }

    private static List<Template> templates(ServerPlayer player, RandomSource r) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        int level = data.getLevel();
        boolean hm = Hardmode.isUnlocked(player);
        // Doubles the any-kill, any-mine and Frontier counts in hard mode, so the any-kill quest
        // asks for 80 to 240 enemies.
        int scale = hm ? 2 : 1;
        List<Template> t = new ArrayList<>();

        // — Always-on loops —
        t.add(new Template(10, () -> {
            int n = between(r, 40, 120) * scale;
            return q(Quest.KILL_ANY, "*", 0, n, 1, "Kill " + n + " enemies");
        }));
        t.add(new Template(8, () -> {
            int n = between(r, 25, 80) * scale;
            return q(Quest.MINE_ANY, "*", 0, n, 1, "Mine " + n + " ores");
        }));
        // Mine a SPECIFIC ore; hard-mode ores join the pool once hard mode is unlocked.
        t.add(new Template(8, () -> {
            List<Supplier<Item>> ores = new ArrayList<>(PRE_ORES);
            if (hm) {
                ores.addAll(POST_ORES);
            }
            int idx = r.nextInt(ores.size());
            Item item = ores.get(idx).get();
            // Each step up the list removes 7, floored at 5. At index 3, the 20-50 roll becomes -1
            // to 29, so the target is 5 to 29.
            int n = Math.max(5, between(r, 20, 50) - idx * 7);   // later = more valuable = fewer required
            // The key is the item path without namespace. Hard-mode ores get difficulty 2.
            return q(Quest.MINE_ORE, BuiltInRegistries.ITEM.getKey(item).getPath(), 0, n, idx >= PRE_ORES.size() ? 2 : 1,
                    "Mine " + n + " " + new ItemStack(item).getHoverName().getString());
        }));
        t.add(new Template(6, () -> {
            int n = between(r, 20, 60) * scale;
            return q(Quest.KILL_FRONTIER, "*", 0, n, 2, "Kill " + n + " enemies in the Frontier");
        }));

        // Level-based XP step: target a multiple of the next-level step.
        t.add(new Template(6, () -> {
            // The target is 1.0 to just under 2.5 times the XP to the next level, and at least
            // 200.
            long n = Math.max(200L, (long) (LevelSystem.xpForNext(level) * (1.0 + r.nextDouble() * 1.5)));
            return q(Quest.XP, "*", 0, n, 2, "Earn " + n + " XP");
        }));
        t.add(new Template(4, () -> {
            int n = between(r, 3, 8);
            return q(Quest.CRAFT, "*", 0, n, 1, "Craft anything " + n + " times");
        }));

        // — Events (biomes up to tier 3, or tier 5 in hard mode) —
        t.add(new Template(3, () -> {
            List<BiomeDef> ok = new ArrayList<>();
            for (BiomeDef d : CFBiomes.ALL) {
                if (d.hardmode() ? !hm : false) {
                    continue;   // hard-mode biomes need hard mode
                }
                if (d.tier() > (hm ? 5 : 3)) {
                    continue;
                }
                ok.add(d);
            }
            // With no eligible biome, this template yields null and roll() picks again.
            if (ok.isEmpty()) {
                return null;
            }
            BiomeDef d = ok.get(r.nextInt(ok.size()));
            int n = between(r, 10, 25);
            return q(Quest.KILL_EVENT, d.id(), 0, n, 2, "Kill " + n + " enemies during " + d.displayName());
        }));

        // — Wave rush (high-water) —
        if (level >= 20) {
            t.add(new Template(3, () -> {
                int n = between(r, 3, 5);
                return q(Quest.RUSH_WAVE, "*", 0, n, 2, "Reach wave " + n + " of the Rush");
            }));
        }

        // — Biome boss (pre-hard-mode: tier 1-3; post-hard-mode: tier 4-8).
        // Difficulty tracks the warden tier; tier 7+ asks for a single defeat at top difficulty.
        t.add(new Template(3, () -> {
            // param carries the minimum tier. Tiers 1-3 map to difficulty 3 and tiers 4-6 to
            // difficulty 4.
            int minTier = hm ? between(r, 4, 8) : between(r, 1, 3);
            int n = minTier >= 7 ? 1 : between(r, 1, 2);
            int diff = minTier >= 7 ? 5 : (minTier >= 4 ? 4 : 3);
            return q(Quest.BIOME_BOSS, "*", minTier, n, diff,
                    "Defeat " + n + " biome warden" + (n == 1 ? "" : "s") + " of tier " + minTier + "+");
        }));

        // — Hard-mode boss hunts (post-hardmode only) —
        if (hm) {
            t.add(new Template(2, () -> {
                int n = between(r, 1, 2);
                return q(Quest.WARDEN, "*", 0, n, 4, "Defeat the Warden of Judgement " + times(n));
            }));
            t.add(new Template(2, () -> {
                int n = between(r, 1, 2);
                return q(Quest.VESSEL, "*", 0, n, 4, "Defeat the Vessel " + times(n));
            }));
            t.add(new Template(2, () -> q(Quest.VASKAL, "*", 0, 1, 4, "Clear the Gauntlet (defeat Vaskal)")));
            t.add(new Template(2, () -> {
                // Read when the quest is made. A deepest of 0 still yields floor 3; a deepest of
                // 20 yields 12 to 22.
                int deepest = player.getData(CFAttachments.ABYSS_RECORDS).deepest();
                int n = Math.max(3, (int) Math.round(deepest * (0.6 + r.nextDouble() * 0.5)));
                return q(Quest.ABYSS_DEPTH, "*", 0, n, 4, "Reach Abyss floor " + n);
            }));
            // Rebirth is only offered while nothing currently blocks it, so the quest can be completed.
            if (RebirthService.blockedReason(player) == null) {
                t.add(new Template(1, () -> q(Quest.REBIRTH, "*", 0, 1, 5, "Rebirth once")));
            }
        }

        return t;
    }

    private static String times(int n) {
        return n == 1 ? "once" : (n + " times");
    }

    private static Quest q(String type, String key, int param, long target, int diff, String title) {
        // Rewards stay zero and the item stays empty here; roll() fills them only for the quest it
        // returns.
        return new Quest(type, key, param, target, 0, diff, false, false, title, 0, 0, 0, "", 0);
    }

    /**
     * Difficulty-scaled rewards: XP from the player-level step × a per-difficulty multiplier; gold to
     * match; shards by difficulty; materials gated to difficulty ≥ 3.
     */
    private static void rewards(ServerPlayer player, RandomSource r, Quest q) {
        int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        // Clamped so a difficulty outside 1-5 still indexes the multiplier arrays.
        int d = Math.max(1, Math.min(5, q.difficulty));
        // XP steps with level (the base): {0.4, 0.75, 1.5, 3.75, 9.0}× a level step, at least 75.
        double[] xpMult = {0.4, 0.75, 1.5, 3.75, 9.0};
        long[] goldMult = {2, 3, 6, 12, 22};
        // A 1,000 XP step pays 1,500 XP at difficulty 3 and 400 at difficulty 1. Gold at level 10,
        // difficulty 3 is (300 + 600) × 6 = 5,400.
        q.xp = Math.max(75, (long) (LevelSystem.xpForNext(level) * xpMult[d - 1]));
        // Gold scales off level, multiplied per difficulty.
        q.gold = (300L + level * 60L) * goldMult[d - 1];

        // Shard chance and amount rise with difficulty (capped at 10/quest below).
        switch (d) {
            case 1 -> {
                q.shards = (r.nextInt(100) < 60) ? between(r, 2, 4) : 0;
            }
            case 2 -> {
                q.shards = (r.nextInt(100) < 70) ? between(r, 3, 5) : 0;
            }
            case 3 -> {
                q.shards = (r.nextInt(100) < 85) ? between(r, 4, 7) : 0;
            }
            case 4 -> q.shards = between(r, 6, 9);
            default -> q.shards = between(r, 8, 10);
        }
        // A quest never grants more than ten shards.
        q.shards = Math.min(10L, q.shards);

        // 3: coin-flip for a mid material; 4-5: a late material, with a small chance of an Abyss ore instead.
        Supplier<Item> mat = null;
        int count = 0;
        // Only difficulties 4 and 5 can roll an Abyss ore, at 0.3% and 1%. At chance 0, the
        // short-circuit skips the nextDouble draw.
        double abyssChance = (d == 5) ? 0.01 : (d == 4) ? 0.003 : 0.0;
        if (abyssChance > 0 && r.nextDouble() < abyssChance) {
            mat = ABYSS_MATS.get(r.nextInt(ABYSS_MATS.size()));
            count = 1;
        } else if (d >= 4) {
            mat = LATE_MATS.get(r.nextInt(LATE_MATS.size()));
            count = between(r, 1, 3);
        } else if (d == 3 && r.nextBoolean()) {
            mat = MID_MATS.get(r.nextInt(MID_MATS.size()));
            count = between(r, 1, 3);
        }
        if (mat != null) {
            // Stores the full namespaced id, which rewardLine parses back.
            q.item = BuiltInRegistries.ITEM.getKey(mat.get()).toString();
            q.itemCount = count;
        }
    }

    /** Human-readable reward line. */
    public static String rewardLine(Quest q) {
        StringBuilder sb = new StringBuilder();
        // XP and gold are always listed, even at 0; shards appear only when positive.
        sb.append(q.xp).append(" XP, ").append(q.gold).append(" gold");
        if (q.shards > 0) {
            sb.append(", ").append(q.shards).append(" shards");
        }
        // An item that is empty, has a count of 0 or below, or fails to parse is left out of the
        // line.
        if (!q.item.isEmpty() && q.itemCount > 0) {
            ResourceLocation id = ResourceLocation.tryParse(q.item);
            Item item = id == null || !BuiltInRegistries.ITEM.containsKey(id) ? null : BuiltInRegistries.ITEM.get(id);
            if (item != null) {
                sb.append(", ").append(q.itemCount).append("x ").append(new ItemStack(item).getHoverName().getString());
            }
        }
        return sb.toString();
    }
}
