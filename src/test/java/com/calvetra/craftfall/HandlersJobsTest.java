package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetra.craftfall.material.BiomeMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.pathway.ClassAbility;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.rift.RiftBestiary;
import com.calvetra.craftfall.rift.RiftCarver;
import com.calvetra.craftfall.rift.RiftFloorplan;
import com.calvetra.craftfall.rift.RiftGate;
import com.calvetra.craftfall.rift.RiftSession;
import com.calvetra.craftfall.rift.RiftType;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stronghold.StrongholdArea;
import com.calvetra.craftfall.stronghold.StrongholdSession;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The bus handlers: the Halo, the biome boss kill, the Stronghold run, the tutorial's command gate. */
class HandlersJobsTest {

    /** Login, leave the lobby into the tutorial (/cf spawn), and walk out of it (/unstuck) onto the plate. */
    private static Play onPlate(String name) throws Exception {
        Play p = Play.start(name, true);
        p.type("tick 20", "/cf spawn", "tick 5", "/unstuck", "tick 10");
        return p;
    }

    /** Picks a class on the class screen, which ignores clicks in its first 600 ms. */
    private static String pickClass(Play p, String label) throws InterruptedException {
        Thread.sleep(700);
        return p.type("click " + label, "tick 2");
    }

    private static PlayerData data(Play p) {
        return p.game.player.getData(CFAttachments.PLAYER_DATA);
    }

    /** Steps to (dx, up, dz) from the target's feet and looks at its middle; returns what was printed meanwhile. */
    private static String faceFrom(Play p, LivingEntity target, double dx, double up, double dz) {
        double x = target.getX() + dx, z = target.getZ() + dz;
        String out = p.type(String.format(Locale.ROOT, "tp %.2f %.2f %.2f", x, target.getY() + up, z));
        double dy = target.getY() + target.getBbHeight() / 2 - p.game.player.getEyeY();
        float yaw = (float) Math.toDegrees(Math.atan2(dx, -dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        return out + p.type(String.format(Locale.ROOT, "look %.1f %.1f", yaw, pitch));
    }

    /** Stands beside the target and swings; another side, or above it, if something was in the way. */
    private static String strike(Play p, LivingEntity target) {
        StringBuilder out = new StringBuilder();
        double[][] sides = {{0, 0, -1.2}, {0, 0, 1.2}, {-1.2, 0, 0}, {1.2, 0, 0}, {0, target.getBbHeight() + 0.2, 0.05}};
        for (double[] s : sides) {
            if (!target.isAlive()) break;
            out.append(faceFrom(p, target, s[0], s[1], s[2])).append(p.type("attack")).append('\n');
        }
        return out.toString();
    }

    /** The fight so far, which takes thousands of blows here: the target is down to its last scrap of health. */
    private static void wornDown(LivingEntity target) {
        target.setHealth(0.01f);
        ToughnessScaling.set(target, 1.0);
    }

    private static List<Mob> tagged(ServerLevel level, String tag) {
        List<Mob> out = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Mob m && m.isAlive() && m.getTags().contains(tag)) out.add(m);
        }
        return out;
    }

    /** Casts the held staff at the nearest monster from three blocks and reads the damage number that floats up. */
    private static double castAtNearest(Play p) {
        ServerLevel level = p.game.player.serverLevel();
        LivingEntity target = null;
        for (int wait = 0; wait < 30 && target == null; wait++) {
            p.type("tick 20");
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Monster m && m.isAlive()
                        && (target == null || m.distanceTo(p.game.player) < target.distanceTo(p.game.player))) target = m;
            }
        }
        assertNotNull(target, "a monster wanders the plate");
        faceFrom(p, target, 0, 0, -3);
        p.type("tick 20", "use", "tick 4");
        List<Double> numbers = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Display.TextDisplay d && d.getPersistentData().contains("craftfall_floater_until")) {
                numbers.add(Double.parseDouble(d.getText().getString().replace("!", "")));
            }
        }
        assertEquals(1, numbers.size(), "one damage number for one bolt: " + numbers);
        return numbers.get(0);
    }

    @Test
    void haloWornAsAccessoryAmplifiesMagicAndSlowsTheFall() throws Exception {
        Play p = onPlate("HaloHana");
        assertTrue(pickClass(p, "Mage").contains("You are a Mage."));
        // Craft the Angelic Halo at the Utility bench, then wear it from the bag.
        p.type("/cf material angelic_essence 10", "/cf material boss_core 8", "/cf cash give 90000",
                "key key.craftfall.open_menu", "click Crafting", "click Utility");
        for (int i = 0; i < 40; i++) p.type("scroll -1");
        assertTrue(p.type("click Angelic Halo").contains("Crafted Angelic Halo"));
        p.type("close", "slot 1");

        double bare = castAtNearest(p);
        assertFalse(p.game.player.hasEffect(MobEffects.SLOW_FALLING));

        assertTrue(p.type("key key.craftfall.open_menu", "click Bag", "click Equip").contains("Equipped Angelic Halo"));
        // Its own talisman line (a bolt counts as ranged and as magic), then the Halo's x1.2 on top.
        assertTrue(p.type("close", "/cf talismans").contains("ranged +12%  magic +20%"));
        double haloed = castAtNearest(p);
        assertEquals(1.2, haloed / bare / (1.12 * 1.20), 0.015, "bolt " + bare + " -> " + haloed);
        // The passive: a slow, controlled descent while it is worn, gone shortly after it comes off.
        assertTrue(p.game.player.hasEffect(MobEffects.SLOW_FALLING));
        assertTrue(p.type("key key.craftfall.open_menu", "click Bag", "type halo", "click Unequip").contains("Removed Angelic Halo"));
        p.type("close", "tick 40");
        assertFalse(p.game.player.hasEffect(MobEffects.SLOW_FALLING));
        p.quit();
    }

    @Test
    void biomeBossKillIsRecordedOnceAndRewarded() throws Exception {
        Play p = onPlate("BossBess");
        // The tier-6 events always bring their warden; they need Hardmode, which only the Warden of Judgement opens.
        data(p).setHardmode(true);
        assertTrue(p.type("/cf event start silent_hour").contains("Every sound in the world drops out at once."));
        String waves = "";
        for (int i = 0; i < 40 && !waves.contains("has appeared!"); i++) waves += p.type("tick 100");
        assertTrue(waves.contains("A warden of The Silent Hour has appeared!"), waves);
        ServerLevel overworld = p.game.server.overworld();
        List<Mob> bosses = tagged(overworld, "craftfall_event_boss");
        assertEquals(1, bosses.size());
        Mob boss = bosses.get(0);

        wornDown(boss);
        String kill = "";
        // A mob in the way, or the warden's own turn, may take a round of swings: a few more rounds at most.
        for (int round = 0; boss.isAlive() && round < 3; round++) kill += strike(p, boss);
        kill += p.type("tick 5", "screen");
        assertFalse(boss.isAlive());
        assertEquals(1, kill.split("first victory over the silent hour warden", -1).length - 1, kill);
        Item core = BiomeMaterials.forBiome("silent_hour").core().get();
        assertEquals(1, MaterialBank.count(p.game.player, core), "the warden's core");
        assertEquals(1, Collections.frequency(data(p).getFirstKills(), "biome_silent_hour"));
        assertFalse(CraftfallHooks.at(p.game.player.getX()).hasBossAlive());
        // Nothing is paid twice on later ticks.
        long cores = MaterialBank.count(p.game.player, CFItems.BOSS_CORE.get());
        assertTrue(cores >= 1 && cores <= 2, "boss cores " + cores);
        assertFalse(p.type("tick 40").contains("first victory"));
        assertEquals(cores, MaterialBank.count(p.game.player, CFItems.BOSS_CORE.get()));
        p.quit();
    }

    @Test
    void strongholdRunsAreaByAreaAndEndsOnAWipe() throws Exception {
        Play p = onPlate("HoldHal");
        assertTrue(pickClass(p, "Warrior").contains("You are a Warrior."));
        p.type("/cf level set 125");
        // Set directly: Hardmode (only the Warden of Judgement opens it) and the Vault door's sigil mark
        // (the 9M-cash Equinox Sigil takes 13 inputs, three of them crafted summons).
        data(p).setHardmode(true);
        data(p).getFirstKills().add("stronghold_gate_open");
        // The Stronghold teleporter stands in the Hub's Vault at (-28, 65, -20).
        p.type("/hub", "tick 5", "tp -27.5 65 -18.5", "look 180 36.7");
        assertTrue(p.type("use").contains("The stronghold looms."));
        assertTrue(p.type("tick 5", "/cf sh status").contains("area 1/8  spawned 15  alive 15"));

        ServerLevel hold = p.game.server.getLevel(CFWorld.STRONGHOLD);
        BlockPos gate = new BlockPos(0, 66, StrongholdArea.startZ(0) + StrongholdArea.AREAS[0].depth() + 1);
        assertFalse(hold.getBlockState(gate).isAir(), "the first gate is shut");
        p.type("tick 60");
        String fight = "";
        // A swing can land on a neighbour in the line of sight instead; those are gone over again.
        List<Mob> firstWave = tagged(hold, StrongholdSession.MOB_TAG);
        for (int pass = 0; pass < 3; pass++) {
            for (Mob m : firstWave) {
                if (!m.isAlive()) continue;
                wornDown(m);
                fight += strike(p, m);
            }
        }
        fight += p.type("tick 2");
        assertTrue(fight.contains("The way ahead opens."), fight);
        assertTrue(fight.contains("The gate will not open while they still stand."), fight);
        assertTrue(hold.getBlockState(gate).isAir(), "the first gate opened");
        assertTrue(p.type("/cf sh status").contains("area 2/8  spawned 25"));

        // The second wave's blows (the stand-in runs no mob AI, so the blow is dealt for it).
        Mob foe = tagged(hold, StrongholdSession.MOB_TAG).get(0);
        foe.moveTo(p.game.player.getX(), p.game.player.getY(), p.game.player.getZ() + 1, 180f, 0f);
        int from = p.out.size();
        for (int i = 0; i < 10 && p.game.player.level() == hold; i++) {
            foe.doHurtTarget(p.game.player);
            p.type("tick 21");
        }
        String wipe = String.join("\n", p.out.subList(from, p.out.size()));
        assertTrue(wipe.contains("You were struck down."), wipe);
        assertTrue(p.type("tick 2", "/cf sh status").contains("no active run"));
        assertTrue(tagged(hold, StrongholdSession.MOB_TAG).isEmpty(), "the run's mobs are cleared");
        p.quit();
    }

    @Test
    void tutorialRefusesTravelCommandsUntilItEnds() throws Exception {
        Play p = Play.start("GateGwen", true);
        p.type("tick 20");
        assertTrue(p.type("/cf spawn", "tick 5", "/cf whereami").contains("dim craftfall:tutorial"));
        String during = p.type("/spawn", "/hub");
        assertEquals(2, during.split("Finish the tutorial first.", -1).length - 1, during);
        p.type("/unstuck", "tick 5");
        String after = p.type("/spawn");
        assertTrue(after.contains("Back at spawn."), after);
        assertFalse(after.contains("Finish the tutorial first."));
        p.quit();
    }

    // ---- slips ----

    @Test
    void wardenCalledWithNoEventRunningPaysTheBossReward() throws Exception {
        Play p = onPlate("CallerCal");
        assertTrue(pickClass(p, "Warrior").contains("You are a Warrior."));
        p.adminGive("CallerCal", "verdant", "craftfall:verdant_surge_summon");
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "close", "slot 3");
        // A random event that rolls during the ritual is stopped: the plate's sweep runs only between events.
        p.type("look 0 0", "use");
        for (int i = 0; i < 4; i++) p.type("tick 19", "/cf event stop");
        assertTrue(p.type("tick 20").contains("A warden of the Verdant Surge has appeared!"));
        // The sweep, every 20 ticks while no event is on, leaves the called warden its fight.
        p.type("tick 20");
        Mob boss = tagged(p.game.server.overworld(), "craftfall_summoned_boss").get(0);
        wornDown(boss);
        String kill = strike(p, boss) + p.type("tick 5");
        assertTrue(kill.contains("The warden you called leaves its due."), kill);
        assertTrue(kill.contains("+1 Shard  for first victory over the verdant surge warden"), kill);
        assertTrue(MaterialBank.count(p.game.player, CFItems.REFINED_PLATE.get()) >= 2, "the warden's own drops");
        p.quit();
    }

    @Test
    void classBarReadsFullOnlyWhenItIsFull() throws Exception {
        Play p = onPlate("FaithFay");
        assertTrue(pickClass(p, "Warrior").contains("You are a Warrior."));
        data(p).setPathway("PALADIN");
        // The blows taken so far: the bar is at 99.6%.
        ClassAbility.setCharge(p.game.player, 0.996f);
        assertTrue(p.type("tick 5", "screen").contains("Faith\n  99%"));
        assertTrue(p.type("key key.craftfall.class_ability").contains("[action bar] Bar is 99% full."));
        p.game.player.hurt(p.game.player.damageSources().generic(), 10f);
        assertTrue(p.type("tick 5", "screen").contains("Faith\n  100%"));
        assertTrue(p.type("key key.craftfall.class_ability").contains("[action bar] FAITH"));
        p.quit();
    }

    @Test
    void dashKeyDoesNothingInTheInfernalParkourHall() throws Exception {
        Play p = onPlate("HallHal");
        assertTrue(pickClass(p, "Warrior").contains("You are a Warrior."));
        ServerPlayer me = p.game.player;
        // A Frontier mob's drop (1 in 100 at best), placed in front of the player.
        RiftGate.drop(RiftType.INFERNAL, me.serverLevel(), me.position().add(0, 0, 3), 7L);
        assertTrue(p.type("look 0 20", "use", "tick 600").contains("You step into \"Fiery Hellhole\""));
        Vec3 at = me.position();
        Thread.sleep(1000); // the client's own dash cooldown is 900 ms of wall-clock time, and an earlier game in this JVM may have just dashed
        p.type("look -45 0", "key key.craftfall.dash", "tick 5");
        assertTrue(me.position().distanceTo(at) > 1, "a dash in the entrance");

        RiftSession run = RiftSession.active().stream().filter(s -> s.members().contains(me.getUUID())).findFirst().get();
        RiftFloorplan.Placed hall = run.plan().rooms().stream().filter(r -> RiftBestiary.isParkour(RiftType.INFERNAL, r.template)).findFirst().get();
        // The start platform of the course, at y 68.
        p.type(String.format(Locale.ROOT, "tp %.1f 69 %.1f", RiftCarver.originX(run.instance()) + hall.x * 16 + 3.5, hall.y * 16 + 3.5), "tick 20");
        at = me.position();
        Thread.sleep(1000); // the client's own dash cooldown is 900 ms of wall-clock time
        assertTrue(p.type("key key.craftfall.dash", "tick 5").contains("[action bar] No abilities here. Jump it."));
        assertEquals(at, me.position());
        p.quit();
    }
}
