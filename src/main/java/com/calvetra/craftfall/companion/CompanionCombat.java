/*
 * Runs every server tick to drive each online player's companion. It first runs
 * CompanionService.expire, then moves the companion, and on ticks that are a multiple of its
 * kind's interval it makes the companion strike. Each strike's damage is the kind's perStrike
 * scaled by ownerScale, and hit credits the owner as the attacker. Targets come from
 * AbilityFx.targets with players and minions filtered out. onHurt cancels all incoming damage to
 * entities tagged craftfall_companion.
 */
package com.calvetra.craftfall.companion;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Each of the three companions strikes differently. Their damage comes from
 * their fixed DPS, scaled by the owner's summon bonus and rebirth stats.
 */
public class CompanionCombat {

	/** Base strike reach. */
	private static final double REACH = 16.0;

	/** Every BURST_EVERY ticks Vaskal's strike widens and hits BURST_MULTIPLIER times harder. */
	private static final int BURST_EVERY = 20 * 20;
	/**
	 * Burst strikes deal ten times the normal damage and reach 1.4 times as far.
	 */
	private static final double BURST_MULTIPLIER = 10.0;

	@SubscribeEvent
	public void onTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		int now = server.getTickCount();
		// Called once per tick, before any companion moves or strikes.
		CompanionService.expire(server);

		// Iterates over a snapshot, so the live player list is not walked while companions
		// teleport and deal damage.
		for (ServerPlayer owner : List.copyOf(server.getPlayerList().getPlayers())) {
			Mob mob = CompanionService.mobOf(owner);
			if (mob == null || !mob.isAlive()) continue;
			if (!(mob.level() instanceof ServerLevel level)) continue;
			CompanionKind kind = CompanionService.kindOf(owner);
			if (kind == null) continue;

			follow(mob, owner, kind);
			// follow runs every tick, but strikes are gated. WARDEN (interval 10) strikes at ticks
			// 0, 10, 20 and so on, VASKAL every 20 ticks and VESSEL every 70.
			if (now % kind.interval != 0) continue;
			strike(level, owner, mob, kind, now);
		}
	}

	// ==================================================== movement

	private void follow(Mob mob, ServerPlayer owner, CompanionKind kind) {
		double dist = mob.distanceToSqr(owner);
		// 1600 is 40 squared. A companion more than 40 blocks away, or in another level, is
		// teleported onto its owner.
		if (dist > 1600 || mob.level() != owner.level()) {
			// Keep up rather than be chased down the map.
			mob.teleportTo(owner.serverLevel(), owner.getX(), owner.getY(), owner.getZ(), java.util.Set.of(), mob.getYRot(), mob.getXRot());
			return;
		}
		// The Warden and Vaskal engage what is near you: a companion that
		// only ever walks at your heel is furniture, not a fighter.
		if (kind != CompanionKind.VESSEL && mob.level() instanceof ServerLevel lvl) {
			// Looks for enemies within 28 blocks. A null result clears the mob's target, and it
			// then returns to the owner once it is more than 6 blocks away (36 squared).
			LivingEntity prey = nearest(lvl, mob, 28.0);
			mob.setTarget(prey);
			if (prey != null) mob.getNavigation().moveTo(prey, 1.25);
			else if (mob.distanceToSqr(owner) > 36) mob.getNavigation().moveTo(owner, 1.1);
		}
		// The Vessel circles above its owner once every 200 ticks.
		if (kind == CompanionKind.VESSEL) {
			// The fraction tickCount % 200 / 200 sets the point on a circle of radius 4.5, 3.4
			// blocks above the owner. For example, at tick 50 the angle is π/2, which puts the
			// Vessel 4.5 blocks along +Z. Gravity is switched off every tick.
			double angle = mob.tickCount % 200 / 200.0 * Math.PI * 2.0;
			mob.setNoGravity(true);
			mob.teleportTo(owner.getX() + Math.cos(angle) * 4.5, owner.getY() + 3.4, owner.getZ() + Math.sin(angle) * 4.5);
		}
	}

	// ==================================================== the three strikes

	private void strike(ServerLevel level, ServerPlayer owner, Mob mob, CompanionKind kind, int now) {
		// perStrike is dps × interval / 20. For WARDEN that is 500,000 × 10 / 20 = 250,000, and
		// with an owner scale of 1.5 it becomes 375,000.
		double damage = kind.perStrike() * ownerScale(owner);

		switch (kind) {
			case WARDEN -> {
				// Slow and heavy: a judged swing at everything close.
				for (LivingEntity t : enemiesNear(level, mob, REACH)) hit(level, owner, t, damage);
				// A cosmetic ring at 60% of the strike reach.
				AbilityFx.ring(level, mob.position(), REACH * 0.6, CFParticles.SLASH_LIGHT.get(), 20);
			}
			case VESSEL -> {
				// A beam of embers to the nearest enemy, then a blast around it.
				LivingEntity near = nearest(level, mob, 24.0);
				// With no enemy within 24 blocks, the Vessel skips both the damage and the
				// effects.
				if (near == null) return;
				aim(level, mob, near);
				// The blast is centred on the target, so enemies within 5 blocks of it are hit
				// regardless of their distance from the Vessel.
				for (LivingEntity t : enemiesNear(level, near, 5.0)) hit(level, owner, t, damage);
				detonate(level, near.position());
			}
			case VASKAL -> {
				// Wide, with a periodic burst of much heavier damage.
				boolean burst = (now / BURST_EVERY) != ((now - kind.interval) / BURST_EVERY);
				double amount = burst ? damage * BURST_MULTIPLIER : damage;
				// A burst reaches 16 × 1.4 = 22.4 blocks.
				double reach = burst ? REACH * 1.4 : REACH;
				for (LivingEntity t : enemiesNear(level, mob, reach)) hit(level, owner, t, amount);
				if (burst) {
					swing(level, mob.position());
					owner.sendSystemMessage(Component.literal("Vaskal swings.").withStyle(ChatFormatting.DARK_PURPLE));
				}
			}
		}
	}

	private void aim(ServerLevel level, Mob mob, LivingEntity target) {
		Vec3 from = mob.position().add(0, 1.2, 0);
		Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
		// Starting at i = 1 places the 12 particles evenly from one twelfth of the way to the
		// target's mid-height, ending at the target itself.
		for (int i = 1; i <= 12; i++) {
			Vec3 p = from.add(to.subtract(from).scale(i / 12.0));
			AbilityFx.emit(level, CFParticles.EMBER.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
		}
	}

	/**
	 * Only particles and sound are produced here. The damage was already applied in strike.
	 */
	private void detonate(ServerLevel level, Vec3 at) {
		AbilityFx.ring(level, at, 5.0, CFParticles.EMBER.get(), 40);
		AbilityFx.ring(level, at.add(0, 1.4, 0), 3.2, CFParticles.SPARK.get(), 28);
		for (int h = 0; h < 6; h++) {
			AbilityFx.emit(level, CFParticles.EMBER.get(), at.x, at.y + h * 0.7, at.z, 6, 0.5, 0.2, 0.5, 0.06);
		}
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 0.5, at.z, 2, 1.4, 0.3, 1.4, 0);
		level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2f, 0.6f);
	}

	private void swing(ServerLevel level, Vec3 at) {
		// Three rings at radii 8, 16 and 24, rising 0.6 blocks each.
		for (int r = 1; r <= 3; r++) {
			AbilityFx.ring(level, at.add(0, r * 0.6, 0), REACH * 0.5 * r, CFParticles.VOIDMOTE.get(), 44);
		}
		for (int h = 0; h < 8; h++) {
			AbilityFx.emit(level, CFParticles.SLASH_DARK.get(), at.x, at.y + h * 0.8, at.z, 5, 0.9, 0.3, 0.9, 0.05);
		}
		// The outer ring matches the 22.4-block burst reach.
		AbilityFx.ring(level, at, REACH * 1.4, CFParticles.SPARK.get(), 60);
		level.playSound(null, BlockPos.containing(at), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.4f, 0.7f);
	}

	// ================================================================ damage

	private double ownerScale(ServerPlayer owner) {
		// The bonuses add together rather than multiply. A summon bonus of 0.3 and a rebirth bonus
		// of 0.2 give 1.5.
		return 1.0 + ArmorSetManager.summonBonus(owner) + RebirthService.dataOf(owner).bonusAllStats();
	}

	private void hit(ServerLevel level, ServerPlayer owner, LivingEntity target, double amount) {
		// Using the playerAttack source makes the owner the credited attacker. The damage is
		// narrowed to a float.
		target.hurt(level.damageSources().playerAttack(owner), (float) amount);
	}

	private List<LivingEntity> enemiesNear(ServerLevel level, Entity around, double radius) {
		List<LivingEntity> out = new ArrayList<>();
		for (LivingEntity e : AbilityFx.targets(level, around.position(), radius)) {
			// Every Player is excluded, including the owner, along with anything MinionSystem
			// marks as a minion.
			if (e instanceof Player || MinionSystem.isMinion(e)) continue;
			out.add(e);
		}
		return out;
	}

	private LivingEntity nearest(ServerLevel level, Mob mob, double radius) {
		// Compares squared distances. The strict < keeps the first entity found on ties, and the
		// result is null when the list is empty.
		LivingEntity best = null; double bestDist = Double.MAX_VALUE;
		for (LivingEntity e : enemiesNear(level, mob, radius)) {
			double d = mob.distanceToSqr(e);
			if (d < bestDist) { bestDist = d; best = e; }
		}
		return best;
	}

	/** Companions take no damage. */
	@SubscribeEvent
	public void onHurt(LivingIncomingDamageEvent event) {
		// Only entities carrying the craftfall_companion tag are affected, and all of their
		// incoming damage is cancelled.
		if (!event.getEntity().getTags().contains("craftfall_companion")) return;
		event.setCanceled(true);
	}
}
