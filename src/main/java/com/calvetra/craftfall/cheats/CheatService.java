package com.calvetra.craftfall.cheats;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.network.CheatSyncPayload;
import com.calvetra.craftfall.player.BiomeMilestones;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.rush.RushWaves;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the cheats panel. A cheat unlocks for good once its progress reaches what it
 * needs; the progress is read from counters the game already keeps:
 * <ul>
 *   <li>"rush_biomes": the biomes behind the default Rush waves whose boss you have beaten
 *       (BiomeMilestones), all of them needed;</li>
 *   <li>"skip_warden_dialogue": Wardens of Judgement slain (the "boss_wardens" milestone), one
 *       needed.</li>
 * </ul>
 */
public final class CheatService {
    public static final String RUSH = "rush_biomes";
    public static final String SKIP_WARDEN = "skip_warden_dialogue";

    /** The panel lists the cheats in this order. */
    private static final List<String> IDS = List.of(RUSH, SKIP_WARDEN);

    private CheatService() {}

    private static long progress(ServerPlayer player, String id) {
        return switch (id) {
            case RUSH -> {
                int n = 0;
                // A default wave counts once the biome of the same name has been cleared.
                for (RushWaves w : RushWaves.ALL) {
                    for (BiomeDef def : CFBiomes.ALL) {
                        if (def.displayName().equals(w.name()) && BiomeMilestones.has(player, def.id())) n++;
                    }
                }
                yield n;
            }
            case SKIP_WARDEN -> Milestones.of(player).get("boss_wardens");
            default -> 0L;
        };
    }

    private static int needed(String id) {
        return switch (id) {
            case RUSH -> RushWaves.ALL.length;
            default -> 1;
        };
    }

    /** Unlocks every cheat whose progress has reached what it needs. Unlocks are never taken back. */
    private static void refresh(ServerPlayer player, CheatData d) {
        for (String id : IDS) {
            if (!d.isUnlocked(id) && progress(player, id) >= needed(id)) d.unlock(id);
        }
    }

    /**
     * Panel request. An empty id only asks for the state; "rush_biomes" with a source adds or
     * removes that source; any other id switches an unlocked cheat. Every call is answered with a
     * sync.
     */
    public static void toggle(ServerPlayer player, String cheatId, String biome, boolean on) {
        CheatData d = player.getData(CFAttachments.CHEATS);
        refresh(player, d);
        if (cheatId == null || cheatId.isEmpty()) {
            // State request only.
        } else if (RUSH.equals(cheatId) && biome != null && !biome.isEmpty()) {
            // Sources can be picked only with the cheat unlocked, and only from the offered list;
            // removing one is always allowed.
            if (!on) d.chooseRush(biome, false);
            else if (d.isUnlocked(RUSH) && RushCheats.available(player).contains(biome)) d.chooseRush(biome, true);
        } else if (IDS.contains(cheatId) && d.isUnlocked(cheatId)) {
            d.setEnabled(cheatId, on);
        }
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        CheatData d = player.getData(CFAttachments.CHEATS);
        refresh(player, d);
        List<Integer> progress = new ArrayList<>();
        List<Integer> needed = new ArrayList<>();
        List<Integer> flags = new ArrayList<>();
        for (String id : IDS) {
            int need = needed(id);
            // Shown as "progress / needed"; capped so a large counter never reads past the goal.
            progress.add((int) Math.min(need, progress(player, id)));
            needed.add(need);
            flags.add((d.isUnlocked(id) ? CheatSyncPayload.FLAG_UNLOCKED : 0)
                    | (d.isEnabled(id) ? CheatSyncPayload.FLAG_ENABLED : 0));
        }
        PacketDistributor.sendToPlayer(player, new CheatSyncPayload(new ArrayList<>(IDS), progress, needed, flags,
                RushCheats.available(player), d.rushChosen()));
    }
}
