package com.calvetra.craftfall.leaderboard;

import com.calvetra.craftfall.abyss.AbyssRecords;
import com.calvetra.craftfall.profile.TesterProfiles;
import com.calvetra.craftfall.rift.RiftType;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Track leaderboards and how their values are ranked and shown. */
public class Leaderboards {

    public record Board(String id, String title, boolean lowerIsBetter, Format format) {}

    /** How a board's value renders in the UI. */
    public enum Format { NUMBER, TIME, DAMAGE }

    public static final List<Board> ALL = List.of(
            new Board("hit",       "Biggest Hit",    false, Format.DAMAGE),
            new Board("deepest",   "Deepest Floor",  false, Format.NUMBER),
            new Board("level",     "Highest Level",  false, Format.NUMBER),
            new Board("rebirth",   "Most Rebirths",  false, Format.NUMBER),
            new Board("ores",      "Ores Mined",     false, Format.NUMBER),
            new Board("abyss_1",   "Delve 1-5",       true,  Format.TIME),
            new Board("abyss_2",   "Delve 6-10",      true,  Format.TIME),
            new Board("abyss_3",   "Delve 11-15",     true,  Format.TIME),
            new Board("abyss_4",   "Delve 16-20",     true,  Format.TIME),
            new Board("rift_sunken",    "Sunken Sea",  true, Format.TIME),
            new Board("rift_infernal",  "Hellhole",    true, Format.TIME),
            new Board("rift_labyrinth", "Labyrinth",   true, Format.TIME),
            new Board("kills",  "Mob Kills",      false, Format.NUMBER),
            new Board("frontier_kills", "Frontier Kills", false, Format.NUMBER),
            new Board("caches", "Caches Opened",  false, Format.NUMBER),
            new Board("wardens", "Wardens Slain", false, Format.NUMBER),
            // Boss boards: most kills.
            new Board("keeper_sunken",    "Sunken Keeper",  false, Format.NUMBER),
            new Board("keeper_infernal",  "Hellhole Keeper", false, Format.NUMBER),
            new Board("keeper_labyrinth", "Sealed Keeper",  false, Format.NUMBER),
            new Board("vermin", "Vermin Slain",   false, Format.NUMBER),
            new Board("vessel", "Vessel Slain",   false, Format.NUMBER));

    /** The board counting kills of a rift's keeper. */
    public static String keeperBoard(RiftType type) {
        // Must match the keeper_* ids in ALL. Locale.ROOT keeps the lowercasing independent of the
        // server's locale.
        return "keeper_" + type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Add to a counting board rather than keeping a best.
     * Testers never write.
     */
    public static void increment(ServerPlayer player, String category, long by) {
        MinecraftServer server = player.getServer();
        // Non-positive steps are ignored; otherwise a first entry could be stored as 0 or
        // negative.
        if (server == null || by <= 0) return;
        if (TesterProfiles.isTester(player)) return;
        long now = data(server).valueOf(category, player.getUUID());
        // Counting boards are higher-is-better, so now + by always beats now and the submit
        // succeeds.
        submit(player, category, now + by);
    }

    /** What a player's own entry on a counting board reads. */
    public static long valueOf(ServerPlayer player, String category) {
        MinecraftServer server = player.getServer();
        if (server == null) return 0L;
        return data(server).valueOf(category, player.getUUID());
    }

    /** The board a rift's solo time is recorded on. */
    public static String riftBoard(RiftType type) {
        return "rift_" + type.name().toLowerCase(Locale.ROOT);
    }

    public static Board byId(String id) {
        for (Board b : ALL) if (b.id().equals(id)) return b;
        // Unknown ids fall back to "Biggest Hit": higher-is-better with DAMAGE format.
        return ALL.get(0);
    }

    /**
     * One-time tester leaderboard wipe: removes every tester record from every
     * board, once per world, and logs how many were removed.
     */
    public static void wipeTestersOnce(MinecraftServer server) {
        int removed = data(server).wipeTestersOnce();
        // -1 means the wipe already ran, so nothing is logged.
        if (removed >= 0) {
            System.out.println("[Craftfall] Tester leaderboard wipe: removed "
                    + removed + " records. This runs once per world and never again.");
        }
    }

    private static LeaderboardData data(MinecraftServer server) {
        // Same overworld storage as the plate registry, so every board lives in one file whatever
        // dimension the player is in.
        return server.overworld().getDataStorage()
                .computeIfAbsent(LeaderboardData.factory(), LeaderboardData.FILE);
    }

    /** Submits a score (best-kept) and announces a new #1 to the server. */
    public static void submit(ServerPlayer player, String category, long value) {
        Board board = byId(category);
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Test-server results never reach the public boards.
        if (TesterProfiles.isTester(player)) return;
        LeaderboardData store = data(server);
        // Read before storing, so the takeover check compares against the board as it was.
        List<LeaderboardData.Entry> before = store.top(category, 1, board.lowerIsBetter());
        // 0 is only a placeholder; previousTop is used only when hadTop.
        long previousTop = before.isEmpty() ? 0L : before.get(0).value();
        boolean hadTop = !before.isEmpty();
        UUID previousHolder = hadTop ? before.get(0).id() : null;

        // Returns early when the value does not beat the player's own best, so no announcement is
        // made either.
        if (!store.submit(category, player.getUUID(), player.getName().getString(),
                value, board.lowerIsBetter())) return;

        // A *takeover* means this is now the top spot AND a different player holds
        // it than before. Re-setting your own number, or improving your own time,
        // never pings the server. A first-ever entry announces that it tops the board.
        boolean isNewTop = !hadTop
                || (board.lowerIsBetter() ? value < previousTop : value > previousTop);
        // Example on a time board held by A at 90: B at 80 announces an overtake, while A
        // improving to 85 stays silent.
        boolean takeover = isNewTop && (previousHolder == null || !previousHolder.equals(player.getUUID()));
        if (takeover) {
            String who = player.getName().getString();
            // The overtaken name is the stored one, taken from the earlier snapshot.
            Component msg = previousHolder == null
                    ? Component.literal(who + " tops " + board.title() + " with " + format(board, value))
                    : Component.literal(who + " has overtaken " + before.get(0).name()
                            + " on " + board.title() + " with " + format(board, value));
            server.getPlayerList().broadcastSystemMessage(
                    msg.copy().withStyle(ChatFormatting.GOLD), false);
        }
    }

    public static List<LeaderboardData.Entry> top(MinecraftServer server, String category, int limit) {
        return data(server).top(category, limit, byId(category).lowerIsBetter());
    }

    public static String format(Board board, long value) {
        return switch (board.format()) {
            case TIME -> AbyssRecords.format(value);
            case DAMAGE -> compact(value);
            default -> String.valueOf(value);
        };
    }

    /** Compact big numbers so a huge hit reads "1.4M" not "1,382,000". */
    private static String compact(long v) {
        // One decimal: 25_600 gives "25.6K" and 2_500_000_000 gives "2.5B".
        if (v >= 1_000_000_000L) return String.format("%.1fB", v / 1e9);
        if (v >= 1_000_000L) return String.format("%.1fM", v / 1e6);
        if (v >= 1_000L) return String.format("%.1fK", v / 1e3);
        // Values below 1000, including negative ones, print as plain numbers.
        return String.valueOf(v);
    }
}
