package com.calvetra.craftfall.companion;

import com.calvetra.craftfall.registry.CFEntities;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public enum CompanionKind {
	/**
	 * Per strike: VESSEL 70 ticks gives 3.5 s × 2,000,000 = 7,000,000. WARDEN gives 0.5 × 500,000
	 * = 250,000. VASKAL gives 1 × 1,000,000. Lifetimes are 4800, 1200 and 1500 ticks.
	 */
	VESSEL("The Vessel", ChatFormatting.GOLD, () -> EntityType.GHAST, 20 * 60 * 4, 2_000_000, 14 * 5),
	WARDEN("Warden of Judgement", ChatFormatting.AQUA, () -> CFEntities.WARDEN_OF_JUDGEMENT.get(), 20 * 60, 500_000, 10),
	VASKAL("Vaskal, the Riven", ChatFormatting.DARK_PURPLE, () -> EntityType.ENDERMITE, 20 * 75, 1_000_000, 4 * 5);

	public final String display;
	public final ChatFormatting colour;
	/**
	 * The Supplier delays resolving the entity type until type() is called.
	 */
	private final java.util.function.Supplier<EntityType<? extends Mob>> type;

	/** How long it walks with you, in ticks. */
	public final int lifetime;
	/** Damage the companion does per second. Scales with the owner's summon damage. */
	public final double dps;
	/** Ticks between its strikes. */
	public final int interval;

	CompanionKind(String display, ChatFormatting colour, java.util.function.Supplier<EntityType<? extends Mob>> type, int lifetime, double dps, int interval) {
		this.display = display;
		this.colour = colour;
		this.type = type;
		this.lifetime = lifetime;
		this.dps = dps;
		this.interval = interval;
	}

	/** Damage per strike: DPS times the interval in seconds. */
	public double perStrike() { return dps * (interval / 20.0); }

	/**
	 * Resolved again on every call.
	 */
	public EntityType<? extends Mob> type() { return type.get(); }
}
