package com.calvetra.craftfall.biome;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.bestiary.BestiaryNames;
import com.calvetra.craftfall.boss.BossController;
import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.mob.Hostility;
import com.calvetra.craftfall.player.BiomeMilestones;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.BiomeDressing;
import com.calvetra.craftfall.world.Hardmode;
import com.calvetra.craftfall.world.SurfacePainter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Random horde events on a single plate. Each event has a tier that
 * scales its mobs and its boss. Events start on a roll made every
 * 20 ticks with a low chance, and everything is plate-local — spawning,
 * biome transform and wave pacing only react to players standing on
 * THIS plate.
 */
public class BiomeEventManager {

    private final int plateIndex;
    private final int originX;

    public BiomeEventManager(int plateIndex) {
        this.plateIndex = plateIndex;
        this.originX = PlateRegistry.originX(plateIndex);
    }

    public int  getPlateIndex() { return plateIndex; }
    public boolean isActive() { return active != null; }

    /** Event-manager mobs (normal waves AND the biome boss) carry these tags. */
    public static final String EVENT_MOB_TAG = "craftfall_event_mob";
    public static final String BOSS_TAG      = "craftfall_event_boss";
    public static final String AMBIENT_TAG   = "craftfall_ambient_mob";

    /** Called when a boss dies; only marks our controller if it is our boss. */
    public void onBossKilled(java.util.UUID id) {
        // When bossId is unknown, any controller is marked killed. The id filter applies only once
        // dressBoss has recorded an id.
        if (bossController == null) return;
        if (bossId != null && !bossId.equals(id)) return; // a different boss
        bossController.markKilled();
    }

    /** Is an event boss actually alive on this plate right now? Scans
     *  the level directly so a just-spawned boss appears immediately. */
    private boolean bossAliveOnPlate(ServerLevel level) {
        for (Entity e : Entities.snapshot(level)) {
            if (e == null || !e.isAlive()) continue;
            if (!e.getTags().contains(BOSS_TAG)) continue;
            if (onThisPlate(e)) return true;
        }
        return false;
    }

    /** True if the controlled boss has dropped below y=40. */
    private boolean bossInVoid() {
        if (bossController == null) return false;
        var boss = bossController.getBoss();
        if (boss == null) return false;
        // y=40 lies below the y=64 floor that spawnNear enforces for every spawn.
        return boss.getY() < 40;
    }

    /** Re-attach a BossController to the boss entity by its UUID.
     *  Called from the tick path when bossController.isMissing() flags
     *  a despawn. Gives up after the cap so the event doesn't loop on
     *  permanent despawn. */
    private void restoreBoss(ServerLevel level) {
        // A summoned boss is still ours to drive; don't try to "restore" anything.
        if (bossController != null && bossController.getBoss() != null
                && bossController.getBoss().getTags().contains("craftfall_summoned_boss")) {
            return;
        }
        if (active == null) { bossController = null; bossId = null; return; }
        List<ServerPlayer> here = platePlayers(level);
        if (here.isEmpty()) return;

        // Load the plate's origin chunk, then locate the boss by UUID.
        level.getChunk(SectionPos.blockToSectionCoord(originX), 0);
        if (bossId != null) {
            var p = level.getEntity(bossId);
            if (p instanceof net.minecraft.world.entity.Mob m && m.isAlive()) {
                // Same health and speed arguments dressBoss uses for a non-summoned boss. For
                // example, tier 4 gives a speed factor of 1.5 + 0.2 = 1.7.
                bossController = new BossController(m, active,
                    (float) (14.0 * active.healthMultiplier()),
                    1.5 + active.tier() * 0.05);
                restoreAttempts = 0;
                return;
            }
        }
        // Only counted on ticks with a player on the plate, since the method returns earlier
        // otherwise. The seventh failed lookup in a row gives up, and a successful reattach resets
        // the count.
        if (++restoreAttempts > 6) {
            // Permanently gone. Drop the controller so the event can end
            // via the normal "all enemies dead" condition.
            restoreAttempts = 0;
            bossController = null;
            bossId = null;
        }
    }

    /** Count event-mob entities on THIS plate only. */
    private int aliveOnPlate(ServerLevel level) {
        int n = 0;
        for (Entity e : Entities.snapshot(level)) {
            if (e == null || !e.isAlive()) continue;
            if (!e.getTags().contains(EVENT_MOB_TAG)) continue;
            if (e.getTags().contains(AMBIENT_TAG)) continue; // ambient zombies never count
            if (onThisPlate(e)) n++;
        }
        return n;
    }

    private boolean onThisPlate(Entity e) {
        // Wide square around the plate centre on X and Z.
        return Math.abs(e.getX() - originX) <= 54 && Math.abs(e.getZ()) <= 54;
    }

    private List<ServerPlayer> platePlayers(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (PlateBounds.indexAt(p.getX()) == plateIndex) out.add(p);
        }
        return out;
    }

    private BiomeDef active = null;

    /** Surface block of the active event, or grass when none is running. */
    public Block currentSurface() {
        return active == null ? Blocks.GRASS_BLOCK : active.surface();
    }

    private int enemiesSpawned = 0;
    private int tickCounter = 0;
    private int emptyTicks = 0;
    private int spawnCooldown = 0;
    private boolean bossSpawned = false;
    private UUID bossId = null;

    private BossController bossController = null;
    private int restoreAttempts = 0;
    private int activeTicks = 0;
    private static final int MAX_EVENT_TICKS = 24000; // 20 minutes

    private final SurfacePainter painter = new SurfacePainter();

    /** Persistent event bar drawn (to THIS plate's players only) while a
     *  biome event is running. Shows the theme + live enemies-left. */
    private final ServerBossEvent biomeBar = new ServerBossEvent(
        Component.empty(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

    /** Ticks until the next ambient roaming zombie attempt. */
    private int ambientCooldown = 0;

    public void tick(MinecraftServer server, ServerLevel overworldLevel) {
        ServerLevel level = server.overworld();
        if (bossInVoid()) {
            var boss = bossController.getBoss();
            List<ServerPlayer> here = platePlayers(level);
            if (!here.isEmpty() && boss != null) {
                ServerPlayer anchor = here.get(0);
                // Carry the boss back next to a player on this plate, at y=65.
                boss.teleportTo(anchor.getX() + 3, 65, anchor.getZ() + 3);
                boss.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                boss.resetFallDistance();
                // hurtMarked makes the server send the zeroed velocity to clients on the next
                // update.
                boss.hurtMarked = true;
            } else if (boss != null) {
                // Nobody here to recover it to — discard it.
                boss.discard();
                // bossSpawned stays true, so no replacement boss spawns for this event. With the
                // controller gone, the event can end by the normal condition.
                bossController = null;
                bossId = null;
            }
        }
        // Drive the boss AI whenever there's a controller, regardless of
        // whether an event is active.
        if (bossController != null) {
            if (bossController.isDone()) {
                bossController.onDeath(level);
                bossController = null;
            } else if (bossController.isMissing()) {
                restoreBoss(level);
            } else {
                bossController.tick(level);
            }
        }
        painter.tick(level);

        // Freeze event escalation if no players are on this plate. We
        // still tick the controller above.
        if (platePlayers(level).isEmpty()) { emptyTicks++; return; }
        else emptyTicks = 0;

        tickCounter++;

        if (active == null) {
            // Roll for a new event every 20 ticks of an active player,
            // ~1 in 40 chance. Otherwise wander ambient zombies through
            // the plate.
            if (tickCounter % 20 == 0) {
                sweepOrphans(level);
                rollForEvent(server, level);
            }
            tickAmbient(level);
            return;
        }

        // -- Active event ----------------------------------------------------
        applyAmbience(level);
        updateBiomeBar(level);

        // Spawn cadence.
        if (spawnCooldown > 0) {
            spawnCooldown--;
        } else if (enemiesSpawned < active.enemyBudget()) {
            spawnWave(level);
            spawnCooldown = active.spawnIntervalTicks();
        } else if (bossAlive(level)) {
            // Boss kept alive — one extra spawn every 10s.
            if (tickCounter % 200 == 0) spawnWave(level);
        }

        // The event ends only once the budget is spent, no tagged mob is left inside the plate
        // square, and no boss or controller remains. Extra boss-phase mobs have to be killed too.
        if (enemiesSpawned >= active.enemyBudget() && aliveOnPlate(level) == 0
            && bossController == null && !bossAlive(level) && emptyTicks == 0) {
            endEvent(server, level);
            return;
        }

        // Hard timeout: after 20 minutes the event wraps up regardless.
        if (++activeTicks > MAX_EVENT_TICKS) {
            broadcast(server, Component.literal((active.displayName().startsWith("The ") ? "" : "The ")
                + active.displayName() + " finally breaks apart.").withStyle(ChatFormatting.GRAY));
            if (bossController != null) { bossController.cleanup(); bossController = null; }
            bossId = null;
            endEvent(server, level);
        }
    }

    /** Delete any lingering event mobs / bosses on this plate that a
     *  previous event left behind. Only runs while NO event is active
     *  so it can never touch a live event's mobs. */
    private void sweepOrphans(ServerLevel level) {
        if (active != null) return;
        int cleared = 0;
        for (Entity e : Entities.snapshot(level)) {
            if (PlateBounds.indexAt(e.getX()) != plateIndex) continue;
            // These literals must match EVENT_MOB_TAG and BOSS_TAG. The check above uses
            // PlateBounds.indexAt rather than onThisPlate, so the sweep covers the plate's whole X
            // range and ignores Z.
            if (!e.getTags().contains("craftfall_event_mob")
                && !e.getTags().contains("craftfall_event_boss")) continue;
            // spawnNear tags every spawn with EVENT_MOB_TAG, ambient zombies included, so the
            // ambient tag is the only thing that keeps them out of this sweep.
            if (e.getTags().contains("craftfall_ambient_mob")) continue; // ours to keep
            // Summoned bosses are left alone.
            if (e.getTags().contains("craftfall_summoned_boss")) continue;
            e.discard();
            cleared++;
        }
        if (cleared > 0)
            System.out.println("[Craftfall] cleared " + cleared + " orphaned event entities on plate " + plateIndex);
        // Any controller still held while no event runs is cleaned up here on the next sweep, save
        // that of a live summoned boss (from summonBossAt), which the tick path still drives.
        if (bossController != null && !(bossController.getBoss().isAlive()
                && bossController.getBoss().getTags().contains("craftfall_summoned_boss"))) {
            bossController.cleanup(); bossController = null; bossId = null;
        }
    }

    /** Show/update the biome event bar to the players of this plate.
     *  Progress tracks remaining enemies (budget left + mobs still alive). */
    private void updateBiomeBar(ServerLevel level) {
        if (active == null) { hideBiomeBar(); return; }
        // While the boss is up, hide our bar.
        if (bossController != null && !bossController.isDone()) { hideBiomeBar(); return; }
        int budget = active.enemyBudget();
        // Example: budget 30, 20 spawned and 5 alive gives 15 left and progress 0.5. The alive
        // count can exceed the budget, hence the clamp to 1.
        int remaining = Math.max(0, budget - enemiesSpawned) + aliveOnPlate(level);
        float progress = budget <= 0 ? 0f : Math.min(1f, remaining / (float) budget);
        biomeBar.setVisible(true);
        biomeBar.setProgress(progress);
        biomeBar.setColor(barColorFor(active.tier()));
        biomeBar.setName(Component.literal(active.displayName() + "  T" + active.tier() + "   ")
            .withStyle(active.color())
            .append(Component.literal(remaining + " enemies left").withStyle(ChatFormatting.WHITE)));
        // Add new plate-players; players who opted out of event bars stay out.
        for (ServerPlayer p : platePlayers(level)) {
            // Checked on every update, so a player who opts out mid-event loses the bar on the
            // next tick.
            if (com.calvetra.craftfall.boss.BossBarService.shouldHideEventBar(p)) {
                biomeBar.removePlayer(p);
            } else if (!biomeBar.getPlayers().contains(p)) {
                biomeBar.addPlayer(p);
            }
        }
        // Drop players who left the plate.
        for (ServerPlayer p : List.copyOf(biomeBar.getPlayers())) {
            if (!platePlayers(level).contains(p)) biomeBar.removePlayer(p);
        }
    }

    private void hideBiomeBar() {
        if (!biomeBar.getPlayers().isEmpty()) biomeBar.removeAllPlayers();
        biomeBar.setVisible(false);
    }

    /** Map biome tier to a boss-bar colour. */
    private static net.minecraft.world.BossEvent.BossBarColor barColorFor(int tier) {
        // Tiers above 4, and 0 or below, show purple.
        return switch (tier) {
            case 1 -> net.minecraft.world.BossEvent.BossBarColor.GREEN;
            case 2 -> net.minecraft.world.BossEvent.BossBarColor.BLUE;
            case 3 -> net.minecraft.world.BossEvent.BossBarColor.YELLOW;
            case 4 -> net.minecraft.world.BossEvent.BossBarColor.WHITE;
            default -> net.minecraft.world.BossEvent.BossBarColor.PURPLE;
        };
    }

    /** Ambient roaming zombies on a plate without an event. Runs every
     *  ~26 ticks, tops the plate up to a population cap, and gives every
     *  spawn scaled HP and damage plus a little size variety. They're
     *  tagged "ambient" and never counted against event budgets. */
    private void tickAmbient(ServerLevel level) {
        // ~1.3s cadence.
        if (ambientCooldown-- > 0) return;
        ambientCooldown = 26;
        List<ServerPlayer> players = platePlayers(level);
        if (players.isEmpty()) return;
        // Whole-plate population cap.
        long existing = level.getEntities(EntityType.ZOMBIE,
            z -> z.isAlive() && PlateBounds.indexAt(z.getX()) == plateIndex).size();
        // Counts every live zombie on the plate, event zombies included, not only ambient ones.
        if (existing >= 40) return;
        ServerPlayer target = players.get(level.random.nextInt(players.size()));
        var e = spawnNear(level, target, EntityType.ZOMBIE);
        if (e instanceof net.minecraft.world.entity.Mob z) {
            z.addTag("craftfall_ambient_mob");
            BestiaryCatalogue.remember(z, "Wandering Zombie");
            // Random size: 0.75 .. ~1.45.
            float scale = 0.75f + level.random.nextFloat() * 0.7f;
            var sc = z.getAttribute(Attributes.SCALE);
            if (sc != null) sc.setBaseValue(scale);
            // Health grows with size.
            var hp = z.getAttribute(Attributes.MAX_HEALTH);
            if (hp != null) {
                hp.setBaseValue(hp.getBaseValue() * (2.6 + scale * 1.4)); // ~3.65..4.63x base
                z.setHealth(z.getMaxHealth());
            }
            var dmg = z.getAttribute(Attributes.ATTACK_DAMAGE);
            // The damage factor runs from 1.775 at scale 0.75 to just under 2.125 at the top size.
            if (dmg != null) dmg.setBaseValue(dmg.getBaseValue() * (1.4 + scale * 0.5));
        }
    }

    // -- Event lifecycle ---------------------------------------------------

    private void rollForEvent(MinecraftServer server, ServerLevel level) {
        // Build a list of eligible biomes. Hardmode biomes stay gated
        // behind the owner's hardmode unlock.
        boolean hardmode = ownerHasHardmode(server);
        List<BiomeDef> pool = new ArrayList<>();
        for (BiomeDef def : CFBiomes.ALL) {
            if (def.hardmode() && !hardmode) continue;
            pool.add(def);
        }
        if (pool.isEmpty()) return;

        // Per-biome weights come from the owner's milestones.
        java.util.Map<BiomeDef, Integer> weights = BiomeMilestones.weights(ownerPlayer(server), pool, hardmode);

        // The "biome_rarity" plate upgrade and the owner's title passive
        // both bias the roll via rarityMultiplier; combine their levels.
        ServerPlayer owner = ownerPlayer(server);
        // An offline owner gives rarity 0 and, through ownerHasHardmode, no hardmode biomes.
        int rarity = owner == null ? 0
            : com.calvetra.craftfall.plate.PlateUpgrades.level(owner, "biome_rarity")
                + com.calvetra.craftfall.title.Titles.passive(owner).biomeRarity();
        if (rarity > 0) {
            java.util.Map<BiomeDef, Integer> boosted = new java.util.HashMap<>();
            for (BiomeDef def : pool) {
                int w = weights.getOrDefault(def, 0);
                // Only touch eligible (weight > 0) entries.
                boosted.put(def, w <= 0 ? w : Math.max(1, (int) Math.round(
                    w * com.calvetra.craftfall.plate.PlateUpgrades.rarityMultiplier(rarity, def.tier()))));
            }
            weights = boosted;
        }

        int total = 0;
        for (BiomeDef def : pool) total += weights.getOrDefault(def, 0);
        // If no biome has positive weight, the method returns before drawing the 1-in-40 chance.
        if (total <= 0) return;

        // 1-in-40 chance per roll.
        if (level.random.nextInt(40) != 0) return;

        // Weighted pick.
        int pick = level.random.nextInt(total);
        // Walks the pool in the same order used for the total. With weights 3 and 1, picks 0–2
        // choose the first biome and 3 the second.
        for (BiomeDef def : pool) {
            pick -= weights.getOrDefault(def, 0);
            if (pick < 0) { startEvent(server, level, def); return; }
        }
    }

    /** Online player who owns this plate, or null. Used by the
     *  rollForEvent rarity bias. */
    private ServerPlayer ownerPlayer(MinecraftServer server) {
        UUID owner = PlateRegistry.ownerOf(server, plateIndex);
        if (owner == null) return null;
        return server.getPlayerList().getPlayer(owner);
    }

    /** True if the OWNER of this plate has hardmode unlocked. Hardmode
     *  is keyed off the owner's progress, not whoever happens to be
     *  on the plate when the event rolls. Offline counts as false. */
    private boolean ownerHasHardmode(MinecraftServer server) {
        UUID owner = PlateRegistry.ownerOf(server, plateIndex);
        if (owner == null) return false;
        ServerPlayer p = server.getPlayerList().getPlayer(owner);
        return p != null && Hardmode.isUnlocked(p);
    }

    public void startEvent(MinecraftServer server, ServerLevel level, BiomeDef def) {
        // Checked again here because this method is public and can be reached without
        // rollForEvent's filter.
        if (def.hardmode() && !ownerHasHardmode(server)) {
            broadcastHere(level, Component.literal(
                "That event only stirs after the Warden falls.").withStyle(ChatFormatting.GRAY), false);
            return;
        }
        // tickCounter, emptyTicks and any still-running bossController are left as they are. A
        // running controller keeps spawnWave from spawning this event's boss.
        active = def;
        enemiesSpawned = 0;
        restoreAttempts = 0;
        activeTicks = 0;
        spawnCooldown = 0;
        bossSpawned = false;
        bossId = null;

        // Paint the plate surface and raise the biome's dressing.
        painter.repaint(level, def.surface(), originX);
        BiomeDressing.raise(level, def, originX);

        broadcast(server, Component.literal(def.startMessage()).withStyle(def.color()));
    }

    private void applyAmbience(ServerLevel level) {
        // Compares time of day only, modulo 24000. setDayTime writes the absolute value, so the
        // elapsed day count is lost when it fires.
        if (level.getDayTime() % 24000 != active.fixedTime()) {
            level.setDayTime(active.fixedTime());
        }
        if (active.storming() && !level.isRaining()) {
            level.setWeatherParameters(0, MAX_EVENT_TICKS, true, true);
        }
    }

    private void spawnWave(ServerLevel level) {
        List<ServerPlayer> players = platePlayers(level);
        if (players.isEmpty()) return;
        ServerPlayer target = players.get(level.random.nextInt(players.size()));

        // With a budget of 30 this turns true once 27 have spawned. With a budget of 3 or less it
        // is true from the first wave.
        boolean nearlyDone = enemiesSpawned >= active.enemyBudget() - 3;
        // Boss arrives only once per event AND only if no boss
        // controller is currently running.
        if (!bossSpawned && nearlyDone && bossController == null) {
            // Set before the roll and before spawnBoss's own checks. A null roll or a blocked
            // spawn therefore means this event gets no boss at all, and that wave spawns nothing.
            bossSpawned = true;
            EntityType<?> chosen = active.rollBoss(level.random);
            if (chosen != null) {
                spawnBoss(level, target, chosen);
                return;
            }
        }

        EntityType<?> type = active.enemies().get(level.random.nextInt(active.enemies().size()));
        spawnEventMob(level, target, type);
        // Counted even when spawnNear found no spot, so the budget tracks attempts rather than
        // mobs placed.
        enemiesSpawned++;
    }

    private Entity spawnNear(ServerLevel level, ServerPlayer near, EntityType<?> type) {
        if (type == null) return null;
        BlockPos base = near.blockPosition();
        for (int attempt = 0; attempt < 12; attempt++) {
            // Offsets run from -32 to 31 on each axis.
            int dx = level.random.nextInt(64) - 32;
            int dz = level.random.nextInt(64) - 32;
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                base.offset(dx, 0, dz));
            // distSqr includes height, so this rejects spots within 8 blocks of the player (64 =
            // 8²).
            if (pos.distSqr(base) < 64) continue;
            // Keep spawns within 43 blocks of the plate centre.
            double lx = pos.getX() - originX;
            // Tighter than onThisPlate's 54, so a new spawn always counts as on the plate.
            if (Math.abs(lx) > 43 || Math.abs(pos.getZ()) > 43) continue;
            if (pos.getY() < 64) continue;
            Entity e = type.create(level);
            // A type that cannot be created ends all remaining attempts.
            if (e == null) return null;
            e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0f);
            // Tag as an event mob, make it persistent and hostile, and
            // finalize spawn state.
            e.addTag(EVENT_MOB_TAG);
            if (e instanceof Mob hostile) {
                hostile.setPersistenceRequired();
                Hostility.makeHostile(hostile);
            }
            if (e instanceof Mob mob) mob.finalizeSpawn(level,
                level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            // Mark abilities for the active tier and persist the tier on the mob.
            int sTier = active != null ? active.tier() : 1;
            if (e instanceof Mob m) {
                com.calvetra.craftfall.mob.EnemyAbilities.mark(m, sTier);
                m.getPersistentData().putInt("craftfall_tier", sTier);
            }
            // If the level refuses the entity, the next attempt creates a fresh one. After 12
            // misses the caller gets null.
            if (level.addFreshEntity(e)) return e;
        }
        return null;
    }

    private void spawnEventMob(ServerLevel level, ServerPlayer near, EntityType<?> type) {
        Entity e = spawnNear(level, near, type);
        if (e instanceof Mob mob && active != null) {
            // Runs after finalizeSpawn and addFreshEntity inside spawnNear, so it multiplies
            // whatever base values spawn setup left.
            applyTierScaling(mob, active);
            BestiaryCatalogue.remember(mob, BestiaryNames.eventMob(active, type));
            // Records which biome event the mob belongs to.
            mob.getPersistentData().putString("craftfall_quest_biome", active.id());
        }
    }

    private void spawnBoss(ServerLevel level, ServerPlayer near, EntityType<?> type) {
        if (type == null) { bossSpawned = true; return; }
        // Another boss already alive on this plate? Don't pile a second
        // one in while the first is still fighting. Scans the level
        // directly so a just-spawned boss is visible immediately.
        if (bossController != null && !bossController.isDone()) return;
        if (bossAliveOnPlate(level)) return;
        Entity e = spawnNear(level, near, type);
        if (e instanceof Mob mob) dressBoss(level, mob, active, 1.0);
        else bossSpawned = true;
    }

    /** Summon a named boss for a specific biome at a supplied spot. */
    public void summonBossAt(MinecraftServer server, ServerLevel level, BiomeDef def,
                              EntityType<?> type, Vec3 spot, double extraScale) {
        Entity e = type.create(level);
        if (!(e instanceof Mob mob)) return;
        // The boss is placed at y=65 above the given spot.
        mob.moveTo(spot.x, 65, spot.z, level.random.nextFloat() * 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
            MobSpawnType.EVENT, null);
        level.addFreshEntity(mob);
        // dressBoss overwrites bossController and bossId, so the newest boss is the one this
        // manager drives.
        dressBoss(level, mob, def, extraScale);
    }

    private void dressBoss(ServerLevel level, Mob mob, BiomeDef def, double extraScale) {
        mob.addTag(BOSS_TAG);
        Hostility.makeHostile(mob);
        restoreAttempts = 0;
        // Persist tier and biome id on the boss.
        mob.getPersistentData().putInt("craftfall_tier", def.tier());
        mob.getPersistentData().putString("craftfall_biome", def.id());
        mob.setPersistenceRequired();
        mob.setCustomName(Component.literal(def.displayName() + " Warden")
            .withStyle(def.color()));
        BestiaryCatalogue.remember(mob, def.displayName() + " Warden");
        mob.setCustomNameVisible(true);
        bossId = mob.getUUID();
        com.calvetra.craftfall.boss.BossMechanics.mark(mob,
            com.calvetra.craftfall.boss.BossMechanic.forBiome(def.id()));

        // A summoned boss (extraScale > 1) is tagged and gets +15% on the
        // controller's speed factor.
        if (extraScale > 1.0) {
            mob.addTag("craftfall_summoned_boss");
        }
        // Example speed factor: tier 3 gives 1.65, or 1.65 × 1.15 ≈ 1.90 when summoned. Only an
        // extraScale strictly above 1.0 counts as summoned.
        bossController = new BossController(mob, def,
            (float) (14.0 * def.healthMultiplier()),
            (1.5 + def.tier() * 0.05) * (extraScale > 1.0 ? 1.15 : 1.0),
            extraScale);
        com.calvetra.craftfall.boss.BossMechanic mechanic =
            com.calvetra.craftfall.boss.BossMechanic.forBiome(def.id());
        broadcast(level.getServer(), Component.literal(
            "A warden of " + (def.displayName().startsWith("The ") ? "" : "the ") + def.displayName() + " has appeared!")
            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        if (mechanic != com.calvetra.craftfall.boss.BossMechanic.NONE) {
            broadcast(level.getServer(), Component.literal(mechanic.label + ": ")
                .withStyle(mechanic.colour, ChatFormatting.BOLD)
                .append(Component.literal(mechanic.warning).withStyle(ChatFormatting.GRAY)));
        }
    }

    private void applyTierScaling(Mob mob, BiomeDef def) {
        var hp = mob.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            // Cap the real health bar at 1000 and route any excess into
            // the toughness multiplier.
            double wanted = hp.getBaseValue() * def.healthMultiplier();
            // Example: 40 base health × 50 gives 2000 wanted, so max health becomes 1000 and
            // toughness 2.0. setHealth follows so the mob starts at full health.
            double capped = Math.min(1000.0, wanted);
            hp.setBaseValue(capped);
            mob.setHealth((float) capped);
            if (wanted > capped) {
                com.calvetra.craftfall.mob.ToughnessScaling.set(mob, wanted / capped);
            }
        }
        var dmg = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        // Never below 2 damage, even with a multiplier under 1.
        if (dmg != null) dmg.setBaseValue(Math.max(2.0, dmg.getBaseValue() * def.damageMultiplier()));
        // Register a reduced power multiplier for the mob.
        com.calvetra.craftfall.mob.PowerScaling.set(mob, def.damageMultiplier() * 0.7);
        // Speed grows with tier, with both factor and result capped.
        var spd = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (spd != null) {
            // A base speed of 0.23 with a multiplier of 2 becomes 0.23 × 1.25 = 0.2875, under the
            // 0.34 cap.
            spd.setBaseValue(Math.min(0.34, spd.getBaseValue() * Math.min(1.25, def.speedMultiplier())));
        }
        var armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.setBaseValue(armor.getBaseValue() + def.armorBonus());
        if (def.tier() >= 3) {
            var scale = mob.getAttribute(Attributes.SCALE);
            // Sets the scale to scaleBonus outright rather than multiplying it.
            if (scale != null) scale.setBaseValue(def.scaleBonus());
        }
    }

    private boolean bossAlive(ServerLevel level) {
        return bossController != null && !bossController.isDone();
    }

    // -- Cleanup / end -----------------------------------------------------

    public void endEvent(MinecraftServer server, ServerLevel level) {
        // Does nothing when no event runs, so a second call has no effect.
        if (active == null) return;
        broadcast(server, Component.literal(active.endMessage()).withStyle(ChatFormatting.GRAY));
        // Wipe every event mob and boss on THIS plate.
        for (Entity e : Entities.snapshot(level)) {
            if (e == null) continue;
            if (!onThisPlate(e)) continue;
            if (!e.getTags().contains(EVENT_MOB_TAG) && !e.getTags().contains(BOSS_TAG)) continue;
            e.discard();
        }
        if (bossController != null) { bossController.cleanup(); bossController = null; }
        hideBiomeBar();
        // Clear the dressing before flipping the surface back to grass.
        BiomeDressing.clear(level, originX);
        painter.repaint(level, Blocks.GRASS_BLOCK, originX);
        // Sets clear weather for 6000 ticks.
        level.setWeatherParameters(6000, 0, false, false);
        active = null;
        bossId = null;
        enemiesSpawned = 0;
        activeTicks = 0;
    }

    /** Reset all event-runtime state, fully cleaning up any active
     *  bossController + biome bar. */
    public void reset() {
        // Unlike endEvent, this leaves entities, the painted surface, the dressing and the weather
        // untouched.
        hideBiomeBar();
        if (bossController != null) { bossController.cleanup(); bossController = null; }
        active = null;
        bossId = null;
        enemiesSpawned = 0;
        activeTicks = 0;
        tickCounter = 0;
        spawnCooldown = 0;
        bossSpawned = false;
        ambientCooldown = 0;
    }

    private void broadcastHere(ServerLevel level, Component msg, boolean overlay) {
        for (ServerPlayer p : platePlayers(level)) p.sendSystemMessage(msg);
    }

    // -- Public-facing for GUIs --------------------------------------------

    public BiomeDef getActive() { return active; }
    public boolean hasBossAlive() { return bossController != null && !bossController.isDone(); }
    public int getEnemiesSpawned() { return enemiesSpawned; }

    private void broadcast(MinecraftServer server, Component msg) {
        if (server == null) return;
        // Messages reach only the overworld players on this plate, never the whole server.
        broadcastHere(server.overworld(), msg, false);
    }
}
