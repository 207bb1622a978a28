/*
 * Holds the fixed catalogue of timed plate events as static BiomeDef constants, each built by
 * BiomeDef.of with arguments in the order id, name, colour, start and end messages, rate
 * denominator, enemy budget, spawn interval in ticks, enemy list, boss list, fixed time, storm
 * flag, surface block, tier and hardmode flag. The five non-hardmode entries span tiers 1 to 5 and
 * the ten hardmode entries span tiers 4 to 10, so BiomeDef's tier-driven weight, boss chance and
 * stat multipliers climb through the list.
 */
package com.calvetra.craftfall.biome;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

public class CFBiomes {

	/**
	 * Wraps List.of, so each roster is unmodifiable and a null entry fails at class load; an empty
	 * call would give an empty list, for which BiomeDef.rollBoss returns null without drawing a
	 * random number.
	 */
	private static List<EntityType<?>> mobs(EntityType<?>... types) {
		return List.of(types);
	}

	/**
	 * Tier 1 gives the largest spawn weight, 1000 × 0.62^0 = 1000, which drops to 1000 / 14 = 71
	 * once hardmode is unlocked, and its single boss appears on only 30 percent of rolls.
	 */
	public static final BiomeDef VERDANT_SURGE = BiomeDef.of(
			"verdant_surge", "Verdant Surge", ChatFormatting.GREEN,
			"Green things stir, and the air turns thick with pollen...",
			"The surge recedes into the soil.",
			120, 22, 100, mobs(EntityType.CAVE_SPIDER, EntityType.WITCH, EntityType.SPIDER), mobs(EntityType.ZOMBIE),
			6000L, true, Blocks.MOSS_BLOCK, 1, false);

	public static final BiomeDef MOONLIT_VEIL = BiomeDef.of(
			"moonlit_veil", "Moonlit Veil", ChatFormatting.DARK_PURPLE,
			"The moon drags a pale veil across the island...",
			"The veil thins, and daylight returns.",
			90, 27, 100, mobs(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.PHANTOM), mobs(EntityType.WITHER_SKELETON, EntityType.PHANTOM),
			18000L, false, Blocks.PODZOL, 2, false);

	public static final BiomeDef CINDERFALL = BiomeDef.of(
			"cinderfall", "Cinderfall", ChatFormatting.GOLD,
			"Ash begins to fall. Something below is burning...",
			"The last cinders wink out.",
			150, 20, 88, mobs(EntityType.BLAZE, EntityType.MAGMA_CUBE), mobs(EntityType.BLAZE, EntityType.MAGMA_CUBE),
			13000L, false, Blocks.NETHERRACK, 3, false);

	/**
	 * Tier 4 takes the extra cut: 1000 × 0.62^3 truncates to 238, then 238 × 45 / 100 = 107, and
	 * with hardmode unlocked 107 / 14 = 7.
	 */
	public static final BiomeDef HOARFROST = BiomeDef.of(
			"hoarfrost", "Hoarfrost", ChatFormatting.AQUA,
			"A killing cold rolls in off nothing at all...",
			"The frost lets go of the ground.",
			135, 24, 93, mobs(EntityType.STRAY, EntityType.SKELETON, EntityType.POLAR_BEAR), mobs(EntityType.STRAY, EntityType.POLAR_BEAR),
			16000L, true, Blocks.SNOW_BLOCK, 4, false);

	public static final BiomeDef HOLLOW_MARCH = BiomeDef.of(
			"hollow_march", "Hollow March", ChatFormatting.DARK_GRAY,
			"Something is walking up out of the ground...",
			"The march breaks apart and sinks away.",
			160, 31, 75, mobs(EntityType.ZOMBIE, EntityType.HUSK, EntityType.ZOMBIE_VILLAGER, EntityType.VINDICATOR), mobs(EntityType.RAVAGER, EntityType.WITHER_SKELETON),
			17500L, false, Blocks.SOUL_SOIL, 5, false);

	/**
	 * Same tier as HOARFROST and so the same base weight of 107, but the hardmode flag keeps that
	 * 107 after hardmode is unlocked and multiplies regular enemy damage by 1.9, turning (1.5 + 3
	 * × 0.55) × 1.12 = 3.528 into about 6.70.
	 */
	public static final BiomeDef ASHFALL = BiomeDef.of(
			"ashfall", "Ashfall", ChatFormatting.DARK_GRAY,
			"Grey snow starts falling, and it is not snow.",
			"The ash settles.",
			110, 29, 75, mobs(EntityType.HUSK, EntityType.BLAZE, EntityType.ZOMBIFIED_PIGLIN), mobs(EntityType.WITHER_SKELETON, EntityType.ZOMBIFIED_PIGLIN),
			14000L, false, Blocks.GRAY_CONCRETE_POWDER, 4, true);

	public static final BiomeDef GLASSING = BiomeDef.of(
			"glassing", "The Glassing", ChatFormatting.AQUA,
			"The ground turns to glass under something very hot.",
			"The glass cracks and crumbles away.",
			140, 27, 70, mobs(EntityType.BLAZE, EntityType.MAGMA_CUBE, EntityType.STRAY), mobs(EntityType.BLAZE, EntityType.STRAY),
			6000L, false, Blocks.GLASS, 5, true);

	public static final BiomeDef ROTBLOOM = BiomeDef.of(
			"rotbloom", "Rotbloom", ChatFormatting.DARK_GREEN,
			"Something enormous is flowering, and it smells wrong.",
			"The blooms wither back into the dirt.",
			150, 33, 63, mobs(EntityType.HUSK, EntityType.CAVE_SPIDER, EntityType.WITCH, EntityType.SILVERFISH), mobs(EntityType.WITCH, EntityType.CAVE_SPIDER, EntityType.RAVAGER),
			17000L, true, Blocks.CRIMSON_NYLIUM, 5, true);

	/**
	 * From tier 6 upward bossChancePercent returns 100, so rollBoss always picks one of these
	 * three bosses, each equally likely.
	 */
	public static final BiomeDef SILENT_HOUR = BiomeDef.of(
			"silent_hour", "The Silent Hour", ChatFormatting.DARK_BLUE,
			"Every sound in the world drops out at once.",
			"Noise returns, and it is a relief.",
			170, 31, 70, mobs(EntityType.PHANTOM, EntityType.VEX, EntityType.SKELETON), mobs(EntityType.VINDICATOR, EntityType.PHANTOM, EntityType.EVOKER),
			18000L, false, Blocks.BLACK_CONCRETE, 6, true);

	public static final BiomeDef IRONSTORM = BiomeDef.of(
			"ironstorm", "Ironstorm", ChatFormatting.GRAY,
			"The sky fills with something that rings when it lands.",
			"The last shards clatter and stop.",
			190, 29, 54, mobs(EntityType.IRON_GOLEM, EntityType.VINDICATOR, EntityType.PILLAGER), mobs(EntityType.IRON_GOLEM, EntityType.PILLAGER),
			13000L, true, Blocks.IRON_BLOCK, 6, true);

	public static final BiomeDef VERMILION = BiomeDef.of(
			"vermilion", "Vermilion Tide", ChatFormatting.RED,
			"A red line crosses the horizon and keeps coming.",
			"The tide pulls back out.",
			220, 36, 48, mobs(EntityType.HUSK, EntityType.ZOMBIE_VILLAGER, EntityType.RAVAGER, EntityType.VINDICATOR), mobs(EntityType.RAVAGER, EntityType.VINDICATOR, EntityType.WITHER_SKELETON),
			16000L, false, Blocks.RED_CONCRETE, 7, true);

	public static final BiomeDef WITCHLIGHT = BiomeDef.of(
			"witchlight", "Witchlight", ChatFormatting.LIGHT_PURPLE,
			"Pale lights drift in, and they are looking for you.",
			"The lights scatter and go out.",
			250, 33, 54, mobs(EntityType.VEX, EntityType.EVOKER, EntityType.WITCH, EntityType.PHANTOM), mobs(EntityType.EVOKER, EntityType.WITCH, EntityType.VEX),
			18000L, false, Blocks.WARPED_NYLIUM, 7, true);

	public static final BiomeDef THE_QUIET = BiomeDef.of(
			"the_quiet", "The Quiet", ChatFormatting.DARK_AQUA,
			"Something below is listening. Try not to be interesting.",
			"Whatever it was loses interest.",
			300, 38, 48, mobs(EntityType.WARDEN, EntityType.SKELETON, EntityType.PHANTOM), mobs(EntityType.WARDEN, EntityType.PHANTOM),
			18000L, false, Blocks.SCULK, 8, true);

	public static final BiomeDef LAST_SUMMER = BiomeDef.of(
			"last_summer", "Last Summer", ChatFormatting.GOLD,
			"Warm light, birdsong, and absolutely nothing kind in it.",
			"The warmth drains out of the air.",
			420, 40, 41, mobs(EntityType.RAVAGER, EntityType.EVOKER, EntityType.IRON_GOLEM, EntityType.VINDICATOR), mobs(EntityType.RAVAGER, EntityType.EVOKER, EntityType.IRON_GOLEM),
			6000L, false, Blocks.YELLOW_CONCRETE, 9, true);

	/**
	 * Highest tier here; its boss damage is 33.6 × 1.26^9 × 2.6 and its regular enemies gain (10 −
	 * 1) × 4 = 36 armour.
	 */
	public static final BiomeDef UNMAKING = BiomeDef.of(
			"unmaking", "The Unmaking", ChatFormatting.DARK_RED,
			"The plate begins to forget what it was.",
			"The world remembers itself.",
			700, 45, 41, mobs(EntityType.WARDEN, EntityType.RAVAGER, EntityType.EVOKER, EntityType.WITHER_SKELETON), mobs(EntityType.WARDEN, EntityType.RAVAGER, EntityType.EVOKER),
			18000L, true, Blocks.CRYING_OBSIDIAN, 10, true);

	/**
	 * Must stay after every constant because static fields initialise in textual order; declared
	 * earlier it would see null constants and List.of would throw during class loading.
	 */
	public static final List<BiomeDef> ALL = List.of(
			VERDANT_SURGE, MOONLIT_VEIL, CINDERFALL, HOARFROST, HOLLOW_MARCH,
			ASHFALL, GLASSING, ROTBLOOM, SILENT_HOUR, IRONSTORM,
			VERMILION, WITCHLIGHT, THE_QUIET, LAST_SUMMER, UNMAKING);
}
