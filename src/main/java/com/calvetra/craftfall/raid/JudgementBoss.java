package com.calvetra.craftfall.raid;

import com.calvetra.craftfall.boss.BossTelegraph;
import com.calvetra.craftfall.boss.BossVoice;
import com.calvetra.craftfall.entity.WardenOfJudgement;
import com.calvetra.craftfall.mob.PowerScaling;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.registry.CFParticles;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFWorld;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The Warden of Judgement's fight in one raid arena.
 *
 * The fight runs through a greeting, three acts, two breaks (the Quartz
 * Pillars and the Judgement Choir) and a last stand. Health floors under the
 * boss keep each act from being skipped (see {@code WardenOfJudgement}).
 *
 * Every timer in here counts fight ticks ({@link #tick}) or phase ticks
 * ({@link #phaseTick}), both advanced only by {@link #tick()}.
 */
public class JudgementBoss {

    /** Entity tags marking the fight's boss, pillars, acolytes and mirages. */
    public static final String BOSS_TAG = "craftfall_judgement_boss";
    public static final String CRYSTAL_TAG = "craftfall_judgement_crystal";
    private static final String ANCHOR_X = "craftfall_anchor_x";
    private static final String ANCHOR_Z = "craftfall_anchor_z";
    public static final String ADD_TAG = "craftfall_judgement_add";
    public static final String MIRAGE_TAG = "craftfall_judgement_mirage";

    /** The Warden's health. */
    private static final float MAX_HP = 1000f;
    /** The toughness pool the Warden is scaled to, before party scaling. */
    private static final double TOUGHNESS = 1500.0;
    /** Scaling factor per player beyond the first. */
    private static final double PER_PLAYER = 1.20;

    /** Pillars must fall within this many ticks, or the raid fails. */
    private static final int CRYSTAL_LIMIT_TICKS = 20 * 15;

    /** The choir phase ends after this many ticks even if acolytes remain. */
    private static final int ADDS_LIMIT_TICKS = 20 * 120;
    /** How long the last stand lasts before Act III resumes. */
    private static final int FINALE_WINDOW_TICKS = 20 * 10;

    public enum Phase { GREETING, ACT_ONE, CRYSTALS, ACT_TWO, ADDS, ACT_THREE, FINALE, DONE }

    private final ServerLevel level;
    private final int originX;
    private net.minecraft.world.entity.Mob boss;
    private final ServerBossEvent bar;

    private Phase phase = Phase.GREETING;

    /** Ticks since the fight began. */
    private int tick = 0;
    /** Ticks since the current phase began, reset by {@link #enter}. */
    private int phaseTick = 0;
    /** Fight tick at which the next attack may start. */
    private int nextAttackAt = 40;
    private int greetStage = 0;
    private boolean finaleFired = false;

    /** Mirage summons used so far, capped over the whole fight rather than per phase. */
    private int miragesUsed = 0;
    private int nextMirageAllowedAt = 20 * 20;

    /** Ground strikes, telegraphed and resolved by the shared {@link BossTelegraph}. */
    private final BossTelegraph ground;

    private JudgementBoss(ServerLevel level, int originX) {
        this.ground = new BossTelegraph(level, 40, Blocks.SEA_LANTERN);
        this.level = level;
        this.originX = originX;
        this.bar = new ServerBossEvent(Component.literal("Warden of Judgement").withStyle(ChatFormatting.WHITE),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS);
        bar.setDarkenScreen(true);
    }

    /**
     * Activate the fight.
     *
     * The arena's chunks are loaded first, and only then purged and spawned
     * against, so both act on loaded chunks.
     */
    public static JudgementBoss begin(ServerLevel level, int originX) {
        // Loads a 5x5 chunk square. On X it spans the chunk columns around originX >> 4, so
        // originX 1000 gives columns 60 to 64. On Z it spans rows -2 to 2 around z = 0.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) level.getChunk((originX >> 4) + cx, cz);
        }
        purge(level, originX);
        JudgementBoss fight = new JudgementBoss(level, originX);
        fight.spawnBoss();
        return fight;
    }

    public int getOriginX() { return originX; }

    /** Discards any leftover Warden, pillars and acolytes near this arena. */
    public static void purge(ServerLevel level, int originX) {
        for (Entity e : Entities.snapshot(level)) {
            // Only entities within 38 blocks of originX on X are touched.
            if (Math.abs(e.getX() - originX) > 38) continue;
            if (e.getTags().contains(BOSS_TAG) || e.getTags().contains(CRYSTAL_TAG)
                || e.getTags().contains(ADD_TAG)) e.discard();
        }
    }

    private double partyScale = 1.0;

    private void spawnBoss() {
        // At least one player is counted, so an empty arena scales as a solo fight.
        int players = Math.max(1, playersHere().size());
        // Each extra player multiplies by 1.2. Three players give 1.44, so 43.2 attack damage and
        // a toughness value of 1500 × 1.44 × 12 = 25920.
        partyScale = Math.pow(PER_PLAYER, players - 1);
        Mob b = (Mob) CFEntities.WARDEN_OF_JUDGEMENT.get().create(level);
        // If creation fails, the boss field is left as it was and no Warden is added.
        if (b == null) return;
        // On the dais, facing into the arena.
        b.moveTo(originX + 0.5, 41, -21.5, 180f, 0f);
        b.addTag(BOSS_TAG);
        b.setCustomName(Component.literal("Warden of Judgement").withStyle(ChatFormatting.WHITE));
        b.setCustomNameVisible(false);
        b.setPersistenceRequired();
        setAttr(b, Attributes.SCALE, 1.15);
        setAttr(b, Attributes.MAX_HEALTH, MAX_HP);
        setAttr(b, Attributes.KNOCKBACK_RESISTANCE, 1.0);
        setAttr(b, Attributes.MOVEMENT_SPEED, 0.62);
        setAttr(b, Attributes.ATTACK_DAMAGE, 30.0 * partyScale);
        setAttr(b, Attributes.FOLLOW_RANGE, 80.0);
        b.setHealth(MAX_HP);
        // Toughness pool scaled by party size, in the scaler's raw units (x12).
        ToughnessScaling.set(b, TOUGHNESS * partyScale * 12.0);
        PowerScaling.set(b, 2.5);
        level.addFreshEntity(b);
        boss = b;
        // This comes after boss is assigned, since setInvulnerable acts on the field.
        setInvulnerable(true);
    }

    private static void setAttr(net.minecraft.world.entity.Mob mob, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, double value) {
        var inst = mob.getAttribute(attr);
        if (inst != null) inst.setBaseValue(value);
    }

    public boolean isAlive() { return boss != null && boss.isAlive(); }

    /** True during the greeting, while the boss is invulnerable. */
    public boolean isGuarded() { return phase == Phase.GREETING; }

    public UUID bossId() { return boss == null ? null : boss.getUUID(); }

    public Phase getPhase() { return phase; }

    /** Removes every existing fight artifact without rewarding or advancing progress. */
    public void cleanup() {
        bar.removeAllPlayers();
        bar.setVisible(false);
        if (boss != null && boss.isAlive()) boss.discard();
        boss = null;
        ground.clear();
        despawnTagged(ADD_TAG);
        despawnTagged(CRYSTAL_TAG);
        despawnTagged(MIRAGE_TAG);
        phase = Phase.DONE;
    }

    public boolean isDone() { return phase == Phase.DONE; }

    /**
     * Keeps every fight actor on the altar.
     *
     * The boss is sent back to the centre, and mirages, acolytes and pillars
     * to a random spot near it, whenever they leave the local bounds:
     * {@code ±28} wide and deep, 37-62 tall for the boss (no upper bound for
     * the others).
     */
    private void contain() {
        int half = 28;
        if (boss != null && boss.isAlive()) {
            double lx = boss.getX() - originX;
            boolean out = Math.abs(lx) > half
                || Math.abs(boss.getZ()) > half
                || boss.getY() < 37
                || boss.getY() > 62;
            if (out) {
                // The boss goes back to the arena centre at floor height. hurtMarked makes the
                // zeroed motion go out to clients.
                boss.teleportTo(originX + 0.5, 41, 0.5);
                boss.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                boss.hurtMarked = true;
            }
        }
        for (Entity e : Entities.snapshot(level)) {
            if (e == null || e == boss) continue;
            boolean judgeable = e.getTags().contains(MIRAGE_TAG)
                || e.getTags().contains(ADD_TAG)
                || e.getTags().contains(CRYSTAL_TAG);
            // Arenas are told apart by X alone. Anything more than 38 blocks from originX on X
            // belongs to another arena and is left alone.
            if (!judgeable || Math.abs(e.getX() - originX) > 38) continue;
            double lx = e.getX() - originX;
            boolean out = Math.abs(lx) > half
                || Math.abs(e.getZ()) > half
                || e.getY() < 37;
            if (out) {
                // The entity is sent to a random point within 5 blocks of the arena centre on X
                // and Z, at floor height 41.
                e.teleportTo(originX + (level.random.nextDouble() - 0.5) * 10,
                    41,
                    (level.random.nextDouble() - 0.5) * 10);
                e.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            }
        }
    }

    public void tick() {
        // Containment and pillar anchoring run even once the fight is DONE or has no boss, so
        // leftover actors stay in bounds.
        contain();
        anchorPillars();
        if (phase == Phase.DONE) return;
        if (boss == null) return;
        tick++;
        phaseTick++;
        if (!boss.isAlive()) {
            // Any loss during the greeting, killed or not, goes through onBossDead's branch that
            // gives no reward.
            if (phase == Phase.GREETING || diedForReal()) { onBossDead(); return; }
            // While the boss is missing, tick and phaseTick still advance, so phase timers such as
            // the pillar limit keep running. Only the phase logic is skipped.
            if (!recoverLostBoss()) return;
        }
        // This is reached only with a live boss in hand, so lastHealth always holds the last
        // health seen alive. A replacement is spawned at that health.
        lostTicks = 0;
        lastHealth = boss.getHealth();
        applyHealthFloor();
        updateBar();
        resolveStrikes();
        switch (phase) {
            case GREETING -> greeting();
            case ACT_ONE -> act(1);
            case CRYSTALS -> crystals();
            case ACT_TWO -> act(2);
            case ADDS -> adds();
            case ACT_THREE -> act(3);
            case FINALE -> finale();
            default -> {}
        }
    }

    /** A real death and a lost entity look the same from out here; only the removal reason and a grace period tell them apart. */
    private int lostTicks = 0;
    private float lastHealth = MAX_HP;
    /** 5 seconds of the boss being unfindable before the fight replaces it. */
    private static final int LOST_GRACE_TICKS = 100;

    private boolean diedForReal() {
        if (boss.isDeadOrDying()) return true;
        return boss.getRemovalReason() == net.minecraft.world.entity.Entity.RemovalReason.KILLED;
    }

    /**
     * Looks for the boss before giving up on it.
     *
     * If the level still holds a live entity with the boss's id, that becomes
     * the boss again. Otherwise, after {@link #LOST_GRACE_TICKS} ticks, a new
     * Warden is spawned at the last known health. Returns true only when a
     * live boss is in hand.
     */
    private boolean recoverLostBoss() {
        // The stale boss reference still holds the id, and that is enough to look for the same
        // entity again.
        java.util.UUID id = boss.getUUID();
        var found = level.getEntity(id);
        if (found instanceof net.minecraft.world.entity.Mob m && m.isAlive()) {
            boss = m;
            return true;
        }
        // Each missing tick counts once. After 100 of them (5 seconds) the boss is replaced.
        if (++lostTicks < LOST_GRACE_TICKS) return false;

        System.out.println("[Craftfall] Judgement Warden in arena " + originX
            + " went missing in " + phase + " without dying (reason="
            + boss.getRemovalReason() + "); replacing it at hp " + lastHealth);
        // spawnBoss recomputes partyScale from the players present now and leaves the new Warden
        // invulnerable, which the next lines correct.
        spawnBoss();
        if (boss != null && boss.isAlive()) {
            // At least 1 health, so a replacement never starts dead.
            boss.setHealth(Math.max(1F, lastHealth));
            // The replacement is invulnerable only during the two break phases.
            setInvulnerable(phase == Phase.CRYSTALS || phase == Phase.ADDS);
            lostTicks = 0;
            return true;
        }
        return false;
    }

    /**
     * Sets the Warden's health floor for the running phase: the fraction of
     * max health it cannot be pushed below until the phase changes.
     */
    private void applyHealthFloor() {
        if (!(boss instanceof WardenOfJudgement w)) return;
        float max = boss.getMaxHealth();
        float f = switch (phase) {
            case GREETING, ACT_ONE -> 0.66f;
            case CRYSTALS, ACT_TWO -> 0.33f;
            case ADDS -> 0.05f;
            case ACT_THREE -> finaleFired ? 0f : 0.05f;
            default -> 0f;
        };
        // The floor sits half a point under the phase's threshold, so act() can still see the
        // fraction reach it. With 1000 max health, 0.66 gives 659.5, 0.33 gives 329.5 and 0.05
        // gives 49.5. A zero fraction clears the floor, and any other floor is at least 1.
        w.setHealthFloor(f <= 0f ? 0f : Math.max(1f, max * f - 0.5f));
    }

    /**
     * Whether the greeting can be skipped: true only if at least one player is
     * near the arena and every nearby player has the skip cheat active.
     */
    private boolean skipGreeting() {
        java.util.List<net.minecraft.server.level.ServerPlayer> players = level.players();
        boolean anyone = false;
        for (net.minecraft.server.level.ServerPlayer p : players) {
            double lx = p.getX() - originX;
            // Only players within 30 blocks of the arena centre on both X and Z are counted. With
            // none there, the greeting plays.
            if (Math.abs(lx) > 30 || Math.abs(p.getZ()) > 30) continue;
            anyone = true;
            if (!com.calvetra.craftfall.cheats.Cheats.active(p, "skip_warden_dialogue")) return false;
        }
        return anyone;
    }

    private void greeting() {
        if (skipGreeting()) { setInvulnerable(false); enter(Phase.ACT_ONE); return; }
        // Invulnerability and a cleared target are reasserted every greeting tick, so the boss
        // stays passive until the intro ends.
        setInvulnerable(true);
        boss.setTarget(null);
        // Lines play at 1, 5 and 10 seconds, and the act starts at 12 seconds (phaseTick 240).
        if (phaseTick == 20) say(BossVoice.Speaker.WARDEN, "intro1");
        else if (phaseTick == 100) say(BossVoice.Speaker.WARDEN, "intro2");
        else if (phaseTick == 200) say(BossVoice.Speaker.WARDEN, "intro3");
        else if (phaseTick >= 240) {
            setInvulnerable(false);
            enter(Phase.ACT_ONE);
            level.playSound(null, BlockPos.containing(boss.position()), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1f, 1.2f);
        }
    }

    private void act(int act) {
        float frac = boss.getHealth() / boss.getMaxHealth();
        // Each break is a health threshold, not a timer.
        if (act == 1 && frac <= 0.66f) { startCrystals(); return; }
        if (act == 2 && frac <= 0.33f) { startAdds(); return; }
        // The last stand fires once, at the 5% floor.
        if (act == 3 && frac <= 0.05f && !finaleFired) { startFinale(); return; }

        chase();

        if (tick < nextAttackAt) return;
        int cadence = switch (act) { case 1 -> 30; case 2 -> 22; default -> 15; };
        // This is set before the mirage roll, so a mirage summon uses up the attack slot.
        nextAttackAt = tick + cadence;

        // Mirages preempt the strike rotation instead of joining it.
        if (miragesUsed < 3 && tick >= nextMirageAllowedAt && level.random.nextInt(9) == 0) {
            summonMirages(act);
            return;
        }
        switch ((phaseTick / cadence) % (act >= 2 ? 3 : 2)) {
            case 0 -> circleStrike(act);
            case 1 -> ringStrike(act);
            default -> pillarStrike(act);
        }
    }

    private void chase() {
        java.util.List<net.minecraft.server.level.ServerPlayer> players = livePlayers();
        if (players.isEmpty()) return;
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive()) {
            boss.setTarget(players.get(level.random.nextInt(players.size())));
        }
        if (boss.getTarget() != null) {
            boss.getMoveControl().setWantedPosition(boss.getTarget().getX(), boss.getTarget().getY(), boss.getTarget().getZ(), 1.9);
        }
    }

    /**
     * Raises harmless copies of the Warden in a ring around it: three plus the
     * act number, at most three times over the fight and no more often than
     * every 35 seconds.
     */
    private void summonMirages(int act) {
        miragesUsed++;
        nextMirageAllowedAt = tick + 20 * 35;
        int count = 3 + act;
        for (int i = 0; i < count; i++) {
            WardenOfJudgement mirage = CFEntities.WARDEN_OF_JUDGEMENT.get().create(level);
            if (mirage == null) continue;
            double a = (Math.PI * 2.0) / count * i;
            double r = 10.0 + level.random.nextDouble() * 6.0;
            mirage.moveTo(boss.getX() + Math.cos(a) * r, 41, boss.getZ() + Math.sin(a) * r,
                level.random.nextFloat() * 360f, 0f);
            mirage.setMirage(true);
            mirage.addTag(MIRAGE_TAG);
            com.calvetra.craftfall.bestiary.BestiaryCatalogue.remember(mirage, "Judgement Mirage");
            // Same name as the real Warden, so the name does not give it away.
            mirage.setCustomName(Component.literal("Warden of Judgement").withStyle(ChatFormatting.WHITE));
            mirage.setCustomNameVisible(false);
            mirage.setInvulnerable(false);
            setAttr(mirage, Attributes.MAX_HEALTH, 40.0);
            setAttr(mirage, Attributes.ATTACK_DAMAGE, 0.0);
            setAttr(mirage, Attributes.MOVEMENT_SPEED, 0.55);
            mirage.setHealth(40f);
            level.addFreshEntity(mirage);
            level.sendParticles(ParticleTypes.PORTAL, mirage.getX(), mirage.getY() + 2, mirage.getZ(), 30, 0.8, 1.5, 0.8, 0.1);
        }
        say(BossVoice.Speaker.WARDEN, "mirage");
        announce("Only the crowned one is real.");
        level.playSound(null, BlockPos.containing(boss.position()), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.4f, 0.8f);
    }

    /** Draws three particle rings around a spot, with a column of cinders at its centre. */
    private void telegraph(ServerLevel level, net.minecraft.world.phys.Vec3 spot, double radius) {
        for (int ring = 0; ring < 3; ring++) {
            // Rings sit at 55%, 79% and 103% of the radius, and larger rings get more points. For
            // example, r 5.5 gives 51 points.
            double r = radius * (0.55 + ring * 0.24);
            int points = (int) (r * 6) + 18;
            for (int i = 0; i < points; i++) {
                double a = (Math.PI * 2.0) / points * i;
                double rx = spot.x + Math.cos(a) * r;
                double rz = spot.z + Math.sin(a) * r;
                level.sendParticles(CFParticles.SHOCK.get(), rx, spot.y + 0.15, rz,
                    2, 0.04, 0.02, 0.04, 0.0);
            }
        }
        for (double y = 0; y < 3.0; y += 0.5) {
            level.sendParticles(CFParticles.CINDER.get(), spot.x, spot.y + y, spot.z,
                2, radius * 0.3, 0.1, radius * 0.3, 0.0);
        }
    }

    private void circleStrike(int act) {
        java.util.List<net.minecraft.server.level.ServerPlayer> players = livePlayers();
        if (players.isEmpty()) return;
        net.minecraft.server.level.ServerPlayer victim = players.get(level.random.nextInt(players.size()));
        double radius = 4.6 + act * 2.2;
        float damage = 26f + act * 14f;
        // Act 2 example: radius 9.0 and 54 damage before party scaling, centred on the victim's
        // rounded position.
        ground.telegraph((int) Math.round(victim.getX()), (int) Math.round(victim.getZ()), (int) Math.max(1.0, radius), tick, 20, damage * (float) partyScale);
    }

    private void ringStrike(int act) {
        double radius = 7.5 + act * 3.0;
        float damage = 24f + act * 13f;
        ground.telegraph((int) Math.round(boss.getX()), (int) Math.round(boss.getZ()), (int) Math.max(1.0, radius), tick, 22, damage * (float) partyScale);
    }

    private void pillarStrike(int act) {
        java.util.List<net.minecraft.server.level.ServerPlayer> players = livePlayers();
        if (players.isEmpty()) return;
        int count = act >= 3 ? 4 : 2;
        for (int i = 0; i < count; i++) {
            net.minecraft.server.level.ServerPlayer victim = players.get(level.random.nextInt(players.size()));
            net.minecraft.world.phys.Vec3 spot = victim.position().add((level.random.nextDouble() - 0.5) * 4.0, 0, (level.random.nextDouble() - 0.5) * 4.0);
            ground.telegraph((int) Math.round(spot.x), (int) Math.round(spot.z),
                3, tick, 18 + i * 4, (32f + act * 16f) * (float) partyScale);
        }
    }

    /** Resolves landed strikes on the shared telegraph and plays their explosion effects on the arena floor. */
    private void resolveStrikes() {
        for (BossTelegraph.Strike s : ground.resolve(tick, livePlayers())) {
            level.sendParticles(ParticleTypes.EXPLOSION, s.x() + 0.5, 41.2, s.z() + 0.5, s.radius(), s.radius() * 0.4, 0.3, s.radius() * 0.4, 0.0);
            level.playSound(null, new BlockPos(s.x(), 40, s.z()), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8f, 1.5f);
        }
    }

    // --- The break: destroy the Crystal Pillars ---

    private void startCrystals() {
        enter(Phase.CRYSTALS);
        // Mirages are cleared so only the pillars remain to fight.
        despawnTagged(MIRAGE_TAG);
        setInvulnerable(true);
        retreat();
        say(BossVoice.Speaker.WARDEN, "pillars");
        // Pillars stand at the four corners, 22 blocks out on both axes, inside the ±28 box.
        int r = 22;
        int[][] corners = {{r, r}, {r, -r}, {-r, r}, {-r, -r}};
        for (int[] c : corners) {
            Shulker crystal = EntityType.SHULKER.create(level);
            if (crystal == null) continue;
            crystal.moveTo(originX + c[0] + 0.5, 41, c[1] + 0.5, 0f, 0f);
            crystal.addTag(CRYSTAL_TAG);
            com.calvetra.craftfall.bestiary.BestiaryCatalogue.remember(crystal, "Judgement Crystal");
            crystal.setCustomName(Component.literal("Quartz Pillar").withStyle(ChatFormatting.WHITE));
            crystal.setCustomNameVisible(true);
            // Pillar health is fixed at 400 and not scaled by party size.
            setAttr(crystal, Attributes.MAX_HEALTH, 400.0);
            crystal.setHealth(400f);
            crystal.setPersistenceRequired();
            crystal.setNoAi(true);
            crystal.setNoGravity(true);
            setAttr(crystal, Attributes.KNOCKBACK_RESISTANCE, 1.0);
            // Anchor each pillar to its corner; anchorPillars() moves it back if it drifts.
            crystal.getPersistentData().putDouble(ANCHOR_X, originX + c[0] + 0.5);
            crystal.getPersistentData().putDouble(ANCHOR_Z, c[1] + 0.5);
            level.addFreshEntity(crystal);
        }
        announce("Break all four pillars in 15 seconds.");
    }

    private void crystals() {
        boss.setTarget(null);
        int alive = countTagged(CRYSTAL_TAG);
        if (alive == 0) {
            say(BossVoice.Speaker.WARDEN, "pillars_broken");
            setInvulnerable(false);
            enter(Phase.ACT_TWO);
            return;
        }
        if (phaseTick >= CRYSTAL_LIMIT_TICKS) {
            // Running out the clock fails the raid.
            announce("The pillars hold. Judgement is passed.");
            RaidSession session = session();
            if (session != null) session.fail(level.getServer());
            // This sets DONE directly, not through cleanup(), so from the next tick only
            // containment and anchoring still run.
            phase = Phase.DONE;
            return;
        }
        if (phaseTick % 20 == 0) {
            // Whole seconds left, refreshed once a second: at phaseTick 20 the name shows 14s.
            int secondsLeft = (CRYSTAL_LIMIT_TICKS - phaseTick) / 20;
            bar.setName(Component.literal("Quartz Pillars  " + alive + " left  -  " + secondsLeft + "s")
                .withStyle(ChatFormatting.AQUA));
        }
    }

    // --- The break: survive the acolytes ---

    private void startAdds() {
        enter(Phase.ADDS);
        setInvulnerable(true);
        retreat();
        say(BossVoice.Speaker.WARDEN, "choir");
        int count = 10;
        int landed = 0;
        for (int i = 0; i < count; i++) {
            net.minecraft.world.entity.EntityType<?> type = level.random.nextBoolean()
                ? net.minecraft.world.entity.EntityType.SKELETON
                : net.minecraft.world.entity.EntityType.STRAY;
            net.minecraft.world.entity.Entity e = type.create(level);
            if (!(e instanceof net.minecraft.world.entity.Mob add)) continue;
            double a = (Math.PI * 2.0) / count * i;
            // Ten acolytes stand 36° apart on a 12-block circle around the arena centre.
            add.moveTo(originX + Math.cos(a) * 12.0, 41, Math.sin(a) * 12.0, 0f, 0f);
            add.addTag(ADD_TAG);
            add.setCustomName(Component.literal("Judgement Acolyte"));
            add.setCustomNameVisible(false);
            com.calvetra.craftfall.bestiary.BestiaryCatalogue.remember(add, "Judgement Acolyte");
            // With three players, partyScale 1.44 gives each acolyte 4320 health and 37.44 attack
            // damage.
            setAttr(add, Attributes.MAX_HEALTH, 3000.0 * partyScale);
            setAttr(add, Attributes.MOVEMENT_SPEED, 0.42);
            setAttr(add, Attributes.ATTACK_DAMAGE, 26.0 * partyScale);
            setAttr(add, Attributes.ARMOR, 10.0);
            setAttr(add, Attributes.FOLLOW_RANGE, 80.0);
            add.setHealth(add.getMaxHealth());
            add.setPersistenceRequired();
            // Only spawns the level accepted are counted in the log below.
            if (level.addFreshEntity(add)) landed++;
        }
        System.out.println("[Craftfall] Judgement choir in arena " + originX + ": " + landed + "/" + count + " spawned");
        announce("Kill the choir, or endure 120 seconds.");
    }

    private void adds() {
        boss.setTarget(null);
        int alive = countTagged(ADD_TAG);
        boolean cleared = alive == 0;
        // 120 seconds is 2400 phase ticks. The phase ends on whichever condition comes first.
        boolean endured = phaseTick >= ADDS_LIMIT_TICKS;
        if (!cleared && !endured) {
            if (phaseTick % 20 == 0) {
                int secondsLeft = (ADDS_LIMIT_TICKS - phaseTick) / 20;
                bar.setName(Component.literal("The Choir  " + alive + " left  -  " + secondsLeft + "s")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            return;
        }
        // Acolytes still standing when time runs out are removed before Act III.
        despawnTagged(ADD_TAG);
        say(BossVoice.Speaker.WARDEN, cleared ? "cleared" : "endured");
        // Act III starts from half health, raised from the 5% floor held through the choir.
        boss.setHealth(boss.getMaxHealth() * 0.5f);
        setInvulnerable(false);
        enter(Phase.ACT_THREE);
    }

    // --- The final phase ---

    /**
     * The last stand. Every live player who is neither invulnerable nor
     * resisting is dropped to 5% health and briefly blinded; the rest are told
     * they slipped it.
     */
    private void startFinale() {
        // This is set before enter(), so the floor it applies, and every later Act III floor, is 0
        // and the Warden can die.
        finaleFired = true;
        enter(Phase.FINALE);
        setInvulnerable(true);
        ground.clear();
        say(BossVoice.Speaker.WARDEN, "last_stand");
        announce("The Warden gathers everything it has left.");
        level.sendParticles(ParticleTypes.FLASH, originX + 0.5, 46, 0.5, 6, 6.0, 4.0, 6.0, 0.0);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, originX + 0.5, 43, 0.5, 14, 10.0, 3.0, 10.0, 0.0);
        level.playSound(null, BlockPos.containing(boss.position()), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4f, 0.5f);

        for (net.minecraft.server.level.ServerPlayer p : livePlayers()) {
            // A player still invulnerable or under resistance is spared.
            if (p.invulnerableTime <= 0 && !p.hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
                // Health drops to 5% of max but never below 1, so a 20-health player is left on 1.
                p.setHealth(Math.max(1f, p.getMaxHealth() * 0.05f));
                // This flag is cleared again for every winner in onBossDead.
                p.getPersistentData().putBoolean("craftfall_raid_capped", true);
                p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    MobEffects.BLINDNESS, 40, 0, false, false, true));
                p.displayClientMessage(Component.literal("It leaves you a sliver.")
                    .withStyle(ChatFormatting.DARK_RED), false);
            } else {
                p.displayClientMessage(Component.literal("You slipped it.")
                    .withStyle(ChatFormatting.AQUA), false);
            }
        }
    }

    private void finale() {
        boss.setTarget(null);
        setInvulnerable(false);
        // The last stand lasts 200 phase ticks (10 seconds). Act III then resumes with finaleFired
        // set, so the last stand cannot repeat.
        if (phaseTick >= FINALE_WINDOW_TICKS) {
            say(BossVoice.Speaker.WARDEN, "survived");
            enter(Phase.ACT_THREE);
            // A one-second pause before Act III attacks resume.
            nextAttackAt = tick + 20;
        }
    }

    // --- Death and cleanup ---

    private void onBossDead() {
        if (phase == Phase.GREETING) {
            // The boss is invulnerable during the greeting, so losing it here is
            // not a kill: log it and give no reward.
            phase = Phase.DONE;
            System.out.println("[Craftfall] Judgement boss at arena " + originX
                + " vanished during GREETING after " + tick + " ticks (boss="
                + (boss == null ? "null" : (boss.isRemoved() ? "removed" : "hp " + boss.getHealth()))
                + "). No reward given.");
            bar.removeAllPlayers();
            bar.setVisible(false);
            despawnTagged("craftfall_judgement_add");
            despawnTagged("craftfall_judgement_crystal");
            despawnTagged(MIRAGE_TAG);
            RaidSession s = session();
            if (s != null) { s.setBoss(null); s.clearRaisedBoss(); }
            return;
        }
        phase = Phase.DONE;
        bar.removeAllPlayers();
        bar.setVisible(false);
        Vec3 at = boss.position();
        for (int i = 0; i < 60; i++) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                at.x + (level.random.nextDouble() - 0.5) * 8.0,
                at.y + level.random.nextDouble() * 6.0,
                at.z + (level.random.nextDouble() - 0.5) * 8.0, 1, 0, 0, 0, 0);
        }
        level.sendParticles(ParticleTypes.FLASH, at.x, at.y + 3, at.z, 10, 3.0, 3.0, 3.0, 0.0);
        level.playSound(null, BlockPos.containing(at), SoundEvents.ENDER_DRAGON_DEATH, SoundSource.HOSTILE, 1f, 1f);
        despawnTagged("craftfall_judgement_add");
        despawnTagged("craftfall_judgement_crystal");
        despawnTagged(MIRAGE_TAG);

        RaidSession session = session();
        net.minecraft.server.MinecraftServer server = level.getServer();
        // Survivors only; resolved before the session is completed.
        java.util.List<net.minecraft.server.level.ServerPlayer> winners = session != null
            ? session.survivors(server) : livePlayers();
        for (net.minecraft.server.level.ServerPlayer p : winners) {
            // The cap flag set in the last stand is cleared before loot.
            p.getPersistentData().putBoolean("craftfall_raid_capped", false);
            // Award is best-effort per player, so one failure does not skip the rest.
            try {
                JudgementLoot.award(level, p);
            } catch (RuntimeException ex) {
                System.out.println("[Craftfall] JudgementLoot.award failed for "
                    + p.getGameProfile().getName() + ": " + ex);
                ex.printStackTrace();
            }
        }
        for (net.minecraft.server.level.ServerPlayer p : winners) {
            p.sendSystemMessage(Component.literal("The Warden of Judgement has fallen.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        for (net.minecraft.server.level.ServerPlayer w : winners) com.calvetra.craftfall.world.Hardmode.unlock(w);
        for (net.minecraft.server.level.ServerPlayer w : winners) com.calvetra.craftfall.quest.QuestService.progress(w, "warden", 1);
        // The session is completed only after every winner has had loot, the hardmode unlock and
        // quest progress.
        if (session != null) { session.complete(server); session.setBoss(null); }
        bar.removeAllPlayers();
        bar.setVisible(false);
        phase = Phase.DONE;
    }

    // --- Helpers ---

    private void enter(Phase next) {
        phase = next;
        phaseTick = 0;
        // Strikes telegraphed in one phase never land in the next.
        ground.clear();
        // The floor is applied at once, so the new phase's floor holds on the same tick.
        if (boss != null) applyHealthFloor();
    }

    private void retreat() {
        // The boss lands 23.5 blocks out on both axes, inside the ±28 containment box, so
        // contain() does not pull it straight back.
        boss.teleportTo(originX - 30 + 6.5, 41, -23.5);
        boss.setTarget(null);
    }

    private void setInvulnerable(boolean value) {
        if (boss != null) boss.setInvulnerable(value);
    }

    private void updateBar() {
        bar.setVisible(false);
        // Clamped at 0 so health below zero never gives negative progress.
        bar.setProgress(Math.max(0f, boss.getHealth() / boss.getMaxHealth()));
        // The pillar and choir phases set their own countdown names.
        if (phase != Phase.CRYSTALS && phase != Phase.ADDS) {
            String act = switch (phase) {
                case ACT_ONE -> "Act I";
                case ACT_TWO -> "Act II";
                case ACT_THREE -> "Act III";
                case FINALE -> "Last Breath";
                default -> "";
            };
            // Report the effective pool including toughness, not raw health.
            bar.setName(Component.literal("Warden of Judgement  " + act + "   ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal(
                    Math.round(ToughnessScaling.effectiveHealth(boss)) + " / " + Math.round(ToughnessScaling.effectiveMaxHealth(boss))
                ).withStyle(ChatFormatting.GRAY)));
        }
        for (net.minecraft.server.level.ServerPlayer p : playersHere()) {
            if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        }
        // This iterates a copy, since removePlayer changes the bar's player set.
        for (net.minecraft.server.level.ServerPlayer p : java.util.List.copyOf(bar.getPlayers())) {
            if (!playersHere().contains(p)) bar.removePlayer(p);
        }
    }

    private RaidSession session() { return RaidSession.atOrigin(originX); }

    private java.util.List<net.minecraft.server.level.ServerPlayer> playersHere() {
        java.util.List<net.minecraft.server.level.ServerPlayer> out = new java.util.ArrayList<>();
        for (net.minecraft.server.level.ServerPlayer p : java.util.List.copyOf(level.players())) {
            if (Math.abs(p.getX() - originX) <= 38) out.add(p);
        }
        return out;
    }

    private java.util.List<net.minecraft.server.level.ServerPlayer> livePlayers() {
        java.util.List<net.minecraft.server.level.ServerPlayer> out = new java.util.ArrayList<>();
        for (net.minecraft.server.level.ServerPlayer p : playersHere()) {
            if (p.isAlive() && !p.isSpectator()) out.add(p);
        }
        return out;
    }

    /**
     * Every pillar holds its own corner.
     *
     * A Quartz Pillar is a shulker, and is teleported back to its stored
     * anchor at floor height whenever it drifts 0.35 blocks or more from it.
     */
    private void anchorPillars() {
        for (Entity e : Entities.snapshot(level)) {
            if (!e.getTags().contains(CRYSTAL_TAG)) continue;
            if (Math.abs(e.getX() - originX) > 38) continue;
            CompoundTag tag = e.getPersistentData();
            if (!tag.contains(ANCHOR_X)) continue;
            double ax = tag.getDouble(ANCHOR_X), az = tag.getDouble(ANCHOR_Z);
            // Within 0.35 blocks on all three axes counts as in place.
            if (Math.abs(e.getX() - ax) < 0.35 && Math.abs(e.getZ() - az) < 0.35
                    && Math.abs(e.getY() - 41) < 0.35) continue;
            e.teleportTo(ax, 41, az);
            e.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
    }

    private int countTagged(String tag) {
        int n = 0;
        for (Entity e : Entities.snapshot(level)) {
            if (Math.abs(e.getX() - originX) > 38) continue;
            if (e.getTags().contains(tag) && e.isAlive()) n++;
        }
        return n;
    }

    private void despawnTagged(String tag) {
        for (Entity e : Entities.snapshot(level)) {
            if (!e.getTags().contains(tag)) continue;
            if (Math.abs(e.getX() - originX) > 38) continue;
            e.discard();
        }
    }

    private void say(BossVoice.Speaker speaker, String moment) {
        String line = BossVoice.pick(speaker, moment, playersHere());
        // Nothing is sent when no line is picked for this moment.
        if (line.isEmpty()) return;
        for (net.minecraft.server.level.ServerPlayer p : playersHere()) {
            // Gray speaker prefix, white italic line; the dialogue service shows it alongside.
            p.sendSystemMessage(Component.literal("Warden: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(line).withStyle(ChatFormatting.WHITE, ChatFormatting.ITALIC)));
            com.calvetra.craftfall.dialogue.DialogueService.say(p, com.calvetra.craftfall.dialogue.Speaker.WARDEN, boss, line);
        }
    }

    private void announce(String line) {
        for (net.minecraft.server.level.ServerPlayer p : playersHere()) {
            p.displayClientMessage(Component.literal(line).withStyle(ChatFormatting.GOLD), false);
        }
    }

    /**
     * Tears down every fight artifact: the boss, minions, crystals and mirages
     * in the hall, and every live fight's bar.
     */
    public static void despawnAll(net.minecraft.server.MinecraftServer server) {
        ServerLevel hall = server.getLevel(CFWorld.JUDGEMENT);
        if (hall != null) {
            for (Entity e : Entities.snapshot(hall)) {
                // Players are never discarded, even if they carry a fight tag.
                if (e instanceof net.minecraft.world.entity.player.Player) continue;
                if (e.getTags().contains(BOSS_TAG) || e.getTags().contains(CRYSTAL_TAG)
                    || e.getTags().contains(ADD_TAG) || e.getTags().contains(MIRAGE_TAG)) e.discard();
            }
        }
        // ...and detach every session's live fight.
        for (RaidSession s : RaidSession.all()) {
            JudgementBoss fight = s.getBoss();
            if (fight == null) continue;
            fight.bar.removeAllPlayers();
            fight.bar.setVisible(false);
            // Only the bar is detached here. The fight's own phase is not changed.
            s.setBoss(null);
        }
    }
}
