package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calvetra.craftfall.client.FovSteady;
import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.world.CFWorld;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Jobs that need the launcher's second player, mouse buttons, world text, per-player blocks and the host's events. */
class StandInJobsTest {

    // ---- launcher input ----

    @Test
    void partyInviteAcceptSummonSharedXpAndLeave() throws Exception {
        Play p = warrior("Leader");
        p.type("join Guest --op", "as Guest /unstuck", "tick 5");
        String got = p.type("/party invite Nobody", "/party invite Guest");
        assertTrue(got.contains("[chat] No player was found"), got);
        assertTrue(got.contains("[Guest chat] Leader invited you to a party."), got);
        // The guest takes it with the [ACCEPT] of the invite in chat, which runs /party accept.
        got = p.type("as Guest /party accept", "tick 5");
        assertTrue(got.contains("[chat] Guest joined the party."), got);
        assertTrue(got.contains("[Guest payload] PartyStatePayload[members=[Leader, Guest], leading=false, partyName=Leader's party"), got);
        got = p.type("/party summon", "tick 5", "screen");
        assertTrue(got.contains("[Guest chat] Summoned to Leader's plate.") && got.contains("[chat] Summoned 1."), got);
        assertTrue(got.contains("Party\n  Leader\n  Guest\n"), got);
        got = p.type("key key.craftfall.open_menu", "click Party", "screen", "close");
        assertTrue(got.contains("[screen] PartyScreen") && got.contains("Leader\n  leader\n  Guest\n"), got);

        // The guest's own level stays 1; a plate event that began on its own is stopped, with its mobs, first.
        p.type("/cf level set 80", "/cf event stop", "/cf event start moonlit_veil", "tick 5");
        Entity guest = p.game.server.getPlayerList().getPlayerByName("Guest");
        // A kill is shared within 40 blocks of the killer, and a wave may land farther from the guest: a nearer one is awaited.
        Mob prey = nearest(p, guest);
        for (int wave = 0; prey.distanceTo(guest) > 30 && wave < 10; wave++, prey = nearest(p, guest)) p.type("tick 100");
        got = kill(p, prey);
        // The shared XP shows in the guest's HUD: more XP at level 1, or a level up.
        assertTrue(got.matches("(?s).*\\[Guest payload] HudSyncPayload\\[cash=[1-9]\\d*, level=(1, xp=[1-9]|[2-9]).*"), got);
        got = p.type("as Guest /party leave");
        assertTrue(got.contains("[chat] Guest left the party.") && got.contains("[chat] Party disbanded."), got);
        assertTrue(got.contains("[Guest payload] PartyStatePayload[members=[], leading=false, partyName=,"), got);
        got = p.type("key key.craftfall.open_menu", "click Party", "screen", "close");
        assertTrue(got.contains("You are not in a party.") && !got.contains("Leader's party"), got);
        p.quit();
    }

    @Test
    void anInviteIsNotAcceptedByThePlayerLeadingTheirOwnParty() throws Exception {
        Play p = warrior("Host");
        p.type("join Rival --op", "join Friend --op", "tick 5", "/party invite Rival", "as Rival /party invite Friend");
        String got = p.type("as Rival /party accept", "tick 5");
        assertTrue(got.contains("[Rival chat] No pending invite.") && !got.contains("Rival joined the party."), got);
        got = p.type("as Friend /party accept", "tick 5");
        assertTrue(got.contains("[Friend payload] PartyStatePayload[members=[Rival, Friend], leading=false, partyName=Rival's party"), got);
        p.quit();
    }

    @Test
    void aBarredOffHandStackThatOnlyPartlyFitsKeepsWhatDidNotFit() throws Exception {
        Play p = warrior("Holder");
        net.minecraft.world.entity.player.Inventory inv = p.game.player.getInventory();
        for (int i = 0; i < inv.items.size(); i++) inv.items.set(i, new ItemStack(CFItems.SCRAP_SWORD.get()));
        inv.items.set(5, new ItemStack(CFItems.SCRAP_METAL.get(), 60));
        inv.offhand.set(0, new ItemStack(CFItems.SCRAP_METAL.get(), 10));
        // Up to the lock's first pass (every 10 ticks), before the rest of the inventory is moved to the bag.
        String got = "";
        for (int t = 0; t < 20 && !got.contains("off hand"); t++) got += p.type("tick 1");
        assertEquals(64, inv.items.get(5).getCount());
        assertEquals(6, inv.offhand.get(0).getCount());
        assertTrue(got.contains("[action bar] Your off hand is blocked"), got);
        p.quit();
    }

    @Test
    void tradeOfferedOnTheScreenIsAcceptedOnTheOtherSide() throws Exception {
        Play p = warrior("Offerer");
        p.type("join Taker --op", "/cf level set 30", "as Taker /cf level set 30", "as Taker /cf material raw_copper_chunk 20");
        String got = p.type("key key.craftfall.open_menu", "click Trading", "click Trade");
        assertTrue(got.contains("[Taker chat] Offerer wants to trade. Open M > Trading to accept."), got);
        // The taker's trading screen: Accept, then the materials it offers, Ready and Confirm.
        got = p.type("as Taker payload TradeActionPayload 2 Offerer -1 0 \"\" 0", "screen");
        assertTrue(got.contains("Trading with Taker"), got);
        Screen s = p.game.mc.screen;
        got = p.type("click " + ((s.width - 440) / 2 + 139) + " " + ((s.height - 304) / 2 + 223), // hotbar slot 1
                "as Taker payload TradeActionPayload 10 \"\" -1 20 craftfall:raw_copper_chunk 0", "click Ready",
                "as Taker payload TradeActionPayload 7 \"\" -1 0 \"\" 0", "click Confirm",
                "as Taker payload TradeActionPayload 8 \"\" -1 0 \"\" 0");
        assertTrue(got.contains("[Taker payload] TradeSyncPayload[incoming=[], myOffer=[], theirOffer=[1 craftfall:scrap_sword]"), got);
        assertTrue(got.contains("[action bar] Trade with Taker complete.") && got.contains("[Taker action bar] Trade with Offerer complete."), got);
        assertEquals("craftfall:scrap_sword", p.game.server.getPlayerList().getPlayerByName("Taker").getInventory().getItem(0).getItem().toString());
        assertTrue(p.game.player.getInventory().getItem(0).isEmpty());
        p.quit();
    }

    @Test
    void adminEditOfAnOfflinePlayerIsAppliedAtItsNextLogin() throws Exception {
        Play p = warrior("Overseer");
        p.type("join Absent", "key key.craftfall.open_menu", "click Profile", "close",
                "key key.craftfall.open_menu", "click Admin", "click Absent");
        String got = p.type("leave Absent", "click >", "click >", "click value", "type 750", "click Apply", "screen");
        assertTrue(got.contains("[chat] Absent left the game") && got.contains("cash\n") && got.contains("Queued for next login."), got);
        got = p.type("close", "join Absent", "as Absent /gold");
        assertTrue(got.contains("[Absent chat] An operator set your cash to 750.") && got.contains("[Absent chat] Cash: 750"), got);
        p.quit();
    }

    @Test
    void rightClickedRecipesArePinnedOnTheHud() throws Exception {
        Play p = warrior("Pinner");
        p.type("key key.craftfall.open_menu", "click Crafting");
        while (p.type("screen").contains("PINNED")) p.type("rclick PINNED"); // pins are the client's, kept in its config
        String got = p.type("rclick Scrap Metal", "rclick Moonsteel", "screen");
        assertTrue(got.contains("Scrap Metal\n  1 material   (hover for detail)\n  PINNED"), got);
        got = p.type("close", "screen");
        assertTrue(got.contains("Pinned recipes\n") && got.contains("  Scrap Metal\n    0 / 3  Iron Chunk\n")
                && got.contains("  Moonsteel\n    0 / 2  Moonshard\n"), got);
        got = p.type("key key.craftfall.open_menu", "click Crafting", "rclick PINNED", "close", "screen");
        assertTrue(got.contains("Pinned recipes\n  Moonsteel\n") && !got.contains("Scrap Metal"), got);
        p.type("key key.craftfall.open_menu", "click Crafting", "rclick PINNED");
        p.quit();
    }

    @Test
    void profileDeleteWipesAfterAThirtySecondHoldAndLettingGoEarlyKeepsIt() throws Exception {
        Play p = Play.start("Wiper", true);
        p.type("tick 10", "/unstuck", "/cf level set 42", "tick 6000");
        assertTrue(p.type("/profile switch 2", "tick 70").contains("Profile 2 loaded."));
        p.quit();
        Play q = Play.restart(p.world, "Wiper", true);
        choose(q, "Warrior").type("key key.craftfall.open_menu", "click Profile", "press DELETE (hold)");
        holdFor(q, 29_000);
        q.type("release");
        Thread.sleep(1100); // past the thirty seconds: a hold that went on would wipe now
        String got = q.type("tick 1", "screen");
        assertTrue(got.contains("Profile 1\n  No class yet\n  Level 42") && !got.contains("deleted"), got);
        q.type("press DELETE (hold)");
        holdFor(q, 30_000);
        got = q.type("tick 1", "release", "screen");
        assertTrue(got.contains("[chat] Profile 1 deleted.") && got.contains("Profile 1\n  empty") && !got.contains("Level 42"), got);
        q.quit();
    }

    /** The screen counts the hold by the wall clock: its start is set that far back, as if held so long. */
    private static void holdFor(Play p, long ms) throws Exception {
        java.lang.reflect.Field start = p.game.mc.screen.getClass().getDeclaredField("holdStart");
        start.setAccessible(true);
        start.setLong(p.game.mc.screen, System.currentTimeMillis() - ms);
    }

    @Test
    void hitsShowDamageNumbersAndTheMobsNameplate() throws Exception {
        Play p = warrior("Striker");
        assertTrue(p.adminGive("Striker", "training", "Training Dummy").contains("[chat] An operator gave you 1x Training Dummy"));
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "close", "slot 3", "look 0 70", "use", "slot 1");
        Entity dummy = first(p, e -> e instanceof com.calvetra.craftfall.entity.TrainingDummy);
        String got = strike(p, dummy) + p.type("entities 3");
        assertTrue(got.contains("craftfall:training_dummy") && got.matches("(?s).*minecraft:text_display text \"\\d+(\\.\\d)?\".*"), got);
        p.type("/cf event start moonlit_veil", "tick 5");
        Mob mob = nearest(p, p.game.player);
        got = strike(p, mob) + p.type("tick 5", "entities 3");
        Matcher plate = Pattern.compile("minecraft:\\w+ name \"\\|+ (\\d+)/(\\d+)\" health").matcher(got);
        boolean hurt = false; // the struck mob's nameplate (others near it may read full)
        while (plate.find()) hurt |= Integer.parseInt(plate.group(1)) < Integer.parseInt(plate.group(2));
        assertTrue(hurt, got);
        p.quit();
    }

    @Test
    void hubGateBridgeIsLitForThePlayerWhoMayUseIt() throws Exception {
        Play p = Play.start("Gazer", true);
        String got = p.type("tick 10", "/unstuck", "/cf hub", "tick 20", "block 1 64 30", "block 1 64 -6");
        // Your Plate (x 6, z 30) is open to everyone; The Frontier (x 6, z -6) from level 50.
        assertTrue(got.contains("[block] 1 64 30 Block{minecraft:sea_lantern}"), got);
        assertTrue(got.contains("[block] 1 64 -6 Block{minecraft:polished_deepslate}"), got);
        got = p.type("/cf level set 50", "tick 20", "block 1 64 -6");
        assertTrue(got.contains("[block] 1 64 -6 Block{minecraft:sea_lantern}"), got);
        assertEquals(Blocks.POLISHED_DEEPSLATE, p.game.server.getLevel(CFWorld.HUB).getBlockState(new BlockPos(1, 64, -6)).getBlock());
        p.quit();
    }

    @Test
    void loginGivesPlatesInTurnTokensOnceAndTheLobby() throws Exception {
        Play p = Play.start("Firstcomer", true);
        String got = p.type("tick 10", "/cf whereami", "join Secondcomer --op", "tick 10", "as Secondcomer /cf whereami");
        assertTrue(got.contains("[chat] plate 0  (origin x=0)  standing on plate 0  arena none  dim craftfall:lobby"), got);
        assertTrue(got.contains("[Secondcomer chat] plate 1  (origin x=4000)  standing on plate 0  arena none  dim craftfall:lobby"), got);
        choose(p, "Warrior");
        got = p.type("leave Secondcomer", "join Secondcomer", "key key.craftfall.open_menu", "click Profile", "close",
                "key key.craftfall.open_menu", "click Admin", "click Firstcomer", "click Inspect", "screen");
        assertTrue(got.contains("class Warrior   pathway None   tokens 3"), got);
        got = p.type("click Secondcomer", "click Inspect", "screen");
        assertTrue(got.contains("class Unchosen   pathway None   tokens 3"), got); // once: not again at the second login
        p.quit();
    }

    @Test
    void marketListingIsBoughtByAnotherAndCollected() throws Exception {
        Play p = warrior("Seller");
        p.type("join Buyer --op", "/cf level set 30", "as Buyer /cf level set 30", "as Buyer payload AdminActionPayload 0 Buyer shards 500");
        p.type("key key.craftfall.open_menu", "click Profile", "close", "key key.craftfall.open_menu", "click Admin", "click Seller",
                "click >", "click >", "click >", "click value", "type 10", "click Apply", "close");
        p.type("key key.craftfall.open_menu", "click Market", "click Sell item");
        Screen s = p.game.mc.screen;
        int x = (s.width - 420) / 2, y = (s.height - 280) / 2;
        // Hotbar slot 1 of the picker, then the price box.
        String got = p.type("click " + (x + 23) + " " + (y + 111), "click " + (x + 40) + " " + (y + 230), "type 100", "click List item", "screen");
        assertTrue(got.contains("[action bar] Listed 1x Scrap Sword for 100 shards (fee 3).") && got.contains("Shards: 7"), got);
        // The buyer's market screen: Buy on listing 1 at the price it shows.
        got = p.type("as Buyer payload MarketActionPayload 1 1 -1 100 craftfall:scrap_sword 0", "click Back");
        assertTrue(got.contains("[Buyer action bar] Bought 1x Scrap Sword for 100 shards.")
                && got.contains("[chat] Market: your Scrap Sword sold for 100 shards."), got);
        got = p.type("click Collect 99s", "screen");
        assertTrue(got.contains("[action bar] Collected 99 shards.") && got.contains("Shards: 106"), got);
        p.quit();
    }

    // ---- host events ----

    @Test
    void aFallFromTwentyBlocksCostsThePlayerNothingButHurtsAMob() throws Exception {
        Play p = warrior("Faller");
        ServerPlayer me = p.game.player;
        double ground = me.getY();
        float health = me.getHealth();
        // Twenty blocks up, a dash forward: the player comes down on the plate again.
        Thread.sleep(1000); // the client's own dash cooldown is 900 ms of wall-clock time, and an earlier game in this JVM may have just dashed
        p.type(String.format("tp %.2f %.2f %.2f", me.getX(), ground + 20, me.getZ()), "look 0 0", "key key.craftfall.dash", "tick 40");
        // Down on the plate (or on something standing on it) after a drop of more than the three free blocks.
        assertTrue(me.onGround() && me.getY() < ground + 16, me.position().toString());
        assertEquals(health, me.getHealth());

        // A mob pushed off a ledge just under the plates' roof at 88, which AntiStuck herds mobs back below (the
        // stand-in's mobs stand where they are put and its hits push nothing, so the ledge and the push are set here).
        p.type("/cf event stop", "/cf event start moonlit_veil"); // a plate event may have begun on its own
        Mob mob = null;
        // A wave comes every 100 ticks and is a zombie one time in three, so the wait spans the event's whole budget of 27.
        for (int wait = 0; mob == null && wait < 140; wait++, p.type("tick 20"))
            for (Entity e : me.serverLevel().getAllEntities())
                if (e instanceof Mob m && m.isAlive() && "moonlit_veil_zombie".equals(m.getPersistentData().getString("craftfall_bestiary_id"))
                        && openAbove(m)) mob = m;
        double floor = mob.getY();
        float full = mob.getHealth();
        mob.teleportTo(mob.getX(), 87, mob.getZ());
        mob.setDeltaMovement(new Vec3(0, -0.1, 0));
        p.type("tick 40");
        assertTrue(mob.onGround() && mob.getY() == floor, mob.position().toString());
        assertTrue(mob.getHealth() < full, full + " -> " + mob.getHealth());
        p.quit();
    }

    /** Nothing but air from the entity up to the roof (the plate has trees to land in). */
    private static boolean openAbove(Entity e) {
        for (int dy = 1; e.blockPosition().getY() + dy <= 88; dy++) if (!e.level().getBlockState(e.blockPosition().above(dy)).isAir()) return false;
        return true;
    }

    @Test
    void accelerateWidensTheFovByGlidingOnceTheHoldIsOff() throws Exception {
        Play p = choose(Play.start("Hastener", true), "Mage");
        String got = p.type("/cf level set 150", "/godoftime Hastener", "key key.craftfall.open_menu", "click Pathways",
                "click Chronomancer", "click Chronomancer", "close", "/cf level set 1");
        assertTrue(got.contains("[chat] Succession: Chronomancer"), got);
        ServerPlayer me = p.game.player;
        // Moving (one block a tick), then R: ACCELERATE, +12.5% speed on a near-empty bar at level 1.
        got = p.type(String.format("tp %.2f %.2f %.2f", me.getX() + 1, me.getY(), me.getZ()), "key key.craftfall.class_ability");
        assertTrue(got.contains("[action bar] ACCELERATE +"), got);
        // The server holds the FOV for the buff (its 40 ticks as 50 ms each, and 400 ms): it stays as it was.
        p.type("tick 1");
        assertEquals(1f, FovSteady.modifier());
        // Once that hold runs out with the buff still on (the launcher's ticks outrun the clock), it glides
        // 12% of the way toward the faster walk each tick.
        Thread.sleep(2500);
        p.type("tick 1");
        double raw = (me.getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.1 + 1) / 2;
        assertEquals(1 + (raw - 1) * 0.12, FovSteady.modifier(), 1e-4);
        p.quit();
    }

    private static Entity first(Play p, java.util.function.Predicate<Entity> test) {
        for (Entity e : p.game.player.serverLevel().getAllEntities()) if (e.isAlive() && test.test(e)) return e;
        return null;
    }

    /** A new operator past the tutorial, a Warrior with the Scrap Sword in hotbar slot 1. */
    private static Play warrior(String name) throws Exception {
        return choose(Play.start(name, true), "Warrior");
    }

    /** Leaves the lobby for the plate, waits for its ground and picks the class. */
    private static Play choose(Play p, String cls) throws Exception {
        p.type("tick 10", "/unstuck", "tick 260");
        Thread.sleep(700); // the class cards ignore clicks in their first 600 ms
        assertTrue(p.type("click " + cls).contains("[chat] You are a " + cls + "."));
        return p;
    }

    /** The living event mob nearest to an entity. */
    private static Mob nearest(Play p, Entity to) {
        for (int i = 0; i < 20; i++) {
            java.util.Optional<Mob> m = java.util.stream.StreamSupport.stream(p.game.player.serverLevel().getAllEntities().spliterator(), false)
                    .filter(e -> e instanceof Mob mob && mob.isAlive() && e.getTags().contains(BiomeEventManager.EVENT_MOB_TAG))
                    .map(e -> (Mob) e).min(Comparator.comparingDouble(e -> e.distanceToSqr(to)));
            if (m.isPresent()) return m.get();
            p.type("tick 20");
        }
        throw new AssertionError("no mob came");
    }

    /** Swings at the mob until it falls. */
    private static String kill(Play p, Mob mob) {
        StringBuilder got = new StringBuilder();
        for (int swing = 0; mob.isAlive() && swing < 80; swing++) got.append(strike(p, mob));
        assertTrue(!mob.isAlive(), got.toString());
        return got.toString();
    }

    /** Steps up two blocks south of the entity, faces its middle and swings once. */
    private static String strike(Play p, Entity e) {
        double dy = e.getY() + e.getBbHeight() / 2 - (e.getY() + 1.62);
        return p.type("tp " + e.getX() + " " + e.getY() + " " + (e.getZ() - 2),
                "look 0 " + (float) -Math.toDegrees(Math.atan2(dy, 2.0)), "attack", "tick 10");
    }
}
