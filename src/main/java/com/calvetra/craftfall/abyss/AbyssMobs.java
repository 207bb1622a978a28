package com.calvetra.craftfall.abyss;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.mob.PowerScaling;
import com.calvetra.craftfall.mob.ToughnessScaling;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Abyss encounters that actually fight back.
 *
 * <p>A mob in the Abyss is scaled by the level it stands on: health and damage follow the
 * curves in {@link AbyssScaling}, and whatever exceeds the attribute cap is carried by
 * {@link ToughnessScaling} and {@link PowerScaling}.
 */
public class AbyssMobs {

    /**
     * Spawned mobs carry this tag, and levelOf reads LEVEL_KEY only when the tag is present.
     */
    public static final String ABYSS_TAG = "craftfall_abyss_mob";
    public static final String LEVEL_KEY = "craftfall_abyss_level";
    /** Highest base value written to the health and attack attributes. */
    private static final double HEALTH_CAP = 1000;
    /**
     * Placement attempts per chamber, not guaranteed spawns: a roll outside the disc or onto a
     * blocked spot is simply skipped.
     */
    private static final int PER_CHAMBER = 7;

    private static EntityType<? extends Mob> pick(int levelNumber, RandomSource rand) {
        List<EntityType<? extends Mob>> pool;
        if (levelNumber <= 4)
            pool = List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER);
        else if (levelNumber <= 10)
            pool = List.of(EntityType.HUSK, EntityType.STRAY, EntityType.CAVE_SPIDER, EntityType.DROWNED);
        else if (levelNumber <= 18)
            pool = List.of(EntityType.WITHER_SKELETON, EntityType.PILLAGER, EntityType.VINDICATOR,
                    EntityType.ZOMBIFIED_PIGLIN);
        else
            pool = List.of(EntityType.WITHER_SKELETON, EntityType.RAVAGER, EntityType.EVOKER,
                    EntityType.PIGLIN_BRUTE);
        // Draws from the shared seeded RandomSource, so the order of calls decides which types
        // come out.
        return pool.get(rand.nextInt(pool.size()));
    }

    /** The display name given to every mob spawned on a level, tiered by depth. */
    public static String bandName(int levelNumber) {
        if (levelNumber <= 5) return "Abyssal Drifter";
        if (levelNumber <= 10) return "Abyssal Stalker";
        if (levelNumber <= 15) return "Abyssal Revenant";
        return "Abyssal Horror";
    }
    /**
     * Spawns a band into the level's chambers. Returns how many were placed. */
    public static int populate(ServerLevel level, int originX, int levelNumber, int atLeast) {
        // Boss levels get no band at all.
        if (AbyssBosses.isBossLevel(levelNumber)) return 0;
        int made = 0;
        // Seeded from origin and level, so the same level always replays the same sequence of
        // rolls.
        RandomSource rand = RandomSource.create(originX * 2654435761L + levelNumber * 40503L);
        for (AbyssCarver.Chamber c : AbyssCarver.plan(originX, levelNumber)) {
            for (int i = 0; i < PER_CHAMBER; i++) {
                // Spawns stay within 65% of the chamber radius, never under 2: radius 10 gives 6.
                int inner = Math.max(2, (int) (c.radius() * 0.65));
                // Offsets fall in [-inner, inner - 1].
                int dx = rand.nextInt(inner * 2) - inner, dz = rand.nextInt(inner * 2) - inner;
                // Keeps offsets inside the disc of radius inner; a rejected roll still uses up the
                // attempt.
                if (dx * dx + dz * dz > inner * inner) continue;
                BlockPos at = new BlockPos(c.x() + dx, c.y() + 1, c.z() + dz);
                // Needs two air blocks, so a two-tall mob is not placed inside the rock.
                if (!level.getBlockState(at).isAir() || !level.getBlockState(at.above()).isAir()) continue;
                if (spawn(level, at, levelNumber, rand) != null) made++;
            }
        }
        // Top up to atLeast by cycling through the chambers again, with a bounded number
        // of attempts.
        List<AbyssCarver.Chamber> rooms = AbyssCarver.plan(originX, levelNumber);
        // At most 800 extra attempts, so a crowded or blocked level cannot loop forever; an empty
        // plan skips the top-up.
        for (int attempt = 0; made < atLeast && attempt < 800 && !rooms.isEmpty(); attempt++) {
            AbyssCarver.Chamber c = rooms.get(attempt % rooms.size());
            int inner = Math.max(2, (int) (c.radius() * 0.65));
            int dx = rand.nextInt(inner * 2) - inner, dz = rand.nextInt(inner * 2) - inner;
            if (dx * dx + dz * dz > inner * inner) continue;
            BlockPos at = new BlockPos(c.x() + dx, c.y() + 1, c.z() + dz);
            if (!level.getBlockState(at).isAir() || !level.getBlockState(at.above()).isAir()) continue;
            if (spawn(level, at, levelNumber, rand) != null) made++;
        }
        return made;
    }

    public static Mob spawn(ServerLevel level, BlockPos at, int levelNumber, RandomSource rand) {
        Mob mob = pick(levelNumber, rand).create(level);
        // A type that fails to create is skipped, and populate does not count it.
        if (mob == null) return null;
        // Centres the mob on the block with a random yaw.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rand.nextFloat() * 360, 0);
        String band = bandName(levelNumber);
        mob.setCustomName(Component.literal(band));
        BestiaryCatalogue.remember(mob, band);
        mob.addTag(ABYSS_TAG);
        mob.getPersistentData().putInt(LEVEL_KEY, levelNumber);
        // Keeps the mob from despawning while the level is in play.
        mob.setPersistenceRequired();

        double health = AbyssScaling.healthFor(levelNumber);
        var hp = mob.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            // Level 2 asks 1850 health: the base becomes 1000, and 1.85 goes to ToughnessScaling.
            hp.setBaseValue(Math.min(HEALTH_CAP, health));
            // Set after raising the maximum, so the mob starts at full health.
            mob.setHealth(mob.getMaxHealth());
        }
        // Health beyond the cap is carried as a toughness multiplier.
        if (health > HEALTH_CAP)
            ToughnessScaling.set(mob, health / HEALTH_CAP);

        // Damage beyond the cap is carried as a power multiplier.
        double damage = AbyssScaling.damageFor(levelNumber);
        var atk = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) {
            // Same cap as health. Damage first passes 1000 at level 18, about 1176.
            atk.setBaseValue(Math.min(HEALTH_CAP, damage));
            if (damage > HEALTH_CAP)
                PowerScaling.set(mob, damage / HEALTH_CAP);
        } else {
            // No attribute to clamp, so the whole curve rides the multiplier.
            PowerScaling.set(mob, damage);
        }

        var follow = mob.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow != null) follow.setBaseValue(96);
        var speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        // Scales the type's own base speed by 1.45.
        if (speed != null) speed.setBaseValue(speed.getBaseValue() * 1.45);
        var kb = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Grows with depth, clamped to 1.0.
        if (kb != null) kb.setBaseValue(Math.min(1.0, 0.35 + levelNumber * 0.02));
        var reach = mob.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (reach != null) reach.setBaseValue(4.0);

        // Only pathfinding mobs get the hunt and melee goals; other types keep their own AI plus
        // the look goal.
        if (mob instanceof PathfinderMob pf) {
            pf.targetSelector.addGoal(1, new HurtByTargetGoal(pf));
            pf.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(pf, Player.class, true));
            pf.goalSelector.addGoal(2, new MeleeAttackGoal(pf, 1.35, true));
            pf.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(pf, 1.0));
        }
        mob.goalSelector.addGoal(7, new LookAtPlayerGoal(mob, Player.class, 24));

        // Rolls the type's equipment before the mob is added to the world.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Returns 0 for anything not spawned here, and callers treat 0 or below as not an Abyss mob.
     */
    public static int levelOf(Entity e) {
        if (!e.getTags().contains(ABYSS_TAG)) return 0;
        return e.getPersistentData().getInt(LEVEL_KEY);
    }
}
