package com.calvetra.craftfall.stronghold;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.boss.BossBarService;
import com.calvetra.craftfall.dialogue.BossLines;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.mob.EnemyAbilities;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.network.BossBarPayload;
import com.calvetra.craftfall.parry.ParryTarget;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.quest.QuestService;
import com.calvetra.craftfall.queue.AutoQueue;
import com.calvetra.craftfall.queue.AutoQueueData;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The one live visit to the Stronghold, keyed to a party. Drives the Gauntlet: spawns each
 *  area's wave, opens the gate once it falls, and ends the run when Vaskal does. */
public class StrongholdSession {
    /** Tag on every Stronghold mob — what the per-area count and the teardown wipe look for. */
    public static final String MOB_TAG = "craftfall_stronghold_mob";
    /** The persistent, named boss tag — picks out the bosses from a mixed area. */
    public static final String BOSS_TAG = "craftfall_stronghold_boss";
    /** Tag on the Archbishop alone — picks Vaskal out from the other bosses each tick. */
    public static final String ARCHBISHOP_TAG = "craftfall_riven_choir";
    /** Tag on the Praetor — gates its withdrawal hook. */
    public static final String HERALD_TAG = "craftfall_riven_herald";

    /**
     * Live runs keyed by the starting player's UUID, not by party. Entries leave only through
     * teardown, fail or clearAll, so a finished run stays here until torn down.
     */
    private static final Map<UUID, StrongholdSession> ACTIVE = new HashMap<>();

    /**
     * The starter's UUID and the key in ACTIVE; teardown removes the run under this key.
     */
    private final UUID leader;
    /**
     * The lane slot: the lowest index free when the run opened. It fixes originX and the bar key.
     */
    private final int instance;
    /**
     * Filled once at open from party members within 32 blocks. Anyone joining later is never
     * counted as inside.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    /**
     * One bar per lane, so two concurrent runs never share a wave bar.
     */
    private final String barKey;
    /**
     * Party leader's UUID, or the starter's own when partyless. openOrGet uses it to refuse a
     * second run per party.
     */
    private UUID partyKey;

    private int area = -1;          // index of the area currently being fought; -1 before the first
    private boolean finished = false;

    // Per-area wave bookkeeping.
    private int spawnedThisArea = 0;
    /**
     * Compared against the server tick count. tick() does nothing past this point until it is
     * reached.
     */
    private int graceUntil = 0;     // tick before which a missing count means "still spawning"
    /**
     * Shared by the empty-wave re-spawn (up to 3) and the final-area re-raise (up to 8). It resets
     * only when a non-final area clears or on forceOpen.
     */
    private int retries = 0;        // re-spawns after an empty wave; capped
    private boolean finalBossSpawned = false;
    /** The tracked final boss; null until she spawns. */
    private UUID finalBossId = null;
    /** One-shot entrance lines already spoken ({@link #spawnOne}) — never re-fired, even across a
     *  retry. */
    private final java.util.Set<String> spoken = new java.util.LinkedHashSet<>();
    /** Server tick when the final boss spawned; her death is not trusted for a short grace after. */
    private int finalBossAt = -1;

    /** Mob id → ticks it has been absent (with a player nearby). A first miss is usually streaming;
     *  {@link #LOST_TICKS} straight confirms the loss. */
    private final Map<UUID, Integer> areaMobs = new LinkedHashMap<>();
    /** This visit's own id, stamped on every mob it spawns. */
    private final String runId = UUID.randomUUID().toString();
    /** Persistent-data key the run id rides on. */
    public static final String RUN_KEY = "craftfall_sh_run";
    /** True while the given run id belongs to an unfinished session. */
    public static boolean isLiveRun(String runId) {
        // Missing or empty stamps never match a live run.
        if (runId == null || runId.isEmpty()) return false;
        for (StrongholdSession s : ACTIVE.values()) {
            // A finished run that has not yet been torn down no longer counts as live.
            if (!s.finished && s.runId.equals(runId)) return true;
        }
        return false;
    }
    /** The last entity the session saw alive, per id — so a vanished mob can be judged by its
     *  removal reason rather than assumed dead. */
    private final Map<UUID, Mob> lastSeen = new HashMap<>();
    /** Ids known to have died. */
    private final Set<UUID> dead = new HashSet<>();
    /**
     * Consecutive witnessed ticks of absence before a mob counts as lost; 20 ticks is one second
     * at the normal tick rate.
     */
    private static final int LOST_TICKS = 20;
    private static final double WATCH_RADIUS = 48.0;

    /**
     * Only open() constructs sessions, so every instance is registered in ACTIVE.
     */
    private StrongholdSession(ServerPlayer starter, int instance) {
        this.leader = starter.getUUID();
        this.instance = instance;
        this.barKey = "stronghold:" + instance;
    }

    // ---- Registry ----------------------------------------------------------

    public static StrongholdSession of(ServerPlayer player) {
        // Matches on membership, so a player in any run's member set finds that run, finished or
        // not.
        for (StrongholdSession s : ACTIVE.values()) if (s.members.contains(player.getUUID())) return s;
        return null;
    }

    /** The run standing at the Stronghold origin column {@code x}, or null. */
    public static StrongholdSession atOrigin(double x) {
        // Maps a block x to the nearest slot at 1024-block spacing; for example x = 2050 gives
        // 2050 / 1024 ≈ 2.002, so slot 2.
        int slot = (int) Math.round(x / CFWorld.SH_SPACING);
        for (StrongholdSession s : ACTIVE.values()) if (s.instance == slot) return s;
        return null;
    }

    public static Collection<StrongholdSession> all() { return new ArrayList<>(ACTIVE.values()); }

    /** Notes the entry with the auto-queue, then returns the player's live run or opens a new one;
     *  null if another member of the party already holds a run. */
    public static StrongholdSession openOrGet(ServerPlayer player) {
        // The auto-queue is told of the entry even when this call then returns null.
        AutoQueue.entered(player, AutoQueueData.Queueable.STRONGHOLD);
        StrongholdSession existing = of(player);
        if (existing != null && !existing.finished) return existing;
        UUID key = partyKeyOf(player);
        for (StrongholdSession s : ACTIVE.values()) {
            // Null tells the caller a party member already holds an unfinished run. The player is
            // not added to it.
            if (!s.finished && key.equals(s.partyKey)) return null;     // a party member holds the run
        }
        return open(player);
    }

    private static java.util.UUID partyKeyOf(ServerPlayer player) {
        // Falls back to the player's own UUID so a partyless player is their own party key.
        java.util.UUID leader = PartyManager.leaderOf(player.getUUID());
        return leader != null ? leader : player.getUUID();
    }

    /** Open a live visit keyed to the starter's party and build its lane; no wave starts yet.
     *  Returns the starter's existing run if one is still live. */
    public static StrongholdSession open(ServerPlayer starter) {
        StrongholdSession existing = of(starter);
        if (existing != null && !existing.finished) return existing;

        // Picks the lowest free slot; for example, slots {0, 2} taken gives index 1.
        Set<Integer> taken = new HashSet<>();
        for (StrongholdSession s : ACTIVE.values()) taken.add(s.instance);
        int index = 0;
        while (taken.contains(index)) index++;

        StrongholdSession session = new StrongholdSession(starter, index);
        session.partyKey = partyKeyOf(starter);
        // nearbyMembers decides the member set; the starter is only a member if it returns them.
        for (ServerPlayer p : PartyManager.nearbyMembers(starter, 32.0)) session.members.add(p.getUUID());
        // Registered before the build, so the slot counts as taken even when the Stronghold level
        // is missing and nothing is built.
        ACTIVE.put(session.leader, session);

        MinecraftServer server = starter.getServer();
        ServerLevel hold = server.getLevel(CFWorld.STRONGHOLD);
        if (hold != null) StrongholdBuilder.build(hold, session.originX());
        return session;
    }

    public int originX() { return StrongholdBuilder.originX(instance); }
    public int getArea() { return area; }
    public boolean isFinished() { return finished; }

    // ---- Tick --------------------------------------------------------------

    public void tick(MinecraftServer server, ServerLevel level) {
        if (finished) return;

        List<ServerPlayer> here = playersInside(level);
        // With no member in the lane, nothing advances: no wave spawns, no losses are counted, no
        // timers run except the grace tick.
        if (here.isEmpty()) return;                 // the room waits for the players

        // The first tick with a player inside starts area 0 and returns, leaving the grace window
        // to run out before any judging.
        if (area < 0) { beginArea(server, level, 0); return; }
        if (server.getTickCount() < graceUntil) return;

        // Drive every live boss in this lane; the Herald withdraws below a quarter of its health.
        for (Entity e : Entities.snapshot(level)) {
            if (!(e instanceof Mob m)) continue;
            if (!m.isAlive()) continue;
            if (!m.getTags().contains(BOSS_TAG)) continue;
            // Lanes are judged by x within 512 blocks of this origin; farther bosses belong to
            // another run.
            if (Math.abs(m.getX() - originX()) > 512) continue;   // another run's boss
            RivenBoss.tick(level, m, m.getTags().contains(ARCHBISHOP_TAG));
            // Checked every tick, so withdrawal is called each tick the Herald stays under 25%;
            // for example, max 400 triggers below 100.
            if (m.getTags().contains(HERALD_TAG) && m.getHealth() < m.getMaxHealth() * 0.25f) {
                RivenBoss.heraldWithdraws(level, m);
            }
        }

        // Must run before countAlive: isGone reads the miss counts and dead set this updates.
        trackLosses(server, level, here);             // count mobs gone missing while a player is near

        // countAlive also discards stray and sunken mobs as a side effect.
        int alive = countAlive(level);

        List<UUID> audience = new ArrayList<>();
        for (ServerPlayer p : here) audience.add(p.getUUID());
        // The final area shows no wave bar.
        if (area >= StrongholdArea.AREAS.length - 1) {
            BossBarService.setExtra(barKey, null, List.of());
        } else {
            // The max guards the bar's maximum against zero when nothing spawned.
            BossBarService.setExtra(barKey, new BossBarPayload.Bar(
                    "Gauntlet of Duality", alive, Math.max(1, spawnedThisArea), 0xFFE8B33C), audience);
        }

        if (alive > 0) return;
        if (spawnedThisArea == 0) {
            // Nothing spawned. Re-spawn, capped.
            if (retries++ < 3) beginArea(server, level, area);
            return;
        }

        // ---- area cleared ----
        if (area >= StrongholdArea.AREAS.length - 1) {
            // Final area — only Vaskal falling completes the visit.
            if (!finalBossSpawned) {
                // Allows up to 8 re-raises, counted on the same retries value left from earlier
                // empty-wave retries in this area.
                if (retries++ < 8) {
                    // count reached zero before Vaskal ever spawned — re-raise her.
                    announce(server, Component.literal("The sanctum stirs again.").withStyle(ChatFormatting.DARK_GRAY));
                    beginArea(server, level, area);
                }
                return;
            }
            // The wave count alone never completes the run; Vaskal's death must be recorded and
            // past its grace.
            if (!vaskalIsGone(server, level)) return;   // her death is not confirmed yet
            complete(server, level);
            return;
        }

        // Non-final area cleared — open its gate and advance with a fresh retry budget.
        retries = 0;
        // The gate of the area just cleared opens before the next area begins, which advances
        // area.
        StrongholdBuilder.sealGate(level, originX(), area, false);
        announce(server, Component.literal("The way ahead opens.").withStyle(ChatFormatting.GRAY));
        beginArea(server, level, area + 1);
    }

    // ---- Waves -------------------------------------------------------------

    private void beginArea(MinecraftServer server, ServerLevel level, int index) {
        // Set first, so every later use of area in this call and in spawnOne refers to the new
        // index.
        area = index;
        // Reset the per-area wave state; a retry re-enters here too.
        spawnedThisArea = 0;
        if (index != area) retries = 0;
        // 60 ticks, three seconds at the normal rate. tick() skips all judging until then.
        graceUntil = server.getTickCount() + 60;     // let the spawn batch settle before judging a wipe
        // Forget the previous wave's ids.
        areaMobs.clear();
        lastSeen.clear();

        // index must be a valid slot in both AREAS and WAVES.
        StrongholdArea def = StrongholdArea.AREAS[index];
        StrongholdWave wave = StrongholdWave.WAVES[index];

        announce(server, Component.literal(def.announce())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // Spawn straight into the area's floor band; each spawn is tracked by id so the count
        // reflects what is still standing, not what was ever placed.
        for (StrongholdWave.Spawn spawn : wave.spawns()) {
            for (int i = 0; i < spawn.count(); i++) {
                // Only mobs that actually joined the level count toward spawnedThisArea and the
                // tracked ids.
                Mob spawned = spawnOne(level, index, spawn, wave.toughness());
                if (spawned != null) {
                    spawnedThisArea++;
                    areaMobs.put(spawned.getUUID(), 0);
                    lastSeen.put(spawned.getUUID(), spawned);
                    if (spawn.role() == StrongholdWave.Role.ARCHBISHOP) {
                        // The first successful Archbishop spawn sets the flag, and nothing ever
                        // clears it again.
                        finalBossSpawned = true;
                        finalBossId = spawned.getUUID();
                        // Starts the 60-tick window in which vaskalIsGone refuses to trust her
                        // death.
                        finalBossAt = server.getTickCount();
                    }
                }
            }
        }
        if (spawnedThisArea == 0) {
            announce(server, Component.literal("Nothing answered. The chamber stirs again.").withStyle(ChatFormatting.DARK_GRAY));
        }
        level.playSound(null, new BlockPos(originX(), 66,
                StrongholdArea.centreZ(index)), SoundEvents.WITHER_SPAWN,
                SoundSource.HOSTILE, 0.6f, 1.4f);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Mob spawnOne(ServerLevel level, int index, StrongholdWave.Spawn spawn, double toughness) {
        // Spawn position: x from originX - hw to originX + hw - 1. For example, halfWidth 20 gives
        // hw 16, x from -16 to +15.
        StrongholdArea def = StrongholdArea.AREAS[index];
        // A type that is not a Mob is dropped and counts as a failed spawn.
        Entity e = spawn.type().create(level);
        if (!(e instanceof Mob mob)) return null;

        int hw = Math.max(3, def.halfWidth() - 4);     // keep clear of the walls
        double x = originX() + level.random.nextInt(hw * 2) - hw;
        // z starts 6 into the area; depth 40 gives z from startZ + 6 to startZ + 35. The max keeps
        // nextInt's bound positive for shallow areas.
        double z = StrongholdArea.startZ(index) + 6 + level.random.nextInt(Math.max(1, def.depth() - 10));
        // Force-load the chunk ahead of the add — a mob can't enter an unloaded column.
        level.getChunk(SectionPos.blockToSectionCoord((int) x), SectionPos.blockToSectionCoord((int) z));
        // Spawn a block above the walking surface so it settles onto it.
        mob.moveTo(x, 65, z, level.random.nextFloat() * 360F, 0F);
        // finalizeSpawn runs before the attribute overrides below, so those overrides win.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                MobSpawnType.EVENT, null);
        // The tag is what countAlive and teardown look for.
        mob.addTag(MOB_TAG);
        // Dress and tag the mob before it joins the level.
        mob.setCustomName(Component.literal(StrongholdWave.displayName(spawn.role()))
                .withStyle(StrongholdWave.isBoss(spawn.role()) ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        mob.setCustomNameVisible(false); // only bosses show their names, set below
        BestiaryCatalogue.remember(mob,
                StrongholdWave.displayName(spawn.role()));
        // Never despawn mid-fight.
        mob.setPersistenceRequired();
        // Health and damage scale linearly with the wave's toughness; health past 1000 is carried
        // by ToughnessScaling instead of the attribute.
        double hp = StrongholdWave.baseHealth(spawn.role()) * toughness;
        double dmg = StrongholdWave.baseDamage(spawn.role()) * toughness;
        set(mob, Attributes.MAX_HEALTH, Math.min(1000, hp));
        if (hp > 1000) ToughnessScaling.set(mob, hp / 1000);
        // Set after the new maximum so the mob starts at full, scaled health.
        mob.setHealth(mob.getMaxHealth());
        set(mob, Attributes.ATTACK_DAMAGE, dmg);
        set(mob, Attributes.MOVEMENT_SPEED, Math.min(0.32, 0.3 + toughness * 0.02));
        // A long follow range so mobs find players anywhere in the area.
        set(mob, Attributes.FOLLOW_RANGE, 160.0);
        // Goals run without idle delay from the first tick.
        mob.setNoActionTime(0);
        if (mob instanceof PathfinderMob pm) {
            // Make every pathfinder hunt players.
            pm.targetSelector.addGoal(0, new NearestAttackableTargetGoal(pm, Player.class, 0, true, false, null));
        }
        // Bosses ignore knockback; the rest resist some of it.
        set(mob, Attributes.KNOCKBACK_RESISTANCE,
                StrongholdWave.isBoss(spawn.role()) ? 1.0 : 0.4);
        set(mob, Attributes.SCALE, StrongholdWave.scaleOf(spawn.role()));
        // Both values rise with the area index: area 0 gives 4 here and tier 6 below.
        EnemyAbilities.mark(mob, 4 + index);
        mob.getPersistentData().putInt("craftfall_tier", 6 + index);
        if (StrongholdWave.isBoss(spawn.role())) {
            // Every boss but the Controller can be parried.
            if (spawn.role() != StrongholdWave.Role.CONTROLLER) ParryTarget.mark(mob);
            mob.addTag(BOSS_TAG);
            mob.setCustomNameVisible(true);   // clear who they are now that they can be fought
            if (spawn.role() == StrongholdWave.Role.ARCHBISHOP) mob.addTag(ARCHBISHOP_TAG);
            if (spawn.role() == StrongholdWave.Role.PRAETOR)    mob.addTag(HERALD_TAG);
        }
        // Stamp the run id so countAlive can tell this run's mobs from strays.
        mob.getPersistentData().putString(RUN_KEY, runId);
        // A refused add returns null. No entrance line is spoken for a mob that never joined.
        if (!level.addFreshEntity(mob)) return null;
        // Entrance lines are spoken once per run, even when a wave is re-spawned.
        String voice = switch (spawn.role()) {
            // Praetor and Arbiter share the herald voice. The Arbiter gets its own key and line,
            // "again".
            case PRAETOR, ARBITER -> "herald";
            case ARCHBISHOP -> "vaskal";
            default -> null;
        };
        if (voice != null) {
            String spokenKey = voice + (spawn.role() == StrongholdWave.Role.ARBITER ? ":again" : "");
            // Set.add returns false once the key is recorded, so each entrance line plays once per
            // session.
            if (spoken.add(spokenKey)) {
                BossLines.gauntlet(playersInside(level), mob, voice,
                        spawn.role() == StrongholdWave.Role.ARBITER ? "again" : "arrive");
            }
        }
        return mob;
    }

    /**
     * Mobs without the attribute keep their defaults.
     */
    private static void set(Mob mob, Holder<Attribute> a, double base) {
        AttributeInstance inst = mob.getAttribute(a);
        if (inst != null) inst.setBaseValue(base);
    }

    /**
     * Counts only ids in areaMobs; tagged mobs outside that map are never counted.
     */
    private int countAlive(ServerLevel level) {
        // Nothing to count before the first wave.
        if (area < 0) return 0;
        // One walk: discard strays, discard sunken rabble, and collect every Archbishop.
        List<Mob> vermin = new java.util.ArrayList<>();
        for (Entity e : Entities.snapshot(level)) {
            if (e == null || !e.isAlive()) continue;
            if (!e.getTags().contains(MOB_TAG)) continue;
            // Mobs beyond 512 blocks in x from this origin are left to their own run.
            if (Math.abs(e.getX() - originX()) > 512) continue;   // another Stronghold instance's mob
            // A mob without this run's stamp is not ours: discard it rather than count it.
            String mine = e.getPersistentData().getString(RUN_KEY);
            // Mobs without this run's stamp are discarded, such as one left by an earlier session
            // in the same lane, which carries a different random run id.
            if (!runId.equals(mine)) {
                e.discard();
                continue;
            }
            // Archbishops are collected before the sink check, but bosses are never discarded for
            // sinking.
            if (e instanceof Mob vm && e.getTags().contains(ARCHBISHOP_TAG)) vermin.add(vm);
            // A non-boss mob below the floor has sunk out of the fight: mark it dead and discard it.
            // Bosses are judged by disappearance in trackLosses() instead.
            if (e.getY() < 52 && !e.getTags().contains(BOSS_TAG)) {
                // Recorded dead before the discard so isGone settles it at once.
                dead.add(e.getUUID());
                e.discard();
            }
        }
        // More than one Archbishop standing: keep only one.
        if (vermin.size() > 1) keepOneVermin(vermin);
        int alive = 0;
        // Each lookup may update lastSeen and the dead set as a side effect.
        for (UUID id : areaMobs.keySet()) if (!isGone(level, id)) alive++;
        return alive;
    }

    /** Keep a single Archbishop — the tracked one, else the most wounded — and discard the rest. */
    private void keepOneVermin(List<Mob> vermin) {
        // The tracked id wins outright and ends the search; until it turns up, the lowest-health
        // candidate is held.
        Mob keep = null;
        for (Mob vm : vermin) {
            if (vm.getUUID().equals(finalBossId)) { keep = vm; break; }        // the one we tracked
            if (keep == null || vm.getHealth() < keep.getHealth()) keep = vm;  // or the most wounded
        }
        if (keep == null) return;
        finalBossId = keep.getUUID();
        // The kept Archbishop becomes counted even if it was never in this wave's ids.
        areaMobs.putIfAbsent(keep.getUUID(), 0);
        lastSeen.put(keep.getUUID(), keep);
        for (Mob vm : vermin) {
            if (vm == keep) continue;
            // Extras leave the tracked maps before the discard, so they never count as alive or as
            // her death.
            areaMobs.remove(vm.getUUID());
            lastSeen.remove(vm.getUUID());
            System.out.println("[Craftfall] Stronghold " + instance + ": extra Vermin "
                    + vm.getUUID() + " removed; keeping " + keep.getUUID());
            vm.discard();
        }
    }

    /** True once the tracked mob is dead, has left the current area's bounds, or has been
     *  missing long enough to count as lost. */
    private boolean isGone(ServerLevel level, UUID id) {
        if (dead.contains(id)) return true;
        Entity found = level.getEntity(id);
        if (found instanceof Mob m) {
            // An entity that is fetched but no longer alive counts as gone.
            if (!m.isAlive()) return true;
            // Alive: remember it, and treat it as gone only if it has left the area's span.
            lastSeen.put(id, m);
            int spanStartZ = StrongholdArea.startZ(area) - 4;
            // Alive but outside the span counts as gone without being discarded; for example
            // startZ 100 and depth 40 allow z from 96 to 152.
            if (m.getZ() < spanStartZ || m.getZ() > spanStartZ + StrongholdArea.AREAS[area].depth() + 16) return true;
            return false;
        }
        // Not fetchable — unloaded or removed. Judge by the removal reason of the last entity seen.
        Mob held = lastSeen.get(id);
        if (held != null && held.isRemoved()) {
            Entity.RemovalReason reason = held.getRemovalReason();
            // Only a kill or a discard proves the end. Unloading or a dimension change falls
            // through to the absence count.
            if (reason == Entity.RemovalReason.KILLED
                    || reason == Entity.RemovalReason.DISCARDED) {
                dead.add(id);
                return true;
            }
        }
        // Unreadable: only a sustained absence counts as gone.
        Integer missing = areaMobs.get(id);
        // Ids not tracked in areaMobs are never gone by absence.
        return missing != null && missing >= LOST_TICKS;
    }

    private void trackLosses(MinecraftServer server, ServerLevel level, List<ServerPlayer> here) {
        if (area < 0 || areaMobs.isEmpty()) return;
        double cz = StrongholdArea.centreZ(area);
        boolean witnessed = false;   // a player is close enough to the area centre to see a loss
        for (ServerPlayer p : here) {
            double dx = p.getX() - originX(), dz = p.getZ() - cz;
            // 48 blocks from the area centre on the x/z plane, compared squared.
            if (dx * dx + dz * dz <= WATCH_RADIUS * WATCH_RADIUS) { witnessed = true; break; }
        }
        for (UUID id : new ArrayList<>(areaMobs.keySet())) {
            // Settled deaths are skipped, which also keeps Vaskal from being replaced after a
            // recorded death.
            if (dead.contains(id)) continue;   // already settled as a death; don't re-log or re-miss it
            if (level.getEntity(id) instanceof Mob m && m.isAlive()) {
                // Presence resets the count, so only an unbroken run of witnessed misses reaches
                // LOST_TICKS.
                areaMobs.put(id, 0);           // present — clear any miss it had accrued
                continue;
            }
            if (!witnessed) continue;          // absent but no player near — don't judge
            int misses = areaMobs.get(id) + 1;
            areaMobs.put(id, misses);
            if (misses < LOST_TICKS) continue;
            // Vaskal is never marked dead by absence; she is adopted or re-spawned instead.
            if (id.equals(finalBossId)) { replaceVaskal(server, level, id); continue; }
            // A mob lost with a player nearby counts as handled.
            System.out.println("[Craftfall] Stronghold " + instance + " area " + (area + 1) + ": mob "
                    + id + " missing with a player present; letting it go.");
            // Other lost mobs are written off as dead so the area can still clear.
            dead.add(id);
        }
    }

    /** Vaskal went missing without a recorded death: adopt another live Archbishop of this run,
     *  or spawn a fresh one. */
    private void replaceVaskal(MinecraftServer server, ServerLevel level, UUID gone) {
        // The missing id is dropped so it no longer counts toward the area.
        areaMobs.remove(gone);
        lastSeen.remove(gone);
        Mob fresh = null;
        for (Entity e : Entities.snapshot(level)) {
            if (!(e instanceof Mob m)) continue;
            if (!m.isAlive()) continue;
            if (!m.getTags().contains(ARCHBISHOP_TAG)) continue;
            // Only an Archbishop stamped with this run is adopted.
            if (!runId.equals(m.getPersistentData().getString(RUN_KEY))) continue;   // never another run's boss
            fresh = m;
            break;
        }
        if (fresh != null) {
            finalBossId = fresh.getUUID();
            areaMobs.put(fresh.getUUID(), 0);
            lastSeen.put(fresh.getUUID(), fresh);
            return;
        }
        StrongholdWave wave = StrongholdWave.WAVES[area];
        for (StrongholdWave.Spawn spawn : wave.spawns()) {
            if (spawn.role() != StrongholdWave.Role.ARCHBISHOP) continue;
            Mob template = spawnOne(level, area, spawn, wave.toughness());
            if (template == null) break;
            finalBossId = template.getUUID();
            // A fresh spawn restarts the 60-tick death grace.
            finalBossAt = server.getTickCount();
            areaMobs.put(template.getUUID(), 0);
            lastSeen.put(template.getUUID(), template);
            System.out.println("[Craftfall] Stronghold " + instance + ": Vaskal went missing without dying; replaced.");
            return;
        }
    }

    /** Record a death by id in every live session. */
    public static void noteDeath(UUID id) {
        // The id goes into every session's dead set regardless of which run spawned it.
        for (StrongholdSession s : ACTIVE.values()) s.dead.add(id);
    }

    /** A one-line status of this run, for admins. */
    public String describe(ServerLevel level) {
        // Calling this runs countAlive, with its discards, just like a tick.
        return "area " + (area + 1) + "/" + StrongholdArea.AREAS.length
                + "  spawned " + spawnedThisArea + "  alive " + countAlive(level)
                + "  originX " + originX() + (finished ? "  [finished]" : "");
    }

    /** Open the current area's gate by force, past a wedged mob. Does nothing in the final area. */
    public void forceOpen(ServerLevel level) {
        // This only opens the gate. The area still advances through tick() once its count reaches
        // zero.
        if (area < 0 || area >= StrongholdArea.AREAS.length - 1) return;
        retries = 0;
        StrongholdBuilder.sealGate(level, originX(), area, false);
    }

    public List<ServerPlayer> playersInside(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        // Iterates a copy of the player list.
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (!members.contains(p.getUUID())) continue;             // party-keyed
            if (Math.abs(p.getX() - originX()) > 512) continue;        // this instance only
            out.add(p);
        }
        return out;
    }

    /** Has the final boss been tracked and confirmed dead? */
    private boolean vaskalIsGone(MinecraftServer server, ServerLevel level) {
        // A run whose boss never spawned can never complete.
        if (finalBossId == null) return false;
        // Wait out a short grace after she spawns before trusting the death record.
        if (server.getTickCount() - finalBossAt < 60) return false;
        return dead.contains(finalBossId);
    }

    // ---- Completion --------------------------------------------------------

    private void complete(MinecraftServer server, ServerLevel level) {
        // Set first so later ticks return early while the rewards go out.
        finished = true;
        BossBarService.setExtra(barKey, null, List.of());
        announce(server, Component.literal("Vaskal falls. The Gauntlet goes quiet.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        BossLines.gauntlet(playersInside(level), null, "vaskal", "fallen");

        // Rewards go out before teardown, which sends players home and empties playersInside.
        for (ServerPlayer p : playersInside(level)) {
            StrongholdLoot.award(level, p);
            markCleared(p);
            QuestService.progress(p, "vaskal", 1L);
        }
        teardown(server, level, "The Gauntlet releases you.");
    }

    /** The milestone stamped on a player who cleared the Stronghold. */
    public static final String CLEARED_MARK = "stronghold_cleared";

    private void markCleared(ServerPlayer player) {
        // The list is changed in place; it is attached player data.
        List<String> kills = player.getData(CFAttachments.PLAYER_DATA).getFirstKills();
        // Stamped once; a later clear sends no second message.
        if (kills.contains(CLEARED_MARK)) return;
        kills.add(CLEARED_MARK);
        player.sendSystemMessage(Component.literal("The Sanctum will hear of this.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /** Did this player clear the Stronghold? */
    public static boolean hasCleared(ServerPlayer player) {
        return player.getData(CFAttachments.PLAYER_DATA).getFirstKills().contains(CLEARED_MARK);
    }

    /** End the run without reward and send everyone inside home. */
    public void fail(MinecraftServer server) {
        // A finished run is never failed or torn down twice.
        if (finished) return;
        finished = true;
        BossBarService.setExtra(barKey, null, List.of());
        ServerLevel level = server.getLevel(CFWorld.STRONGHOLD);
        // Without the level, the run is just dropped from the registry, with no teleports or
        // cleanup.
        if (level != null) teardown(server, level, "The Gauntlet spits you out.");
        else ACTIVE.remove(leader);
    }

    private void teardown(MinecraftServer server, ServerLevel level, String message) {
        for (ServerPlayer p : playersInside(level)) sendHome(server, p, message);
        for (Entity e : Entities.snapshot(level)) {
            if (e == null) continue;
            if (!e.getTags().contains(MOB_TAG)) continue;
            // Only tagged mobs in this lane are discarded, including any that lost their run
            // stamp.
            if (Math.abs(e.getX() - originX()) > 512) continue;        // don't clear another instance's mobs
            e.discard();
        }
        StrongholdBuilder.clear(level, originX());
        // Drop this lane's pending boss state too, so it can't carry over to the next run in the lane.
        RivenBoss.clearFor(originX());
        // Deregistered last, so the slot is not reused while the lane is still being cleared.
        ACTIVE.remove(leader);
    }

    private void sendHome(MinecraftServer server, ServerPlayer p, String message) {
        ServerLevel plate = server.getLevel(Level.OVERWORLD);
        // Without the overworld, the player is neither healed nor moved.
        if (plate == null) return;
        int index = PlateRegistry.indexOf(server, p.getUUID());
        int ox = PlateRegistry.originX(index);
        // Healed before the teleport so nobody arrives home near death.
        p.setHealth(p.getMaxHealth());
        // Land at a fixed spot on the player's own plate.
        p.teleportTo(plate, ox - 37 + 0.5, 65.0, -32.5, Set.of(), p.getYRot(), p.getXRot());
        p.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GRAY));
    }

    /** If every player inside is dead or spectating, end the run. */
    public void checkWipe(MinecraftServer server, ServerLevel level) {
        // Never judged before the first wave starts.
        if (finished || area < 0) return;
        boolean anyAlive = false;
        for (ServerPlayer p : playersInside(level)) {
            // Spectators count as down.
            if (p.isAlive() && !p.isSpectator()) { anyAlive = true; break; }
        }
        // An empty member list also counts as a wipe.
        if (!anyAlive) fail(server);
    }

    /**
     * Reaches only members currently in this lane.
     */
    private void announce(MinecraftServer server, Component msg) {
        ServerLevel hold = server.getLevel(CFWorld.STRONGHOLD);
        if (hold == null) return;
        for (ServerPlayer p : playersInside(hold)) p.sendSystemMessage(msg);
    }

    /** Forget every session. */
    public static void clearAll() { ACTIVE.clear(); }
}
