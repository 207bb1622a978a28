package com.calvetra.craftfall.bestiary;

import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.network.BestiarySyncPayload;
import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The bestiary rules: credit a kill to the player {@link MinionSystem#creditFor} names;
 * compute the level; and the collection claims — flat XP, gold and materials per level
 * reached. Ids come from the central {@link BestiaryCatalogue}.
 */
public final class BestiaryService {
    public static final int MAX_LEVEL = 15;

    /** Cumulative kills to reach each level 0–15. */
    private static final int[] TIERS = { 0, 3, 6, 12, 24, 48, 96, 192, 384, 768, 1536, 3072, 6144, 12288, 24576, 49152 };

    /** Per-level bonus scale: the capstone (level 15) is a round +15%. */
    private static final double PER_LEVEL = 0.01;

    /** Placeholder text shown instead of a name. */
    public static final String MASK = "?????????";

    /** Reserved id: a claim request meaning "claim everything pending". */
    public static final String CLAIM_ALL_ID = "*all*";

    public enum Bonus { DROPS, DAMAGE_DEALT, DAMAGE_TAKEN, GOLD, XP }

    /** The player's bestiary record. */
    public static BestiaryData of(ServerPlayer p) {
        return p.getData(CFAttachments.BESTIARY.get());
    }

    /** Login hygiene: drop corrupt entries from the player's bestiary record. */
    public static void purgeOnLogin(ServerPlayer p) {
        int purged = of(p).purgeCorrupt();
        if (purged > 0) {
            System.out.println("[Craftfall] bestiary: dropped " + purged + " corrupt entries for "
                    + p.getGameProfile().getName());
        }
    }

    public static int levelOf(ServerPlayer p, String id) {
        return levelFor(of(p).killsOf(id));
    }

    public static int levelFor(int kills) {
        int lvl = 0;
        // There is no early break. Because tiers ascend, the last threshold met wins. For example,
        // 30 kills gives level 4 (24 ≤ 30 < 48). Zero or negative kills give 0.
        for (int i = 1; i < TIERS.length; i++) if (kills >= TIERS[i]) lvl = i;
        return Math.min(MAX_LEVEL, lvl);
    }

    /** Cumulative kills required for a given level — the collection page's step counts. */
    public static int killsForLevel(int level) {
        if (level <= 0) return 0;
        // Levels above the cap read the level-15 threshold.
        return TIERS[Math.min(level, MAX_LEVEL)];
    }

    /** Kills remaining to the next level (0 once capped). */
    public static int toNext(int kills) {
        int lvl = levelFor(kills);
        if (lvl >= MAX_LEVEL) return 0;
        // For example, 30 kills leaves 48 − 30 = 18 to level 5.
        return TIERS[lvl + 1] - kills;
    }

    /**
     * The standard consumer: a multiplier for {@code player} vs {@code enemy} on a
     * {@link Bonus} axis — +1%/level of the enemy's bestiary level,
     * {@code -1%/level} for damage taken.
     */
    public static double multiplier(ServerPlayer player, LivingEntity enemy, Bonus bonus) {
        if (player == null || enemy == null) return 1.0;
        int level = levelOf(player, BestiaryCatalogue.idFor(enemy));
        if (level <= 0) return 1.0;
        // At level 15 this gives 1.15, or 0.85 for damage taken.
        double mult = level * PER_LEVEL;
        return bonus == Bonus.DAMAGE_TAKEN ? 1.0 - mult : 1.0 + mult;
    }

    /**
     * Drop-roll helper ("1 in N" drop rules become more frequent as the level rises):
     * returns the denominator to roll.
     */
    public static int improveChance(ServerPlayer player, LivingEntity enemy, int oneInN) {
        double m = multiplier(player, enemy, Bonus.DROPS);
        if (m <= 1.0) return oneInN;
        // Dividing by the multiplier shrinks the denominator. For example, 1-in-100 at level 15
        // becomes round(100 / 1.15) = 87. The result never drops below 1.
        return Math.max(1, (int) Math.round(oneInN / m));
    }

    // ---- credit ------------------------------------------------------------------------

    /** Every death: attribute the kill (MinionSystem.creditFor), record it by id, and
     *  announce a discovery or a level-up. */
    private static void record(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        if (!(dead.level() instanceof ServerLevel level)) return;
        // A player's death credits no one.
        if (dead instanceof ServerPlayer) return;            // no player-kill credit
        if (MinionSystem.isMinion(dead)) return;             // summoned minions don't count
        if (BestiaryCatalogue.ignored(dead)) return;         // types the catalogue skips
        // A null owner means no player earns the kill, so nothing is recorded.
        ServerPlayer owner = MinionSystem.creditFor(dead, level.getServer());
        if (owner == null) return;

        String id = BestiaryCatalogue.idFor(dead);         // central id function
        BestiaryData data = of(owner);
        // Levels are taken before and after recording to detect a tier crossing. A discovery
        // message takes precedence over a level-up message.
        int before = levelFor(data.killsOf(id));
        boolean first = data.record(id);
        int after = levelFor(data.killsOf(id));

        // Unknown ids fall back to the entity type's name.
        BestiaryCatalogue.Entry name = BestiaryCatalogue.get(id);
        String display = name != null ? name.name() : BestiaryNames.typeName(dead.getType());
        // Only a level change resyncs here. A first kill stays at level 0, since level 1 needs 3
        // kills.
        if (after > before) push(owner);                     // resync the client
        if (first) {
            owner.sendSystemMessage(Component.literal("Bestiary: discovered ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(display).withStyle(ChatFormatting.AQUA)));
        } else if (after > before) {
            owner.sendSystemMessage(Component.literal("Bestiary: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(display).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" reached level " + after + " of " + MAX_LEVEL
                            + "  (+" + after + "% drops, damage, gold and XP)")
                            .withStyle(ChatFormatting.GREEN)));
        }
    }

    /** Event subscriber forwarding deaths to {@link #record}. */
    public static final class Events {
        @SubscribeEvent
        public void onDeath(LivingDeathEvent e) { record(e); }
    }

    /** Credit a kill by catalogue name rather than a live entity. */
    public static void credit(ServerPlayer player, String catalogueName) {
        String id = BestiaryCatalogue.idOf(catalogueName);
        BestiaryData data = of(player);
        int before = levelFor(data.killsOf(id));
        boolean first = data.record(id);
        int after = levelFor(data.killsOf(id));
        // Unlike death credit, a first discovery also resyncs here.
        if (after > before || first) push(player);
        if (first) {
            player.sendSystemMessage(Component.literal("Bestiary: discovered ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(catalogueName).withStyle(ChatFormatting.AQUA)));
        } else if (after > before) {
            player.sendSystemMessage(Component.literal("Bestiary: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(catalogueName).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" reached level " + after + " of " + MAX_LEVEL
                            + "  (+" + after + "% drops, damage, gold and XP)")
                            .withStyle(ChatFormatting.GREEN)));
        }
    }

    private BestiaryService() {}

    // ---- collection claims -------------------------------------------------------------

    /** Sync one player's bestiary kills + claimed levels to their client. */
    public static void push(ServerPlayer player) {
        BestiaryData data = of(player);
        PacketDistributor.sendToPlayer(player, BestiarySyncPayload.of(data.kills(), data.claimed()));
    }

    /** One claim's worth of rewards, mutable while we accumulate across ids. */
    private static final class Grant {
        long xp = 0;
        long gold = 0;
        int levels = 0;
        final Map<String, Integer> items = new LinkedHashMap<>();
    }

    /** Work out (and mark as claimed) what an entry pays right now. Null when nothing is
     *  pending for it. */
    private static Grant grant(ServerPlayer player, BestiaryCatalogue.Entry entry, BestiaryData data, PlayerData pd) {
        // The claimable span is the levels after the last claimed one, up to the current level.
        int current = levelFor(data.killsOf(entry.id()));
        int from = data.claimedOf(entry.id());
        if (current <= from) return null;
        // Claimed is marked before rewards are summed or delivered. A repeat request then finds
        // nothing pending, and any item that fails to resolve later is still counted as claimed.
        data.setClaimed(entry.id(), current);
        Grant g = new Grant();
        g.levels = current - from;
        for (int lv = from + 1; lv <= current; lv++) {
            // Rewards use the player's level at claim time, not at kill time. For example,
            // claiming from 2 to 5 sums levels 3, 4 and 5.
            BestiaryRewards.Reward r = BestiaryRewards.forLevel(entry, lv, pd.getLevel());
            g.xp += r.xp();
            g.gold += r.gold();
            for (BestiaryRewards.Line line : r.items())
                g.items.merge(line.itemId(), line.count(), Integer::sum);
        }
        return g;
    }

    /** Deliver an accumulated grant — XP and gold to the player; materials into the bank
     *  and everything else into the bag (overflow to the inventory). Returns the item list
     *  for the confirmation line. */
    private static String deliver(ServerPlayer player, Grant g, PlayerData pd) {
        if (g.xp > 0) LevelSystem.award(player, g.xp);
        if (g.gold > 0) pd.addCash(g.gold);
        boolean bagged = false;
        StringBuilder got = new StringBuilder();
        // Insertion order follows first appearance across levels and entries, which fixes the
        // order of the confirmation text.
        for (var e : g.items.entrySet()) {
            Item item = BestiaryRewards.item(e.getKey());
            // Unresolvable ids and non-positive counts are skipped without notice.
            if (item == null || e.getValue() <= 0) continue;
            if (CFMaterials.isMaterial(item)) {
                MaterialBank.addExact(player, item, e.getValue());
            } else {
                ItemStack stack = new ItemStack(item, e.getValue());
                // A stack the bag refuses goes to the inventory instead.
                if (BagService.deposit(player, stack)) bagged = true;
                else player.getInventory().placeItemBackInInventory(stack);
            }
            // Each item is prefixed with ", " so the result appends directly after the XP and gold
            // text.
            got.append(", ").append(e.getValue()).append("x ")
                    .append(new ItemStack(item).getHoverName().getString());
        }
        // The bag syncs once, and only if something actually went into it.
        if (bagged) BagService.sync(player);
        return got.toString();
    }

    /** Claim one entry's pending levels. */
    public static void claim(ServerPlayer player, String id) {
        // The reserved id is checked before the catalogue lookup.
        if (CLAIM_ALL_ID.equals(id)) { claimAll(player); return; }
        BestiaryCatalogue.Entry entry = BestiaryCatalogue.get(id);
        // Unknown ids are ignored without a resync.
        if (entry == null) return;
        BestiaryData data = of(player);
        // This must be read before grant, which overwrites the claimed level.
        int from = data.claimedOf(id);
        PlayerData pd = player.getData(CFAttachments.PLAYER_DATA);
        Grant g = grant(player, entry, data, pd);
        // Nothing is pending, so only a resync happens.
        if (g == null) { push(player); return; }          // nothing pending — just resync
        int current = from + g.levels;
        String got = deliver(player, g, pd);
        player.sendSystemMessage(Component.literal("Collection: " + entry.name() + " ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal((g.levels == 1 ? "level " + current
                                : "levels " + (from + 1) + "-" + current)
                                + " claimed: " + g.xp + " XP"
                                + (g.gold > 0 ? ", " + g.gold + " gold" : "") + got)
                        .withStyle(ChatFormatting.GREEN)));
        // Sync the HUD for XP and gold, the materials for bank deposits, and the bestiary for the
        // new claimed levels.
        StatSystem.syncHud(player);
        StatSystem.syncMaterials(player);
        push(player);
    }

    /** "Claim everything" — every id with something pending, one summed grant and one
     *  chat line. Uses the same per-entry grant as {@link #claim}. */
    private static void claimAll(ServerPlayer player) {
        BestiaryData data = of(player);
        PlayerData pd = player.getData(CFAttachments.PLAYER_DATA);
        Grant total = new Grant();
        int entries = 0;
        // Each entry is marked claimed as it is summed. Delivery happens once after the loop.
        for (BestiaryCatalogue.Entry entry : BestiaryCatalogue.all()) {
            Grant g = grant(player, entry, data, pd);
            if (g == null) continue;
            entries++;
            total.xp += g.xp;
            total.gold += g.gold;
            total.levels += g.levels;
            for (var e : g.items.entrySet())
                total.items.merge(e.getKey(), e.getValue(), Integer::sum);
        }
        // No entry had anything pending, so only a resync happens.
        if (entries == 0) { push(player); return; }       // nothing pending — just resync
        String got = deliver(player, total, pd);
        player.sendSystemMessage(Component.literal("Collections: ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(total.levels + (total.levels == 1 ? " level" : " levels")
                                + " across " + entries + (entries == 1 ? " creature" : " creatures")
                                + " claimed: " + total.xp + " XP"
                                + (total.gold > 0 ? ", " + total.gold + " gold" : "") + got)
                        .withStyle(ChatFormatting.GREEN)));
        StatSystem.syncHud(player);
        StatSystem.syncMaterials(player);
        push(player);
    }
}
