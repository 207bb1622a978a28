package com.calvetra.craftfall.milestone;

import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.movement.MoveMode;
import com.calvetra.craftfall.network.MilestoneSyncPayload;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.rift.RiftType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Milestone counters and what they unlock: the movement modes on the Dash key and the pathways.
 * Each mode and pathway has its own trials (requirement lines); meeting all of them unlocks it for
 * good. Chronomancer is the exception: only the God of Time's blessing opens it.
 */
public final class Milestones {

    /** One trial: counter {@code key} must reach {@code need}. */
    private record Req(String key, long need, String text) {}

    private Milestones() {}

    private static Req rift(RiftType type) {
        return new Req("rift_" + type.name().toLowerCase(Locale.ROOT), 1, "Clear \"" + type.display() + "\"");
    }

    private static List<Req> reqs(MoveMode mode) {
        return switch (mode) {
            case FLUTTER -> List.of(
                    new Req("boss_vessel", 1, "Defeat the Vessel"),
                    new Req("abyss", 10, "Reach Abyss floor 10"));
            case HYPER -> List.of(
                    new Req("ores", 1_000, "Mine 1,000 ores"),
                    new Req("frontier", 1_000, "Slay 1,000 enemies in the Frontier"));
            case RIFT -> List.of(rift(RiftType.SUNKEN), rift(RiftType.INFERNAL), rift(RiftType.LABYRINTH));
            default -> List.of();
        };
    }

    private static List<Req> reqs(Pathway path) {
        return switch (path) {
            case DRIFTER -> List.of(
                    new Req("far_hits", 1_000, "Land 1,000 hits from 15 blocks away"),
                    rift(RiftType.SUNKEN));
            case BERSERKER -> List.of(
                    new Req("dealt", 1_000_000, "Deal 1,000,000 damage"),
                    rift(RiftType.INFERNAL));
            case PALADIN -> List.of(
                    new Req("boss_wardens", 1, "Defeat the Warden of Judgement"),
                    new Req("boss_vermin", 1, "Defeat the Vermin"),
                    rift(RiftType.LABYRINTH));
            default -> List.of();
        };
    }

    /** The player's MILESTONES attachment, seeded once from the records kept before milestones existed. */
    public static MilestoneData of(ServerPlayer player) {
        MilestoneData d = player.getData(CFAttachments.MILESTONES);
        // Without a server the boards cannot be read, so seeding waits for one.
        if (!d.seeded() && player.getServer() != null) {
            d.setSeeded(true);
            d.raise("ores", player.getData(CFAttachments.PLAYER_DATA).getOresMined());
            d.raise("abyss", player.getData(CFAttachments.ABYSS_RECORDS).deepest());
            d.raise("frontier", Leaderboards.valueOf(player, "frontier_kills"));
            d.raise("boss_wardens", Leaderboards.valueOf(player, "wardens"));
            d.raise("boss_vermin", Leaderboards.valueOf(player, "vermin"));
            d.raise("boss_vessel", Leaderboards.valueOf(player, "vessel"));
            // The keeper boards count rift clears, one per completed rift.
            for (RiftType type : RiftType.values()) {
                d.raise("rift_" + type.name().toLowerCase(Locale.ROOT),
                        Leaderboards.valueOf(player, Leaderboards.keeperBoard(type)));
            }
        }
        return d;
    }

    /** Counts, then tells the player about anything that unlocked and syncs. */
    public static void add(ServerPlayer player, String key, long by) {
        of(player).add(key, by);
        update(player);
    }

    /** Counts without checking unlocks; for hot paths such as every hit. */
    public static void addQuiet(ServerPlayer player, String key, long by) {
        of(player).add(key, by);
    }

    /** Raises a high-water counter, then tells the player about anything that unlocked and syncs. */
    public static void raise(ServerPlayer player, String key, long value) {
        of(player).raise(key, value);
        update(player);
    }

    private static boolean met(MilestoneData d, List<Req> reqs) {
        if (reqs.isEmpty()) return false;
        for (Req r : reqs) if (d.get(r.key()) < r.need()) return false;
        return true;
    }

    /**
     * Unlocks every mode and pathway whose trials are all met, announces each new one and syncs
     * if anything changed.
     */
    private static void update(ServerPlayer player) {
        MilestoneData d = of(player);
        boolean changed = false;
        for (MoveMode m : MoveMode.values()) {
            if (m.reserved || d.hasMove(m.name()) || !met(d, reqs(m))) continue;
            d.unlockMove(m.name());
            changed = true;
            player.sendSystemMessage(Component.literal("Movement unlocked: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(m.display).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                    .append(Component.literal(" - choose it in the M menu.").withStyle(ChatFormatting.GRAY)));
        }
        for (Pathway p : Pathway.values()) {
            if (d.hasPathway(p.name()) || !met(d, reqs(p))) continue;
            d.unlockPathway(p.name());
            changed = true;
            player.sendSystemMessage(Component.literal("Pathway unlocked: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(p.display).withStyle(p.color, ChatFormatting.BOLD))
                    .append(Component.literal(" (" + p.base.display + ")").withStyle(ChatFormatting.GRAY)));
        }
        if (changed) sync(player);
    }

    /** The mode the Dash key runs. A mode no longer held, or a reserved one, falls back to OMNI. */
    public static MoveMode selected(ServerPlayer player) {
        MilestoneData d = of(player);
        MoveMode m = MoveMode.byId(d.selected());
        return m.reserved || !d.hasMove(m.name()) ? MoveMode.OMNI : m;
    }

    /** "" only resends the state; otherwise selects an unlocked, non-reserved mode. Always syncs. */
    public static void pick(ServerPlayer player, String mode) {
        update(player);
        MilestoneData d = of(player);
        if (mode != null && !mode.isEmpty()) {
            MoveMode m = MoveMode.byId(mode);
            // byId falls back to OMNI, so an unknown id must not select it.
            if (m.name().equalsIgnoreCase(mode) && !m.reserved && d.hasMove(m.name())) d.select(m.name());
        }
        sync(player);
    }

    public static boolean pathwayUnlocked(ServerPlayer player, Pathway want) {
        if (want == Pathway.CHRONOMANCER) return of(player).blessed();
        update(player);
        return of(player).hasPathway(want.name());
    }

    /** One requirement line: '+' when met, '-' when not, with the progress where it counts past one. */
    private static String line(MilestoneData d, Req r) {
        long have = d.get(r.key());
        String text = r.need() > 1
                ? r.text() + " (" + String.format(Locale.ROOT, "%,d", Math.min(have, r.need())) + "/"
                        + String.format(Locale.ROOT, "%,d", r.need()) + ")"
                : r.text();
        return (have >= r.need() ? "+" : "-") + text;
    }

    private static String lines(MilestoneData d, List<Req> reqs) {
        List<String> out = new ArrayList<>();
        for (Req r : reqs) out.add(line(d, r));
        return String.join("\u0002", out);
    }

    /**
     * Sends the movement row and the pathway gates. Move rows are id, unlocked (1/0), name,
     * description, lines; path rows are id, unlocked, lines. Fields are split by \u0001 and lines
     * by \u0002.
     */
    public static void sync(ServerPlayer player) {
        MilestoneData d = of(player);
        List<String> moves = new ArrayList<>();
        for (MoveMode m : MoveMode.values()) {
            boolean open = !m.reserved && d.hasMove(m.name());
            moves.add(String.join("\u0001", m.name(), open ? "1" : "0", m.display, m.description, lines(d, reqs(m))));
        }
        List<String> paths = new ArrayList<>();
        for (Pathway p : Pathway.values()) {
            if (p == Pathway.NONE) continue;
            boolean open;
            String lines;
            if (p == Pathway.CHRONOMANCER) {
                open = d.blessed();
                lines = (open ? "+" : "-") + "Be blessed by the God of Time";
            } else {
                open = d.hasPathway(p.name());
                lines = lines(d, reqs(p));
            }
            paths.add(String.join("\u0001", p.name(), open ? "1" : "0", lines));
        }
        PacketDistributor.sendToPlayer(player, new MilestoneSyncPayload(selected(player).name(), moves, paths));
    }
}
