package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.network.VersionGate;
import com.calvetra.craftfall.network.VersionPayload;
import com.calvetra.craftfall.profile.ProfileStore;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.ship.ShipEntity;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.world.DimensionVersion;
import com.calvetra.craftfall.world.HubGates;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Levels, teleports and the handshake; client screens; commands, saves and profiles. */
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

    // ---- levels ----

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

    // ---- screens ----

    @Test
    void menuButtonsOpenTheirScreens() throws Exception {
        Play p = Play.start("Browser", true);
        p.type("tick 10", "/cf hub", "/cf level set 150");
        String menu = p.type("key key.craftfall.open_menu", "screen");
        assertTrue(menu.contains("[screen] MenuScreen") && menu.contains("GEAR SCORE"), menu);
        Map<String, String> opens = new LinkedHashMap<>();
        opens.put("Crafting", "CraftingScreen\n.*Scrap Metal");
        opens.put("Party", "PartyScreen\n.*Find"); // what party the client shows depends on earlier tests: client state is per process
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
        // Back in the lobby the picker lists every mode; a locked one takes nobody anywhere, Craftwars goes home.
        got = p.type("close", "/cf lobby", "tp 0.5 65 -4.5", "look 180 0", "use", "click Arena", "tick 5", "/cf whereami", "screen");
        assertTrue(got.contains("[screen] GameModeScreen")
                && got.contains("Arena\n  locked\n  Gauntlet\n  locked\n  Endless\n  locked"), got);
        assertTrue(got.contains("dim craftfall:lobby"), got);
        got = p.type("click Craftwars", "tick 5", "/cf whereami");
        assertTrue(got.contains("dim minecraft:overworld  x=-36"), got);
        p.quit();
    }

    // ---- commands, saves, profiles ----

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

    // ---- world, start, plate, protection, frontier, sanctum, inferno ----

    /** Starts the mod on the world folder (a fresh one when null) and returns what the server console printed meanwhile. */
    private static String startCaught(Path world, String name, Play[] started) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            started[0] = world == null ? Play.start(name, true) : Play.restart(world, name, true);
        } finally {
            System.setOut(console);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    @Test
    void aSecondStartWipesNoMoreRecarvesAStaleGeometryAndFindsTheLoggedOutCharacterInItsSlot() throws Exception {
        Play[] p = new Play[1];
        String log = startCaught(null, "Returner", p);
        assertTrue(log.contains("Tester leaderboard wipe: removed 0 records."), log);
        p[0].type("tick 10", "/unstuck", "/cf level set 42", "/cf cash give 777", "/hub", "tick 5");
        p[0].quit();
        // The world as an older build left it: its geometry ledger names the version before this one.
        Path world = p[0].world, ledger = world.resolve("data/craftfall_build_version.dat");
        CompoundTag root = NbtIo.readCompressed(ledger, NbtAccounter.unlimitedHeap());
        root.getCompound("data").putInt("built", DimensionVersion.CURRENT - 1);
        NbtIo.writeCompressed(root, ledger);

        log = startCaught(world, "Returner", p);
        assertFalse(log.contains("Tester leaderboard wipe"), log);
        Matcher recarve = Pattern.compile("geometry version " + DimensionVersion.CURRENT
                + ": (\\d+) chunks marked for recarve").matcher(log);
        assertTrue(recarve.find() && Integer.parseInt(recarve.group(1)) > 0, log);
        // The logout wrote the character into its profile slot.
        CompoundTag slot = ProfileStore.read(p[0].game.server, p[0].game.player.getUUID(), 1);
        PlayerData saved = PlayerData.CODEC.parse(NbtOps.INSTANCE, slot.get("player_data")).result().orElseThrow();
        assertEquals(42, saved.getLevel());
        assertEquals(777, saved.getCash());
        p[0].quit();
    }

    @Test
    void plateCommandsNameThePlateAndRebuildItWithThePlayerBroughtBack() throws Exception {
        Play p = Play.start("Replater", true);
        String got = p.type("tick 10", "/unstuck", "tick 5", "/cf whereami");
        assertTrue(got.contains("plate 0  (origin x=0)  standing on plate 0") && got.contains("dim minecraft:overworld"), got);
        // A hole worn in the plate's ground (nothing a player does breaks it) is filled by either rebuild.
        ServerLevel overworld = p.game.server.overworld();
        BlockPos ground = new BlockPos(10, 64, 10);
        overworld.setBlock(ground, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(p.type("/cf rebuild").contains("[chat] Plate rebuilt."));
        BlockState laid = overworld.getBlockState(ground);
        assertFalse(laid.isAir());

        overworld.setBlock(ground, Blocks.AIR.defaultBlockState(), 3);
        got = p.type("/cf replate", "/cf replate", "/cf whereami");
        assertTrue(got.contains("Plate queued for rebuild.") && got.contains("That plate is already queued."), got);
        assertTrue(got.contains("Waiting in the lobby") && got.contains("dim craftfall:lobby"), got);
        got = p.type("tick 220", "/cf whereami");
        assertTrue(got.contains("Your plate has finished rebuilding.") && got.contains("dim minecraft:overworld  x=-36"), got);
        assertEquals(laid, overworld.getBlockState(ground));
        p.quit();
    }

    @Test
    void blocksStayPutInTheLobbyAndOnThePlateAndAFallOffThePlateIsRescued() throws Exception {
        Play p = Play.start("Breaker", true);
        p.type("tick 10");
        BlockPos floor = p.game.player.blockPosition().below();
        String got = p.type("look 0 90", "attack", "/cf whereami");
        assertTrue(got.contains("[action bar] You can't break that here.") && got.contains("dim craftfall:lobby"), got);
        assertFalse(p.game.player.level().getBlockState(floor).isAir());

        p.type("/unstuck", "tick 5");
        floor = p.game.player.blockPosition().below();
        assertTrue(p.type("look 0 90", "attack").contains("[action bar] You can't break that here."));
        assertFalse(p.game.player.level().getBlockState(floor).isAir());
        // Stepping off the plate's east edge puts the player back on it.
        got = p.type("tp 60.5 65 0.5", "tick 10", "/cf whereami");
        assertTrue(got.contains("[action bar] Pulled back from the edge.") && got.contains("dim minecraft:overworld  x=44"), got);
        p.quit();
    }

    /** A fresh operator at LEVEL who went to the Hub and picked the Warrior there. */
    private static Play warriorInHub(String name, int level) throws Exception {
        Play p = Play.start(name, true);
        p.type("tick 10", "/unstuck", "/cf level set " + level, "/hub", "tick 3");
        Thread.sleep(700); // the class picker ignores clicks in its first 600 ms
        assertTrue(p.type("click Warrior").contains("You are a Warrior."));
        return p;
    }

    @Test
    void harbourBellGivesAShipThatSailsAndFiresItsCannons() throws Exception {
        Play p = warriorInHub("Sailor", 150);
        p.type("tp 6.5 65 -3.5", "look 180 35", "use", "tp 0.5 62 -507.5");
        // The north dock's bell stands at (0, 62, -510); the coast's docks are built a few chunks a tick.
        ServerLevel sea = p.game.player.serverLevel();
        for (int i = 0; i < 60 && !sea.getBlockState(new BlockPos(0, 62, -510)).is(Blocks.BELL); i++) p.type("tick 10");
        String got = p.type("look 180 20", "use");
        assertTrue(got.contains("[chat] Your Brigantine is ready."), got);
        ShipEntity ship = (ShipEntity) p.game.player.getVehicle();
        double z = ship.getZ();
        got = p.type("key W", "key W", "key W", "key W", "key W", "key W", "key W", "key W", "key W", "key W", "tick 40");
        assertTrue(got.contains("blocks/s  -  at the wheel"), got);
        assertTrue(ship.getZ() < z - 3, "she sails north, bow first: " + z + " -> " + ship.getZ());
        // Over to the port gun amidships, aboard again with H, then H fires it; a second H inside the reload is refused.
        Vec3 gun = ship.toWorld(-2, 0, 0);
        got = p.type(String.format(Locale.ROOT, "tp %.2f %.2f %.2f", gun.x, gun.y, gun.z), "key key.craftfall.ship_action");
        assertTrue(got.contains("[chat] Aboard the Brigantine."), got);
        assertFalse(p.type("key key.craftfall.ship_action").contains("Reloading..."));
        assertTrue(p.type("key key.craftfall.ship_action").contains("[action bar] Reloading..."));
        p.quit();
    }

    @Test
    void sanctumGateRebirthAtTheAltarAndThePrestigeShop() throws Exception {
        Play p = warriorInHub("Reborn", 120);
        // The Sanctum's gate stands in the Lab at (34, 65, 20), behind bars the player may not pass.
        String gate = "tp 34.5 65 23.5", atGate = "look 180 20";
        String got = p.type(gate, atGate, "use");
        assertTrue(got.contains("[action bar] You need level 150.  (The Sanctum of Beginnings)"), got);
        // The Prestige Exchange at the Lab's crucible: with no prestige a batch is refused.
        String shop = p.type("tp 23.5 65 18.5", "look 0 30", "use", "click Prestige Exchange", "screen");
        Matcher row = Pattern.compile("per purchase\n  (.+)\n  (\\d+)p").matcher(shop);
        assertTrue(shop.contains("0 prestige") && row.find(), shop);
        Item batch = BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("craftfall",
                row.group(1).toLowerCase(Locale.ROOT).replace(' ', '_'))).orElseThrow();
        assertTrue(p.type("click " + row.group(1), "tick 1", "screen").contains("0 prestige"));
        assertEquals(0, MaterialBank.count(p.game.player, batch));

        // Level 350 with the Warden and the Gauntlet behind them (both set: each is a long fight of its own).
        p.type("close", "/cf level set 350", "/cf cash give 500");
        PlayerData data = p.game.player.getData(CFAttachments.PLAYER_DATA);
        data.setHardmode(true);
        data.getFirstKills().add("stronghold_cleared");
        got = p.type(gate, atGate, "use", "tick 5", "/cf whereami");
        assertTrue(got.contains("dim craftfall:sanctum"), got);
        // The altar at the Sanctum's centre; a wish is picked by clicking it twice.
        got = p.type("tp 0.5 41 3.5", "look 180 20", "use", "screen");
        assertTrue(got.contains("You give up level 350 and 500 gold.  You gain 83 prestige."), got);
        got = p.type("click I wish for shards", "click I wish for shards", "tick 20", "screen");
        assertTrue(got.contains("[chat] You begin again.") && got.contains("Rebirth 1.  +83 prestige."), got);
        Matcher shards = Pattern.compile("\\[chat\\]   \\+(\\d+) shards\\.").matcher(got);
        assertTrue(shards.find() && got.contains("◆ " + shards.group(1)) && got.contains("$ 0\n  Level 1\n"), got);
        // Back to level 1 the Sanctum will not hold them.
        assertTrue(got.contains("The Sanctum will not hold you yet.") && got.contains("You must reach level 550."), got);

        // The Lab opens at level 80 again.
        shop = p.type("/cf level set 80", "/cf hub", "tp 23.5 65 18.5", "look 0 30", "use", "click Prestige Exchange",
                "click " + row.group(1), "tick 1", "screen");
        assertTrue(shop.contains((83 - Long.parseLong(row.group(2))) + " prestige"), shop);
        assertEquals(64, MaterialBank.count(p.game.player, batch));
        p.quit();
    }

    @Test
    void infernoTakesWeaponsFromTheHandsAndFiveFallsEndTheOrdeal() throws Exception {
        Play p = warriorInHub("Ember", 30);
        String got = p.type("tp -5.5 65 8.5", "look 180 35", "use", "tick 2", "/cf whereami");
        assertTrue(got.contains("[chat] Put your weapons away. Here you fight with your hands.")
                && got.contains("dim craftfall:inferno"), got);
        assertTrue(p.game.player.getMainHandItem().isEmpty());
        // The sword taken back out of the bag is put away again at once.
        got = p.type("tick 10", "key key.craftfall.open_menu", "click Bag", "click Equip", "screen");
        assertTrue(got.contains("Scrap Sword\n  x1\n  held\n"), got);
        p.type("close", "tick 1");
        assertTrue(p.game.player.getMainHandItem().isEmpty());
        // Five drops below the platforms, each after the lava's two-second grace.
        double x = p.game.player.getX(), z = p.game.player.getZ();
        got = "";
        for (int i = 0; i < 5; i++) {
            got += p.type(String.format(Locale.ROOT, "tp %.2f 38 %.2f", x, z));
            if (i < 4) got += p.type(String.format(Locale.ROOT, "tp %.2f 41 %.2f", x, z), "tick 40");
        }
        assertTrue(got.contains("4 more and the Hall is done with you") && got.contains("0 more and the Hall is done with you"), got);
        assertTrue(got.contains("[chat] The lava has had enough of you."), got);
        assertTrue(p.type("/cf whereami").contains("dim minecraft:overworld  x=-36"));
        p.quit();
    }
}
