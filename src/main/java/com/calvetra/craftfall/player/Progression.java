package com.calvetra.craftfall.player;

import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.world.Hardmode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * The run at a glance — every stop between the Mine and the Sanctum, and
 * whether it is open for a player.
 */
public class Progression {

    /** A destination and the condition that opens it. */
    public record Step(String name, String need) {}

    /** The stops, in order. Index 0 is open from the start. */
    public static List<Step> steps() {
        // The order must match the entries unlockedFor adds, index for index. Inserting a step
        // here needs a matching line there.
        return List.of(
                new Step("The Mine", "Open from the start"),
                new Step("The Rush", "Level 20"),
                new Step("Hall of Inferno", "Level 25"),
                new Step("The Frontier", "Level 50"),
                new Step("The Lab", "Level 80"),
                new Step("Judgement Hall", "Level 100"),
                new Step("The Deep", "Beat the Warden"),
                new Step("Riven Stronghold", "Bring the Riven Sigil"),
                new Step("Sanctum of Beginnings", "Level 150 and the Warden"));
    }

    /** Which stops are open for this player, in order (1 = open). Index 0 is always 1. */
    public static List<Integer> unlockedFor(ServerPlayer player) {
        // These level thresholds repeat the text in steps(); change both together.
        int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        boolean hardmode = Hardmode.isUnlocked(player);
        // The first-kills list also stores flags. The Stronghold counts as open once
        // "stronghold_gate_open" is in it.
        boolean sigil = player.getData(CFAttachments.PLAYER_DATA).getFirstKills().contains("stronghold_gate_open");
        // The Sanctum is open exactly when RebirthService reports no blocking reason.
        boolean sanctum = RebirthService.blockedReason(player) == null;
        List<Integer> out = new ArrayList<>();
        out.add(1);                                   // Mine
        out.add(level >= 20 ? 1 : 0);                 // Rush
        out.add(level >= 25 ? 1 : 0);                 // Hall of Inferno
        out.add(level >= 50 ? 1 : 0);                 // Frontier
        out.add(level >= 80 ? 1 : 0);                 // Lab
        out.add(level >= 100 ? 1 : 0);                // Judgement Hall
        // The Deep follows Hardmode.isUnlocked, which steps() describes as beating the Warden.
        out.add(hardmode ? 1 : 0);                    // Deep
        out.add(sigil ? 1 : 0);                       // Stronghold
        out.add(sanctum ? 1 : 0);                     // Sanctum
        return out;
    }

    /** Marks that the overview has been shown to the player. */
    public static final String SEEN_MARK = "progress_seen";

    /** Shows the overview once, the first time the player is at level 20 or above. */
    public static void maybeIntroduce(ServerPlayer player) {
        // This list is changed in place, and SEEN_MARK lives alongside the boss ids.
        List<String> kills = player.getData(CFAttachments.PLAYER_DATA).getFirstKills();
        if (kills.contains(SEEN_MARK)) return;
        // Below level 20 it returns without marking, so a later call can still show the overview.
        if (player.getData(CFAttachments.PLAYER_DATA).getLevel() < 20) return;
        // The mark is added before sending, so the overview goes out at most once.
        kills.add(SEEN_MARK);
        CFNetwork.sendProgress(player, true);
    }
}
