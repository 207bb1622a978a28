package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetra.craftfall.network.VersionGate;
import com.calvetra.craftfall.network.VersionPayload;
import com.calvetra.craftfall.world.HubGates;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Issues 14 (levels, teleports, handshake), 5 (client screens) and 3 (commands, saves, profiles). */
class WorldScreensCommandsJobsTest {

    /** Solid blocks in a 17 x 7 x 17 box around the player: the level built around them. */
    private static int blocksAround(Play p) {
        ServerLevel level = p.game.player.serverLevel();
        BlockPos at = p.game.player.blockPosition();
        int n = 0;
        for (int dx = -8; dx <= 8; dx++) for (int dy = -3; dy <= 3; dy++) for (int dz = -8; dz <= 8; dz++)
            if (!level.getBlockState(at.offset(dx, dy, dz)).isAir()) n++;
        return n;
    }

    // ---- issue 14: levels ----

    @Test
    void hubAndLobbyCommandsTakeThePlayerThereAndTheLevelIsBuilt() throws Exception {
        Play p = Play.start("Traveller", true);
        // Login routing puts a newcomer in the lobby; /unstuck puts them on their plate.
        assertTrue(p.type("tick 10", "/cf whereami").contains("dim craftfall:lobby"));
        p.type("/unstuck");
        String got = p.type("/hub", "/cf whereami");
        assertTrue(got.contains("dim craftfall:hub"), got);
        assertTrue(blocksAround(p) > 100, "hub built around the arrival");

        got = p.type("/cf lobby", "/cf whereami", "/cf lobby");
        assertTrue(got.contains("dim craftfall:lobby"), got);
        assertTrue(got.contains("You are already in the lobby."), got);
        assertTrue(blocksAround(p) > 100, "lobby built around the arrival");
        p.quit();
    }

    @Test
    void hubGatesLeadToTheirLevels() throws Exception {
        Play p = Play.start("Gatewalker", true);
        p.type("tick 10", "/unstuck", "/spawn", "/cf level set 150");
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("The Mine", "dim craftfall:mine");
        expected.put("The Rush", "dim craftfall:rush");
        expected.put("The Abyss", "dim craftfall:abyss");
        expected.put("Hall of Inferno", "dim craftfall:inferno");
        expected.put("The Frontier", "dim craftfall:frontier");
        expected.put("Judgement Hall", "dim craftfall:judgement");
        expected.put("Your Plate", "dim minecraft:overworld");
        expected.put("The Deep", "The Deep opens after the Warden of Judgement falls.");
        // The Mine's gate, then the Mine's own teleporter back to the Hub.
        String back = p.type("/cf hub", "tp -5.5 65 32.5", "look 180 35", "use", "tp 0.5 16 2.5", "look 180 35", "use",
                "/cf whereami");
        assertTrue(back.contains("[action bar] The Mine\n[action bar] The Hub") && back.endsWith("dim craftfall:hub  x=1"), back);
        for (HubGates.Gate g : HubGates.GATES) {
            int x = g.leftSide() ? -6 : 6;
            // Stand on the platform two blocks south of the teleporter, look at it and use it.
            String got = p.type("/cf hub", String.format(Locale.ROOT, "tp %.1f 65 %.1f", x + 0.5, g.z() + 2.5),
                    "look 180 35", "use", "/cf whereami");
            assertTrue(got.contains(expected.get(g.name())), g.name() + ":\n" + got);
            if (!g.name().equals("The Deep")) assertTrue(blocksAround(p) > 100, g.name() + " built around the arrival");
        }
        p.quit();
    }

    @Test
    void versionHandshakeAtLoginPasses() throws Exception {
        Play p = Play.start("Handshake", false);
        String got = p.type("tick 5", "/gold");
        assertFalse(got.contains("[disconnect]"), got);
        assertTrue(got.contains("[chat] Cash: 0") && p.game.running(), got);
        assertEquals("1.20.0", VersionGate.version(), "the version comes from neoforge.mods.toml");
        p.quit();
    }

    @Test
    void aClientOfAnotherVersionIsDisconnected() throws Exception {
        Play p = Play.start("Outdated", false);
        p.type("tick 2");
        int from = p.out.size();
        PacketDistributor.sendToServer(new VersionPayload("0.9.0"));
        p.type("tick 2");
        String got = String.join("\n", p.out.subList(from, p.out.size()));
        assertTrue(got.contains("[disconnect] Wrong Craftfall version"), got);
        assertTrue(got.contains("This server runs 1.20.0") && got.contains("You are running 0.9.0"), got);
        assertFalse(p.game.running());
        p.quit();
    }

    // ---- issue 5: screens ----

    @Test
    void menuButtonsOpenTheirScreens() throws Exception {
        Play p = Play.start("Browser", true);
        p.type("tick 10", "/cf hub", "/cf level set 150");
        String menu = p.type("key key.craftfall.open_menu", "screen");
        assertTrue(menu.contains("[screen] MenuScreen") && menu.contains("GEAR SCORE"), menu);
        Map<String, String> opens = new LinkedHashMap<>();
        opens.put("Crafting", "CraftingScreen\n.*Scrap Metal");
        opens.put("Party", "PartyScreen\n.*You are not in a party.");
        opens.put("Materials", "MaterialsScreen\n.*Nothing gathered yet.");
        opens.put("Bag", "BagScreen\n.*accessories 0/8");
        opens.put("Skill Tree", "SkillTreeScreen\n.*Reroll paths");
        opens.put("Skills", "SkillsScreen\n.*BUY");
        opens.put("Profile", "ProfileScreen\n.*Profile 1\n  playing now");
        opens.put("Stats", "LoadoutScreen\n.*Class\n  unchosen");
        opens.put("Progress", "ProgressScreen\n.*The Road");
        opens.put("Titles", "TitlesScreen\n.*Equipped");
        opens.put("Leaderboard", "LeaderboardScreen\n.*Nobody has set a mark yet.");
        opens.put("Bestiary", "BestiaryScreen\n.*Frontier  -  0 of 49 discovered");
        opens.put("Records", "RecordsScreen\n.*Deepest floor reached");
        opens.put("Pathways", "PathwayScreen\n.*No pathway walks this class yet.");
        opens.put("Classes", "ClassSwapScreen\n.*3 swap tokens");
        opens.put("Cheats", "CheatsScreen\n.*Cheats");
        opens.put("Quests", "QuestsScreen\n.*New quests in");
        opens.put("Plate Upgrades", "PlateUpgradesScreen\n.*Biome Rarity");
        opens.put("Market", "MarketScreen\n.*Nothing for sale yet.");
        opens.put("Trading", "TradingScreen\n.*Nobody else is online.");
        opens.put("Alchemy", "AlchemyScreen\n.*BREW");
        opens.put("Changelog", "ChangelogScreen\n.*v1.20.0");
        // The operator's Admin button shows once the Profile screen has fetched the operator flag.
        opens.put("Admin", "AdminScreen\n.*Operator Panel");
        for (Map.Entry<String, String> e : opens.entrySet()) {
            String got = p.type("close", "key key.craftfall.open_menu", "click " + e.getKey(), "tick 2", "screen");
            assertTrue(java.util.regex.Pattern.compile("\\[screen\\] " + e.getValue(), java.util.regex.Pattern.DOTALL)
                    .matcher(got).find(), e.getKey() + ":\n" + got);
        }
        // The panel's back arrow returns to the menu, its cross closes it.
        assertTrue(p.type("click <", "screen").contains("[screen] MenuScreen"));
        assertTrue(p.type("click Bestiary", "click x", "screen").contains("[screen] HUD"));
        p.quit();
    }

    @Test
    void keysOpenAndCloseScreens() throws Exception {
        Play p = Play.start("Presser", true);
        p.type("tick 10", "/cf hub");
        // The inventory key opens the mod's bag in place of the game's inventory.
        String got = p.type("key key.inventory", "screen");
        assertTrue(got.contains("[screen] BagScreen") && got.contains("held 0/9"), got);
        assertTrue(p.type("key ESCAPE", "screen").contains("[screen] HUD"));
        got = p.type("key T", "screen");
        assertTrue(got.contains("[screen] CFChatScreen"), got);
        assertTrue(p.type("key ESCAPE", "screen").contains("[screen] HUD"));
        // The menu's mapping answers to its key, M.
        got = p.type("key M", "screen");
        assertTrue(got.contains("[screen] MenuScreen"), got);
        assertTrue(p.type("key ESCAPE", "screen").contains("[screen] HUD"));
        // Names come from the mod's language file: the picker, the chat line, the bag and the key mappings.
        got = p.adminGive("Presser", "halo", "Angelic Halo");
        assertTrue(got.contains("[chat] An operator gave you 1x Angelic Halo"), got);
        got = p.type("key key.inventory", "screen", "close", "keys");
        assertTrue(got.contains("[screen] BagScreen") && got.contains("  Angelic Halo\n"), got);
        assertTrue(got.contains("  Craftfall: Open Menu") && !got.contains("key.craftfall"), got);
        p.quit();
    }

    @Test
    void serverPayloadsOpenScreens() throws Exception {
        Play p = Play.start("Picker", true);
        // The lobby's host, right-clicked, has the server send the mode list; the client opens the picker.
        String got = p.type("tick 10", "tp 0.5 65 -4.5", "look 180 0", "use", "screen");
        assertTrue(got.contains("[screen] GameModeScreen") && got.contains("Select a mode") && got.contains("Craftwars"), got);
        got = p.type("click Craftwars", "tick 5", "/cf whereami");
        assertTrue(got.contains("dim craftfall:tutorial"), got);
        // Out of the tutorial with no class: the server opens the class picker.
        got = p.type("/unstuck", "tick 2", "screen");
        assertTrue(got.contains("[screen] ClassSelectScreen") && got.contains("Choose your path"), got);
        Thread.sleep(700); // the picker ignores clicks in its first 600 ms
        got = p.type("click Warrior", "tick 2", "/stats", "screen");
        assertTrue(got.contains("[screen] LoadoutScreen") && got.contains("Class\n  Warrior"), got);
        p.quit();
    }

    // ---- issue 3: commands, saves, profiles ----

    @Test
    void refusedCommandsRunNothing() throws Exception {
        Play p = Play.start("Refused", false);
        String got = p.type("tick 10", "/nosuch");
        assertTrue(got.contains("Unknown or incomplete command") && got.contains("nosuch<--[HERE]"), got);
        // Operator-only: hidden from a player, so nothing runs.
        got = p.type("/cf cash give 500", "/gold give 500", "/gold");
        assertTrue(got.contains("cf cash give 500<--[HERE]") && got.contains("gold give 500<--[HERE]"), got);
        assertTrue(got.endsWith("[chat] Cash: 0"), got);
        // Out of range: refused at the argument.
        got = p.type("/profile switch 4", "/profile switch 0");
        assertTrue(got.contains("Integer must not be more than 3, found 4") && got.contains("...le switch 4<--[HERE]"), got);
        assertTrue(got.contains("Integer must not be less than 1, found 0"), got);
        assertTrue(p.type("/profile").contains("1  playing now"));
        p.quit();

        Play op = Play.start("RefusedOp", true);
        got = op.type("tick 10", "/cf level set 0", "/cf level set 10001", "/cf level set abc", "/cf level set", "/stats", "screen");
        assertTrue(got.contains("Integer must not be less than 1, found 0")
                && got.contains("Integer must not be more than 10000, found 10001")
                && got.contains("Expected integer") && got.contains("... level set<--[HERE]"), got);
        assertTrue(got.contains("Level\n  1\n") && !got.contains("Level set to"), got);
        op.quit();
    }

    @Test
    void aProfileSwitchRoundTripKeepsEachCharacter() throws Exception {
        Play p = Play.start("Swapper", true);
        p.type("tick 10", "/unstuck", "/cf level set 42", "/cf cash give 777", "tick 6000");
        String got = p.type("/profile switch 2", "tick 70");
        assertTrue(got.contains("Profile 2 loaded.") && got.contains("[disconnect] Your data is safe."), got);
        p.quit();

        // Rejoining as profile 2: a new character, the first one kept in its slot.
        Play second = Play.restart(p.world, "Swapper", true);
        got = second.type("tick 10", "/gold", "/profile");
        assertTrue(got.contains("[chat] Cash: 0") && got.contains("1  saved") && got.contains("2  playing now"), got);
        assertTrue(got.contains("Next switch in 4m"), "the cooldown carries over the restart:\n" + got);
        second.type("/unstuck", "/cf cash give 5", "tick 6000");
        got = second.type("/profile switch 1", "tick 70");
        assertTrue(got.contains("Profile 1 loaded."), got);
        second.quit();

        Play first = Play.restart(p.world, "Swapper", true);
        got = first.type("tick 10", "/gold", "/profile", "screen");
        assertTrue(got.contains("[chat] Cash: 777") && got.contains("Level 42"), got);
        assertTrue(got.contains("1  playing now") && got.contains("2  saved"), got);
        first.quit();
    }
}
