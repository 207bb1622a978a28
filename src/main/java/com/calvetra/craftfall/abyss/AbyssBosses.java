package com.calvetra.craftfall.abyss;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.dialogue.BossLines;
import com.calvetra.craftfall.mob.PowerScaling;
import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.registry.CFEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Builds the guardian that waits on each Abyss boss level.
 *
 *  Every fifth level holds a boss, drawn from the boss list of a biome picked
 *  by depth band:
 *      Levels 1-10    - an early biome pool.
 *      Levels 11-20   - a mid-game biome pool.
 *      Levels 21+     - a late biome pool.
 *
 *  Level 50 always holds The Warden of Judgement instead of a random draw.
 *
 *  Each guardian is tagged as an abyss boss and abyss mob, made persistent and
 *  glowing, plays its arrival lines, and is scaled well above its normal stats. */
public class AbyssBosses {

    /**
     * Tag that aliveIn searches for; summon adds it, so only guardians made here count as a living
     * boss.
     */
    public static final String BOSS_TAG = "craftfall_abyss_boss";
    /**
     * Cap on the max-health base value. Health above it is carried as a toughness multiplier
     * instead.
     */
    private static final double HEALTH_CAP = 1000.0;

    public static boolean isBossLevel(int levelNumber) {
        // Multiples of five, so level 50 counts too; summon then picks The Warden instead of a
        // biome boss.
        return levelNumber % 5 == 0;
    }

    /** Level 50 is guarded by The Warden itself. */
    public static boolean isWardenLevel(int levelNumber) {
        return levelNumber == 50;
    }

    /** Biome pool a candidate boss must come from, chosen by depth band (early/mid/end). */
    private static List<String> poolFor(int levelNumber) {
        // Bands are 1-10, 11-20 and 21+. Level 0 or below falls in the first band, and "glassing"
        // sits in both of the first two pools.
        if (levelNumber <= 10) return List.of("verdant_surge", "cinderfall", "hoarfrost",
                "hollow_march", "ashfall", "glassing");
        if (levelNumber <= 20) return List.of("glassing", "rotbloom", "silent_hour", "ironstorm");
        return List.of("vermilion", "witchlight", "the_quiet", "last_summer", "unmaking");
    }

    /** Picks which world biome's boss guards this level, deterministic from the level seed. */
    public static BiomeDef biomeFor(int originX, int levelNumber) {
        // Seeded only from the x passed in and the level number, so the same pair always picks the
        // same biome.
        RandomSource rand = RandomSource.create((long) originX * 1103515245L + (long) levelNumber * 12345L);
        List<String> want = poolFor(levelNumber);
        List<BiomeDef> pool = new ArrayList<>();
        for (BiomeDef def : CFBiomes.ALL) if (want.contains(def.id())) pool.add(def);
        // If no biome id matches, every biome is eligible, so the draw below is not made on an
        // empty list.
        if (pool.isEmpty()) pool = new ArrayList<>(CFBiomes.ALL);
        return pool.get(rand.nextInt(pool.size()));
    }

    /**
     * Drops the guardian into the chamber at {@code at}. Normally it is a random
     * boss from this level's biome; on level 50 it is The Warden of Judgement
     * instead. It is made fiercer, glows, stands its ground, plays its abyss
     * arrival lines, and is tagged as the level's boss. Returns null if no boss
     * could be made.
     */
    public static Mob summon(ServerLevel level, BlockPos at, int levelNumber) {
        RandomSource rand = level.random;
        EntityType<?> type;

        if (isWardenLevel(levelNumber)) {
            type = CFEntities.WARDEN_OF_JUDGEMENT.get();
        } else {
            // a boss from this level's biome
            BiomeDef def = biomeFor(at.getX(), levelNumber);
            List<EntityType<?>> bosses = def.bosses();
            // A biome with no bosses gives no guardian at all.
            if (bosses.isEmpty()) return null;
            type = bosses.get(rand.nextInt(bosses.size()));
        }

        // Covers both a failed create and a type that is not a Mob.
        if (!(type.create(level) instanceof Mob boss)) return null;

        // Centred on the block and standing one block above at, facing a random yaw.
        boss.moveTo(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, rand.nextFloat() * 360f, 0f);
        boss.addTag(BOSS_TAG);
        boss.addTag("craftfall_abyss_mob");
        // Records which level this guardian belongs to on the entity itself.
        boss.getPersistentData().putInt("craftfall_abyss_level", levelNumber);
        boss.setPersistenceRequired(); // a held guard must not despawn mid-fight
        boss.setGlowingTag(true);
        // arrival lines go to players within 96 blocks
        BossLines.abyssBoss(
                level.players().stream().filter(p -> p.distanceToSqr(boss) <= 96 * 96).toList(),
                boss, levelNumber, "arrive");

        // abyss scaling: health and damage follow depth; whatever exceeds the
        // attribute cap is carried over as a toughness / power multiplier.
        double health = AbyssScaling.healthFor(levelNumber) * 12.0;
        // Example: if healthFor gives 100, health is 1200. The base becomes 1000 and the toughness
        // multiplier 1.2.
        AttributeInstance hp = boss.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(Math.min(HEALTH_CAP, health));
            // Refill after raising the base, or the boss would start at its old health.
            boss.setHealth(boss.getMaxHealth());
        }
        if (health > HEALTH_CAP) ToughnessScaling.set(boss, health / HEALTH_CAP);

        double damage = AbyssScaling.damageFor(levelNumber) * 8.0;
        AttributeInstance atk = boss.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) {
            atk.setBaseValue(Math.min(1000.0, damage));
            if (damage > 1000.0) PowerScaling.set(boss, damage / 1000.0);
        } else {
            // With no attack attribute, the whole damage figure becomes the power multiplier, not
            // just the share above 1000.
            PowerScaling.set(boss, damage);
        }

        // a guardian of the deep holds its ground and hunts anyone who lingers
        AttributeInstance follow = boss.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow != null) follow.setBaseValue(64.0);
        AttributeInstance speed = boss.getAttribute(Attributes.MOVEMENT_SPEED);
        // Scales the current base by 35%, so it is applied once per summon.
        if (speed != null) speed.setBaseValue(speed.getBaseValue() * 1.35);
        AttributeInstance kb = boss.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // 1.0 is full knockback resistance.
        if (kb != null) kb.setBaseValue(1.0);

        if (boss instanceof PathfinderMob pf) {
            // the guard does not wait for you to be hit: it targets nearby players
            // and presses the melee. Guardians come from different base types, so
            // these goals are added generically.
            pf.targetSelector.addGoal(1, new HurtByTargetGoal(pf));
            pf.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(pf, Player.class, true));
            pf.goalSelector.addGoal(2, new MeleeAttackGoal(pf, 1.3, true));
        }

        // Added only after every tag, stat and goal is set.
        level.addFreshEntity(boss);
        return boss;
    }

    /** True while a living abyss boss remains in the level rooted at {@code originX}. */
    public static boolean aliveIn(ServerLevel level, int originX) {
        // A box 200 wide on x around originX, z from -100 to 100, and y from -40 to 200. Plan
        // keeps chamber centres within 70 of the origin on x and z.
        AABB box = new AABB(originX - 100, -40, -100, originX + 100, 200, 100);
        for (Mob m : level.getEntitiesOfClass(Mob.class, box))
            if (m.isAlive() && m.getTags().contains(BOSS_TAG)) return true;
        return false;
    }
}
