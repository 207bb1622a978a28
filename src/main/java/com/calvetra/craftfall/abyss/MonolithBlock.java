package com.calvetra.craftfall.abyss;

import com.calvetra.craftfall.util.Notices;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An ancient monolith. Using it wakes {@link #WAVES} waves of tagged mobs around it;
 * once the last wave is down the monolith turns to deepslate and counts toward a
 * MONOLITHS objective. A boss monolith summons the level's boss instead. Each can
 * be woken once.
 */
public class MonolithBlock extends Block {

    /** Mobs spawned by a monolith wave carry this tag. */
    public static final String WAVE_TAG = "craftfall_monolith_wave";

    /** Monolith → the number of waves released so far. */
    private static final Map<BlockPos, Integer> RUNNING = new HashMap<>();
    /** Monoliths already spent, so waking one twice does nothing. */
    private static final Map<BlockPos, Boolean> DONE = new HashMap<>();

    /**
     * tick() stops releasing waves once the stored count reaches this.
     */
    public static final int WAVES = 3;
    /** Base mobs per wave; each wave adds its own number on top. */
    private static final int PER_WAVE = 5;

    public MonolithBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Wakes the monolith's waves, or summons the boss from a boss monolith. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel server)) return InteractionResult.PASS;

        // Spent monoliths stay in DONE until clearFor() drops their column's state on a rebuild.
        if (DONE.containsKey(pos)) {
            // A spent boss monolith at the level's exit re-opens the descent once the
            // boss is gone.
            AbyssSession stuck = AbyssSession.of(sp);
            if (stuck != null && AbyssBosses.isBossLevel(stuck.levelNumber())
                    && pos.equals(AbyssCarver.exit(stuck.originX(), stuck.levelNumber()))
                    && !bossAlive(server, pos, stuck.levelNumber())) {
                stuck.bossFelled(server.getServer());
                // ensureDescent places the stair even if bossFelled found nothing to count.
                stuck.ensureDescent(server.getServer());
                return InteractionResult.CONSUME;
            }
            Notices.actionBar(sp, "monolith_spent",
                    Component.literal("This one is spent.").withStyle(ChatFormatting.DARK_GRAY));
            return InteractionResult.FAIL;
        }
        if (RUNNING.containsKey(pos)) { // waves in motion
            sp.displayClientMessage(Component.literal("It is already awake.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        AbyssSession run = AbyssSession.of(sp);
        if (run == null) return InteractionResult.FAIL;

        // Claim the monolith before releasing anything, so a repeated use wakes it once.
        if (RUNNING.putIfAbsent(pos.immutable(), 1) != null) {
            sp.displayClientMessage(Component.literal("It is already awake.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }

        // A boss monolith is either the exit position on a boss level or one listed in
        // BOSS_MONOLITHS.
        boolean isBoss = AbyssBosses.isBossLevel(run.levelNumber())
                && pos.equals(AbyssCarver.exit(run.originX(), run.levelNumber()));
        if (!isBoss && !AbyssFurnish.BOSS_MONOLITHS.contains(pos.immutable())) {
            // This first wave is already counted by the claim above; tick() raises the count
            // as each later wave is released.
            summonWave(server, pos, run.levelNumber(), 1);
            sp.displayClientMessage(Component.literal("The monolith wakes. Three waves.")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            return InteractionResult.CONSUME;
        }
        // Marked spent before the alive check, so a use while the boss lives still spends it.
        // Later uses take the re-open path above.
        DONE.put(pos.immutable(), true);   // a boss monolith wakes once
        RUNNING.remove(pos.immutable());
        if (bossAlive(server, pos, run.levelNumber())) {
            sp.displayClientMessage(Component.literal("It is already awake.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        // summon may return null; the monolith stays spent either way.
        Mob boss = AbyssBosses.summon(server, pos, run.levelNumber());
        server.playSound(null, pos, SoundEvents.WITHER_SPAWN, SoundSource.BLOCKS, 1.4f, 0.6f);
        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                pos.getX() + 0.5, pos.getY() + 2, pos.getZ() + 0.5, 120, 2, 2, 2, 0.08);
        sp.displayClientMessage(Component.literal(boss == null
                        ? "Nothing answered."
                        : "Something answers from below.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        return InteractionResult.CONSUME;
    }

    /** Advances every running monolith: once a wave is down, release the next, or
     * after the last wave fell the monolith and score it. */
    public static void tick(ServerLevel level) {
        if (RUNNING.isEmpty()) return;
        // Copy so finished monoliths can be removed mid-iteration.
        for (Map.Entry<BlockPos, Integer> e : new HashMap<>(RUNNING).entrySet()) {
            BlockPos pos = e.getKey();
            int wave = e.getValue();
            // Any wave-tagged mob in range holds back every monolith within reach of it, including
            // mobs woken by a neighbouring monolith.
            if (aliveNear(level, pos)) continue; // wave still alive → keep waiting
            if (wave >= WAVES) {
                RUNNING.remove(pos);
                DONE.put(pos, true);
                // Replacing the block ends its use as a monolith, while DONE still records the
                // position.
                level.setBlock(pos, Blocks.DEEPSLATE.defaultBlockState(), 3);
                level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0f, 0.8f);
                // The clear is scored to the run at this column, which is found by X alone.
                AbyssSession run = AbyssSession.atOrigin(pos.getX());
                if (run != null) run.monolithCleared(level.getServer());
            } else {
                RUNNING.put(pos, wave + 1);
                summonWave(level, pos, runLevel(pos), wave + 1);
            }
        }
    }

    /** The level of the run whose column holds this monolith, or 1 if none. */
    private static int runLevel(BlockPos pos) {
        AbyssSession run = AbyssSession.atOrigin(pos.getX());
        // Falls back to 1 when no run owns the column.
        return run == null ? 1 : run.levelNumber();
    }

    /** Any wave mobs still alive near the monolith? If so the wave isn't done. */
    private static boolean aliveNear(ServerLevel level, BlockPos pos) {
        // Covers 28 blocks on each side of the block, a 57-block box. Waves spawn at most 9 blocks
        // off on each axis, well inside it.
        AABB box = new AABB(pos).inflate(28);
        for (Mob e : level.getEntitiesOfClass(Mob.class, box))
            if (e.isAlive() && e.getTags().contains(WAVE_TAG)) return true;
        return false;
    }

    /** Releases a pack of mobs ringing the monolith, scaled by wave and depth. */
    private static void summonWave(ServerLevel level, BlockPos pos, int levelNumber, int wave) {
        RandomSource rand = level.random;
        // Wave n asks for 5 + n mobs: 6 for wave 1 and 8 for wave 3. Failed spawns return null and
        // shrink the wave.
        for (int i = 0; i < PER_WAVE + wave; i++) {
            double angle = rand.nextDouble() * Math.PI * 2;
            double dist = 4 + rand.nextDouble() * 6;
            // The casts truncate toward zero, so each offset is −9 to 9, and the height stays at
            // the monolith's.
            BlockPos at = pos.offset((int) (Math.cos(angle) * dist), 0, (int) (Math.sin(angle) * dist));
            Mob mob = AbyssMobs.spawn(level, at, levelNumber, rand);
            if (mob != null) { mob.addTag(WAVE_TAG); mob.setGlowingTag(true); }
        }
        level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.9f, 0.7f);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, 40, 1, 1, 1, 0.05);
    }

    /** Is a boss of this level still alive near the monolith? */
    private static boolean bossAlive(ServerLevel level, BlockPos pos, int levelNumber) {
        // Searches 128 blocks around the monolith; only bosses made for this level count.
        AABB box = new AABB(pos).inflate(128);
        for (Mob e : level.getEntitiesOfClass(Mob.class, box))
            if (e.isAlive() && e.getTags().contains("craftfall_abyss_boss")
                    && AbyssMobs.levelOf(e) == levelNumber) return true;
        return false;
    }

    /** Forgets a column's monolith state — called when its floor is rebuilt, so the
     * old level's monoliths don't leak onto the new one. */
    public static void clearFor(int originX) {
        double half = 140; // same radius the mob sweep uses
        // Only X is compared. Columns 512 apart keep a neighbour's monoliths out of reach.
        RUNNING.keySet().removeIf(p -> Math.abs(p.getX() - originX) <= half);
        DONE.keySet().removeIf(p -> Math.abs(p.getX() - originX) <= half);
    }

    public static void clearAll() { RUNNING.clear(); DONE.clear(); }
}
