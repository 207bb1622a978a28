/*
 * Runs one Inferno boss fight for the arena whose origin sits at originX on the x axis. An AI-less
 * Ghast is spawned once, then moved only by teleports on each tick() call: held still through the
 * intro, circling while airborne, or held low over a spot during a rest that descendTo opens, for
 * example at the spot tick() returns. Every timer (intro lines, rest end, slam landings, strike
 * and Thrall cadence) is measured against the private tick counter, which only advances inside
 * tick(). The pending slam list is shared by telegraph, the MagmaBurn filter, resolveSlams and
 * cleanup. strike() counts punches only during a rest, and cleanup() restores marked blocks and
 * discards the Ghast.
 */
package com.calvetra.craftfall.inferno;

import com.calvetra.craftfall.boss.BossVoice;
import com.calvetra.craftfall.boss.DangerMarker;
import com.calvetra.craftfall.boss.MagmaBurn;
import com.calvetra.craftfall.dialogue.DialogueService;
import com.calvetra.craftfall.dialogue.Speaker;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Vessel of the Inferno.
 *
 * <p>An invulnerable Ghast that circles high above the arena and marks magma
 * strikes under the players. Once enough of its Thralls have been killed it
 * descends over a spot and rests; while it rests it can be punched up to
 * {@link #HITS_PER_REST} times before it rises again. {@link #MAX_HITS}
 * punches finish it.
 */
public class TheVessel {

    /**
     * Tags that InfernoTicker matches to sweep strays, cancel damage on the Vessel and route
     * punches and Thrall deaths to this class.
     */
    public static final String BOSS_TAG = "craftfall_vessel";
    // the Thralls it summons
    public static final String ADD_TAG = "craftfall_vessel_add";

    /**
     * The Ghast's health is set to MAX_HITS - hits after each punch, so the health bar counts down
     * 10, 9, 8 and so on.
     */
    public static final int MAX_HITS = 10;
    /**
     * With 10 hits needed and at most 3 per rest, it takes at least four rests: three full rests
     * make 9 hits, and the first punch of the fourth rest ends the fight.
     */
    public static final int HITS_PER_REST = 3;
    private static final int ADDS_PER_CYCLE = 6;    // Thrall kills that bring it down
    private static final int TELEGRAPH_TICKS = 40;  // warning before a strike lands
    private static final int STRIKE_EVERY = 55;
    private static final int ADD_EVERY = 45;
    private static final int REST_TICKS = 140;
    private static final int INTRO_TICKS = 180;

    private final ServerLevel level;
    private final int originX;

    /**
     * Stays null if the Ghast could not be created, and tick() then does nothing.
     */
    private Ghast boss;
    private int hits = 0;
    private int killedThisCycle = 0;
    private int tick = 0;
    /**
     * Tick at which the current rest ends, or -1 while airborne.
     */
    private int restUntil = -1;
    private int hitsThisRest = 0;
    /**
     * Marked strikes that have not landed yet; they are removed from the list in the same
     * resolveSlams pass that fires them.
     */
    private final List<Slam> pending = new ArrayList<>();

    /** A marked strike: the square it covers and the tick it lands. */
    private record Slam(int x, int z, int radius, int landsAt) {}

    public TheVessel(ServerLevel level, int originX) {
        this.level = level;
        this.originX = originX;
    }

    public boolean isDone() {
        return done;
    }

    public int hits() {
        return hits;
    }

    public Mob mob() {
        return boss;
    }

    private boolean done = false;

    /**
     * Example: descendTo at tick 200 sets restUntil to 340, so this is true through tick 339.
     */
    public boolean resting() {
        return restUntil > 0 && tick < restUntil;
    }

    public void spawn(int x, int z) {
        boss = EntityType.GHAST.create(level);
        if (boss == null) {
            return;
        }

        // Spawns at y 54, the same height it roams at, half a block in so it is centred over the
        // block.
        boss.moveTo(x + 0.5, 54.0, z + 0.5, 0.0F, 0.0F);
        boss.addTag(BOSS_TAG);
        boss.setCustomName(Component.literal("The Vessel").withStyle(ChatFormatting.GOLD));
        boss.setCustomNameVisible(false);
        boss.setPersistenceRequired();
        boss.setInvulnerable(true);
        boss.setNoAi(true);          // it only moves where we teleport it
        boss.setNoGravity(true);
        AttributeInstance hp = boss.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(10);               // one point per hit
        }
        boss.setHealth(10f);
        boss.setCustomNameVisible(false);
        level.addFreshEntity(boss);
        // The intro is timed from the current tick; the first line is spoken now and the other two
        // come from introducing().
        intro = tick + INTRO_TICKS;
        say(voice("intro1"));
    }

    private int intro = -1;
    // which intro line has been spoken so far
    private int introLine = 0;

    /**
     * Returns true for the INTRO_TICKS ticks after spawn, which makes tick() skip roaming, strikes
     * and descents. elapsed counts up from 0; with intro at 180, tick 61 gives elapsed 61 and
     * speaks the second line, tick 121 the third, and introLine keeps each from repeating.
     */
    private boolean introducing() {
        if (intro < 0 || tick >= intro) {
            return false;
        }
        int elapsed = INTRO_TICKS - (intro - tick);
        if (elapsed > 60 && introLine == 0) {
            introLine = 1;
            say(voice("intro2"));
        } else if (elapsed > 120 && introLine == 1) {
            introLine = 2;
            say(voice("intro3"));
        }
        return true;
    }

    public void addViewer(ServerPlayer p) {
    }

    public void removeViewer(ServerPlayer p) {
    }

    public void noteAddKilled() {
        killedThisCycle++;
    }

    /**
     * Checks in the same order as strike() rejects a punch, so the message matches the first
     * reason it failed.
     */
    public String refusalReason() {
        if (done) {
            return "It is already finished.";
        }
        if (!resting()) {
            return "It is still in the air. Kill what it sent.";
        }
        if (hitsThisRest >= HITS_PER_REST) {
            return "It has taken all it will this time.";
        }
        return "Not now.";
    }

    /** A bare-handed punch. Returns false when it doesn't count. */
    public boolean strike(ServerPlayer by) {
        if (done || !resting() || hitsThisRest >= HITS_PER_REST) {
            return false;
        }
        // Both counters rise before the finish check, so the tenth hit sets done rather than
        // starting a rise.
        hits++;
        hitsThisRest++;

        // the health bar mirrors the hits left
        boss.setHealth(Math.max(0f, MAX_HITS - hits));

        level.sendParticles(CFParticles.SLASH_LIGHT.get(),
                boss.getX(), boss.getY() + 1.5, boss.getZ(), 24, 1.2, 1.2, 1.2, 0.15);
        level.sendParticles(CFParticles.BLOOD.get(),
                boss.getX(), boss.getY() + 1.5, boss.getZ(), 18, 1.0, 1.0, 1.0, 0.1);
        level.playSound(null, boss.blockPosition(), SoundEvents.GHAST_HURT, SoundSource.HOSTILE, 1.2F, 0.6F);

        if (hits >= MAX_HITS) {
            done = true;
            say(voice("hurt"));
            return true;
        }
        if (hitsThisRest >= HITS_PER_REST) {
            rise();
        }
        return true;
    }

    /**
     * Advances the fight one tick. Returns the spot it wants to descend to
     * once enough Thralls have died, otherwise null.
     */
    public int[] tick(List<ServerPlayer> players, Platform current) {
        // Once done, or if the Ghast is gone, the counter freezes and nothing moves.
        if (done || boss == null || !boss.isAlive()) {
            return null;
        }
        tick++;

        if (introducing()) {
            hoverAt(boss.getX(), 54.0, boss.getZ());
            return null;
        }
        // During a rest the Ghast is held at y 42.2 and no new strikes are marked, but slams
        // already marked still land.
        if (resting()) {
            hoverAt(boss.getX(), 42.2, boss.getZ());
            resolveSlams();
            // Rises one tick before restUntil. With restUntil 340 it rises at tick 339, and rise()
            // resets restUntil to -1.
            if (tick >= restUntil - 1) {
                rise();
            }
            return null;
        }

        roam(players);
        // The filter reports true for any block column inside a pending slam's square.
        MagmaBurn.tick(level, players, 40, (bx, bz) -> {
            for (Slam s : pending) {
                if (Math.abs(bx - s.x) <= s.radius && Math.abs(bz - s.z) <= s.radius) {
                    return true;
                }
            }
            return false;
        });
        resolveSlams();

        // Every 55 ticks a strike is marked under a random player, and only when the list is not
        // empty, since telegraph indexes into it.
        if (tick % STRIKE_EVERY == 0 && !players.isEmpty()) {
            telegraph(players);
        }
        if (tick % ADD_EVERY == 0) {
            return null;
        }
        // After six Thrall kills the count resets and a spot is returned. The count only grows
        // through noteAddKilled.
        if (killedThisCycle >= ADDS_PER_CYCLE) {
            killedThisCycle = 0;
            return descendSpot(current);
        }
        return null;
    }

    /** A random spot a few blocks beyond the minimum separation from the
     *  current platform, clamped to the arena. */
    private int[] descendSpot(Platform current) {
        // With no current platform it measures from the arena origin at z 0.
        int cx = current == null ? originX : current.x();
        int cz = current == null ? 0 : current.z();

        double angle = level.random.nextDouble() * Math.PI * 2.0;
        // The distance is 22 + 5 + 0 to 4, so 27 to 31 blocks. For example angle 0 and distance 27
        // from (originX, 0) gives (originX + 27, 0).
        int dist = Platform.minimumSeparation() + 5 + level.random.nextInt(5);
        int nx = cx + (int) Math.round(Math.cos(angle) * dist);
        int nz = cz + (int) Math.round(Math.sin(angle) * dist);

        // Both axes are clamped to 49 blocks from the origin, so a spot never lands outside
        // originX - 49 to originX + 49 or z -49 to 49.
        int room = 49;
        nx = Math.max(originX - room, Math.min(originX + room, nx));
        nz = Math.max(-room, Math.min(room, nz));
        return new int[]{nx, nz};
    }

    /** Brings it down over the given spot, open to punches for a while. */
    public void descendTo(int x, int z) {
        if (boss == null) {
            return;
        }
        restUntil = tick + REST_TICKS;
        hitsThisRest = 0;
        // Only open to damage while low; rise() sets it invulnerable again.
        boss.setInvulnerable(false);
        hoverAt(x + 0.5, 42.2, z + 0.5);
        say(voice("respite"));
        level.playSound(null, boss.blockPosition(), SoundEvents.GHAST_WARN, SoundSource.HOSTILE, 1.4F, 0.5F);
    }

    private void rise() {
        restUntil = -1;
        if (boss == null) {
            return;
        }
        boss.setInvulnerable(true);
        hoverAt(boss.getX(), 54.0, boss.getZ());
        say(voice("final"));
    }

    /** Circles high above the arena, bobbing a little. */
    private void roam(List<ServerPlayer> players) {
        if (boss == null) {
            return;
        }
        // Circles a 46-block radius around (originX, 0) with a full lap in about 370 ticks (2π /
        // 0.017), while y bobs ±2 around 54 at twice that rate.
        double a = tick * 0.017;
        double r = 46.0;
        hoverAt(originX + Math.cos(a) * r, 54.0 + Math.sin(a * 2.0) * 2.0, Math.sin(a) * r);
    }

    private void hoverAt(double x, double y, double z) {
        // Clearing motion before each teleport keeps leftover velocity from carrying it off the
        // set path.
        boss.setDeltaMovement(Vec3.ZERO);
        boss.teleportTo(x, y, z);
    }

    /** Marks the square under a random player; it lands TELEGRAPH_TICKS later. */
    private void telegraph(List<ServerPlayer> players) {
        ServerPlayer target = players.get(level.random.nextInt(players.size()));
        // Rounding the player's position picks the centre block; with r 3 the slam covers a 7 by 7
        // square.
        int x = (int) Math.round(target.getX());
        int z = (int) Math.round(target.getZ());
        int r = 3;
        pending.add(new Slam(x, z, r, tick + TELEGRAPH_TICKS));

        paint(x, z, r, Blocks.MAGMA_BLOCK.defaultBlockState());
        level.playSound(null, new BlockPos(x, 40, z),
                SoundEvents.GHAST_SCREAM, SoundSource.HOSTILE, 1.0F, 1.3F);
    }

    private void resolveSlams() {
        // Each listener gets the ticks until the soonest pending slam covering them, or -1 when
        // none does.
        for (ServerPlayer p : listeners()) {
            // Warn every nearby player standing inside a pending slam.
            int arrivingIn = -1;
            for (Slam s : pending) {
                if (Math.abs(p.getX() - s.x) <= s.radius && Math.abs(p.getZ() - s.z) <= s.radius) {
                    int left = s.landsAt - tick;
                    if (left >= 0 && (arrivingIn < 0 || left < arrivingIn)) {
                        arrivingIn = left;
                    }
                }
            }
            DangerMarker.update(p, arrivingIn);
        }

        List<Slam> firing = new ArrayList<>();
        // Iterates a copy so the list can be changed safely.
        for (Slam s : new ArrayList<>(pending)) {
            if (tick >= s.landsAt) {
                firing.add(s);
            }
        }
        pending.removeAll(firing);

        for (Slam s : firing) {
            // Damage reaches any player in the level inside the square, not just the listeners
            // within 70 blocks.
            for (ServerPlayer p : List.copyOf(level.players())) {
                if (Math.abs(p.getX() - s.x) <= s.radius && Math.abs(p.getZ() - s.z) <= s.radius) {
                    // magic damage ignores armour
                    float dmg = p.getMaxHealth() * 0.35f;
                    p.hurt(level.damageSources().magic(), dmg);
                }
            }
            level.sendParticles(ParticleTypes.EXPLOSION, s.x + 0.5, 41.2, s.z + 0.5,
                    8, s.radius * 0.5, 0.2, s.radius * 0.5, 0.0);
            level.playSound(null, new BlockPos(s.x, 40, s.z),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 0.8F);

            // Turns magma back to polished blackstone; other blocks are left as they are.
            restore(s.x, s.z, s.radius);
        }
    }

    // Only solid blocks are marked, so gaps stay gaps.
    private void paint(int x, int z, int r, BlockState st) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                p.set(x + dx, 40, z + dz);
                if (!level.getBlockState(p).isAir()) {
                    level.setBlock(p, st, Block.UPDATE_ALL);
                }
            }
        }
    }

    private void restore(int x, int z, int r) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                p.set(x + dx, 40, z + dz);
                // Only magma is replaced, so blocks that changed since marking, such as a crumbled
                // platform, stay as they are.
                if (level.getBlockState(p).is(Blocks.MAGMA_BLOCK)) {
                    level.setBlock(p, Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    // Players within 70 blocks of this arena's origin along x.
    private List<ServerPlayer> listeners() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : List.copyOf(level.players())) {
            if (Math.abs(p.getX() - originX) <= 70.0) {
                out.add(p);
            }
        }
        return out;
    }

    private String voice(String moment) {
        return BossVoice.pick(BossVoice.Speaker.VESSEL, moment, listeners());
    }

    private void say(String line) {
        // An empty pick from BossVoice means no line is sent.
        if (line.isEmpty()) {
            return;
        }
        for (ServerPlayer p : List.copyOf(level.players())) {
            // The same 70-block x window as listeners() decides who hears it.
            if (Math.abs(p.getX() - originX) > 70.0) {
                continue;
            }
            p.sendSystemMessage(Component.literal("The Vessel: ")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(line).withStyle(ChatFormatting.GRAY)));
            DialogueService.say(p, Speaker.VESSEL, boss, line);
        }
    }

    public void cleanup() {
        // Pending slams have magma on the floor, so it is reverted before the list is cleared.
        for (Slam s : pending) {
            restore(s.x, s.z, s.radius);
        }
        pending.clear();
        DangerMarker.clear();
        if (boss != null) {
            boss.discard();
        }
    }
}
