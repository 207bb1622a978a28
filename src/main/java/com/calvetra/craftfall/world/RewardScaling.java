package com.calvetra.craftfall.world;

import com.calvetra.craftfall.mob.ToughnessScaling;
import com.calvetra.craftfall.player.SkillTree;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Kill rewards (XP and coin payout). Mobs tagged {@link #RUSH_TAG} pay a quarter of the
 * normal rate.
 */
public class RewardScaling {
	/** Rush-zone mobs pay this fraction of the normal rate. */
	private static final float MULTIPLIER = 0.25F;
	public static final String RUSH_TAG = "craftfall_rush_mob";

	/** @return the factor applied to {@code entity}'s kill rewards, 1.0 outside the zone. */
	public static float multiplierFor(Entity entity) {
		// Only the tag matters; the mob type is not considered.
		return entity.getTags().contains(RUSH_TAG) ? MULTIPLIER : 1.0F;
	}

	/** Applies the player's skill-tree experience bonus to {@code xp}. */
	public static long withSkillBonus(ServerPlayer p, long xp) {
		// The long is multiplied as a float, so values above 2^24 lose precision, and the result
		// is truncated toward zero.
		return (long) (xp * (1.0f + SkillTree.experienceBonus(p)));
	}

	/**
	 * XP for a kill: 170 × 2.12^(tier − 1), with the tier read from the mob's
	 * {@code craftfall_tier} data (minimum 1), ×55 for event bosses, then scaled by
	 * {@link #multiplierFor}. Never less than 1.
	 */
	public static long xpFor(LivingEntity dead) {
		// getInt returns 0 when the key is absent, which the next line raises to 1.
		int tier = dead.getPersistentData().getInt("craftfall_tier");
		if (tier <= 0) tier = 1; // untagged/unknown -- minimum, never zero/negative
		// Tier 1 gives 170, tier 2 gives 360 (from 360.4) and tier 3 gives 764. A tier-1 event
		// boss gets 9350, or 2337 in the rush zone.
		long base = (long) (170 * Math.pow(2.12, tier - 1));
		if (dead.getTags().contains("craftfall_event_boss")) base *= 55;
		return Math.max(1, (long) (base * multiplierFor(dead)));
	}

	/**
	 * Coin payout for a kill: the mob's effective max health after
	 * {@link ToughnessScaling}, divided by 12 (at least 2), ×12 for event and judgement
	 * bosses, then scaled by {@link #multiplierFor}.
	 */
	public static long payoutFor(LivingEntity dead) {
		float effectiveMax = ToughnessScaling.effectiveMaxHealth(dead);
		// 20 health gives 1, which is raised to 2. 120 health gives 10.
		long base = Math.max(2, (long) (effectiveMax / 12.0f));
		boolean boss = dead.getTags().contains("craftfall_event_boss") || dead.getTags().contains("craftfall_judgement_boss");
		if (boss) base *= 12;
		// There is no floor here: a rush mob paying 2 gives 0.5, which truncates to 0.
		return (long) (base * multiplierFor(dead));
	}

	/** True for rush-zone mobs, which get reduced loot. */
	public static boolean isReducedLoot(Entity entity) {
		return entity.getTags().contains(RUSH_TAG);
	}
}
