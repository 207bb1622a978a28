package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.boss.BossTelegraph;
import com.calvetra.craftfall.dialogue.BossLines;
import com.calvetra.craftfall.mob.PowerScaling;
import com.calvetra.craftfall.mob.ToughnessScaling;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.warden.WardenAi;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The rift's guardian — one boss per rift, spawned at the centre of the rift's
 * boss room ({@link #spawn}) and then driven by {@link #tick} with telegraphed
 * hits and periodic re-targeting. Each type has one signature.
 *
 * <p>The rift is won once every boss mob it spawned is confirmed dead;
 * {@link #noteDeath} records those deaths.
 */
public final class RiftBoss {

    /** Marker tag on every rift boss, so the tick can find its own mobs. */
    public static final String BOSS_TAG = "craftfall_rift_boss";

    /** Boss max health. */
    private static final float MAX_HP = 1000f;
    /** Per-extra-player toughness/damage scale. */
    private static final double PER_PLAYER = 1.2;
    /** Rift bosses hit this many times harder than their per-type base. */
    public static final double DAMAGE_BUFF = 10.0;

    /** Per-boss runtime state, carried by the rift's session. */
    public static final class Phase {
        public BossTelegraph telegraph;
        public int tick;
        /** Infernal only — {@code true} once the parent has split. */
        public boolean split;
        /** Infernal only — ticks until the shards reform. */
        public int recombineIn;
        /** Last-seen shard count, for detecting a lost shard. */
        public int shardsSeen;
        /** The rift's guardian is beaten. */
        public boolean beaten;
        /** UUIDs of every boss mob currently counted for this rift. */
        public final Set<UUID> spawned = new HashSet<>();
        /** UUIDs confirmed dead — only these mean "the boss is beaten". */
        public final Set<UUID> dead = new HashSet<>();

        /** {@code true} only when every spawned boss mob is confirmed dead. */
        public boolean allConfirmedDead() {
            // Empty spawned never counts as beaten, so the fight can't end before the first boss
            // is recorded. Extra UUIDs in dead are harmless because only spawned is checked.
            return !spawned.isEmpty() && dead.containsAll(spawned);
        }
        /** Party-size scale for toughness, damage and telegraphed hits. */
        double scale = 1.0;
        /** Cached live boss mobs, refreshed periodically rather than every tick. */
        List<Mob> live = new ArrayList<>();
    }

    /** Spawns the rift's boss at the centre of its boss room. */
    public static Phase spawn(ServerLevel level, RiftSession session) {
        int[] centre = bossRoomCentre(session);
        if (centre == null) { System.out.println("[Craftfall] Rift boss " + session.type() + ": no boss room centre found"); return null; }
        System.out.println("[Craftfall] Rift boss " + session.type() + ": spawning at " + centre[0] + "," + centre[1]);

        int cx = centre[0], cz = centre[1];
        // Clamped to 1 so an empty member list still gives scale 1.0 rather than 1.2^-1.
        int party = Math.max(1, session.members().size());
        // Compounds per extra player: 1 player gives 1.0, 2 give 1.2, 3 give 1.44.
        double scale = Math.pow(PER_PLAYER, party - 1);
        Phase phase = new Phase();
        phase.scale = scale;

        phase.telegraph = new BossTelegraph(level, 64, markFor(session.type()));

        Mob boss = switch (session.type()) {
            case SUNKEN   -> sunken(level, cx, cz, scale);
            case INFERNAL -> magma(level, cx, cz, scale);
            case LABYRINTH -> labyrinth(level, cx, cz, scale);
        };
        // A failed create leaves no phase, and tick ignores a null phase.
        if (boss == null) return null;
        adopt(level, session, boss);
        return phase;
    }

    /** The Sunken Temple's guardian: an Elder Guardian. */
    private static Mob sunken(ServerLevel level, int cx, int cz, double scale) {
        Mob b = EntityType.ELDER_GUARDIAN.create(level);
        if (b == null) return null;
        b.moveTo(cx + 0.5, 65, cz + 0.5, 0, 0);
        b.setCustomName(Component.literal("The Drowned Guardian").withStyle(ChatFormatting.AQUA));
        b.setCustomNameVisible(false);
        attr(b, Attributes.MAX_HEALTH, MAX_HP);
        attr(b, Attributes.ATTACK_DAMAGE, 38.0 * scale);
        attr(b, Attributes.KNOCKBACK_RESISTANCE, 1.0);
        attr(b, Attributes.MOVEMENT_SPEED, 0.5);
        attr(b, Attributes.FOLLOW_RANGE, 80.0);
        // Set after MAX_HEALTH is raised, so the mob starts at the new 1000 rather than its
        // vanilla cap.
        b.setHealth(MAX_HP);
        // A party of 2 gives 2300 * 1.2 * 12 = 33120.
        ToughnessScaling.set(b, 2300.0 * scale * 12.0);
        PowerScaling.set(b, 26.0);
        return b;
    }

    /** The Infernal Gate's guardian: a giant magma cube that splits into shards. */
    private static Mob magma(ServerLevel level, int cx, int cz, double scale) {
        Mob b = EntityType.MAGMA_CUBE.create(level);
        if (b == null) return null;
        b.moveTo(cx + 0.5, 65, cz + 0.5, 0, 0);
        b.setCustomName(Component.literal("The Molten Colossus").withStyle(ChatFormatting.RED));
        b.setCustomNameVisible(false);
        attr(b, Attributes.SCALE, 3.0);
        attr(b, Attributes.MAX_HEALTH, MAX_HP);
        attr(b, Attributes.ATTACK_DAMAGE, 34.0 * scale);
        attr(b, Attributes.KNOCKBACK_RESISTANCE, 1.0);
        attr(b, Attributes.FOLLOW_RANGE, 80.0);
        b.setHealth(MAX_HP);
        ToughnessScaling.set(b, 1700.0 * scale * 12.0);
        PowerScaling.set(b, 24.0);
        return b;
    }

    /** The Sealed Labyrinth's guardian: a Ravager. */
    private static Mob labyrinth(ServerLevel level, int cx, int cz, double scale) {
        Mob b = EntityType.RAVAGER.create(level);
        if (b == null) { System.out.println("[Craftfall] Sealed Keeper: EntityType.RAVAGER.create returned null"); return null; }
        b.moveTo(cx + 0.5, 65, cz + 0.5, 0, 0);
        b.setCustomName(Component.literal("The Sealed Keeper").withStyle(ChatFormatting.LIGHT_PURPLE));
        b.setCustomNameVisible(false);
        attr(b, Attributes.MAX_HEALTH, MAX_HP);
        attr(b, Attributes.ATTACK_DAMAGE, 36.0 * scale);
        attr(b, Attributes.KNOCKBACK_RESISTANCE, 1.0);
        attr(b, Attributes.MOVEMENT_SPEED, 0.55);
        attr(b, Attributes.FOLLOW_RANGE, 80.0);
        b.setHealth(MAX_HP);
        ToughnessScaling.set(b, 1900.0 * scale * 12.0);
        PowerScaling.set(b, 25.0);
        return b;
    }

    /**
     * World-space centre (x, z) of the boss-marked room's bounding rectangle,
     * or {@code null} when the floorplan has no boss room.
     */
    private static int[] bossRoomCentre(RiftSession session) {
        RiftFloorplan plan = session.plan();
        int bossIndex = plan.bossIndex();
        if (bossIndex < 0) return null;
        RiftFloorplan.Placed room = plan.rooms().get(bossIndex);
        int ox = RiftCarver.originX(session.instance());
        // Room coordinates are in 16-block units and only x gets the instance origin. Example:
        // room.x 2 with width 3 gives ox + 3.5 * 16 = ox + 56.
        int cx = ox + (int) ((room.x + room.width() / 2.0) * 16);
        int cz = (int) ((room.y + room.height() / 2.0) * 16);
        return new int[] {cx, cz};
    }

    /**
     * Tags a fresh boss for adoption: the tag plus the instance number make it
     * findable by {@link #liveBosses}. {@code setPersistenceRequired} keeps it
     * from despawning mid-fight.
     */
    private static void adopt(ServerLevel level, RiftSession session, Mob boss) {
        boss.addTag(BOSS_TAG);
        // Register the boss with the bestiary under its display name.
        if (boss.getCustomName() != null) {
            BestiaryCatalogue.remember(boss, boss.getCustomName().getString());
        }
        boss.getPersistentData().putInt("craftfall_rift_instance", session.instance());
        boss.setPersistenceRequired();
        level.addFreshEntity(boss);
    }

    /**
     * Drives one rift's boss phase: telegraphed hits, and Infernal's split/
     * reform cycle. When every spawned boss mob is confirmed dead
     * ({@code allConfirmedDead()}), the rift's guardian is beaten.
     */
    public static void tick(ServerLevel level, RiftSession session, Phase phase) {
        // Once beaten, the phase does nothing further.
        if (phase == null || phase.beaten) return;
        phase.tick++;
        List<ServerPlayer> inside = playersInside(level, session);

        // A Sealed Keeper that was discarded without dying is replaced at the room centre.
        if (session.type() == com.calvetra.craftfall.rift.RiftType.LABYRINTH) {
            // Must run before the removeIf below, because it needs the removed Keeper still
            // present in phase.live to find its health and removal reason.
            replaceDugBoss(level, session, phase);
        }

        // Cull the dead from the stored list every tick (cheap) and only do the full-level entity scan every 10 ticks or when the list runs empty.
        phase.live.removeIf(m -> !m.isAlive());
        // The full scan walks every entity in the level, so it runs only every 10 ticks, or at
        // once when the cached list is empty.
        if (phase.tick % 10 == 0 || phase.live.isEmpty()) {
            phase.live = liveBosses(level, session.instance());
        }
        List<Mob> live = phase.live;

        // Only one Sealed Keeper may stand at a time.
        if (session.type() == com.calvetra.craftfall.rift.RiftType.LABYRINTH && live.size() > 1) cullExtraKeepers(phase);

        // Keep the Keeper locked onto the nearest party member.
        if (session.type() == RiftType.LABYRINTH && !inside.isEmpty()) {
            keepEngaged(level, live, inside);
        }

        phase.telegraph.burnStanding(inside);
        phase.telegraph.resolve(phase.tick, inside);

        // record any new boss mobs so we can confirm them dead on clear
        for (Mob m : live) phase.spawned.add(m.getUUID());
        // every spawned boss mob confirmed dead → the rift's guardian is beaten
        if (phase.allConfirmedDead()) {
            // The first time every counted mob is dead, Infernal splits instead of ending. split
            // goes back to false on reform, so a rebuilt colossus splits again when it dies.
            if (session.type() == com.calvetra.craftfall.rift.RiftType.INFERNAL && !phase.split) {
                phase.split = true;
                phase.recombineIn = 200;
                splitInto(level, session, 4);
                // Refreshes live right away so the new shards are in the list on the next tick.
                phase.live = liveBosses(level, session.instance());
                tell(inside, "The Colossus shatters — kill the shards before they pull themselves back together.",
                        ChatFormatting.GOLD);
                BossLines.riftKeeper(inside, null, session.type().name(), "split");
                return;
            }
            phase.beaten = true;
            tell(inside, "The rift's keeper falls.", ChatFormatting.GREEN);
            BossLines.riftKeeper(inside, null, session.type().name(), "beaten");
            return;
        }
        // Infernal in shard state: track the reform.
        if (phase.split) {
            tickRecombine(level, session, phase, live, inside);
            // Drop the shards a reform discarded.
            live.removeIf(m -> !m.isAlive());
        }
        // Guards the random index into inside and live.get(0) below; nextInt(0) would throw.
        if (live.isEmpty() || inside.isEmpty()) return;

        boolean infernal = session.type() == RiftType.INFERNAL;
        // keep a valid target on every live form (parent or shards).
        if (phase.tick % 20 == 0) {
            for (Mob m : live) {
                if (m.getTarget() == null || !m.getTarget().isAlive())
                    m.setTarget(inside.get(level.random.nextInt(inside.size())));
            }
        }
        if (infernal) {
            for (int i = 0; i < live.size(); i++) {
                int leapEvery = phase.split ? 50 : 60;
                // The i * 13 offset staggers forms so they don't leap on the same tick. With a
                // 50-tick period, form 0 leaps at tick 50 and form 1 at tick 37.
                if ((phase.tick + i * 13) % leapEvery != 0) continue;
                leap(level, phase, live.get(i), inside);
            }
        }

        // area telegraph under every player inside, every 40 (Infernal) or 45 ticks.
        int every = infernal ? 40 : 45;
        float perPlayer = (infernal ? 48f : 36f);
        if (phase.tick % every == 0) {
            for (ServerPlayer target : inside) {
                // Radius 3 with a 20-tick delay. Damage is base * scale * 10; an Infernal party of
                // 2 takes 48 * 1.2 * 10 = 576.
                phase.telegraph.telegraph((int) Math.round(target.getX()), (int) Math.round(target.getZ()), 3, phase.tick, 20, (float) (perPlayer * phase.scale * DAMAGE_BUFF));
            }
        }
        // a larger burst around the lead boss every 5 seconds.
        if (phase.tick % 100 == 0) {
            // Non-empty because of the early return above.
            Mob lead = live.get(0);
            // Radius 7 with a 28-tick delay; solo non-Infernal damage is 55 * 1 * 10 = 550.
            phase.telegraph.telegraph((int) Math.round(lead.getX()), (int) Math.round(lead.getZ()), 7, phase.tick, 28, (float) ((infernal ? 70f : 55f) * phase.scale * DAMAGE_BUFF));
        }
    }

    private static void keepEngaged(ServerLevel level, List<Mob> live, List<ServerPlayer> inside) {
        for (Mob boss : live) {
            if (!boss.isAlive()) continue;
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : inside) {
                // Squared distance is enough to compare, with no sqrt needed.
                double d = p.distanceToSqr(boss);
                if (d < best) { best = d; nearest = p; }
            }
            // Stays null only when inside is empty.
            if (nearest == null) continue;
            boss.setTarget(nearest);
            if (boss instanceof Warden warden && level.getGameTime() % 20L == 0L) {
                warden.increaseAngerAt(nearest, 100, false);
            }
            if (boss instanceof Warden warden && level.getGameTime() % 20L == 0L) {
                WardenAi.setDigCooldown(warden);
            }
        }
    }

    /** Keeps the live Keeper with the lowest health and discards every other one. */
    private static void cullExtraKeepers(Phase phase) {
        Mob keep = null;
        for (Mob m : phase.live) {
            if (!m.isAlive()) continue;
            // The Keeper with the lowest health survives, so a duplicate can't restore lost
            // health.
            if (keep == null || m.getHealth() < keep.getHealth()) keep = m;
        }
        if (keep == null) return;
        Mob kept = keep;
        for (Mob m : new ArrayList<>(phase.live)) {
            if (m == kept || !m.isAlive()) continue;
            // Removed from spawned before the discard, since a discarded mob never reaches
            // noteDeath and would block allConfirmedDead.
            phase.spawned.remove(m.getUUID());
            System.out.println("[Craftfall] Sealed Keeper duplicate " + m.getUUID() + " culled; keeping " + keep.getUUID());
            m.discard();
        }
        // Also drops dead entries; their UUIDs stay in spawned and are settled by noteDeath.
        phase.live.removeIf(m -> m != kept);
    }

    /**
     * Replaces a Sealed Keeper that was removed as DISCARDED without a confirmed
     * death, so its UUID doesn't hold the fight open forever. The replacement
     * keeps the old health.
     */
    private static void replaceDugBoss(ServerLevel level, RiftSession session, Phase phase) {
        if (phase.live.isEmpty()) return;
        List<Mob> dug = new ArrayList<>();
        boolean anotherStands = false;
        for (Mob m : phase.live) {
            if (m.isAlive()) { anotherStands = true; continue; }
            // Only DISCARDED removals are replaced; mobs killed or removed for any other reason
            // are skipped.
            if (!m.isRemoved() || m.getRemovalReason() != Entity.RemovalReason.DISCARDED) continue;
            // Skips deaths already confirmed and mobs this phase never counted.
            if (phase.dead.contains(m.getUUID()) || !phase.spawned.contains(m.getUUID())) continue;
            dug.add(m);
        }
        if (dug.isEmpty()) return;
        // Another Keeper still stands: just stop counting the vanished ones.
        if (anotherStands) { for (Mob gone : dug) phase.spawned.remove(gone.getUUID()); return; }
        // Only one replacement, however many vanished.
        if (dug.size() > 1) {
            for (int i = 1; i < dug.size(); i++) phase.spawned.remove(dug.get(i).getUUID());
            dug = List.of(dug.get(0));
        }
        int[] centre = bossRoomCentre(session);
        if (centre == null) return;
        for (Mob gone : dug) {
            // Floored at 1 so the replacement never spawns dead.
            float health = Math.max(1f, gone.getHealth());
            phase.spawned.remove(gone.getUUID());
            Mob fresh = labyrinth(level, centre[0], centre[1], phase.scale);
            if (fresh == null) continue;
            adopt(level, session, fresh);
            fresh.setHealth(Math.min(fresh.getMaxHealth(), health)); // labyrinth() spawns at full health
            phase.spawned.add(fresh.getUUID());
            phase.live.add(fresh);
            System.out.println("[Craftfall] Sealed Keeper in rift instance " + session.instance() + " dug away (DISCARDED); replaced at hp " + health);
        }
    }

    /**
     * A telegraphed leap at a random player inside; the marker under the
     * landing spot makes the slam sidesteppable.
     */
    private static void leap(ServerLevel level, Phase phase, Mob boss, List<ServerPlayer> inside) {
        ServerPlayer target = inside.get(level.random.nextInt(inside.size()));
        double dx = target.getX() - boss.getX(), dz = target.getZ() - boss.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Under one block away the leap is skipped, which also avoids dividing by a near-zero
        // distance.
        if (dist < 1) return;
        // Horizontal speed is dist / 9, capped at 2.4. Example: 18 blocks gives 2.0, 30 blocks
        // gives 2.4.
        double speed = Math.min(2.4, dist / 9.0);
        boss.setDeltaMovement(dx / dist * speed, 0.85, dz / dist * speed);
        // Flags the new velocity to be sent to clients.
        boss.hurtMarked = true;
        boss.setTarget(target);
        // A shard's slam covers a smaller area and hits softer.
        boolean shard = boss.getAttributeValue(Attributes.SCALE) < 2.0;
        phase.telegraph.telegraph((int) Math.round(target.getX()), (int) Math.round(target.getZ()),
                shard ? 2 : 4, phase.tick, 22, (float) ((shard ? 34f : 60f) * phase.scale * DAMAGE_BUFF));
        level.playSound(null, boss.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE,
                1.4f, shard ? 1.0f : 0.6f);
    }

    /**
     * Infernal recombine: once split, the shards rejoin into one colossus
     * unless the party keeps killing them. Each lost shard resets the clock.
     */
    private static void tickRecombine(ServerLevel level, RiftSession session, Phase phase, List<Mob> shards, List<ServerPlayer> inside) {
        // shardsSeen is 0 right after a split, so the first count never reads as a loss.
        int alive = shards.size();
        // losing a shard resets the reform clock
        if (alive < phase.shardsSeen) {
            // 200 ticks is 10 s at 20 ticks per second.
            phase.recombineIn = 200; // 10 s to finish the rest
            phase.shardsSeen = alive;
            return;
        }
        phase.shardsSeen = alive;
        // A lone shard freezes the clock, so the fight ends only by killing it.
        if (alive <= 1) return; // a lone shard never reforms
        phase.recombineIn--;
        // The warning comes 60 ticks (3 s) before the reform.
        if (phase.recombineIn == 60) {
            tell(inside, "The shards are drawing together!", ChatFormatting.RED);
        }
        if (phase.recombineIn > 0) return;
        // carry over the shards' combined health as the colossus's health
        float carried = 0f;
        double mx = 0, mz = 0;
        for (Mob m : shards) { carried += m.getHealth(); mx += m.getX(); mz += m.getZ(); }
        mx /= shards.size(); mz /= shards.size();
        // Removed from spawned before the discard; discarded shards never die, so they would
        // otherwise block the win.
        for (Mob m : shards) { phase.spawned.remove(m.getUUID()); m.discard(); }
        int party = Math.max(1, session.members().size());
        // The colossus reforms at the shards' average position, truncated to whole blocks.
        Mob rebuilt = magma(level, (int) mx, (int) mz, Math.pow(PER_PLAYER, party - 1));
        if (rebuilt != null) {
            rebuilt.addTag(BOSS_TAG);
            rebuilt.getPersistentData().putInt("craftfall_rift_instance", session.instance());
            rebuilt.setPersistenceRequired();
            // Clamped to 1..MAX_HP. Example: four full shards carry 4 * 400 = 1600, capped to
            // 1000.
            rebuilt.setHealth(Math.max(1f, Math.min(MAX_HP, carried)));
            // Counted only if the level actually accepted the entity.
            if (level.addFreshEntity(rebuilt)) phase.spawned.add(rebuilt.getUUID());
        }
        phase.split = false;
        phase.shardsSeen = 0;
        tell(inside, "The Colossus reforms.", ChatFormatting.DARK_RED);
        BossLines.riftKeeper(inside, null, session.type().name(), "reform");
    }

    /** Spawns {@code count} Molten Shards in a ring around the boss room's centre. */
    private static void splitInto(ServerLevel level, RiftSession session, int count) {
        // bossIndex isn't checked here; a split needs a phase, and spawn returns no phase when
        // there is no boss room.
        RiftFloorplan.Placed room = session.plan().rooms().get(session.plan().bossIndex());
        int ox = RiftCarver.originX(session.instance());
        int cx = ox + (int) ((room.x + room.width() / 2.0) * 16);
        int cz = (int) ((room.y + room.height() / 2.0) * 16);
        int party = Math.max(1, session.members().size());
        double scale = Math.pow(PER_PLAYER, party - 1);
        for (int i = 0; i < count; i++) {
            Mob shard = EntityType.MAGMA_CUBE.create(level);
            if (shard == null) continue;
            // Evenly spaced angles: with 4 shards, 0, 90, 180 and 270 degrees, 6 blocks from the
            // centre.
            double angle = i * (Math.PI * 2 / count);
            shard.moveTo(cx + Math.cos(angle) * 6, 65, cz + Math.sin(angle) * 6, 0, 0);
            shard.setCustomName(Component.literal("Molten Shard").withStyle(ChatFormatting.GOLD));
            shard.setCustomNameVisible(false);
            attr(shard, Attributes.SCALE, 1.4);
            attr(shard, Attributes.MAX_HEALTH, 400);
            attr(shard, Attributes.ATTACK_DAMAGE, 22.0 * scale);
            attr(shard, Attributes.KNOCKBACK_RESISTANCE, 0.6);
            attr(shard, Attributes.FOLLOW_RANGE, 64.0);
            shard.setHealth(400);
            ToughnessScaling.set(shard, 500.0 * scale * 12.0);
            PowerScaling.set(shard, 20.0);
            shard.addTag(BOSS_TAG);
            BestiaryCatalogue.remember(shard, "Molten Shard");
            shard.getPersistentData().putInt("craftfall_rift_instance", session.instance());
            shard.setPersistenceRequired();
            level.addFreshEntity(shard);
        }
    }

    /** Marks a mob as confirmed dead in every active rift's boss phase. */
    public static void noteDeath(UUID id) {
        // Adds the UUID to every active rift's dead set. Foreign UUIDs do no harm, since
        // allConfirmedDead checks only each rift's own spawned set.
        for (RiftSession s : RiftSession.active()) {
            Phase p = s.bossPhase();
            if (p != null) p.dead.add(id);
        }
    }

    /** Finds every live boss tagged to {@code instance} in the level. */
    private static List<Mob> liveBosses(ServerLevel level, int instance) {
        List<Mob> out = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Mob m && m.isAlive() && m.getTags().contains(BOSS_TAG)
                    && m.getPersistentData().getInt("craftfall_rift_instance") == instance) {
                out.add(m);
            }
        }
        return out;
    }

    private static List<ServerPlayer> playersInside(ServerLevel level, RiftSession session) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (session.members().contains(p.getUUID())) out.add(p);
        }
        return out;
    }

    private static Block markFor(RiftType type) {
        return switch (type) {
            case SUNKEN -> Blocks.PRISMARINE_BRICKS;
            case INFERNAL -> Blocks.MAGMA_BLOCK;
            case LABYRINTH -> Blocks.CRACKED_STONE_BRICKS;
        };
    }

    private static void tell(List<ServerPlayer> players, String msg, ChatFormatting colour) {
        for (ServerPlayer p : players) p.sendSystemMessage(Component.literal(msg).withStyle(colour));
    }

    private static void attr(Mob mob, Holder<Attribute> which, double value) {
        AttributeInstance inst = mob.getAttribute(which);
        if (inst != null) inst.setBaseValue(value);
    }

    private RiftBoss() {
    }
}
