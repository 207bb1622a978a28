package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import com.calvetra.craftfall.bag.BagData;
import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.abyss.MonolithBlock;
import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.pathway.PathwayAbilities;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.rush.RushSession;
import com.calvetra.craftfall.ship.ShipEntity;
import com.calvetra.craftfall.stronghold.StrongholdSession;
import com.calvetra.craftfall.tutorial.TutorialSession;
import com.calvetra.craftfall.tutorial.TutorialStep;
import com.calvetra.craftfall.wardrobe.WardrobeData;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Small classes (bestiary names, combo effects, item picker, particles) and plain slips. */
class SmallClassesSlipsJobsTest {

    @Test
    void eventMobKillIsCreditedUnderItsBiomePageAndItsRewardClaimed() throws Exception {
        Play p = enter("Beastkeeper");
        p.type("/cf event start moonlit_veil");
        // The starting Scrap Sword, swung until the third kill raises the page to level 1.
        String kills = hunt(p, e -> "moonlit_veil_zombie".equals(e.getPersistentData().getString("craftfall_bestiary_id")),
                "reached level 1", 6000);
        assertTrue(kills.contains("[chat] Bestiary: discovered Moonlit Veil Zombie"), kills);
        assertTrue(kills.contains("[chat] Bestiary: Moonlit Veil Zombie reached level 1 of 15"), kills);

        String page = p.type("key key.craftfall.open_menu", "click Bestiary", "click World Events",
                "click Moonlit Veil Zombie", "screen");
        // A wandering zombie in the way of a swing is discovered on the same page too.
        int found = kills.contains("Bestiary: discovered Wandering Zombie") ? 2 : 1;
        assertTrue(page.contains("World Events  -  " + found + " of "), page);
        assertTrue(page.contains("World event on your plate: Moonlit Veil."), page);
        assertTrue(page.contains("3 kills  -  3 more for level 2"), page);

        String claim = p.type("click Collection", "click Claim 1 level", "screen");
        assertTrue(claim.contains("[chat] Collection: Moonlit Veil Zombie level 1 claimed: "), claim);
        assertTrue(claim.contains("1x Moonlit Veil Essence"), claim);
        assertTrue(claim.contains("Nothing to claim"), claim);
        p.quit();
    }

    @Test
    void comboDotsCountUpAndTheSixteenthHitReleasesTheFinisher() throws Exception {
        Play p = enter("Comboist");
        adminGive(p, "Comboist", "moonlit edge", "Moonlit Edge");
        adminGive(p, "Comboist", "training", "Training Dummy");
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "click Equip", "close");
        p.type("slot 4", "look 0 70", "use", "slot 3");
        Entity dummy = first(p, e -> e instanceof TrainingDummy);
        assertNotNull(dummy);

        List<String> bar = new ArrayList<>();
        for (int hit = 0; hit < 17; hit++) {
            // The finisher's cut flies on and may kill a mob that wandered into its path; that kill's level-up is not the combo's.
            for (String line : strike(p, dummy).split("\n"))
                if (line.startsWith("[action bar] ") && !line.startsWith("[action bar] Level ")) bar.add(line.substring(13));
        }
        List<String> want = new ArrayList<>();
        for (int dots = 1; dots <= 15; dots++) want.add("· ".repeat(dots).trim());
        want.add("FINISHER");
        want.add("·");
        assertEquals(want, bar);
        p.quit();
    }

    @Test
    void adminPickerHandsTheIdBackAndGivePutsItInTheBag() throws Exception {
        Play p = enter("Quartermaster");
        p.type("key key.craftfall.open_menu", "click Profile", "close", "key key.craftfall.open_menu",
                "click Admin", "click Quartermaster", "click Give item");
        String picker = p.type("click click to pick an item", "type moonlit edge", "screen");
        assertTrue(picker.contains("[screen] AdminItemPickerScreen"), picker);
        assertTrue(picker.contains("craftfall:moonlit_edge"), picker);

        String panel = p.type("click Moonlit Edge", "screen");
        assertTrue(panel.contains("[screen] AdminScreen"), panel);
        assertTrue(panel.contains("craftfall:moonlit_edge"), panel);

        String given = p.type("click value", "type 2", "click Apply", "screen");
        assertTrue(given.contains("[chat] An operator gave you 2x Moonlit Edge"), given);
        // The panel's own result line names the item too (it read the emptied stack before).
        assertTrue(given.contains("Gave 2x Moonlit Edge."), given);
        String bag = p.type("close", "/cf bagcheck");
        assertTrue(bag.contains("2x Moonlit Edge  [bag]"), bag);
        p.quit();
    }

    @Test
    void everyParticleTypeHasAProviderWhoseParticlesLiveAndExpire() throws Exception {
        Play p = Play.start("Sparkwatcher", false);
        ParticleEngine engine = p.game.mc.particleEngine;
        SpriteSet sprites = new SpriteSet() { };
        CFParticles.PARTICLES.getEntries().forEach(holder -> {
            SimpleParticleType type = (SimpleParticleType) holder.get();
            @SuppressWarnings("unchecked")
            var registration = (ParticleEngine.SpriteParticleRegistration<SimpleParticleType>)
                    engine.getRegistrations().get(type);
            assertNotNull(registration, holder.getId().toString());
            ParticleProvider<SimpleParticleType> provider = registration.create(sprites);
            Particle particle = provider.createParticle(type, p.game.mc.level, 0, 70, 0, 0.05, 0.1, 0);
            int ticks = 0;
            while (particle.isAlive() && ticks < 200) { particle.tick(); ticks++; }
            assertTrue(ticks > 1 && ticks < 60, holder.getId() + " lived " + ticks + " ticks");
        });
        p.quit();
    }

    @Test
    void summonRefusedForHardmodeReadsAsPlainEnglishToTheGuest() throws Exception {
        Play p = Play.start("Summoner", true);
        String guestName = "Stayput";
        ServerPlayer guest = p.game.server.getPlayerList().login(new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + guestName).getBytes(StandardCharsets.UTF_8)), guestName));
        p.type("tick 5", "/party invite " + guestName);
        guest.connection.handleCommand("/party accept");
        // Hardmode opens when the Warden of Judgement falls; no command offers it.
        p.game.player.getData(CFAttachments.PLAYER_DATA).setHardmode(true);

        String got = p.type("/party summon");
        assertTrue(got.contains("[chat] Stayput has not opened hardmode and cannot enter this plate"), got);
        assertTrue(got.contains("[Stayput chat] You could not be summoned: you have not opened hardmode and cannot enter this plate"), got);
        assertTrue(got.contains("[chat] Nobody could be summoned."), got);
        p.quit();
    }

    @Test
    void monolithReleasesThreeWavesThenTurnsToDeepslate() throws Exception {
        Play p = enter("Delver");
        p.type("/cf level set 40");
        adminGive(p, "Delver", "moonlit edge", "Moonlit Edge");
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "close", "slot 3");
        // The hub's Abyss gate stands at x -6, z 18.
        String in = p.type("/hub", "tp -5.5 65 15.5", "look 0 25", "use", "tick 5");
        assertTrue(in.contains("[action bar] The Abyss"), in);

        BlockPos monolith = findBlock(p, CFBlocks.ABYSS_MONOLITH.get());
        assertNotNull(monolith);
        String woke = p.type("tp " + (monolith.getX() + 0.5) + " " + monolith.getY() + " " + (monolith.getZ() - 2.5),
                "look 0 30", "use");
        assertTrue(woke.contains("[action bar] The monolith wakes. Three waves."), woke);

        // A wave is a pack that appears together once the one before is down: count the looks that
        // find new wave mobs.
        int waves = 0;
        Set<UUID> seen = new HashSet<>();
        for (int i = 0; i < 3000; i++) {
            List<Entity> pack = new ArrayList<>();
            for (Entity e : level(p).getAllEntities())
                if (e.isAlive() && e.getTags().contains(MonolithBlock.WAVE_TAG)) pack.add(e);
            if (pack.isEmpty()) {
                p.game.tick(10);
                if (first(p, e -> e.getTags().contains(MonolithBlock.WAVE_TAG)) == null) break;
                continue;
            }
            boolean fresh = false;
            for (Entity e : pack) fresh |= seen.add(e.getUUID());
            if (fresh) waves++;
            strike(p, pack.get(0));
        }
        assertEquals(3, waves);
        assertEquals(Blocks.DEEPSLATE, level(p).getBlockState(monolith).getBlock());
        p.quit();
    }

    @Test
    void craftFailingForRoomGivesBackExactlyItsMaterialsAndCash() throws Exception {
        Play p = enter("Tinkerer");
        p.type("/cf material scrap_metal 19", "/cf material iron_chunk 12", "/cf cash give 1000");
        // Luck 100 doubles anything run through a luck roll.
        p.type("key key.craftfall.open_menu", "click Profile", "close", "key key.craftfall.open_menu",
                "click Admin", "click Tinkerer");
        for (int i = 0; i < 10; i++) p.type("click >");
        assertTrue(p.type("click value", "type 100", "click Apply", "close").contains("set your luck to 100"));
        // No command fills a bag: 4096 distinct picks, and a full inventory.
        BagData bag = BagService.of(p.game.player);
        for (int n = 0; !bag.isFull(); n++) {
            ItemStack pick = new ItemStack(CFItems.COPPER_PICK.get());
            CompoundTag tag = new CompoundTag();
            tag.putInt("n", n);
            pick.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            bag.add(pick);
        }
        var inv = p.game.player.getInventory();
        for (int i = 0; i < inv.items.size(); i++)
            if (inv.items.get(i).isEmpty()) inv.items.set(i, new ItemStack(CFItems.SCRAP_SWORD.get()));

        String craft = p.type("key key.craftfall.open_menu", "click Crafting", "click Talismans",
                "click Scavengers Knot", "tick 2");
        assertTrue(craft.contains("[action bar] Your bag is full."), craft);
        assertTrue(p.type("close", "/cf cash").contains("[chat] Cash: 1000"));
        String bank = p.type("key key.craftfall.open_menu", "click Materials", "tick 2", "screen");
        assertTrue(bank.contains("Scrap Metal\n  x19"), bank);
        assertTrue(bank.contains("Iron Chunk\n  x12"), bank);
        p.quit();
    }

    @Test
    void eventEndsWhenItsOwnMobsAreGoneThoughAmbientZombiesRoam() throws Exception {
        Play p = enter("Plateholder");
        adminGive(p, "Plateholder", "moonlit edge", "Moonlit Edge");
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "close", "slot 3");
        // Zombies wander in only between events; a random event that rolled first is stopped.
        for (int i = 0; i < 20 && first(p, SmallClassesSlipsJobsTest::ambient) == null; i++)
            p.type("/cf event stop", "tick 60");
        assertTrue(first(p, SmallClassesSlipsJobsTest::ambient) != null, "ambient zombies roam the plate");
        String start = p.type("/cf event start verdant_surge");
        assertTrue(start.contains("[chat] Green things stir"), start);

        Predicate<Entity> eventOwn = e -> e.getTags().contains(BiomeEventManager.BOSS_TAG)
                || e.getTags().contains(BiomeEventManager.EVENT_MOB_TAG) && !ambient(e);
        StringBuilder got = new StringBuilder();
        boolean ambientAtEnd = false;
        for (int i = 0; i < 1500 && !got.toString().contains("The surge recedes"); i++) {
            ambientAtEnd = first(p, SmallClassesSlipsJobsTest::ambient) != null;
            Entity mob = first(p, eventOwn);
            got.append(mob == null ? p.type("tick 10") : strike(p, mob));
        }
        assertTrue(got.toString().contains("[chat] The surge recedes into the soil."), "event never ended");
        assertTrue(ambientAtEnd, "the ambient zombies were still there when it ended");
        p.quit();
    }

    // ---- helpers ----

    /** Logs in an operator, leaves the lobby for their plate, waits for its ground and picks Warrior. */
    private static Play enter(String name) throws Exception {
        Play p = Play.start(name, true);
        p.type("tick 10", "/unstuck", "tick 260");
        Thread.sleep(700); // the class cards ignore clicks in their first 600 ms
        assertTrue(p.type("click Warrior").contains("[chat] You are a Warrior."));
        return p;
    }

    /** Operator panel: Give item, pick by search, apply; the item lands in the bag. */
    private static void adminGive(Play p, String self, String search, String label) {
        String got = p.adminGive(self, search, label);
        assertTrue(got.contains("[chat] An operator gave you 1x " + label), got);
    }

    /** Steps up two blocks south of the entity, faces its middle and swings once. */
    private static String strike(Play p, Entity e) {
        double dy = e.getY() + e.getBbHeight() / 2 - (e.getY() + 1.62);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, 2.0));
        return p.type("tp " + e.getX() + " " + e.getY() + " " + (e.getZ() - 2), "look 0 " + pitch, "attack", "tick 10");
    }

    private static boolean ambient(Entity e) {
        return e.isAlive() && e.getTags().contains(BiomeEventManager.AMBIENT_TAG);
    }

    private static Entity first(Play p, Predicate<Entity> test) {
        for (Entity e : level(p).getAllEntities()) if (e.isAlive() && test.test(e)) return e;
        return null;
    }

    /** Swings at matching mobs until the output reads {@code until}, at most {@code maxTicks} game ticks. */
    private static String hunt(Play p, Predicate<Entity> target, String until, int maxTicks) {
        StringBuilder got = new StringBuilder();
        int from = p.game.server.getTickCount();
        while (!got.toString().contains(until) && p.game.server.getTickCount() - from < maxTicks) {
            Entity mob = first(p, target);
            got.append(mob == null ? p.type("tick 20") : strike(p, mob)).append('\n');
        }
        return got.toString();
    }

    /** The nearest such block below or around the player, as they would find it walking the level. */
    private static BlockPos findBlock(Play p, net.minecraft.world.level.block.Block block) {
        BlockPos at = p.game.player.blockPosition();
        for (int dy = 20; dy >= -120; dy--)
            for (int dx = -60; dx <= 60; dx++)
                for (int dz = -60; dz <= 60; dz++) {
                    BlockPos pos = at.offset(dx, dy, dz);
                    if (level(p).getBlockState(pos).is(block)) return pos;
                }
        return null;
    }

    private static ServerLevel level(Play p) {
        return p.game.player.serverLevel();
    }

    // ---- close veil ----

    @Test
    void closingACraftfallScreenStartsTheVeilButMovingToAnotherDoesNot() throws Exception {
        Play p = enter("Veiler");
        long was = veilStartedAt(); // the class cards' close, or 0 once faded
        String got = p.type("key key.craftfall.open_menu", "click Bestiary", "screen");
        assertTrue(got.contains("[screen] BestiaryScreen"), got);
        assertEquals(was, veilStartedAt());
        // What `close` does, without the tick after it: the veil fades over 140 ms of the clock.
        long before = System.currentTimeMillis();
        p.game.mc.setScreen(null);
        assertTrue(veilStartedAt() >= before);
        p.quit();
    }

    /** When the close veil over the HUD began (0 when none is pending). */
    private static long veilStartedAt() throws Exception {
        java.lang.reflect.Field f = com.calvetra.craftfall.client.ui.UiAnimator.class.getDeclaredField("closedAt");
        f.setAccessible(true);
        return f.getLong(null);
    }

    // ---- slips ----

    @Test
    void drifterBarRefillsOverItsCooldownAndRideTheDropCasts() throws Exception {
        Play p = hubbed("Skydiver", "Ranger");
        p.type("key key.craftfall.open_menu", "click Profile", "close", "key key.craftfall.open_menu",
                "click Admin", "click Skydiver");
        for (int i = 0; i < 7; i++) p.type("click >");
        assertTrue(p.type("click value", "type drifter", "click Apply", "close").contains("set your pathway to drifter"));
        // The bar fills over LAUNCH_COOLDOWN ticks; the cast spends it and throws the Drifter up.
        p.type("tick " + PathwayAbilities.LAUNCH_COOLDOWN);
        double y = p.game.player.getY();
        String cast = p.type("key key.craftfall.class_ability", "tick 3");
        assertFalse(cast.contains("Bar is"), cast);
        assertTrue(p.game.player.getY() > y + 1, "rose from " + y + " to " + p.game.player.getY());
        String again = p.type("key key.craftfall.class_ability");
        assertTrue(again.contains("[action bar] Bar is ") && !again.contains("100%"), again);
        p.quit();
    }

    @Test
    void rebirthScreenPromisesTheStrengthTheRebirthApplies() throws Exception {
        Play p = hubbed("Reborn", "Warrior");
        p.type("/cf level set 350");
        // The Judgement Warden and the Gauntlet fall in fights that no command offers.
        p.game.player.getData(CFAttachments.PLAYER_DATA).setHardmode(true);
        p.game.player.getData(CFAttachments.PLAYER_DATA).getFirstKills().add(StrongholdSession.CLEARED_MARK);
        // The Lab's gate to the Sanctum (x 34, z 20), then the altar at the Sanctum's centre.
        String menu = p.type("tp 34.5 65 17.5", "look 0 25", "use", "tick 5", "tp 0.5 41 2.5", "look 180 30", "use", "screen");
        assertTrue(menu.contains("Rebirth 1  —  everything after this is 1.35x stronger"), menu);
        String done = p.type("click I wish to skip the climb", "click I wish to skip the climb");
        assertTrue(done.contains("Everything here is 1.35x stronger now."), done);
        p.quit();
    }

    @Test
    void pirateComesAbeamFiresItsBroadsideAndOneEscapeIsToldOnce() throws Exception {
        Play p = hubbed("Seafarer", "Warrior");
        p.type("/cf level set 50");
        // The Frontier gate (x 6, z -6); then, as a dock bell hands one over, a Sloop with the
        // player at its helm, here already out past home waters between the islands.
        p.type("tp 6.5 65 -8.5", "look 0 25", "use", "tick 5");
        ShipEntity ship = CFEntities.SLOOP.get().create(level(p));
        ship.moveTo(1000.5, 61.6, 0.5, 0f, 0f);
        level(p).addFreshEntity(ship);
        ship.board(p.game.player, ship.position());
        ship.takeHelm(p.game.player);
        // The raid clock runs on game time: wound on past its longest first wait.
        p.type("tick 40");
        level(p).setGameTime(level(p).getGameTime() + 3600);
        assertTrue(p.type("tick 40").contains("Pirates on the horizon!"));
        ShipEntity pirate = (ShipEntity) first(p, e -> e instanceof ShipEntity s && s.isPirate());
        // Brought in 20 blocks astern, bow-on: it has to turn to lay the target on its beam.
        pirate.moveTo(ship.getX(), pirate.getY(), ship.getZ() - 20, 0f, 0f);
        String fight = p.type("tick 100");
        assertTrue(fight.contains("[action bar] Sloop  -  Hull 357 / 400"), fight);

        // Far away for longer than the pirate keeps up the chase.
        ship.moveTo(1400.5, 61.6, 0.5, 0f, 0f);
        p.type("tick 1");
        level(p).setGameTime(level(p).getGameTime() + 601);
        String away = p.type("tick 20");
        assertEquals(1, away.split("You have left the pirates in your wake.", -1).length - 1, away);
        p.quit();
    }

    @Test
    void wardrobeStoreLeavesTheStoredSlotToSwapBackTo() throws Exception {
        Play p = hubbed("Outfitter", "Warrior");
        String stored = p.type("/loadout", "click Slot 2", "/loadout", "screen");
        assertTrue(stored.contains("[chat] Stored into slot 2. You are carrying nothing now."), stored);
        // The empty body is still Slot 1's setup.
        assertTrue(stored.contains("Slot 1\n  worn now") && stored.contains("Slot 2\n  click to swap"), stored);
        // The wardrobe settles after two minutes of wall-clock time, not waited out here.
        WardrobeData w = p.game.player.getData(CFAttachments.WARDROBE);
        p.game.player.setData(CFAttachments.WARDROBE, new WardrobeData(List.of(w.slot(0), w.slot(1), w.slot(2)), w.active(), 0L));
        String back = p.type("/loadout", "click Slot 2", "close", "/cf bagcheck");
        assertTrue(back.contains("[chat] Swapped to slot 2."), back);
        assertTrue(back.contains("1x Scrap Sword  [hotbar]"), back);
        p.quit();
    }

    @Test
    void lobbyPickerSaysALockedModeIsNotOpen() throws Exception {
        Play p = Play.start("Latecomer", false);
        String got = p.type("tick 10", "tp 0.5 65 -4.5", "look 180 0", "use", "click Arena", "screen");
        assertTrue(got.contains("[screen] GameModeScreen") && got.contains("Arena is not open yet."), got);
        p.quit();
    }

    @Test
    void rushSummaryNamesTheLastWaveClearedNotTheOneUnderWay() throws Exception {
        Play p = hubbed("Walkout", "Warrior");
        p.type("/cf level set 20", "tp 6.5 65 16.5", "look 0 35", "use", "tick 80");
        RushSession run = RushSession.of(p.game.player);
        String got = "";
        for (int wave = 1; wave <= 3; wave++) {
            // The wave's raiders fall (no command kills them); the next wave comes after the rest
            // (sessions step every 10 ticks).
            for (Entity e : level(p).getAllEntities())
                if (e.getTags().contains(RushSession.MOB_TAG) && Math.abs(e.getX() - run.originX()) <= 256) e.discard();
            got = p.type("tick 220");
        }
        assertTrue(got.contains("A way out has opened.") && got.contains("Wave 4 of 5"), got);
        // The way out stands at the arena's centre; wave 4's raiders there are sent off (not felled) so the click reaches it.
        for (Entity e : level(p).getAllEntities())
            if (e.getTags().contains(RushSession.MOB_TAG) && e.distanceToSqr(run.originX(), 41, 2) < 100) e.teleportTo(e.getX(), e.getY(), e.getZ() + 30);
        String summary = p.type("tp " + (run.originX() + 0.5) + " 41 2.5", "look 180 30", "use", "tick 25", "screen");
        assertTrue(summary.contains("Rush  -  cleared wave 3 of 5"), summary + p.type("entities 6"));
        p.quit();
    }

    @Test
    void tutorialResumedAtTheFightHandsBackOneSwordAndOnePick() throws Exception {
        Play p = Play.start("Returner", true);
        p.type("tick 10", "/spawn");
        // The save the tutorial writes on reaching the fight (the steps before it take thousands of ticks).
        List<String> marks = p.game.player.getData(CFAttachments.PLAYER_DATA).getFirstKills();
        marks.removeIf(m -> m.startsWith("tutorial_step:"));
        marks.add("tutorial_step:" + TutorialStep.COMBAT_REAL.ordinal());
        p.quit();
        // Started again as a new game process would be, with no session left live.
        TutorialSession.clearAll();
        Play again = Play.restart(p.world, "Returner", true);
        String bag = again.type("tick 5", "/cf bagcheck");
        assertTrue(bag.contains("1x Scrap Sword  [hotbar]") && bag.contains("1x Copper Pick  [hotbar]"), bag);
        again.quit();
    }

    /** A fresh operator out of the lobby with a class picked, in the hub. */
    private static Play hubbed(String name, String cls) throws Exception {
        Play p = Play.start(name, true);
        p.type("/unstuck", "tick 5", "/hub", "tick 5");
        Thread.sleep(700); // the class picker ignores clicks in its first 600 ms
        assertTrue(p.type("click " + cls, "tick 5").contains("You are a"));
        p.type("/cf hub", "tick 5");
        return p;
    }
}
