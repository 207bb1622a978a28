/*
 * Checks rules that the cheat, milestone and bestiary helpers decide, by starting a game through
 * Play and calling those helpers directly on its server player. The Rush test first shows that a
 * locked cheat ignores choices and keeps the default waves. It then records the biomes whose names
 * match default waves, chooses two of them, and requires the same seed to give the same order. The
 * move test tries unearned, reserved, unknown and blank picks against one earned pick, and the
 * bestiary test requires each biome and enemy pair to get its own stable page name.
 */
package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetra.craftfall.bestiary.BestiaryNames;
import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.cheats.CheatService;
import com.calvetra.craftfall.cheats.RushCheats;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.movement.MoveMode;
import com.calvetra.craftfall.player.BiomeMilestones;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.rush.RushWaves;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** The rules that the cheat, milestone and small helper classes decide on their own. */
class NewClassRulesTest {

    /**
     * Builds the expected default order, one "wave:"-prefixed name per RushWaves entry in
     * declaration order; the Rush test compares waveOrder against it and takes its first two
     * entries as the sources to choose.
     */
    private static List<String> defaultWaves() {
        List<String> out = new ArrayList<>();
        for (RushWaves w : RushWaves.ALL) out.add("wave:" + w.name());
        return out;
    }

    @Test
    void rushSourcesNeedTheUnlockedCheatAnOfferedSourceAndKeepTheirOrderPerSeed() throws Exception {
        Play p = Play.start("RuleRush", true);
        ServerPlayer sp = p.game.player;
        String first = defaultWaves().get(0), second = defaultWaves().get(1);
        // Locked: nothing can be chosen and the Rush runs its default waves.
        CheatService.toggle(sp, CheatService.RUSH, first, true);
        assertTrue(sp.getData(CFAttachments.CHEATS).rushChosen().isEmpty());
        assertEquals(defaultWaves(), RushCheats.waveOrder(sp, 7));

        // Only biomes whose display name matches a default wave are recorded as milestones, which
        // unlocks the cheat and makes those names available as sources.
        for (BiomeDef def : CFBiomes.ALL) {
            if (defaultWaves().contains("wave:" + def.displayName())) BiomeMilestones.record(sp, def);
        }
        // An empty source switches the cheat itself on; the next two calls choose sources, and
        // "Nowhere" is not offered, so the chosen list must stay at exactly two.
        CheatService.toggle(sp, CheatService.RUSH, "", true);
        CheatService.toggle(sp, CheatService.RUSH, first, true);
        CheatService.toggle(sp, CheatService.RUSH, second, true);
        CheatService.toggle(sp, CheatService.RUSH, "Nowhere", true);
        assertEquals(List.of(first, second), sp.getData(CFAttachments.CHEATS).rushChosen());

        List<String> order = RushCheats.waveOrder(sp, 7);
        // Seed 7 must give the same list twice; with the size and set checks, the order fills all
        // RushWaves.length slots using only the two chosen sources.
        assertEquals(order, RushCheats.waveOrder(sp, 7));
        assertEquals(RushWaves.ALL.length, order.size());
        assertEquals(Set.of(first, second), new HashSet<>(order));

        // Switched off, the chosen sources stay but the default waves run.
        CheatService.toggle(sp, CheatService.RUSH, "", false);
        assertEquals(defaultWaves(), RushCheats.waveOrder(sp, 7));
        p.quit();
    }

    @Test
    void onlyAHeldNonReservedMoveCanBePicked() throws Exception {
        Play p = Play.start("RulePick", true);
        ServerPlayer sp = p.game.player;
        Milestones.pick(sp, "HYPER");       // not earned
        Milestones.pick(sp, "RESERVED_5");  // a placeholder
        Milestones.pick(sp, "nonsense");    // unknown
        // None of the three picks took effect, so the selection is still OMNI.
        assertEquals(MoveMode.OMNI, Milestones.selected(sp));
        Milestones.of(sp).unlockMove("HYPER");
        Milestones.pick(sp, "HYPER");
        assertEquals(MoveMode.HYPER, Milestones.selected(sp));
        Milestones.pick(sp, "");            // a state request keeps the choice
        assertEquals(MoveMode.HYPER, Milestones.selected(sp));
        p.quit();
    }

    @Test
    void eventMobPagesAreOnePerBiomeAndEnemyAndStartWithTheBiomeName() throws Exception {
        Play.start("RuleNames", false).quit();
        Set<String> pages = new HashSet<>();
        int pairs = 0;
        for (BiomeDef def : CFBiomes.ALL) {
            // The HashSet counts each enemy type once per biome even if the list repeats it, so
            // pairs is the number of distinct pages expected.
            for (EntityType<?> type : new HashSet<>(def.enemies())) {
                String page = BestiaryNames.eventMob(def, type);
                assertTrue(page.startsWith(def.displayName() + " "), page);
                assertEquals(page, BestiaryNames.eventMob(def, type));
                pages.add(page);
                pairs++;
            }
        }
        // Equal counts mean no two biome and enemy pairs share a page name.
        assertEquals(pairs, pages.size());
    }
}
