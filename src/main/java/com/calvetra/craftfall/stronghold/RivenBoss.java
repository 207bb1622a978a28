/*
 * Runs a boss fight from a call made once per tick for each boss. It lifts a fallen boss back up
 * and lands any telegraphs that are due. Then, if the boss is not stunned and its cooldown has
 * passed, it picks a random player within 60 blocks and one of four attacks, or five for the
 * archbishop. Each attack queues telegraphs that paint a disc of marker blocks at Y 64 and
 * remember what they replaced. Resolve puts that floor back and hurts players inside the radius
 * unless their parry window is open. The shared static collections span every boss and level, and
 * clearFor and clearAll empty them.
 */
package com.calvetra.craftfall.stronghold;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.dialogue.DialogueService;
import com.calvetra.craftfall.dialogue.Speaker;
import com.calvetra.craftfall.parry.ParrySystem;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.util.Entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Telegraphed attacks for a Riven boss.
 *
 * Every attack below is two steps. Step one paints a zone on the floor. Step two lands it
 * some ticks later. A player still inside the zone when it lands is hurt, unless their parry
 * window is open at that moment.
 */
public class RivenBoss {

    /**
     * Records which attack queued a telegraph; resolve treats every kind the same way.
     */
    public enum Kind { SLAM, WAVE, VOLLEY }

    /**
     * One queued hit: boss is the attacker's UUID, landsAt is a server tick count, and was holds
     * the floor states that paint replaced.
     */
    private record Telegraph(UUID boss, Vec3 spot, double radius, float damage, int landsAt,
                             Kind kind, Map<BlockPos, BlockState> was) {}

    /**
     * Restore and both clear methods write back only where this block still stands, so a cell
     * changed after painting keeps its new block.
     */
    private static final Block MARK = Blocks.CRYING_OBSIDIAN;

    /**
     * Queued telegraphs from every boss in every level; resolve removes each one when it lands.
     */
    private static final List<Telegraph> PENDING = new ArrayList<>();
    /**
     * Every level that has queued a telegraph, kept so the clear methods, which take no level, can
     * reach marked cells; only clearAll empties it.
     */
    private static final Set<ServerLevel> LEVELS = new HashSet<>();
    /** A boss acts on a rhythm, not every tick, and never two things at once. */
    private static final Map<UUID, Integer> NEXT_ACTION = new HashMap<>();

    /** At or below this Y a Riven Boss has fallen out of its room. Recovery teleports it back
     * up next to the first player in range, rather than leaving it unreachable. */
    private static final int VOID_Y = 56;

    /**
     * Returns at once while the boss is above VOID_Y. Otherwise the boss goes to Y 65, 2.5 blocks
     * off on X and Z from the first player within 200 blocks, or straight above its own X and Z
     * when no player is that close. Motion is zeroed, hurtMarked is set so clients get the new
     * velocity, and fall distance is reset.
     */
    private static void recoverFromVoid(ServerLevel level, Mob boss) {
        if (boss.getY() > VOID_Y) return;

        List<ServerPlayer> targets = nearby(level, boss, 200);
        ServerPlayer anchor = targets.isEmpty() ? null : targets.get(0);
        double x = anchor != null ? anchor.getX() + 2.5 : boss.getX();
        double z = anchor != null ? anchor.getZ() + 2.5 : boss.getZ();

        boss.teleportTo(x, 65, z);
        boss.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        boss.hurtMarked = true;
        boss.resetFallDistance();

        AbilityFx.shockwave(level, boss.position(), 5, CFParticles.DUALITY_DARK.get(), CFParticles.DUALITY_LIGHT.get());
        level.playSound(null, boss.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.2f, 0.5f);
        for (ServerPlayer p : nearby(level, boss, 40)) {
            // Each player within 40 blocks loses a tenth of max health times the square of the
            // stored overflow ratio, floored at 1. With max health 40 and ratio 2 that is 40 × 0.1
            // × 4 = 16; a missing key reads 0, becomes 1 and gives 4.
            double ratio = Math.max(1, p.getPersistentData().getDouble("craftfall_hp_overflow"));
            float bite = (float) (p.getMaxHealth() * 0.1f * ratio * ratio);
            p.hurt(level.damageSources().magic(), bite);
            p.sendSystemMessage(Component.literal("It climbs back out. Fight it on the floor.")
                .withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Resolve runs before the stun and cooldown checks, so queued telegraphs still land while this
     * boss waits, is stunned or has nobody in range.
     */
    public static void tick(ServerLevel level, Mob boss, boolean isArchbishop) {
        recoverFromVoid(level, boss);

        // Cooldowns and landsAt all use the server tick counter, one clock shared by every level.
        int now = level.getServer().getTickCount();

        resolve(level, now);

        if (ParrySystem.isStunned(boss, now)) return;
        // A boss with no entry defaults to 0 and acts on its first tick.
        if (now < NEXT_ACTION.getOrDefault(boss.getUUID(), 0)) return;

        List<ServerPlayer> targets = nearby(level, boss, 60);
        if (targets.isEmpty()) return;
        // The target is picked at random among players in range, not by distance.
        ServerPlayer target = targets.get(level.random.nextInt(targets.size()));

        int cadence = isArchbishop ? 30 : 40;
        // The cooldown is set before the attack runs: 30 ticks for the archbishop, 40 otherwise.
        // When nobody is in range no cooldown is set, so the boss checks again next tick.
        NEXT_ACTION.put(boss.getUUID(), now + cadence);

        // nextInt(4) yields 0 to 3, so only the archbishop's nextInt(5) can reach the ring.
        switch (level.random.nextInt(isArchbishop ? 5 : 4)) {
            case 0 -> blinkStrike(level, boss, target, now, isArchbishop);
            case 1 -> groundWave(level, boss, target, now, isArchbishop);
            case 2 -> volley(level, boss, target, now, isArchbishop);
            case 3 -> sweep(level, boss, target, now, isArchbishop);
            default -> ringOut(level, boss, now);
        }
    }

    /** Blinks next to the player, then hits where the player stood a moment earlier. */
    private static void blinkStrike(ServerLevel level, Mob boss, ServerPlayer target, int now, boolean big) {
        // Offsets reach up to 3 blocks either way on X and Z from the target, and the boss lands
        // at Y 65 whatever the target's height.
        Vec3 behind = target.position().add((level.random.nextDouble() - 0.5) * 6, 0, (level.random.nextDouble() - 0.5) * 6);

        level.sendParticles(CFParticles.DUALITY_DARK.get(), boss.getX(), boss.getY() + 1, boss.getZ(), 24, 0.5, 1.0, 0.5, 0.05);
        boss.teleportTo(behind.x, 65, behind.z);
        level.sendParticles(CFParticles.DUALITY_LIGHT.get(), behind.x, behind.y + 1, behind.z, 24, 0.5, 1.0, 0.5, 0.05);
        level.playSound(null, boss.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f, 0.7f);

        // The zone is centred where the target stood at the blink, radius 4, landing 16 ticks
        // later for 224 or 168 damage.
        queue(level, boss, target.position(), 4, big ? 224f : 168f, now + 16, Kind.SLAM);
    }

    /** A line on the ground with one way to escape it: step off. */
    private static void groundWave(ServerLevel level, Mob boss, ServerPlayer target, int now, boolean big) {
        // When boss and target share a position, normalize gives a zero vector and all ten zones
        // stack on the boss.
        Vec3 dir = target.position().subtract(boss.position()).normalize();
        // Zones sit 3 to 30 blocks out along the line; zone i lands at now + 12 + 3i, so from +15
        // out to +42, a wave rolling away from the boss.
        for (int i = 1; i <= 10; i++) {
            Vec3 p = boss.position().add(dir.scale(i * 3.0));
            queue(level, boss, p, 3, big ? 177f : 131f, now + 12 + i * 3, Kind.WAVE);
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 1.0f, 1.2f);
    }

    /** Several small zones around the player, landing one after another. */
    private static void volley(ServerLevel level, Mob boss, ServerPlayer target, int now, boolean big) {
        // Spots fall up to 6 blocks off the target on X and Z, 5 ticks apart from now + 20; the
        // archbishop's seventh shot lands at now + 50.
        int shots = big ? 7 : 5;
        for (int i = 0; i < shots; i++) {
            Vec3 spot = target.position().add((level.random.nextDouble() - 0.5) * 12, 0, (level.random.nextDouble() - 0.5) * 12);
            queue(level, boss, spot, 2.6, big ? 149f : 112f, now + 20 + i * 5, Kind.VOLLEY);
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    /** A wide zone centred on the boss itself. */
    private static void sweep(ServerLevel level, Mob boss, ServerPlayer target, int now, boolean big) {
        // Centred on where the boss stands when queued, so the boss can move away before it lands
        // 22 ticks later.
        queue(level, boss, boss.position(), big ? 11 : 8, big ? 243f : 187f, now + 22, Kind.SLAM);
        level.playSound(null, boss.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.2f, 0.6f);
    }

    /** Sixteen zones in a ring sixteen blocks around the boss. Only the archbishop rolls this one. */
    private static void ringOut(ServerLevel level, Mob boss, int now) {
        // Zones sit 22.5 degrees apart on a 16-block circle, about 6.2 blocks between centres, so
        // their radius-5 discs overlap into a closed ring. All land at now + 26, and a player
        // within about 11 blocks of the boss stays clear.
        for (int i = 0; i < 16; i++) {
            double a = (Math.PI * 2 / 16) * i;
            Vec3 p = boss.position().add(Math.cos(a) * 16, 0, Math.sin(a) * 16);
            queue(level, boss, p, 5, 286f, now + 26, Kind.WAVE);
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0f, 1.4f);
    }

    /**
     * Painting happens at queue time, so the mark shows for the whole wind-up.
     */
    private static void queue(ServerLevel level, Mob boss, Vec3 spot, double radius, float damage, int landsAt, Kind kind) {
        LEVELS.add(level);
        PENDING.add(new Telegraph(boss.getUUID(), spot, radius, damage, landsAt, kind,
            paint(level, spot, radius)));
    }

    /** Marks the floor and remembers what was under it, or the region stays crying obsidian. */
    private static Map<BlockPos, BlockState> paint(ServerLevel level, Vec3 spot, double radius) {
        Map<BlockPos, BlockState> was = new HashMap<>();
        // Scans a square of half side ceil(radius) around the rounded centre and keeps cells
        // within the true radius. For radius 2.6 it scans -3 to 3, and dx 2, dz 2 gives 8 > 6.76,
        // so that cell is skipped.
        int r = (int) Math.ceil(radius);
        int cx = (int) Math.round(spot.x);
        int cz = (int) Math.round(spot.z);

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                // Only the layer at Y 64 is marked, whatever the spot's height.
                BlockPos at = new BlockPos(cx + dx, 64, cz + dz);
                BlockState here = level.getBlockState(at);
                // Skip air, and blocks another zone already marked, so a restore never writes the mark back.
                if (here.isAir() || here.is(MARK)) continue;
                was.put(at, here);
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(at, MARK.defaultBlockState(), 3);
            }
        }
        return was;
    }

    /**
     * Puts back only the cells this telegraph painted, so overlapping zones each restore their own
     * share.
     */
    private static void restore(ServerLevel level, Telegraph t) {
        for (var e : t.was().entrySet()) {
            if (!level.getBlockState(e.getKey()).is(MARK)) {
                continue;
            }

            level.setBlock(e.getKey(), e.getValue(), 3);
        }
    }

    /**
     * Lands every telegraph whose landsAt has passed, whether or not its boss is still alive.
     */
    private static void resolve(ServerLevel level, int now) {
        if (PENDING.isEmpty()) return;

        List<Telegraph> snapshot = new ArrayList<>(PENDING);
        List<Telegraph> landed = new ArrayList<>();

        for (Telegraph t : snapshot) {
            if (now < t.landsAt()) {
                continue;
            }

            landed.add(t);
        }

        if (landed.isEmpty()) return;

        // Removing them before any effects runs means each telegraph lands once, even when several
        // bosses call resolve in the same tick.
        PENDING.removeAll(landed);

        for (Telegraph t : landed) {
            restore(level, t);

            AbilityFx.shockwave(level, t.spot(), t.radius(), CFParticles.DUALITY_LIGHT.get(), CFParticles.DUALITY_DARK.get());

            // Looked up at landing time: with no living boss the hit is plain magic with no
            // attacker, otherwise indirect magic credited to it.
            LivingEntity source = findBoss(level, t.boss());

            for (ServerPlayer p : new ArrayList<>(level.players())) {
                // Distance is measured in 3D, so height above or below the spot counts against the
                // radius.
                if (p.distanceToSqr(t.spot()) > t.radius() * t.radius()) {
                    continue;
                }

                if (ParrySystem.windowOpen(p, now)) {
                    // An open parry window cancels the hit and rewards the parry instead.
                    ParrySystem.rewardZoneParry(p);
                    continue;
                }

                p.hurt(source == null ? level.damageSources().magic() : level.damageSources().indirectMagic(source, source), t.damage());
            }

            level.playSound(null, BlockPos.containing(t.spot()), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.9f, 0.7f);
        }
    }

    /**
     * Linear scan over every entity in the level; null when nothing living with that UUID is
     * found.
     */
    private static LivingEntity findBoss(ServerLevel level, UUID id) {
        for (Entity e : Entities.snapshot(level)) {
            if (e instanceof LivingEntity le && le.getUUID().equals(id) && le.isAlive()) return le;
        }
        return null;
    }

    /**
     * Range is compared squared with the edge included; order follows the level's player list, and
     * recoverFromVoid anchors on the first entry.
     */
    private static List<ServerPlayer> nearby(ServerLevel level, LivingEntity boss, double range) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (p.distanceToSqr(boss) <= range * range) out.add(p);
        }
        return out;
    }

    /** The herald leaves rather than dies: it speaks its line to nearby players and is removed. */
    public static void heraldWithdraws(ServerLevel level, Mob boss) {
        level.sendParticles(CFParticles.DUALITY_DARK.get(), boss.getX(), boss.getY() + 1, boss.getZ(), 60, 0.8, 1.4, 0.8, 0.12);
        level.playSound(null, boss.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.4f, 0.5f);

        for (ServerPlayer p : nearby(level, boss, 60)) {
            p.sendSystemMessage(Component.literal("Vaskal: ")
                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                .append(Component.literal("Adequate. I will see you at the end.")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
            // Each player gets the line twice: once as a chat message and once through
            // DialogueService.
            DialogueService.say(p, Speaker.VASKAL, boss, "Adequate. I will see you at the end.");
        }

        // Telegraphs this boss queued stay pending and land as plain magic damage, since findBoss
        // no longer finds it.
        boss.discard();
    }

    /**
     * Only X is checked: telegraphs within 512 blocks of originX on X are restored in every known
     * level and dropped, along with their bosses' cooldowns. LEVELS is kept.
     */
    public static void clearFor(double originX) {
        double half = 512.0;
        Set<UUID> bosses = new HashSet<>();
        for (Telegraph t : new ArrayList<>(PENDING)) {
            if (Math.abs(t.spot().x - originX) > half) {
                continue;
            }

            for (var e : t.was().entrySet()) {
                for (ServerLevel lvl : LEVELS) {
                    if (!lvl.getBlockState(e.getKey()).is(MARK)) {
                        continue;
                    }

                    lvl.setBlock(e.getKey(), e.getValue(), 3);
                }
            }

            bosses.add(t.boss());
            PENDING.remove(t);
        }
        for (UUID id : bosses) {
            NEXT_ACTION.remove(id);
        }
    }

    /**
     * Restores every pending marker in every known level, then empties all three shared
     * collections.
     */
    public static void clearAll() {
        for (Telegraph t : new ArrayList<>(PENDING)) {
            for (var e : t.was().entrySet()) {
                for (ServerLevel lvl : LEVELS) {
                    if (!lvl.getBlockState(e.getKey()).is(MARK)) {
                        continue;
                    }

                    lvl.setBlock(e.getKey(), e.getValue(), 3);
                }
            }
        }

        LEVELS.clear();
        PENDING.clear();
        NEXT_ACTION.clear();
    }
}
