package com.calvetra.craftfall.title;

import com.calvetra.craftfall.abyss.AbyssRecords;
import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.bestiary.BestiaryService;
import com.calvetra.craftfall.leaderboard.LeaderboardData;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Owns the title catalogue, computes which titles a player has earned, and caches
 * the passive bonus of each player's worn title. The worn title is held in
 * {@link TitleData}.
 *
 * <p>Everyone starts on the default {@code Member} rank; any other title is earned
 * by reaching its goal or granted by an admin, and a title whose goal lapses falls
 * back to {@code Member}.
 */
public final class Titles {

    /** A title's permanent passive bonus while worn. Multipliers are +fractions (0.05 = +5%); flat adds are in their own units. */
    public record Passive(double damagePct, double xpPct, double healthPct, double speedPct,
                          double light, double luck, int biomeRarity) {
        public static final Passive NONE = new Passive(0, 0, 0, 0, 0, 0, 0);

        /** A chat-style readout of what this title grants, e.g. "+5% XP, +10 light". */
        public String describe() {
            List<String> parts = new ArrayList<>();
            // Only non-zero fields are listed, always in this fixed order.
            if (damagePct != 0) parts.add("+" + pct(damagePct) + " damage");
            if (xpPct != 0) parts.add("+" + pct(xpPct) + " XP");
            if (healthPct != 0) parts.add("+" + pct(healthPct) + " health");
            if (speedPct != 0) parts.add("+" + pct(speedPct) + " speed");
            // Light and luck are cut to whole numbers for display, so any fraction is dropped.
            if (light != 0) parts.add("+" + (int) light + " light");
            if (luck != 0) parts.add("+" + (int) luck + " luck");
            if (biomeRarity != 0) parts.add("+" + biomeRarity + " biome rarity");
            return parts.isEmpty() ? "No passive" : String.join(", ", parts);
        }

        /** 0.05 -> "5%", 0.075 -> "7.5%" (no float dust). */
        private static String pct(double v) {
            // Rounds to two decimal places of a percent: 0.075 gives 7.5, and 0.05 gives 5.0,
            // which prints as "5%".
            double p = Math.round(v * 100 * 100) / 100.0;
            if (p == Math.rint(p)) return (long) p + "%";
            // "%.2f" gives "7.50"; the trailing zeros and then a bare dot are stripped, leaving
            // "7.5".
            String s = String.format(Locale.ROOT, "%.2f", p);
            while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
            if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
            return s + "%";
        }
    }

    private static Passive bonus(double dmg, double xp, double hp, double spd, double light, double luck, int rarity) {
        return new Passive(dmg, xp, hp, spd, light, luck, rarity);
    }

    /**
     * A title — a gradient-coloured tag plus the goal that earns it and the check
     * that does so. {@code from == to} is a solid colour; {@code earned} is
     * {@code null} for admin/manual titles.
     */
    public record Title(String id, String label, int from, int to, Passive passive,
                        String how, Predicate<ServerPlayer> earned) {
        /**
         * Returns WHITE for every title; the gradient colours come only from render.
         */
        public ChatFormatting colour() { return ChatFormatting.WHITE; }
    }

    /** The default rank — worn until something more is earned. */
    public static final Title MEMBER = new Title("member", "Member", 0x00AA00, 0x00AA00, Passive.NONE,
            "Everyone starts here.", pl -> true);

    /** The full title catalogue, in display order — the default first. */
    public static final List<Title> CATALOGUE = new ArrayList<>();

    public static final String SPAWN_OF_CHAOS = "Spawn of Chaos";

    private static void add(String id, String label, int from, int to, Passive passive, String how, Predicate<ServerPlayer> earned) {
        CATALOGUE.add(new Title(id, label, from, to, passive, how, earned));
    }

    private static final String[] ROMAN = {"I","II","III","IV","V","VI","VII","VIII","IX","X","XI","XII","XIII","XIV","XV","XVI","XVII","XVIII","XIX","XX"};

    static {
        // Added first so it leads earned() and the display order.
        CATALOGUE.add(MEMBER);

        // The Abyss — deeper floors bring more light and XP.
        add("abyss_10", "Lightseeker", 0x7FDBFF, 0xFFFFFF, bonus(0, 0.05, 0, 0, 10, 0, 0), "Reach Abyss floor 10.", pl -> deepest(pl) >= 10);
        add("abyss_25", "Abyss Walker", 0x4A6CFF, 0xB28DFF, bonus(0, 0.10, 0, 0, 25, 0, 0), "Reach Abyss floor 25.", pl -> deepest(pl) >= 25);
        add("abyss_50", "Voidbound", 0x2B0A4F, 0xE040FB, bonus(0, 0.20, 0, 0, 50, 0, 0), "Reach Abyss floor 50.", pl -> deepest(pl) >= 50);

        // Raid bosses.
        add("raid_warden", "Judge's Bane", 0xFFD700, 0xFFF3B0, bonus(0.06, 0, 0.05, 0, 0, 0, 0), "Defeat the Warden of Judgement 100 times.", pl -> kills(pl, "Warden of Judgement") >= 100);
        add("raid_vessel", "Vesselbreaker", 0xFF4500, 0xFFB347, bonus(0.06, 0.08, 0, 0, 0, 0, 0), "Defeat the Vessel 100 times.", pl -> kills(pl, "The Vessel") >= 100);

        // Bestiary kills — a kill-milestone ladder.
        add("kills_1000", "Hunter", 0xA0A0A0, 0xE0E0E0, bonus(0.02, 0.03, 0, 0, 0, 0, 0), "Kill 1,000 enemies.", pl -> totalKills(pl) >= 1_000);
        add("kills_5000", "Slayer", 0xB22222, 0xFF6B6B, bonus(0.04, 0.05, 0, 0, 0, 0, 0), "Kill 5,000 enemies.", pl -> totalKills(pl) >= 5_000);
        add("kills_10000", "Executioner", 0x5C0000, 0xFF2020, bonus(0.07, 0.08, 0, 0, 0, 0, 0), "Kill 10,000 enemies.", pl -> totalKills(pl) >= 10_000);

        // Ore mining.
        add("ores_1000", "Prospector", 0xB87333, 0xE8B07A, bonus(0, 0.03, 0, 0, 0, 5, 0), "Mine 1,000 ores.", pl -> pl.getData(CFAttachments.PLAYER_DATA).getOresMined() >= 1_000);
        add("ores_5000", "Deep Miner", 0x3F7F7F, 0x7FFFD4, bonus(0, 0.06, 0, 0, 0, 10, 0), "Mine 5,000 ores.", pl -> pl.getData(CFAttachments.PLAYER_DATA).getOresMined() >= 5_000);
        add("ores_10000", "Motherlode", 0xDAA520, 0x50C878, bonus(0, 0.10, 0, 0, 0, 20, 0), "Mine 10,000 ores.", pl -> pl.getData(CFAttachments.PLAYER_DATA).getOresMined() >= 10_000);

        // Level climb — Seasoned first, then an Ascendant tier per distinct
        // rebirth-gate level, capped by Ascended at level 50,000.
        add("level_300", "Seasoned", 0x9ACD32, 0xD4FF8A, bonus(0, 0, 0.03, 0.02, 0, 0, 0), "Reach level 300.", pl -> pl.getData(CFAttachments.PLAYER_DATA).getLevel() >= 300);
        LinkedHashSet<Integer> caps = new LinkedHashSet<>();
        // The LinkedHashSet drops repeated gate levels but keeps first-seen order, so n counts
        // distinct levels, not rebirth numbers.
        for (int r = 0; r <= 20; r++) caps.add(RebirthService.requiredLevel(r));
        int n = 0;
        for (int cap : caps) {
            final int need = cap;
            // The first cap at or above 50,000 becomes Ascended, and the break below means no
            // higher gate level gets a title.
            boolean last = cap >= 50_000;
            // ROMAN has 20 entries, so any index past 19 reuses "XX".
            String label = last ? "Ascended" : "Ascendant " + ROMAN[Math.min(n, ROMAN.length - 1)];
            Passive pass = last ? bonus(0.05, 0.25, 0.20, 0.05, 0, 0, 3)
                                : bonus(0, 0.02 + 0.01 * n, 0.03 + 0.01 * n, 0, 0, 0, (n + 1) / 5);
            // mix clamps the fraction to 1, so every tier from n = 17 on ends up with the end
            // colours 0xFF4500 to 0xFFD700.
            double f = n / 17.0;
            int from = mix(0x20B2AA, 0xFF4500, f);
            int to = mix(0x87CEFA, 0xFFD700, f);
            add("level_" + cap, label, last ? 0xFFFFFF : from, last ? 0xFFD700 : to, pass,
                "Reach level " + String.format("%,d", cap) + ".", pl -> pl.getData(CFAttachments.PLAYER_DATA).getLevel() >= need);
            n++;
            if (last) break;
        }

        // Leaderboard record-holders — one per board.
        wr("hit", "Worldbreaker", 0xFF0000, 0xFFD700, bonus(0.15, 0.08, 0, 0, 0, 0, 1));
        wr("deepest", "Lord of the Deep", 0x0080, 0x00FFFF, bonus(0.05, 0.25, 0, 0, 60, 0, 1));
        wr("level", "The Unrivaled", 0xFFD700, 0xFFFFFF, bonus(0.08, 0.30, 0.25, 0.06, 0, 0, 4));
        wr("rebirth", "Eternal Return", 0x8A2BE2, 0xFF69B4, bonus(0.08, 0.35, 0.15, 0.04, 0, 0, 4));
        wr("ores", "King of the Mines", 0xB8860B, 0x00FA9A, bonus(0, 0.12, 0, 0, 0, 30, 1));

        // Abyss floor boards.
        wr("abyss_1", "Delver I", 0x00CED1, 0xE0FFFF, bonus(0, 0.05, 0, 0.08, 30, 0, 0));
        wr("abyss_2", "Delver II", 0x1E90FF, 0xE0FFFF, bonus(0, 0.08, 0, 0.08, 40, 0, 0));
        wr("abyss_3", "Delver III", 0x4169E1, 0xE6E6FA, bonus(0, 0.12, 0, 0.08, 50, 0, 0));
        wr("abyss_4", "Delver IV", 0x6A0DAD, 0xE6E6FA, bonus(0, 0.15, 0, 0.08, 60, 0, 1));

        // Planar rift farmers.
        wr("rift_sunken", "Tidecaller", 0x006994, 0x7FFFD4, bonus(0.08, 0, 0, 0.08, 0, 0, 0));
        wr("rift_infernal", "Hellrunner", 0x8B0000, 0xFF8C00, bonus(0.08, 0, 0, 0.08, 0, 0, 0));
        wr("rift_labyrinth", "Mazebreaker", 0x556B2F, 0xC0C0C0, bonus(0.08, 0, 0, 0.08, 0, 0, 0));

        // Bestiary kills boards.
        wr("kills", "The Reaper", 0x2B0000, 0xFF1744, bonus(0.10, 0.10, 0, 0, 0, 0, 1));
        wr("frontier_kills", "Frontier Tyrant", 0x8B5A2B, 0xF4A460, bonus(0.07, 0.10, 0, 0.05, 0, 0, 1));

        // Treasure caches.
        wr("caches", "The Hoarder", 0xB8860B, 0xFFF8DC, bonus(0, 0.06, 0, 0, 0, 30, 1));

        // Raid-boss boards.
        wr("wardens", "Arbiter of Judgement", 0xDAA520, 0xFFFACD, bonus(0.09, 0, 0.08, 0, 0, 0, 1));

        // Raid-biome keepers.
        wr("keeper_sunken", "Drowned Crown", 0x003B5C, 0x40E0D0, bonus(0.08, 0, 0.05, 0.05, 0, 0, 0));
        wr("keeper_infernal", "Hellwarden", 0x4A0000, 0xFF4500, bonus(0.08, 0, 0.05, 0.05, 0, 0, 0));
        wr("keeper_labyrinth", "Keeper of Seals", 0x2F4F2F, 0x9ACD32, bonus(0.08, 0, 0.05, 0.05, 0, 0, 0));
        wr("vermin", "Exterminator", 0x1A0033, 0x9D4EDD, bonus(0.10, 0, 0.05, 0, 0, 10, 1));
        wr("vessel", "Vessel's End", 0x8B1A00, 0xFFD166, bonus(0.09, 0.10, 0, 0, 0, 0, 1));

        // Hand-granted and one-of-a-kind titles.
        add("admin_staff", "Staff", 0xFF5555, 0xFFAA00, Passive.NONE, "Granted by an admin.", null);
        // Earned by a case-insensitive match on the profile name.
        add("spawn_of_chaos", "Spawn of Chaos", 0x3B0A6B, 0xC77DFF, bonus(0.30, 0, 0, 0, 0, 60, 5),
                "Only one exists.", pl -> pl.getGameProfile().getName().equalsIgnoreCase("ExamplePlayer"));
    }

    // ---- helpers ----

    private static long kills(ServerPlayer p, String bestiaryName) {
        return BestiaryService.of(p).killsOf(BestiaryCatalogue.idOf(bestiaryName));
    }

    private static long totalKills(ServerPlayer p) {
        long sum = 0;
        // Summed into a long so a large kill total does not overflow int.
        for (int v : BestiaryService.of(p).kills().values()) sum += v;
        return sum;
    }

    private static int deepest(ServerPlayer p) { return p.getData(CFAttachments.ABYSS_RECORDS).deepest(); }

    /**
     * Only choose and refreshPassive fill this cache, and logout drops the player's entry; passive() falls back to NONE for a player
     * with no entry.
     */
    private static final Map<UUID, Passive> PASSIVES = new HashMap<>(); // hot-path cache, refreshed on tick + equip

    /** Leaderboard record-holder title — owned while you hold that board's #1 spot. */
    private static void wr(String board, String label, int from, int to, Passive passive) {
        // Runs while the class loads, so the board id must already resolve; its title is fixed
        // into the goal text at that point.
        String boardTitle = Leaderboards.byId(board).title();
        add("wr_" + board, label, from, to, passive, "Hold the #1 spot on " + boardTitle + ".",
                pl -> holdsRecord(pl, board));
    }

    private static boolean holdsRecord(ServerPlayer p, String board) {
        MinecraftServer server = p.getServer();
        // With no server there is no board to check, so the record is not held.
        if (server == null) return false;
        // Only the single top entry counts; an empty board means nobody holds the record.
        List<LeaderboardData.Entry> top = Leaderboards.top(server, board, 1);
        return !top.isEmpty() && top.get(0).id().equals(p.getUUID());
    }

    /** Look a title up by id, or {@code null} if unknown. */
    public static Title byId(String id) {
        // Linear search where the first match wins, so ids must be unique; if a gate level were
        // 300, "level_300" would resolve to Seasoned.
        for (Title t : CATALOGUE) if (t.id().equals(id)) return t;
        return null;
    }

    // ---- queries / actions ----

    public static boolean has(ServerPlayer player, Title t) {
        // Compares by reference against the MEMBER constant.
        if (t == MEMBER) return true; // everyone starts as Member
        if (player.getData(CFAttachments.TITLES).granted.contains(t.id())) return true; // admin grants
        // A title with no earned check can only be held through a grant.
        return t.earned() != null && t.earned().test(player);
    }

    /** Every title the player has earned, in catalogue order. */
    public static List<Title> earned(ServerPlayer player) {
        List<Title> out = new ArrayList<>();
        // Tests every title, including a leaderboard lookup for each record title.
        for (Title t : CATALOGUE) if (has(player, t)) out.add(t);
        return out;
    }

    /** The title the player wears. Migrates the old free-text {@code craftfall_title} once. */
    public static Title active(ServerPlayer player) {
        TitleData data = player.getData(CFAttachments.TITLES);
        if (data.active.isEmpty()) {
            // The legacy value is copied as is, even if it is not a known id; the checks below
            // then clear it if it is unknown or unearned. The key is removed so the migration runs
            // only once.
            String legacy = player.getPersistentData().getString("craftfall_title");
            if (!legacy.isEmpty()) {
                data.active = legacy;
                player.getPersistentData().remove("craftfall_title");
            }
        }
        if (data.active.isEmpty()) return MEMBER;
        Title t = byId(data.active);
        if (t != null && has(player, t)) return t;
        // Clearing the worn id is how a lapsed or unknown title is demoted; the tick notices this
        // as a change.
        data.active = "";
        return MEMBER;
    }

    /** Wear title {@code id}; it must be earned first. Announces over the HUD. Re-applies the buff. */
    public static void choose(ServerPlayer player, String id) {
        Title t = byId(id);
        if (t == null || !has(player, t)) return;
        // Member is stored as the empty string, which active() reads back as MEMBER.
        player.getData(CFAttachments.TITLES).active = (t == MEMBER) ? "" : id;
        player.displayClientMessage(Component.literal("Title: ").append(render(t)), true);
        // Set straight away so the buff applies on wear rather than on the next tick.
        PASSIVES.put(player.getUUID(), t.passive()); // buff applies on wear, not just the tick
        refresh(player);
    }

    /** Renders a title tag in its gradient (a solid title renders in one colour). */
    public static MutableComponent render(Title t) {
        String text = "[" + t.label() + "]";
        MutableComponent out = Component.empty();
        int len = text.length();
        for (int i = 0; i < len; i++) {
            // Guards against dividing by zero. For "[Hunter]" (8 characters) the fractions run 0,
            // 1/7 up to 1, so the first bracket is exactly from and the last is exactly to.
            double f = len <= 1 ? 0 : (double) i / (len - 1);
            int r = lerp((t.from() >> 16) & 0xFF, (t.to() >> 16) & 0xFF, f);
            int g = lerp((t.from() >> 8) & 0xFF, (t.to() >> 8) & 0xFF, f);
            int b = lerp(t.from() & 0xFF, t.to() & 0xFF, f);
            out.append(Component.literal(String.valueOf(text.charAt(i))).setStyle(
                    Style.EMPTY.withColor(TextColor.fromRgb((r << 16) | (g << 8) | b))));
        }
        return out;
    }

    private static int lerp(int from, int to, double t) { return (int) Math.round(from + (to - from) * t); }

    /** Mixes two hex colours at fraction {@code t} (0 = {@code from}, 1 = {@code to}) — for gradients along the climb. */
    private static int mix(int from, int to, double t) {
        // Clamps t to 0..1 so each channel stays inside its byte.
        t = Math.max(0, Math.min(1, t));
        return (lerp((from >> 16) & 0xFF, (to >> 16) & 0xFF, t) << 16)
                | (lerp((from >> 8) & 0xFF, (to >> 8) & 0xFF, t) << 8)
                | lerp(from & 0xFF, to & 0xFF, t);
    }

    /** The gradient title tag for chat / tab. Ends with a space. */
    public static Component tag(ServerPlayer player) {
        // The trailing space separates the tag from the name that follows.
        return Component.empty().append(render(active(player))).append(Component.literal(" "));
    }

    /** Refreshes the player's tab-list name so it picks up the current title. */
    public static void refresh(ServerPlayer player) {
        player.refreshTabListName();
    }

    /** Admin grant / revoke. Returns an error message, or {@code null} on success. {@code -id} revokes. */
    public static String adminGrant(ServerPlayer player, String value) {
        // A leading "-" revokes; the id is trimmed after the dash is stripped.
        boolean revoke = value.startsWith("-");
        String id = (revoke ? value.substring(1) : value).trim();
        Title t = byId(id);
        // Member can be neither granted nor revoked.
        if (t == null || t == MEMBER) return "No such title: " + id;
        TitleData data = player.getData(CFAttachments.TITLES);
        // Revoking an id that was never granted changes nothing, yet still reports success.
        if (revoke) data.granted.remove(id);
        else data.granted.add(id);
        // Goes through active(), which clears the worn title if the revoked grant was the only way
        // it was held.
        refreshPassive(player); // an unearned, now-revoked title drops off
        refresh(player);
        return null;
    }

    // ---- passive bonus ----

    /** The worn title's passive bonus. Never null. */
    public static Passive passive(ServerPlayer player) {
        return PASSIVES.getOrDefault(player.getUUID(), Passive.NONE);
    }

    /** Re-derives the passive from the worn title. Called from the tick + on equip. */
    public static void refreshPassive(ServerPlayer player) {
        PASSIVES.put(player.getUUID(), active(player).passive());
    }

    /** Demotes a title whose goal has since lapsed (e.g. someone else took the record) back to {@code Member}. */
    public static final class Events {
        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            MinecraftServer server = event.getServer();
            // Runs once every 20 server ticks, which is once a second at the normal tick rate.
            if (server.getTickCount() % 20 != 0) return;
            // Loops over a copy, so changes to the player list during the loop do not affect it.
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                String wornBefore = p.getData(CFAttachments.TITLES).active;
                Titles.refreshPassive(p); // demotes in active() if the goal lapsed, and keeps the buff current
                // active() may rewrite the worn id inside refreshPassive, so any difference from
                // the value read before means the title changed this pass.
                if (!wornBefore.equals(p.getData(CFAttachments.TITLES).active)) {
                    Titles.refresh(p);
                    if (p.getData(CFAttachments.TITLES).active.isEmpty())
                        p.sendSystemMessage(Component.literal("You no longer hold that title; you are wearing [Member] again.")
                                .withStyle(ChatFormatting.GRAY));
                }
            }
        }

        @SubscribeEvent
        public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            PASSIVES.remove(event.getEntity().getUUID());
        }
    }

    private Titles() {}
}
