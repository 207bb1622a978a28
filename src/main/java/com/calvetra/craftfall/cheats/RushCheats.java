package com.calvetra.craftfall.cheats;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.player.BiomeMilestones;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.rush.RushWaves;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;

/**
 * "Choose your Rush": which sources a player may pick, and the wave order a Rush session runs.
 * A source is either "wave:" plus a {@link RushWaves} name or a biome's display name.
 */
public final class RushCheats {

    private RushCheats() {}

    /**
     * The default waves, then every other biome whose boss this player has beaten (its
     * BiomeMilestones record). A biome with a default wave of its name is offered once, as that wave.
     */
    static List<String> available(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        for (RushWaves w : RushWaves.ALL) out.add("wave:" + w.name());
        for (BiomeDef def : CFBiomes.ALL) {
            if (BiomeMilestones.has(player, def.id()) && !out.contains("wave:" + def.displayName())) {
                out.add(def.displayName());
            }
        }
        return out;
    }

    /**
     * The sources of this Rush, one per wave. With the cheat off, or nothing chosen, these are the
     * default waves in order. With it on, the chosen sources are shuffled by {@code seed} and
     * repeated to fill as many waves as the default Rush has, so a session that passes the same
     * seed always gets the same order.
     */
    public static List<String> waveOrder(ServerPlayer player, long seed) {
        List<String> chosen = Cheats.active(player, CheatService.RUSH)
                ? player.getData(CFAttachments.CHEATS).rushChosen() : List.of();
        List<String> out = new ArrayList<>();
        if (chosen.isEmpty()) {
            for (RushWaves w : RushWaves.ALL) out.add("wave:" + w.name());
            return out;
        }
        List<String> pool = new ArrayList<>(chosen);
        Collections.shuffle(pool, new Random(seed));
        // With fewer sources than waves the shuffled list repeats, e.g. two sources give A B A B A.
        for (int i = 0; i < RushWaves.ALL.length; i++) out.add(pool.get(i % pool.size()));
        return out;
    }

    /**
     * A wave built from a biome: its name, tier, colour and enemy list. The spawn count follows
     * the default waves, which attempt 6 + 4 per tier (10 at tier 1, 26 at tier 5).
     */
    public static RushWaves waveFor(BiomeDef def) {
        return new RushWaves(def.displayName(), def.tier(), def.enemies(), 6 + 4 * def.tier(), def.color());
    }
}
