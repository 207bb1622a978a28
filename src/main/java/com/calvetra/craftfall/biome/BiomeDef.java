package com.calvetra.craftfall.biome;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * Tier drives every scaling method below. Tier 1 gives the neutral values: no armour bonus, scale
 * 1.0 and speed 1.0.
 */
public record BiomeDef(
		String id,
		String displayName,
		ChatFormatting color,
		String startMessage,
		String endMessage,
		int rateDenominator,
		int enemyBudget,
		int spawnIntervalTicks,
		List<EntityType<?>> enemies,
		List<EntityType<?>> bosses,
		long fixedTime,
		boolean storming,
		Block surface,
		int tier,
		boolean hardmode) {

	public static BiomeDef of(String id, String displayName, ChatFormatting color, String startMessage,
			String endMessage, int rateDenominator, int enemyBudget, int spawnIntervalTicks,
			List<EntityType<?>> enemies, List<EntityType<?>> bosses, long fixedTime, boolean storming,
			Block surface, int tier, boolean hardmode) {
		return new BiomeDef(id, displayName, color, startMessage, endMessage,
				rateDenominator, enemyBudget, spawnIntervalTicks, enemies, bosses, fixedTime, storming,
				surface, tier, hardmode);
	}

	/** Selection weight: lower tiers are more likely; once hardmode is unlocked, non-hardmode biomes become rare. */
	public int spawnWeight(boolean hardmodeUnlocked) {
		// The max is taken before the int cast. Worked: tier 1 gives 1000, tier 2 gives 620, tier
		// 3 gives 384, tier 6 gives 91 and tier 10 gives 13. The floor of 6 only applies from tier
		// 12.
		int base = (int) Math.max(6, 1000 * Math.pow(0.62, tier - 1));
		// Integer math: tier 4 is 238 * 45 / 100 = 107, and tier 5 is 147 * 35 / 100 = 51.
		if (tier == 4) base = base * 45 / 100; // spawn less often
		if (tier == 5) base = base * 35 / 100; // spawn less often
		// Dividing by 14 with a floor of 1 keeps every biome selectable. Tier 1 drops from 1000 to
		// 71, and tier 5 from 51 to 3.
		if (hardmodeUnlocked && !hardmode) return Math.max(1, base / 14);
		return base;
	}

	/** Percent chance that a boss is rolled at all. Higher tier = surer. */
	public int bossChancePercent() {
		if (tier <= 2) return 30;
		if (tier <= 3) return 50;
		if (tier <= 5) return 75;
		return 100;
	}

	/** Rolls a boss for this biome, or null if none appears. */
	public EntityType<?> rollBoss(RandomSource random) {
		// A null or empty boss list returns before any random draw, so the RNG is not advanced.
		if (bosses == null || bosses.isEmpty()) return null;
		// nextInt(100) yields 0..99, so the percentage is exact and tier 6+ never returns null
		// here.
		if (random.nextInt(100) >= bossChancePercent()) return null;
		// Each listed boss is equally likely, so a duplicate entry doubles its odds.
		return bosses.get(random.nextInt(bosses.size()));
	}

	// Per-tier scaling for regular enemies.
	private static final double HEALTH_PER_TIER = 30;
	private static final double DAMAGE_BASE = 1.5;
	private static final double DAMAGE_PER_TIER = 0.55;
	private static final double TIER_FACTOR = 1.12;

	/**
	 * Tier 1 gives 26 * 1.12 = 29.12, and tier 10 gives 296 * 1.12 = 331.52.
	 */
	public double healthMultiplier() { return (26.0 + (tier - 1) * HEALTH_PER_TIER) * TIER_FACTOR; }

	// Boss stats grow exponentially with tier; hardmode boosts boss damage further.
	public double bossHealth() { return 4704.0 * Math.pow(2.62, tier - 1); }
	public double bossDamage() { double base = 33.6 * Math.pow(1.26, tier - 1); return hardmode ? base * 2.6 : base; }

	/**
	 * Tier 1 gives 1.68, and tier 10 hardmode gives 7.224 * 1.9 ≈ 13.73.
	 */
	public double damageMultiplier() { double base = (DAMAGE_BASE + (tier - 1) * DAMAGE_PER_TIER) * TIER_FACTOR; return hardmode ? base * 1.9 : base; }

	public double bossMultiplier() { return 1.0 + Math.pow(tier, 1.35) * 0.22; }

	public double speedMultiplier() { return 1.0 + (tier - 1) * 0.06; }

	public float scaleBonus() { return 1.0f + (tier - 1) * 0.09f; }

	/** Extra armour per point of tier — makes mobs harder to chew through. */
	public double armorBonus() { return (tier - 1) * 4.0; }
}
