/*
 * Plays the mod end to end through Play: each test enters a fresh operator player of a chosen
 * class, drives keys, clicks, commands and ticks as typed lines, and asserts on the printed chat,
 * action bar and screen dumps or on server attachments. Shared helpers find plate or Abyss mobs by
 * tag, pick an open spot beside a target, aim by computing yaw and pitch, and swing or use until a
 * result shows. Shards are set through the operator panel when a test needs an amount it cannot
 * earn quickly. Some tests quit and restart on the same world folder to check what survives a
 * reload.
 */
package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calvetra.craftfall.abyss.AbyssCarver;
import com.calvetra.craftfall.abyss.AbyssObjective;
import com.calvetra.craftfall.abyss.AbyssSession;
import com.calvetra.craftfall.abyss.MonolithBlock;
import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.merchant.MerchantManager;
import com.calvetra.craftfall.mine.OreBlock;
import com.calvetra.craftfall.quest.Quest;
import com.calvetra.craftfall.quest.QuestData;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.weapon.AimOverride;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.RewardScaling;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Quest and plate-upgrade payloads, and parts that are started or handed on only by the mod itself, played from the launcher. */
class QuestsUpgradesJobsTest {

    @Test
    void questBoardShowsPaysClaimsPinsAndRerolls() throws Exception {
        Play p = enter("BoardQuester", "Warrior");
        // The board is read from the QUESTS attachment after the screen opens, so the dumped
        // title, progress and reward lines can be matched against the first quest's own fields.
        String got = p.type("key key.craftfall.open_menu", "click Quests", "screen");
        QuestData board = p.game.player.getData(CFAttachments.QUESTS);
        Quest dealt = board.quests.get(0);
        assertTrue(got.contains("[screen] QuestsScreen"), got);
        assertTrue(got.contains("  " + dealt.title + "\n"), got);
        assertTrue(got.contains("  0 / " + dealt.target + "\n") && got.contains(dealt.xp + " XP, " + dealt.gold + " gold"), got);

        // The first quest comes pinned; pin toggles it.
        assertTrue(p.type("click Unpin", "screen").contains("  Pin\n"));
        assertTrue(p.type("click Pin", "screen").contains("  Unpin\n"));

        // The cost is read before the first attempt; with no shards the click only reports the
        // price, and rerollUsed stays false.
        int cost = board.rerollCost;
        got = p.type("click Reroll (", "screen");
        assertTrue(got.contains("[action bar] Rerolling costs " + cost + " shards."), got);
        assertTrue(got.contains("Reroll (" + cost + " shards)") && !board.rerollUsed, got);
        // With 100 shards the reroll goes through, the hour is marked as used and exactly the read
        // cost is taken.
        setShards(p, "BoardQuester", 100);
        got = p.type("key key.craftfall.open_menu", "click Quests", "click Reroll (", "screen");
        assertTrue(got.contains("Rerolled this hour"), got);
        assertEquals(100 - cost, p.game.player.getData(CFAttachments.PLAYER_DATA).getShards());

        // No command deals a chosen quest, so a kill quest is put on the board directly.
        board.quests.set(0, new Quest(Quest.KILL_ANY, "*", 0, 1, 0, 1, false, false,
                "Kill 1 enemies", 100, 500, 3, "", 0));
        // The quest's target of 1 is why one kill completes it, and its 100, 500 and 3 come back
        // in the claim message as XP, gold and shards; dirty is set because the board was edited
        // directly.
        board.dirty = true;
        got = p.type("close", "tick 20") + killAPlateMob(p);
        assertTrue(got.contains("[chat] Quest complete: Kill 1 enemies"), got);
        // Cash is read after the kill and before the claim, so the later check isolates the 500
        // gold the claim adds.
        long cash = cash(p);
        got = p.type("key key.craftfall.open_menu", "click Quests", "screen");
        assertTrue(got.contains("  1 / 1\n"), got);
        got = p.type("click Claim", "screen");
        assertTrue(got.contains("[chat] Quest claimed: 100 XP, 500 gold, 3 shards"), got);
        assertTrue(got.contains("  Claimed\n"), got);
        assertEquals(cash + 500, cash(p));
        // A second claim prints nothing, so a quest pays only once.
        assertFalse(p.type("click Claim").contains("Quest claimed"));
        p.quit();
    }

    @Test
    void plateUpgradesListBuyAndRefuse() throws Exception {
        Play p = enter("PlateUpgrader", "Warrior");
        p.type("/cf level set 100");
        String got = p.type("key key.craftfall.open_menu", "click Plate Upgrades", "click Plate", "screen");
        assertTrue(got.contains("[screen] PlateUpgradesScreen") && got.contains("Shards: 0"), got);
        // Each entry lists its level out of 10, a description and the next price; Biome Rarity
        // starts at 40 shards.
        assertTrue(got.contains("Biome Rarity  0 / 10\n  Higher-tier biomes appear more often.\n  40 shards"), got);
        assertTrue(got.contains("Frontier Invasions\n") && got.contains("250 shards"), got);
        got = p.type("click Ores", "screen");
        assertTrue(got.contains("Raw Copper Chunk Generator  0 / 10\n  Lv1: 1 every 30s\n  5 shards"), got);
        assertTrue(got.contains("Iron Chunk Generator  0 / 10\n  Locked: buy the Raw Copper Chunk Generator"), got);
        // A locked one offers no buy button: clicking it sends nothing and buys nothing.
        got = p.type("click Locked", "tick 2");
        assertFalse(got.contains("Plate upgrade"), got);

        // With 0 shards the 40-shard button only reports the shortfall, and the level stays 0.
        got = p.type("click Plate", "click 40 shards", "screen");
        assertTrue(got.contains("[action bar] Needs 40 shards."), got);
        assertTrue(got.contains("Biome Rarity  0 / 10"), got);

        setShards(p, "PlateUpgrader", 300);
        got = p.type("key key.craftfall.open_menu", "click Plate Upgrades", "click Plate", "click 40 shards", "screen");
        assertTrue(got.contains("[chat] Plate upgrade: Biome Rarity 1"), got);
        // Worked numbers: 300 - 40 leaves 260, and the next Biome Rarity level now costs 90.
        assertTrue(got.contains("Biome Rarity  1 / 10") && got.contains("  90 shards\n") && got.contains("Shards: 260"), got);
        got = p.type("click 250 shards", "screen");
        assertTrue(got.contains("[chat] Plate upgrade: Frontier Invasions"), got);
        // Frontier Invasions costs 250, leaving 260 - 250 = 10; as a one-time purchase it then
        // shows owned and Maxed.
        assertTrue(got.contains("Frontier Invasions  (owned)") && got.contains("  Maxed\n") && got.contains("Shards: 10"), got);
        p.quit();
    }

    @Test
    void deeperAbyssFloorShowsInRecords() throws Exception {
        Play p = enter("DeepDelver", "Warrior");
        // An operator hands over a blade that ends each fight quickly, then enters the Abyss gate.
        p.type("key key.craftfall.open_menu", "click Profile", "tick 2", "close", "key key.craftfall.open_menu",
                "click Admin", "click DeepDelver", "click Give item", "click click to pick an item", "type godslayer saber",
                "click Godslayer Saber", "click value", "type 1", "click Apply", "tick 2", "close",
                "key key.craftfall.open_menu", "click Bag", "tick 2", "click Equip", "tick 2", "close", "slot 3");
        // The saber must be in the main hand before the gate, so this is checked after the bag
        // equip and the switch to slot 3.
        assertEquals("godslayer_saber", id(p.game.player.getMainHandItem().getItem()));
        // Level 40 and the hub teleport put the player at the Abyss gate, and looking down and
        // using it starts floor 1.
        p.type("/cf level set 40", "/cf hub", "tp -5.5 65 16.5", "look 0 35", "use", "tick 5");
        String got = "";
        // Each pass confirms the session is on the expected floor, meets its objective, then uses
        // the exit, so after floor 5 the player stands on floor 6.
        for (int floor = 1; floor <= 5; floor++) {
            AbyssSession run = AbyssSession.of(p.game.player);
            assertEquals(floor, run.levelNumber());
            meet(p, run);
            BlockPos exit = AbyssCarver.exit(run.originX(), run.levelNumber());
            got += useBlock(p, exit);
        }
        assertTrue(got.contains("[chat] Abyss — Level 2") && got.contains("[chat] Abyss — Level 6"), got);
        assertTrue(got.contains("[chat] New best for 1-5: "), got);
        // The time is cut from just after the 18-character "New best for 1-5: " prefix up to the
        // end of that line, so the Records screen can be checked for the same text.
        String time = got.substring(got.indexOf("New best for 1-5: ") + 18).split("\n")[0];

        got = p.type("key key.craftfall.open_menu", "click Records", "tick 2", "screen");
        assertTrue(got.contains("[screen] RecordsScreen"), got);
        // Only floors 1 to 5 were timed, so 6-10 still shows --:-- while the deepest floor reads
        // 6.
        assertTrue(got.contains("Deepest floor reached\n  6\n  1-5\n  " + time + "\n  6-10\n  --:--"), got);
        p.quit();
    }

    @Test
    void shoulderAimSendsTheCrosshairTargetAndTheBowShootsThere() throws Exception {
        Play p = enter("ShoulderArcher", "Ranger");
        assertEquals("copper_bow", id(p.game.player.getMainHandItem().getItem()));
        // Six blocks from a mob in the open, the crosshair rests just beside its body (inside the aim margin).
        Set<Mob> tried = new java.util.HashSet<>();
        // Mobs are tried one at a time; each one with no clear six-block shot goes into tried, so
        // plateMob moves on to another.
        Mob z = plateMob(p, tried);
        while (clearShot(p, z) == null) {
            tried.add(z);
            z = plateMob(p, tried);
        }
        Vec3 away = clearShot(p, z);
        // Stands on the free spot clearShot returned, at the mob's own height.
        p.type(String.format("tp %.2f %.2f %.2f", z.getX() + away.x, z.getY(), z.getZ() + away.z));
        Vec3 centre = z.getBoundingBox().getCenter();
        // The offset is the horizontal perpendicular of the approach direction, scaled to half the
        // mob's width plus 0.2, which puts the crosshair just off the body.
        Vec3 side = away.cross(new Vec3(0, 1, 0)).normalize().scale(z.getBbWidth() / 2 + 0.2);
        p.type(look(p.game.player.getEyePosition(), centre.add(side)), "tick 3");
        Vec3 want = centre.subtract(p.game.player.getEyePosition()).normalize();
        assertTrue(AimOverride.active(p.game.player));
        // The override's direction must point almost exactly at the body centre (dot above 0.9999)
        // while the raw look stays measurably off it (below 0.999).
        assertTrue(AimOverride.look(p.game.player).dot(want) > 0.9999);
        assertTrue(p.game.player.getLookAngle().dot(want) < 0.999);

        float before = z.getHealth();
        // Using the bow for 10 ticks must lower the mob's health even though the view itself was
        // not on the body.
        p.type("use", "tick 10");
        assertTrue(z.getHealth() < before);
        p.quit();
    }

    @Test
    void rushArenaKeepsMobsComingNearThePlayer() throws Exception {
        Play p = enter("ArenaRunner", "Warrior");
        // Entering the Rush gate and waiting 80 ticks must start wave 1 of 5 and bring Rush-tagged
        // mobs within 40 blocks.
        String got = p.type("/cf level set 20", "/cf hub", "tp 6.5 65 16.5", "look 0 35", "use", "tick 80");
        assertEquals(CFWorld.RUSH, p.game.player.level().dimension());
        assertTrue(got.contains("[chat] Wave 1 of 5  -  "), got);
        assertTrue(rushMobsNear(p) > 0);
        p.quit();

        // Back in after a restart there is no wave session; the arena keeps spawning near the player up to its cap.
        Play again = Play.restart(p.world, "ArenaRunner", true);
        assertEquals(CFWorld.RUSH, again.game.player.level().dimension());
        // left counts the Rush mobs still alive after the reload, and near counts those within 40
        // blocks of the player.
        int left = rushMobs(again), near = rushMobsNear(again);
        again.type("tick 100");
        assertTrue(rushMobsNear(again) > near);
        again.type("tick 500");
        assertEquals(40, rushMobs(again));
        // After 600 ticks the count sits at the cap of 40; the check expects every one of the 40 -
        // left new spawns to be within 40 blocks.
        assertTrue(rushMobsNear(again) >= near + 40 - left);
        again.type("tick 100");
        // Another 100 ticks leave the count at 40, so spawning stops at the cap.
        assertEquals(40, rushMobs(again));
        again.quit();
    }

    // ---- getting there as a player ----

    /** A fresh player leaves the lobby, skips the tutorial (operator /unstuck) and picks a class. */
    private static Play enter(String name, String cls) throws Exception {
        // Starting as an operator is what lets /unstuck skip the tutorial.
        Play p = Play.start(name, true);
        p.type("tick 10", "/hub", "/unstuck");
        Thread.sleep(700); // the class picker ignores clicks in its first 600 ms
        // The class counts as picked only once chat confirms it.
        assertTrue(p.type("click " + cls).contains("[chat] You are a"));
        return p;
    }

    /** Sets shards from the menu's operator panel. */
    private static void setShards(Play p, String name, int shards) {
        // Closes any open screen, opens Profile before Admin, then pages forward three times to
        // the field where the typed value sets the player's shards; the chat confirmation proves
        // it applied.
        String got = p.type("close", "key key.craftfall.open_menu", "click Profile", "tick 2", "close",
                "key key.craftfall.open_menu", "click Admin", "click " + name, "click >", "click >", "click >",
                "click value", "type " + shards, "click Apply", "close");
        assertTrue(got.contains("[chat] An operator set your shards to " + shards + "."), got);
    }

    private static long cash(Play p) {
        // Parses the number from the /cf cash reply; a missing reply fails the assertion instead
        // of returning a default.
        Matcher m = Pattern.compile("\\[chat] Cash: (\\d+)").matcher(p.type("/cf cash"));
        assertTrue(m.find());
        return Long.parseLong(m.group(1));
    }

    private static String killAPlateMob(Play p) {
        Set<Mob> tried = new java.util.HashSet<>();
        // Up to ten different mobs are tried; one that kill gives up on goes into tried, so
        // plateMob skips it next time.
        for (int i = 0; i < 10; i++) {
            Mob m = plateMob(p, tried);
            String got = kill(p, m);
            if (got != null) return got;
            tried.add(m);
        }
        throw new AssertionError("no mob could be reached");
    }

    /** A hostile the plate sends at the player (roaming zombies, or an event's mobs). */
    private static Mob plateMob(Play p, Set<Mob> skip) {
        // Polls up to 40 times, 20 ticks apart (800 ticks in all), for a live mob carrying the
        // event-mob tag and not in skip.
        for (int i = 0; i < 40; i++) {
            for (Entity e : level(p).getAllEntities()) {
                if (e instanceof Mob m && m.isAlive() && !skip.contains(m) && m.getTags().contains(BiomeEventManager.EVENT_MOB_TAG)) return m;
            }
            p.type("tick 20");
        }
        throw new AssertionError("no mob came");
    }

    /** Walks up to a mob and swings at it until it dies; null when it cannot be reached or outlasts the swings. */
    private static String kill(Play p, Mob mob) {
        // Stands beside the mob and aims at its box centre once; later movement of the mob is not
        // followed.
        BlockPos at = standBy(p, mob.blockPosition());
        StringBuilder got = new StringBuilder(p.type(String.format("tp %.2f %d %.2f", at.getX() + 0.5, at.getY(), at.getZ() + 0.5)));
        got.append(p.type(look(p.game.player.getEyePosition(), mob.getBoundingBox().getCenter())));
        for (int swing = 0; mob.isAlive() && swing < 40; swing++) {
            got.append(p.type("attack", "tick 10"));
            // If the crosshair no longer rests on an entity after a swing, the mob is taken as out
            // of reach and null returns at once.
            if (!(p.game.mc.hitResult instanceof EntityHitResult)) return null;
        }
        // At most 40 swings 10 ticks apart, so one attempt lasts at most 400 ticks.
        return mob.isAlive() ? null : got.toString();
    }

    /** A step of six blocks from the mob, on the plate, with nothing else between it and the mob; null if none. */
    private static Vec3 clearShot(Play p, Mob mob) {
        ServerLevel level = level(p);
        // Tries 16 directions 22.5 degrees apart, each six blocks out; for example k = 4 gives a
        // step of (0, 0, 6).
        for (int k = 0; k < 16; k++) {
            Vec3 step = new Vec3(Math.cos(k * Math.PI / 8), 0, Math.sin(k * Math.PI / 8)).scale(6);
            Vec3 feet = mob.position().add(step);
            Vec3 eye = feet.add(0, p.game.player.getEyeHeight(), 0);
            Vec3 centre = mob.getBoundingBox().getCenter();
            BlockPos at = BlockPos.containing(feet);
            // The spot must lie within 44 blocks of the world origin on x and z, with air at feet
            // and head.
            if (Math.abs(feet.x) > 44 || Math.abs(feet.z) > 44
                    || !level.getBlockState(at).isAir() || !level.getBlockState(at.above()).isAir()) continue;
            // A collider ray from the would-be eye to the mob's centre must hit no block.
            if (level.clip(new ClipContext(eye, centre, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, p.game.player)).getType() != HitResult.Type.MISS) continue;
            boolean alone = true;
            // The mob's box stretched along the step and grown by 1.5 covers the line of fire; any
            // other living entity in it except the player rejects the direction.
            for (Entity e : level.getEntities(mob, mob.getBoundingBox().expandTowards(step.x, 0, step.z).inflate(1.5))) {
                if (e instanceof net.minecraft.world.entity.LivingEntity && e != p.game.player) alone = false;
            }
            if (alone) return step;
        }
        return null;
    }

    /** Does what the Abyss floor asks: kills, ore, monoliths or its boss. */
    private static void meet(Play p, AbyssSession run) {
        // Each case acts until the objective reports complete or runs out of things to do; the
        // final assertion fails with the objective's description if it is still open.
        AbyssObjective goal = run.objective();
        ServerLevel level = level(p);
        Set<Mob> unreachable = new java.util.HashSet<>();
        switch (goal.kind()) {
            case KILL_ANY, KILL_TYPE -> {
                // Keeps taking the first live Abyss mob not yet given up on until the goal
                // completes or none is left.
                for (Mob m; !goal.complete() && (m = abyssMob(p, run, null, unreachable)) != null; ) {
                    if (kill(p, m) == null) unreachable.add(m);
                }
            }
            case COLLECT_ORE -> {
                // Mining uses hotbar slot 2, and slot 3, where the saber was put, is taken back
                // afterwards.
                p.type("slot 2");
                // Only ore nodes of required tier 0 inside this floor's chambers are gathered.
                List<BlockPos> ores = scan(p, run, s -> s.getBlock() instanceof OreBlock ore && ore.getRequiredTier() == 0);
                // Spent nodes grow back, so a second round is mined after a wait.
                for (int round = 0; round < 6 && !goal.complete(); round++, p.type("tick 200")) {
                    for (BlockPos ore : ores) {
                        if (goal.complete()) break;
                        if (!OreBlock.isDepleted(level.getBlockState(ore))) mine(p, ore);
                    }
                }
                p.type("slot 3");
            }
            case MONOLITHS -> {
                for (BlockPos stone : scan(p, run, s -> s.getBlock() instanceof MonolithBlock)) {
                    if (goal.complete()) break;
                    // Using a monolith starts its wave; the inner loop fights wave-tagged mobs,
                    // waiting 5 ticks when none is found, until the block is no longer a monolith
                    // or 200 steps pass.
                    useBlock(p, stone);
                    for (int i = 0; i < 200 && level.getBlockState(stone).getBlock() instanceof MonolithBlock; i++) {
                        Mob m = abyssMob(p, run, MonolithBlock.WAVE_TAG, unreachable);
                        if (m == null) p.type("tick 5");
                        else if (kill(p, m) == null) unreachable.add(m);
                    }
                }
            }
            case BOSS -> {
                // On a boss floor the exit block is used first, and the boss is then looked for by
                // its tag.
                useBlock(p, AbyssCarver.exit(run.originX(), run.levelNumber()));
                p.type("tick 5");
                kill(p, abyssMob(p, run, "craftfall_abyss_boss", unreachable));
                p.type("tick 5");
            }
        }
        assertTrue(goal.complete(), goal.describe());
    }

    private static Mob abyssMob(Play p, AbyssSession run, String tag, Set<Mob> skip) {
        // Only mobs within 140 blocks of the run's origin on x count; a null tag accepts any such
        // mob.
        for (Entity e : level(p).getAllEntities()) {
            if (e instanceof Mob m && m.isAlive() && !skip.contains(m) && Math.abs(m.getX() - run.originX()) < 140
                    && (tag == null || m.getTags().contains(tag))) return m;
        }
        return null;
    }

    /** Swings the pick at a node, aiming low on its near face, until it is spent. */
    private static void mine(Play p, BlockPos ore) {
        ServerLevel level = level(p);
        // Takes the first side with feet and head room; the aim point is 0.45 blocks from the
        // node's centre toward that side and 0.2 above its base, low on the near face. If no side
        // is open, nothing is mined.
        for (BlockPos side : new BlockPos[]{ore.north(), ore.south(), ore.east(), ore.west()}) {
            if (!level.getBlockState(side).isAir() || !level.getBlockState(side.above()).isAir()) continue;
            int dx = side.getX() - ore.getX(), dz = side.getZ() - ore.getZ();
            p.type(String.format("tp %.2f %d %.2f", side.getX() + 0.5, side.getY(), side.getZ() + 0.5));
            p.type(look(p.game.player.getEyePosition(),
                    new Vec3(ore.getX() + 0.5 + dx * 0.45, ore.getY() + 0.2, ore.getZ() + 0.5 + dz * 0.45)), "attack");
            // After one attack line, waits up to 80 times 5 ticks (400 ticks) for the node to be
            // spent.
            for (int i = 0; i < 80 && !OreBlock.isDepleted(level.getBlockState(ore)); i++) p.type("tick 5");
            return;
        }
    }

    private static String useBlock(Play p, BlockPos pos) {
        // Only the output of aiming, using and the two ticks after is returned, not that of the
        // teleport.
        BlockPos at = standBy(p, pos);
        p.type(String.format("tp %.2f %d %.2f", at.getX() + 0.5, at.getY(), at.getZ() + 0.5));
        return p.type(look(p.game.player.getEyePosition(), new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)),
                "use", "tick 2");
    }

    /** An open spot (feet and head clear) beside a block, up to three blocks off. */
    private static BlockPos standBy(Play p, BlockPos target) {
        ServerLevel level = level(p);
        // Checks distances 1 to 3, each in the order north, south, east, west; for a target at (0,
        // 64, 0) it tries (0, 64, -1) first.
        for (int d = 1; d <= 3; d++) {
            for (int[] dir : new int[][]{{0, -1}, {0, 1}, {1, 0}, {-1, 0}}) {
                BlockPos at = target.offset(dir[0] * d, 0, dir[1] * d);
                if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()) return at;
            }
        }
        // With no open spot nearby, falls back to the block above the target.
        return target.above();
    }

    /** Blocks of this floor's chambers that match. */
    private static List<BlockPos> scan(Play p, AbyssSession run, Predicate<BlockState> want) {
        // The LinkedHashSet drops positions counted twice where chambers overlap while keeping
        // scan order.
        Set<BlockPos> out = new LinkedHashSet<>();
        ServerLevel level = level(p);
        for (AbyssCarver.Chamber c : AbyssCarver.plan(run.originX(), run.levelNumber())) {
            // Each chamber is scanned 3 blocks past its radius and from one block below its floor
            // to one above its height.
            int r = c.radius() + 3;
            for (int x = c.x() - r; x <= c.x() + r; x++)
                for (int z = c.z() - r; z <= c.z() + r; z++)
                    for (int y = c.y() - 1; y <= c.y() + c.height() + 1; y++) {
                        BlockPos at = new BlockPos(x, y, z);
                        if (want.test(level.getBlockState(at))) out.add(at);
                    }
        }
        return new ArrayList<>(out);
    }

    private static int rushMobs(Play p) {
        int n = 0;
        for (Entity e : level(p).getAllEntities()) {
            if (e.isAlive() && e.getTags().contains(RewardScaling.RUSH_TAG)) n++;
        }
        return n;
    }

    private static int rushMobsNear(Play p) {
        int n = 0;
        for (Entity e : level(p).getAllEntities()) {
            // Near means within 40 blocks of the player.
            if (e.isAlive() && e.getTags().contains(RewardScaling.RUSH_TAG) && e.distanceTo(p.game.player) < 40) n++;
        }
        return n;
    }

    private static ServerLevel level(Play p) {
        return p.game.player.serverLevel();
    }

    private static String id(net.minecraft.world.item.Item item) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getPath();
    }

    private static String look(Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        // Yaw is atan2(-dx, dz) and pitch is -atan2(dy, horizontal distance), in degrees; a target
        // 1 block east at eye height gives yaw -90 and pitch 0.
        return String.format("look %.2f %.2f", Math.toDegrees(Math.atan2(-dx, dz)),
                Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    // ---- materials, crafting, alchemy, bag, accessories, merchant, loot ----

    @Test
    void bankedMaterialsShowAndCraftIntoTheBagRevealingTheNextRecipe() throws Exception {
        Play p = enter("Smith", "Warrior");
        // An unknown id is refused with a pointer to the list command.
        assertTrue(p.type("/cf material nosuch 5").contains("[chat] Not a material. Try /cf material list"));
        String got = p.type("/cf material raw_copper_chunk 10", "/cf material scrap_metal 1",
                "key key.craftfall.open_menu", "click Materials", "tick 2", "screen");
        assertTrue(got.contains("[chat] Banked 10x Raw Copper Chunk") && got.contains("[chat] Banked 1x Scrap Metal"), got);
        assertTrue(got.contains("Raw Copper Chunk\n  x10") && got.contains("Scrap Metal\n  x1"), got);
        // The Melee chain shows one recipe past the Scrap Sword the Warrior starts with.
        got = p.type("close", "key key.craftfall.open_menu", "click Crafting", "click Melee", "screen");
        // Before crafting, only the next recipe past the starting sword is listed.
        assertTrue(got.contains("  Copper Blade\n") && !got.contains("Ironvein Blade"), got);
        got = p.type("click Copper Blade", "screen");
        // Crafting the Copper Blade reveals the Ironvein Blade, which what is left cannot pay for.
        assertTrue(got.contains("[action bar] Crafted Copper Blade") && got.contains("  Ironvein Blade\n"), got);
        assertTrue(p.type("click Ironvein Blade").contains("[action bar] Not enough materials or cash."));
        got = p.type("close", "/cf bagcheck", "key key.craftfall.open_menu", "click Materials", "tick 2", "screen");
        // The blade went to the bag, and the Materials screen is empty again after the craft.
        assertTrue(got.contains("[chat]   1x Copper Blade  [bag]") && got.contains("Nothing gathered yet."), got);
        p.quit();
    }

    @Test
    void brewedPotionRaisesMaxHealthUntilItRunsOutAndNeedsLevel35() throws Exception {
        Play p = enter("Brewer", "Warrior");
        p.type("/cf level set 35", "/cf material ironstorm_essence 1", "/cf material unmaking_orb 1");
        String got = p.type("key key.craftfall.open_menu", "click Alchemy", "click BREW", "click Unmaking Orb",
                "click Ironstorm Essence", "click BREW", "tick 2", "screen");
        // The two materials brew this potion: +12% health for 45 seconds.
        assertTrue(got.contains("Ordinary Potion of the Robust Bear\n  +12% Health\n  45s"), got);
        // Dropping to level 34 makes drinking fail with the level requirement.
        got = p.type("click TAKE", "close", "tick 10", "/cf level set 34", "key key.inventory", "click Drink");
        assertTrue(got.contains("[action bar] Requires level 35."), got);
        got = p.type("/cf level set 35", "click Drink", "close", "tick 20", "screen");
        // The health line is the one over the cash line (a quest's "0 / 112" may show on the HUD too).
        assertTrue(got.contains("[action bar] Ordinary Potion of the Robust Bear") && got.contains(" / 112\n  $ "), got);
        got = p.type("tick 960", "screen"); // 45 s and a part of a second
        // Once the potion runs out, the max is back at 100.
        assertTrue(got.contains(" / 100\n  $ ") && !got.contains(" / 112\n  $ "), got);
        p.quit();
    }

    @Test
    void bagFillsTheHeldSlotsAndABackupIsPutBack() throws Exception {
        Play p = enter("Packer", "Warrior");
        String got = p.type("key key.craftfall.open_menu", "click Profile", "close", "key key.craftfall.open_menu",
                "click Admin", "click Packer", "click Give item", "click ...", "type copper blade",
                "click craftfall:copper_blade", "click value", "type 8", "click Apply", "close");
        assertTrue(got.contains("[chat] An operator gave you 8x Copper Blade"), got);
        // The Warrior holds two things: seven blades fill the nine held slots, the eighth stays.
        p.type("key key.craftfall.open_menu", "click Bag");
        for (int i = 0; i < 7; i++) p.type("click Equip");
        got = p.type("click Equip", "screen");
        assertTrue(got.contains("[action bar] All 9 held slots are full.") && got.contains("held 9/9"), got);
        p.quit(); // logging out keeps a copy of the bag

        p = Play.restart(p.world, "Packer", true);
        // After the restart, backup slot 1 is empty while slot 0 holds the copy made at logout.
        assertTrue(p.type("tick 5", "/cfbag restore Packer 1").contains("[chat] No backup in that slot."));
        got = p.type("/cfbag restore Packer 0", "tick 10", "key key.inventory", "screen");
        assertTrue(got.contains("[chat] Put 1 stacks back."), got);
        // One stack is put back, so the bag shows two blades.
        assertTrue(got.contains("Copper Blade\n  x2\n  Equip"), got);
        p.quit();
    }

    @Test
    void fullArmourSetRaisesMaxHealthOneAuraAtATimeAndTalismansSum() throws Exception {
        Play p = enter("Outfitter", "Warrior");
        for (String piece : List.of("helmet", "chestplate", "leggings", "boots"))
            p.adminGive("Outfitter", "scrapplate", "craftfall:scrapplate_" + piece);
        p.adminGive("Outfitter", "aura of life", "craftfall:aura_of_life");
        p.adminGive("Outfitter", "aura of death", "craftfall:aura_of_death");
        p.adminGive("Outfitter", "emblem", "craftfall:emblem_fighter");
        // Worn attributes are applied once a second: each piece gives an eighth of the set's 30 health,
        // and the fourth completes the set, which adds the whole 30.
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "click Equip", "click Equip", "close");
        // Three pieces at an eighth of 30 add 3 x 3.75 = 11.25, shown as 111.
        assertTrue(p.type("tick 20", "screen").contains(" / 111\n  $ "));
        String got = p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "close", "tick 20", "screen");
        // The fourth piece brings the pieces to 15 and the set adds 30: 100 + 15 + 30 = 145.
        assertTrue(got.contains(" / 145\n  $ "), got);

        // The two auras are equipped one after another, so the second must take the first off.
        got = p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "click Equip");
        assertTrue(got.contains("[action bar] Equipped Aura of Life"), got);
        assertTrue(got.contains("[chat] Only one aura may be worn - Aura of Life comes off.")
                && got.contains("[action bar] Equipped Aura of Death"), got);
        assertTrue(p.type("type emblem", "click Equip").contains("[action bar] Equipped Emblem Fighter"));
        got = p.type("close", "/cf talismans");
        // Two slots are used: the remaining aura and the emblem.
        assertTrue(got.contains("[chat] Slots used: 2/8"), got);
        assertTrue(got.contains("Summed: melee +55%  ranged +30%  magic +30%  summon +30%"), got);
        assertTrue(got.contains("speed +20%  health +1800"), got);
        p.quit();
    }

    @Test
    void merchantShopSellsForShardsAndRefusesWhenShort() throws Exception {
        Play p = enter("Shopper", "Warrior");
        assertTrue(p.type("/cf merchant").contains("[chat] Merchant summoned."));
        // Takes the last living entity with the merchant tag.
        Entity merchant = null;
        for (Entity e : level(p).getAllEntities())
            if (e.getTags().contains(MerchantManager.MERCHANT_TAG) && e instanceof net.minecraft.world.entity.LivingEntity) merchant = e;
        // He sits wherever he was set down, among the plate's plants and trees: stand a step or two from him (or
        // a block up, where his chair sinks into the ground) where nothing is between the eye and him.
        Vec3 centre = merchant.getBoundingBox().getCenter();
        String face = null;
        search:
        for (int d = 1; d <= 3; d++)
            for (int dy = 0; dy <= 1; dy++)
                for (int[] dir : new int[][]{{0, -1}, {0, 1}, {1, 0}, {-1, 0}}) {
                    BlockPos at = merchant.blockPosition().offset(dir[0] * d, dy, dir[1] * d);
                    Vec3 eye = new Vec3(at.getX() + 0.5, at.getY() + p.game.player.getEyeHeight(), at.getZ() + 0.5);
                    // A spot is skipped unless feet and head are air and an outline ray from eye
                    // height to the merchant's centre is clear.
                    if (!level(p).getBlockState(at).isAir() || !level(p).getBlockState(at.above()).isAir()
                            || level(p).clip(new ClipContext(eye, centre, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE,
                            p.game.player)).getType() != HitResult.Type.MISS) continue;
                    p.type(String.format("tp %.2f %d %.2f", at.getX() + 0.5, at.getY(), at.getZ() + 0.5));
                    face = look(p.game.player.getEyePosition(), centre);
                    break search;
                }
        String got = p.type(face, "use", "screen");
        assertTrue(got.contains("[screen] MerchantScreen"), got);
        // The first offer's name and price are read from the two lines after the shop's heading.
        Matcher offer = Pattern.compile("Nothing here is sold anywhere else.\n  (.+)\n  ◆ (\\d+)\n").matcher(got);
        assertTrue(offer.find(), got);
        String item = offer.group(1);
        int price = Integer.parseInt(offer.group(2));
        // With no shards, clicking the offer reports the exact price.
        assertTrue(p.type("click " + item).contains("[action bar] Not enough shards. This costs " + price + "."));

        setShards(p, "Shopper", 20);
        p.type(face, "use", "click " + item, "close");
        // With 20 shards the purchase leaves 20 minus the price and puts one of the item in the
        // bag.
        assertEquals(20 - price, p.game.player.getData(CFAttachments.PLAYER_DATA).getShards());
        assertTrue(p.type("/cf bagcheck").contains("1x " + item + "  ["));

        // At a GUI scale where only the first row fits, a click where the second row would be buys nothing.
        setShards(p, "Shopper", 100000);
        p.type(face, "use");
        // At GUI scale 8 the resized screen fits only its first row, and the click at 60 90 lands
        // where a second row would be.
        p.game.mc.getWindow().setGuiScale(8);
        p.game.mc.screen.resize(p.game.mc, p.game.mc.getWindow().getGuiScaledWidth(), p.game.mc.getWindow().getGuiScaledHeight());
        p.type("click 60 90", "tick 2", "close");
        // The scale goes back to 4 before the shard check.
        p.game.mc.getWindow().setGuiScale(4);
        // Shards still at 100000 mean nothing was bought.
        assertEquals(100000, p.game.player.getData(CFAttachments.PLAYER_DATA).getShards());
        p.quit();
    }

    @Test
    void showLinksTheHeldItemLootFilterTogglesAndAKillBanksItsDrops() throws Exception {
        Play p = enter("Looter", "Warrior");
        // /show names the held Scrap Sword in chat; slot 9 holds nothing, so it refuses there.
        assertTrue(p.type("/show").contains("[chat] Looter shows [Scrap Sword]"));
        assertTrue(p.type("slot 9", "/show").contains("[action bar] Hold something first."));
        String got = p.type("/lootfilter epic off", "/lootfilter legendary off");
        // Only the first command's reply lists the tiers; the second command fails to parse, as
        // the marker after its echo shows.
        assertTrue(got.contains("[chat] common on   uncommon on   rare on   epic off"), got);
        assertTrue(got.contains("...ootfilter legendary off<--[HERE]"), got);

        // Drops are a roll: kills go on until one pays.
        p.type("slot 1");
        String bank = "Nothing gathered yet.";
        // Up to 12 kills, stopping as soon as the Materials screen lists anything.
        for (int i = 0; i < 12 && bank.contains("Nothing gathered yet."); i++) {
            killAPlateMob(p);
            bank = p.type("key key.craftfall.open_menu", "click Materials", "tick 2", "screen", "close");
        }
        // An amount line after the MaterialsScreen header shows that at least one drop was banked.
        assertTrue(Pattern.compile("MaterialsScreen\n(?s).*\n  x\\d+\n").matcher(bank).find(), bank);
        p.quit();
    }
}
