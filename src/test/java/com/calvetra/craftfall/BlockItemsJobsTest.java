/*
 * Plays a real client and server through Play scripts: each type call sends commands, keys and
 * clicks, and the returned chat, action bar and screen text is what every assertion reads. Every
 * test starts from warrior, then usually teleports to a fixed Hub spot, aims with look and uses a
 * block or gate; hold writes an item straight into the server player's selected slot. The tests
 * cover the Crucible, the ore compass, the Shifting Compass and its cooldown, the Moonlit Edge's
 * damage, then stats, titles, progress, the changelog and a summoned boss. Each test ends with
 * quit.
 */
package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Crucible, the ore compass, the Shifting Compass and the Moonlit Edge, played from the launcher. */
class BlockItemsJobsTest {

    /** A level-80 operator who went to the Hub and picked the Warrior on the class screen. */
    private static Play warrior(String name) throws Exception {
        Play p = Play.start(name, true);
        // The three ticks let the server apply the Hub move and the new level before the screen is
        // read.
        p.type("/hub", "/cf level set 80", "tick 3");
        assertTrue(p.type("screen").contains("[screen] ClassSelectScreen"));
        Thread.sleep(700); // the class cards ignore clicks for 600 ms after the screen opens
        // Only a click accepted after the delay prints this line, so an early click fails here
        // rather than later.
        assertTrue(p.type("click Warrior").contains("You are a Warrior."));
        return p;
    }

    /** No command hands out items, so the item is put in the player's hand directly. */
    private static void hold(Play p, String id) {
        // The selected slot is overwritten, so a second hold replaces the first item; the Moonlit
        // Edge test swaps the spent dummy item for the blade this way.
        var inv = p.game.player.getInventory();
        inv.setItem(inv.selected, new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("craftfall", id))));
    }

    @Test
    void crucibleReforgesAndTransmutesTheHeldWeapon() throws Exception {
        Play p = warrior("J4Crucible");
        // The Hub lab's crucible stands at (23, 65, 20); the Warrior holds the Scrap Sword.
        p.type("tp 23.5 65 18.5", "look 0 30", "use");
        String screen = p.type("screen");
        assertTrue(screen.contains("[screen] CrucibleScreen"), screen);
        assertTrue(screen.contains("Scrap Sword"), screen);
        // With no cash the reforge is refused and names its price, so the refusal path is checked
        // before the paid one.
        assertTrue(p.type("click Reforge", "tick 1").contains("[action bar] Not enough cash: needs "));
        // A million cash and 100 of every material leave no cost that the next reforge could fail
        // on.
        p.type("/cf cash give 1000000", "/cf material all 100");
        assertTrue(p.type("click Reforge", "tick 1").contains("[chat] Reforged: "));
        assertTrue(p.type("click Transmute", "tick 1").contains(" to Scrap Sword"));
        p.quit();
    }

    @Test
    void oreCompassGivesTheDistanceToTheNearestNodeOrNone() throws Exception {
        Play p = warrior("J4Compass");
        // The Mine gate on the Hub deck stands at (-6, 65, 30).
        assertTrue(p.type("tp -5.5 65 28.5", "look 0 30", "use").contains("[action bar] The Mine"));
        hold(p, "ore_compass");
        // The tick lets the server-side slot change reach the client before use.
        p.type("tick 1", "use");
        assertTrue(p.type("screen").contains("[screen] OreCompassScreen"));
        String screen = p.type("click Copper", "tick 1", "click Umbral", "tick 1", "screen");
        // (?s) lets .* cross lines, so this needs a line of two spaces, a number and "blocks"
        // directly under Copper.
        assertTrue(screen.matches("(?s).*Copper\\n  \\d+ blocks\\n.*"), screen);
        // The Mine grows no umbral nodes.
        assertTrue(screen.contains("Umbral\n  none within 96"), screen);
        p.quit();
    }

    @Test
    void shiftingCompassEndsThePlateEventThenRefusesInsideTheCooldown() throws Exception {
        Play p = warrior("J4Shift");
        // The "Your Plate" gate on the Hub deck stands at (6, 65, 30).
        assertTrue(p.type("tp 6.5 65 28.5", "look 0 30", "use").contains("[action bar] The Plate"));
        hold(p, "shifting_compass");
        // The tick lets the event start before the compass looks for it.
        p.type("/cf event start cinderfall", "tick 1");
        assertTrue(p.type("use").contains("[chat] The last cinders wink out."));
        // A fresh event gives the compass something to end, so the refusal that follows can come
        // only from the cooldown.
        p.type("/cf event start cinderfall");
        String again = p.type("use", "tick 1");
        // One tick in, about 1199 of 1200 ticks remain: 1199 / 20 is 59.95, rounded up to 60.
        assertTrue(again.contains("[action bar] The compass is still settling: 60s."), again);
        // The refused use must leave the new event running.
        assertFalse(again.contains("wink out"), again);
        p.quit();
    }

    @Test
    void shiftingCompassRefusalWithoutEventStartsNoCooldownAndTheCooldownRunsOut() throws Exception {
        Play p = warrior("J4ShiftRules");
        hold(p, "shifting_compass");
        // In the Hub there is no plate event: refused, and no cooldown is started.
        assertTrue(p.type("use").contains("[action bar] No biome event here to move on from."));
        p.type("tp 6.5 65 28.5", "look 0 30", "use", "/cf event start cinderfall");
        // The first use on the plate succeeds, which shows the Hub refusal started no cooldown.
        assertTrue(p.type("use").contains("The last cinders wink out."));
        // 1200 ticks later the compass works again.
        p.type("tick 1200", "/cf event start cinderfall");
        assertTrue(p.type("use").contains("The last cinders wink out."));
        p.quit();
    }

    @Test
    void moonlitEdgeHitsForTheDamageItsTooltipShows() throws Exception {
        Play p = warrior("J4Moonlit");
        hold(p, "training_dummy");
        // From the centre of (0, 65, 0) at pitch 30 the dummy goes on the block ahead; "look 0 0"
        // then aims level at it.
        p.type("tp 0.5 65 0.5", "look 0 30", "use", "look 0 0");
        hold(p, "moonlit_edge");
        p.type("tick 10", "key key.inventory"); // the bag list is sent every 10 ticks
        String tooltip = p.type("click Moonlit Edge", "screen");
        // 576 base plus level 80 x 1.85% of it.
        assertTrue(tooltip.contains("1428 base damage  (576 before bonuses)"), tooltip);
        // 16 is the blade's comboLength and 62 its finisherDamage rounded by the tooltip.
        assertTrue(tooltip.contains("16-hit combo, finisher releases a blade for 62"), tooltip);
        String hit = p.type("close", "attack");
        // A first hit of about 1428 is shown as 1.4K and becomes this player's Biggest Hit.
        assertTrue(hit.contains("tops Biggest Hit with 1.4K"), hit);
        p.quit();
    }

    // ---- stats, titles, progress, changelog, companions, boss bars ----

    @Test
    void statsShowClassAndGoldRefuseAnUnknownPlayerAndTheDropsScreenOpens() throws Exception {
        Play p = warrior("J22Stats");
        String got = p.type("/cf cash give 1234", "/stats", "screen");
        assertTrue(got.contains("[screen] LoadoutScreen") && got.contains("Class\n  Warrior\n"), got);
        // The gold figure is printed with a thousands separator.
        assertTrue(got.contains("Gold\n  1,234\n"), got);
        got = p.type("close", "/stats Nobody", "screen");
        // An unknown name only gets a chat error; no screen opens, so the HUD is still what shows.
        assertTrue(got.contains("[chat] No player was found") && got.contains("[screen] HUD"), got);
        got = p.type("/drops", "screen");
        assertTrue(got.contains("[screen] DropsScreen") && got.contains("Where things come from\n  Event materials"), got);
        p.quit();
    }

    @Test
    void operatorGrantsATitleThePlayerWearsItInChat() throws Exception {
        Play p = warrior("J22Title");
        // The panel's field arrows wrap: one step back from "level" is "title".
        p.type("key key.craftfall.open_menu", "click Profile", "close", "key key.craftfall.open_menu",
                "click Admin", "click J22Title", "click <");
        // zz names no title, so Apply is refused and the field stays on title.
        String got = p.type("click value", "type zz", "click Apply", "screen");
        assertTrue(got.contains("Field\n  title\n") && got.contains("No such title: zz"), got);
        // Two backspaces erase zz before the real title id is typed.
        got = p.type("key BACKSPACE", "key BACKSPACE", "type admin_staff", "click Apply", "close", "hello");
        assertTrue(got.contains("[chat] An operator set your title to admin_staff."), got);
        // Being granted a title does not wear it: chat still shows [Member].
        assertTrue(got.contains("[chat] [Member] J22Title: hello"), got);
        got = p.type("key key.craftfall.open_menu", "click Titles", "tick 2", "click Equip", "close", "hello");
        // After Equip, the title id admin_staff shows as [Staff] on the action bar and in chat.
        assertTrue(got.contains("[action bar] Title: [Staff]") && got.contains("[chat] [Staff] J22Title: hello"), got);
        p.quit();
    }

    @Test
    void progressCountsTheOpenStopsForTheLevelAndTheChangelogScrolls() throws Exception {
        Play p = warrior("J22Road");
        assertTrue(p.type("/progress", "screen").contains("The Road\n  5 of 9 open\n"));
        // At level 80 five of the nine stops are open; raising the level to 100 opens a sixth.
        assertTrue(p.type("close", "/cf level set 100", "/progress", "screen").contains("The Road\n  6 of 9 open\n"));
        String got = p.type("close", "key key.craftfall.open_menu", "click Changelog", "screen");
        assertTrue(got.contains("[screen] ChangelogScreen\n") && got.contains("Changelog\n  v1.20.0\n"), got);
        assertFalse(got.contains("including floor 19"), got);
        got = p.type("scroll -5", "screen");
        // Scrolling moves the newest entry off the top and brings the floor 19 entry into view.
        assertTrue(!got.contains("v1.20.0") && got.contains("including floor 19"), got);
        p.quit();
    }

    @Test
    void summonedWardenShowsItsBossBarAndTheVesselCallBringsRecallsAndWaits() throws Exception {
        Play p = warrior("J22Caller");
        assertTrue(p.type("tp 6.5 65 28.5", "look 0 30", "use").contains("[action bar] The Plate"));
        p.adminGive("J22Caller", "verdant surge summon", "craftfall:verdant_surge_summon");
        p.adminGive("J22Caller", "vessel", "craftfall:vessel_call");
        // The two Equips move both given items into the hotbar; slot 3 then holds the summon and
        // slot 4 the vessel call, as the later slot 4 use shows.
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "click Equip", "close", "slot 3", "look 0 0");
        // The ritual takes 90 ticks; the warden comes 60% tougher than one that wanders in.
        assertTrue(p.type("use").contains("[chat] Something is answering."));
        // 95 ticks covers the 90-tick ritual with a small margin.
        String got = p.type("tick 95", "screen");
        assertTrue(got.contains("[chat] A warden of the Verdant Surge has appeared!"), got);
        // 12.8K at full health is 1.6 times the 8K of a warden that wanders in.
        assertTrue(got.contains("Verdant Surge Warden\n  12.8K / 12.8K"), got);

        got = p.type("slot 4", "use");
        assertTrue(got.contains("[chat] The Vessel walks with you."), got);
        assertTrue(p.type("use").contains("[action bar] The Vessel returns to you"));
        // The first use brings the Vessel, the second recalls it, and the third meets its
        // 10-second wait.
        assertTrue(p.type("use").contains("[action bar] It comes when it is ready. 10s"));
        p.quit();
    }
}
