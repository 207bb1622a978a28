package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.shield.ShieldService;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The five Pathway ABILITIES (and their charge sources), one {@link ClassAbility} per
 * pathway: Berserker {@link Rage}, Paladin {@link Faith}, Commando {@link Orbital},
 * Drifter {@link Launch} (Ride the Drop), Chronomancer {@link Chronomancer}.
 * {@link PathwayRuntime} handles the PASSIVE scaling (berserker damage,
 * commando ramp, drifter momentum, paladin damage-resistance/heal).
 */
public class PathwayAbilities {

	/** Registers each pathway's ability. */
	public static void registerAll() {
		ClassAbility.register(Pathway.BERSERKER, new Rage());
		ClassAbility.register(Pathway.PALADIN, new Faith());
		ClassAbility.register(Pathway.COMMANDO, new Orbital());
		ClassAbility.register(Pathway.DRIFTER, new Launch());
		ClassAbility.register(Pathway.CHRONOMANCER, new Chronomancer());
	}

	/** Berserker, RAGE: 2x outgoing damage. */
	public static final float RAGE_PER_KILL = 0.10f;
	/**
	 * Applied every 60 ticks while not fighting and not raging. A full bar drains in 10 steps (30
	 * seconds), and at RAGE_PER_KILL it takes 10 kills to fill.
	 */
	public static final float RAGE_DECAY = 0.10f;
	/**
	 * 660 ticks is 33 seconds. Each kill during Rage adds RAGE_KILL_EXTENDS, 60 ticks (3 seconds).
	 */
	public static final int RAGE_DURATION = 660;
	public static final int RAGE_KILL_EXTENDS = 60;
	public static final float RAGE_MULTIPLIER = 2.0f;

	/** Paladin, FAITH: a protective pulse + a damage-share barrier for nearby allies. */
	public static final int FAITH_DURATION = 400;
	public static final double FAITH_RADIUS = 10.0;
	public static final float FAITH_ALLY_DR = 0.5f;
	public static final float FAITH_HEAL_MULTIPLIER = 3.0f;
	/**
	 * Share of an ally's damage moved onto the nearest Paladin. For example, 10 damage leaves 2.5
	 * on the ally and puts 7.5 on the Paladin.
	 */
	public static final float REDIRECT_SHARE = 0.75f;
	public static final double REDIRECT_RADIUS = 10.0;

	/** Commando, ORBITAL: a 150-hit build, then a 160-tick beam. */
	public static final int ORBITAL_HITS = 150;
	/**
	 * 1/150, so 150 hits fill the bar. ORBITAL_DECAY is 10 hits' worth, so an idle full bar drains
	 * in 15 steps of 60 ticks (45 seconds).
	 */
	public static final float ORBITAL_PER_HIT = 0.006666667f;
	public static final float ORBITAL_DECAY = 0.06666667f;
	/**
	 * The beam pulses every 20 ticks while running, about 8 strikes over 160 ticks.
	 */
	public static final int ORBITAL_DURATION = 160;
	public static final double ORBITAL_RADIUS = 7.5;
	public static final float ORBITAL_MULTIPLIER = 3.0f;
	/** Strike spot per caster, pinned when the ability is activated and read
	 *  back while the beam runs. */
	public static final Map<UUID, Vec3> ORBITAL_TARGET = new HashMap<>();

	/** Drifter, RIDE THE DROP: same charge-cast pattern as Rage/Faith/Orbital, not a
	 *  tap-dash; the hold sets how hard it launches. */
	public static final int LAUNCH_MAX_HOLD = 20;

	public static final int LAUNCH_COOLDOWN = 120;
	/** Momentum: outgoing damage scales with horizontal speed, capped at this speed. */
	public static final double MOMENTUM_FULL_SPEED = 0.62;
	public static final float MOMENTUM_MAX = 1.0f;

	/**
	 * Berserker, RAGE: win a fight or purge the pain.
	 */
	public static class Rage implements ClassAbility {
		@Override
		public float charge(ServerPlayer p) {
			return ClassAbility.charged(p);
		}

		@Override
		public boolean running(ServerPlayer p) {
			return ClassAbility.isRunning(p);
		}

		@Override
		public boolean activate(ServerPlayer p) {
			if (ClassAbility.isRunning(p)) return false;
			// Charge must be full (1.0). It is spent before the run starts.
			if (ClassAbility.charged(p) < 1f) return false;
			ClassAbility.setCharge(p, 0f);
			ClassAbility.run(p, RAGE_DURATION);
			p.level().playSound(null, p.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1f, 0.7f);
			p.displayClientMessage(Component.literal("RAGE").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
			return true;
		}

		@Override
		public ClassBars.Bar bar(ServerPlayer p) {
			boolean live = ClassAbility.isRunning(p);
			return new ClassBars.Bar("Rage", live ? ClassAbility.runningFraction(p, RAGE_DURATION) : ClassAbility.charged(p),
					live ? 0xFFCF2020 : 0xFF8A3030, live,
					live ? "2x damage" : (int) (ClassAbility.charged(p) * 100f) + " / 100");
		}
	}

	/**
	 * Paladin, FAITH: hold your ground while the stars endure. A protective
	 * PULSE every second for the ability's duration.
	 */
	public static class Faith implements ClassAbility {
		@Override
		public float charge(ServerPlayer p) {
			return ClassAbility.charged(p);
		}

		@Override
		public boolean running(ServerPlayer p) {
			return ClassAbility.isRunning(p);
		}

		@Override
		public boolean activate(ServerPlayer p) {
			if (ClassAbility.isRunning(p)) return false;
			if (ClassAbility.charged(p) < 1f) return false;
			ClassAbility.setCharge(p, 0f);
			ClassAbility.run(p, FAITH_DURATION);
			p.level().playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.4f);
			p.displayClientMessage(Component.literal("FAITH").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
			return true;
		}

		@Override
		public ClassBars.Bar bar(ServerPlayer p) {
			boolean live = ClassAbility.isRunning(p);
			return new ClassBars.Bar("Faith", live ? ClassAbility.runningFraction(p, FAITH_DURATION) : ClassAbility.charged(p),
					live ? 0xFFFFD24A : 0xFFA98A32, live,
					live ? "sheltering" : (int) (ClassAbility.charged(p) * 100f) + "%");
		}

		/** One protective pulse: smite foes around, heal nearby allies (by Shield level + Level). */
		public static void pulse(ServerPlayer p) {
			if (!(p.level() instanceof ServerLevel level)) return;
			int shield = ShieldService.levelOf(p);
			int plevel = p.getData(CFAttachments.PLAYER_DATA).getLevel();
			// For example, Shield 2 and Level 10 give (16 + 20) × 1.5 = 54 magic damage to each
			// non-player and 13.5 healing to each player. The caster is healed too, because its
			// own box lies inside the search box, and onHeal triples that heal while Faith runs.
			float power = (8f * shield + 20f) * (1f + 0.05f * plevel);
			// The box is an inflated bounding box, so the reach is a cube of ±10 blocks around the
			// caster, not a sphere.
			AABB box = p.getBoundingBox().inflate(FAITH_RADIUS);
			for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
				if (e instanceof ServerPlayer ally) {
					ally.heal(power * 0.25f);
				} else {
					e.hurt(level.damageSources().magic(), power);
				}
			}
			level.sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1, p.getZ(), 40, 5, 0.6, 5, 0.02);
		}
	}

	/**
	 * Commando, ORBITAL: gather the sky's fury, then loose it as a towering beam
	 * on the spot you aim. {@link PathwayRuntime} charges it on hits; the beam
	 * strikes in pulses while running.
	 */
	public static class Orbital implements ClassAbility {
		@Override
		public float charge(ServerPlayer p) {
			return ClassAbility.charged(p);
		}

		@Override
		public boolean running(ServerPlayer p) {
			return ClassAbility.isRunning(p);
		}

		@Override
		public boolean activate(ServerPlayer p) {
			if (ClassAbility.isRunning(p)) return false;
			if (ClassAbility.charged(p) < 1f) return false;
			// The spot is 24 blocks along the look direction, but its height is pinned to the
			// caster's feet rather than the aimed height.
			Vec3 aim = p.getEyePosition().add(p.getLookAngle().scale(24));
			ORBITAL_TARGET.put(p.getUUID(), new Vec3(aim.x, p.getY(), aim.z));
			ClassAbility.setCharge(p, 0f);
			ClassAbility.run(p, ORBITAL_DURATION);
			p.level().playSound(null, p.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.4f, 0.8f);
			p.displayClientMessage(Component.literal("ORBITAL STRIKE").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
			return true;
		}

		@Override
		public ClassBars.Bar bar(ServerPlayer p) {
			boolean live = ClassAbility.isRunning(p);
			return new ClassBars.Bar("Orbital", live ? ClassAbility.runningFraction(p, ORBITAL_DURATION) : ClassAbility.charged(p),
					live ? 0xFF6FE8FF : 0xFF3A7A8A, live,
					live ? "firing" : (int) (ClassAbility.charged(p) * ORBITAL_HITS) + " / " + ORBITAL_HITS);
		}

		/** One beam pulse: strike every non-player in the column at the aimed spot. */
		public static void tickBeam(ServerPlayer p) {
			if (!(p.level() instanceof ServerLevel level)) return;
			Vec3 at = ORBITAL_TARGET.get(p.getUUID());
			if (at == null) return;
			// Recomputed every pulse from whatever is in the main hand at that moment, then
			// tripled.
			float base = StatSystem.listedDamage(p, p.getMainHandItem());
			float damage = base * ORBITAL_MULTIPLIER;
			// The column is 15 blocks wide and runs from 6 below to 12 above the pinned spot.
			AABB box = new AABB(at.x - ORBITAL_RADIUS, at.y - 6, at.z - ORBITAL_RADIUS,
					at.x + ORBITAL_RADIUS, at.y + 12, at.z + ORBITAL_RADIUS);
			for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
				// Players are never hit by the beam, including the caster.
				if (e instanceof ServerPlayer) continue;
				e.hurt(level.damageSources().playerAttack(p), damage);
			}
			level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 3, at.z, 60, 4.5, 3, 4.5, 0.1);
			level.playSound(null, BlockPos.containing(at), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1f, 1.6f);
		}
	}

	/**
	 * Drifter, RIDE THE DROP. Same charge-cast pattern as Rage/Faith/Orbital (not a
	 * tap-dash): hold to wind up (20 ticks = full launch), loose it for a leap
	 * scaled by the hold. The bar shows momentum (horizontal speed), which scales
	 * the Drifter's outgoing damage.
	 */
	public static class Launch implements ClassAbility {
		@Override
		public float charge(ServerPlayer p) {
			return ClassAbility.charged(p);
		}

		@Override
		public boolean running(ServerPlayer p) {
			// Launch never counts as running, so it gets no pulse or extension and can be cast
			// again as soon as charge reaches 1.
			return false;
		}

		@Override
		public boolean activate(ServerPlayer p) {
			if (ClassAbility.charged(p) < 1f) return false;
			ClassAbility.setCharge(p, 0f);
			// Hold ticks are clamped to 1..20, so a zero hold still launches as a 1-tick hold.
			int held = Math.min(LAUNCH_MAX_HOLD, Math.max(1, ClassAbility.heldOf(p)));
			// Power runs from 0.855 for a 1-tick hold to 1.9 for a full 20-tick hold.
			double power = 0.8 + (held / (double) LAUNCH_MAX_HOLD) * 1.1;
			Vec3 look = p.getLookAngle();
			// Vertical speed is the full power whatever the pitch. Horizontal speed is 60% of
			// power along the look direction.
			p.setDeltaMovement(look.x * power * 0.6, power, look.z * power * 0.6);
			// Marks the velocity change so the server sends it to the client.
			p.hurtMarked = true;
			// Clears fall distance gathered before the launch so it does not count toward fall
			// damage.
			p.resetFallDistance();
			p.level().playSound(null, p.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1f, 1.2f);
			return true;
		}

		@Override
		public ClassBars.Bar bar(ServerPlayer p) {
			float ready = ClassAbility.charged(p);
			double speed = new Vec3(p.getDeltaMovement().x, 0, p.getDeltaMovement().z).length();
			// Same formula as the Drifter case in PathwayRuntime.onOutgoing. For example, speed
			// 0.31 shows "1.50x". The highlight flag reflects full charge, not momentum.
			float momentum = (float) Math.min(1.0, speed / MOMENTUM_FULL_SPEED);
			return new ClassBars.Bar("Momentum", momentum, 0xFF6FD8E8, ready >= 1f,
					String.format("%.2fx", 1f + momentum * MOMENTUM_MAX));
		}
	}
}
