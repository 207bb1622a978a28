/*
 * Plays the cheats panel, Rush, the Warden's greeting, movement modes and pathways end to end
 * through Play. classed makes a fresh operator at level 150 with a chosen class, and slayWarden
 * and clearBiomes write the milestone records that no command can set, straight into the server
 * player. Several tests send a network payload by hand to prove the server refuses what the
 * screens would never send, then read only the output that came after it. TO_RUSH and TO_JUDGEMENT
 * stand the player at the matching Hub gates; callers add a look and a use to go through.
 */
package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.client.MoveClient;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.network.CheatTogglePayload;
import com.calvetra.craftfall.network.DashPayload;
import com.calvetra.craftfall.network.PathwayPickPayload;
import com.calvetra.craftfall.player.BiomeMilestones;
import com.calvetra.craftfall.rush.RushSession;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Cheats and milestones: the cheats panel, Rush sources, the Warden's greeting, movement modes, pathways. */
class CheatsMilestonesJobsTest {

    /** A fresh operator out of the tutorial, on their plate with a class, at level 150 (Cheats opens at 150). */
    private static Play classed(String name, String cls) throws Exception {
        Play p = Play.start(name, true);
        // /unstuck leaves the tutorial, and the level is set before /hub so the class picker that
        // /hub brings up sees level 150.
        p.type("/unstuck", "tick 5", "/cf level set 150", "/hub", "tick 5");
        Thread.sleep(700); // the class picker ignores clicks in its first 600 ms
        String got = p.type("click " + cls, "tick 5");
        // "You are a" matches any class name, so the check holds for both Warrior and Mage.
        assertTrue(got.contains("You are a"), got);
        return p;
    }

    /** What the game records when a Warden of Judgement falls near the player (no command does it). */
    private static void slayWarden(Play p) {
        // One boss_wardens count is what unlocks Skip the Warden's Address in the tests below.
        Milestones.add(p.game.player, "boss_wardens", 1);
    }

    /** What BossController records when a biome's boss is beaten (no command does it). */
    private static void clearBiomes(Play p, String... ids) {
        for (String id : ids) {
            // Each id is matched against every biome definition; an id with no match records
            // nothing.
            for (BiomeDef def : CFBiomes.ALL) if (def.id().equals(id)) BiomeMilestones.record(p.game.player, def);
        }
    }

    /**
     * TO_RUSH is paired with yaw -90, facing +x, and TO_JUDGEMENT with yaw 90, facing -x, so the
     * gate is in front.
     */
    private static final String TO_RUSH = "tp 4.5 65 18.5", TO_JUDGEMENT = "tp -4.5 65 -17.5";

    @Test
    void cheatsPanelListsStatesAndTogglesOnlyUnlockedCheats() throws Exception {
        Play p = classed("Cheater", "Warrior");
        slayWarden(p);
        String got = p.type("key key.craftfall.open_menu", "click Cheats", "screen");
        assertTrue(got.contains("[screen] CheatsScreen"), got);
        // A locked cheat shows only ????? and its progress, 0 of 5 here.
        assertTrue(got.contains("?????\n  0 / 5"), got);                  // Choose your Rush, locked
        assertTrue(got.contains("Skip the Warden's Address\n  OFF"), got); // unlocked, off
        got = p.type("click OFF", "screen");
        assertTrue(got.contains("Skip the Warden's Address\n  ON"), got);
        // The panel offers no switch for a locked cheat; a toggle sent anyway changes nothing.
        PacketDistributor.sendToServer(new CheatTogglePayload("rush_biomes", "", true));
        got = p.type("tick 1", "screen");
        // The locked cheat still reads 0 / 5, and the unlocked one kept its ON state.
        assertTrue(got.contains("?????\n  0 / 5") && got.contains("Skip the Warden's Address\n  ON"), got);
        p.quit();
    }

    @Test
    void rushRunsTheChosenSourcesInWaveOrder() throws Exception {
        Play p = classed("Rusher", "Warrior");
        // Six cleared biomes are more than the 5 the Rush cheat asks for, so it is unlocked.
        clearBiomes(p, "verdant_surge", "moonlit_veil", "cinderfall", "hoarfrost", "hollow_march", "ashfall");
        String got = p.type("key key.craftfall.open_menu", "click Cheats", "screen");
        assertTrue(got.contains("Choose your Rush\n  OFF"), got);
        // Cinderfall has a default wave and a cleared biome; it is offered once.
        assertEquals(1, got.split("\n  Cinderfall\n", -1).length - 1, got);
        // OFF turns Rush on and lists its sources; only Ashfall and Cinderfall are chosen before
        // walking to the Rush gate.
        p.type("click OFF", "click Ashfall", "click Cinderfall", "close", "/cf hub", TO_RUSH, "look -90 45", "use");
        got = p.type("tick 80");
        Matcher first = Pattern.compile("Wave 1 of 5  -  (\\w+)").matcher(got);
        assertTrue(first.find(), got);
        // Wave 1 must come from one of the two chosen sources.
        assertTrue(List.of("Ashfall", "Cinderfall").contains(first.group(1)), got);
        // The wave's raiders fall (no command kills them), then the next source comes in.
        RushSession run = RushSession.of(p.game.player);
        for (Entity e : p.game.player.serverLevel().getAllEntities()) {
            // Only tagged raiders within 256 blocks on x of the run's origin are removed, so mobs
            // of other runs are left.
            if (e.getTags().contains(RushSession.MOB_TAG) && Math.abs(e.getX() - run.originX()) <= 256) e.discard();
        }
        got = p.type("tick 240");
        assertTrue(got.contains("Wave 1 cleared."), got);
        Matcher second = Pattern.compile("Wave 2 of 5  -  (\\w+)").matcher(got);
        assertTrue(second.find(), got);
        assertTrue(List.of("Ashfall", "Cinderfall").contains(second.group(1)), got);
        // With two sources chosen, wave 2 has to be the one wave 1 did not use.
        assertNotEquals(first.group(1), second.group(1), got);
        p.quit();
    }

    @Test
    void wardenGreetingIsSkippedOnlyWithTheCheatOn() throws Exception {
        Play plain = classed("Listener", "Warrior");
        slayWarden(plain); // unlocked but left off
        String got = plain.type("/cf hub", TO_JUDGEMENT, "look 90 45", "use", "tick 60");
        assertTrue(got.contains("Judgement Hall  -  one life between you."), got);
        assertTrue(got.contains("[chat] Warden: "), got);
        plain.quit();

        Play skip = classed("Skipper", "Warrior");
        slayWarden(skip);
        // With the cheat unlocked, the panel's OFF button switches the skip on.
        skip.type("key key.craftfall.open_menu", "click Cheats", "click OFF", "close");
        got = skip.type("/cf hub", TO_JUDGEMENT, "look 90 45", "use", "tick 60");
        assertTrue(got.contains("Judgement Hall  -  one life between you."), got);
        // The hall is still announced, but no Warden line reaches chat.
        assertFalse(got.contains("[chat] Warden: "), got);
        skip.quit();
    }

    @Test
    void profileSwitchKeepsTheCheatState() throws Exception {
        Play p = classed("Switcher", "Warrior");
        slayWarden(p);
        p.type("key key.craftfall.open_menu", "click Cheats", "click OFF", "close", "tick 6000");
        String got;
        got = p.type("/profile switch 2", "tick 80"); // the server sends you off to rejoin
        assertTrue(got.contains("Profile 2 loaded.") && got.contains("[disconnect]"), got);
        p.quit();

        // The restart rejoins the same world under the same name, which now loads profile 2.
        p = Play.restart(p.world, "Switcher", true);
        got = p.type("/cf level set 150", "key key.craftfall.open_menu", "click Cheats", "screen");
        assertTrue(got.contains("Skip the Warden's Address\n  OFF"), got); // profile 2 has its own
        // A fresh profile starts in the tutorial; switching is done from the plate, class chosen.
        p.type("close", "tick 6000", "/unstuck", "tick 5");
        Thread.sleep(700);
        // The class is chosen so the switch back is made from the plate, as the comment above
        // requires.
        p.type("click Rogue");
        got = p.type("/profile switch 1", "tick 80");
        assertTrue(got.contains("Profile 1 loaded.") && got.contains("[disconnect]"), got);
        p.quit();

        p = Play.restart(p.world, "Switcher", true);
        got = p.type("key key.craftfall.open_menu", "click Cheats", "screen");
        // The ON state set before the first switch comes back with profile 1.
        assertTrue(got.contains("Skip the Warden's Address\n  ON"), got);
        p.quit();
    }

    @Test
    void movementModeUnlocksByMiningAndTheDashKeyRunsIt() throws Exception {
        Play p = classed("Miner", "Warrior");
        String got = p.type("key key.craftfall.open_menu", "click D", "screen");
        // The mode selected at start is OMNI.
        assertEquals("OMNI", MoveClient.selected);
        // Only Dash is known; the five other modes show as ?.
        assertTrue(got.contains("  D\n  ?\n  ?\n  ?\n  ?\n  ?\n  Dash\n  A quick burst in any direction."), got);
        got = p.type("click ?", "screen");
        // A hidden mode lists its conditions with the player's progress against each.
        assertTrue(got.contains("???\n  Defeat the Vessel\n  Reach Abyss floor 10 (0/10)"), got);
        // Hyper needs 1,000 ores and 1,000 Frontier kills: all but the last ore are counted already.
        Milestones.of(p.game.player).add("ores", 999);
        Milestones.of(p.game.player).add("frontier", 1000);
        p.type("close", "/cf hub", "tp -4.5 65 30.5", "look 90 45", "use", "tick 5");
        got = p.type("tp -8.5 15 -2.5", "look 90 60", "slot 2", "attack", "tick 100"); // a copper node
        // Mining the node adds the 1,000th ore, which completes Hyper Speed.
        assertTrue(got.contains("Movement unlocked: Hyper Speed - choose it in the M menu."), got);
        got = p.type("key key.craftfall.open_menu", "click H", "screen", "close");
        assertTrue(got.contains("  D\n  ?\n  H\n") && got.contains("Hyper Speed\n  Run twice as fast"), got);
        // Picking H in the menu makes HYPER the selected mode.
        assertEquals("HYPER", MoveClient.selected);
        double speed = p.game.player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        p.type("key key.craftfall.dash");
        // Under Hyper the dash key doubles the movement speed attribute, checked to within 1e-9.
        assertEquals(speed * 2, p.game.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        p.quit();
    }

    @Test
    void riftWithANotANumberClearDistanceLeavesThePlayerWhereTheyStand() throws Exception {
        Play p = classed("Rifter", "Warrior");
        for (String rift : List.of("rift_sunken", "rift_infernal", "rift_labyrinth")) Milestones.add(p.game.player, rift, 1);
        // The three rift milestones are recorded first, then RIFT is picked directly on the
        // server.
        Milestones.pick(p.game.player, "RIFT");
        p.type("tick 5");
        double x = p.game.player.getX(), z = p.game.player.getZ();
        PacketDistributor.sendToServer(new DashPayload(Float.NaN, 0));
        p.type("tick 2");
        assertEquals(x, p.game.player.getX(), 1e-9);
        // A NaN distance moves the player neither on x nor on z.
        assertEquals(z, p.game.player.getZ(), 1e-9);
        p.quit();
    }

    @Test
    void pathwayScreenRefusesALockedPathUntilTheGodOfTimeBlesses() throws Exception {
        Play p = classed("Timekeeper", "Mage");
        String got = p.type("key key.craftfall.open_menu", "click Pathways", "click Chronomancer", "screen");
        assertTrue(got.contains("Chronomancer\n  Succession\n  Locked"), got);
        assertTrue(got.contains("Be blessed by the God of Time"), got);
        // The screen swallows the click on a locked card; the server refuses the request all the same.
        int from = p.out.size();
        PacketDistributor.sendToServer(new PathwayPickPayload(false, "CHRONOMANCER"));
        p.type("tick 1");
        got = String.join("\n", p.out.subList(from, p.out.size()));
        assertTrue(got.contains("[chat] Only the blessed may walk this path."), got);
        got = p.type("/godoftime Timekeeper", "screen");
        assertTrue(got.contains("[chat] Timekeeper is blessed."), got);
        // Once blessed, the same card reads Choose instead of Locked.
        assertTrue(got.contains("Chronomancer\n  Succession\n  Choose"), got);
        got = p.type("click Chronomancer", "click Chronomancer");
        // The two clicks on the card end with the succession being announced.
        assertTrue(got.contains("[chat] Succession: Chronomancer"), got);
        p.quit();
    }
}
