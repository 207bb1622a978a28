package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Pathway PASSIVES and their CHARGE sources; the ABILITIES themselves live in
 * {@link PathwayAbilities}.
 */
public class PathwayRuntime {
	/** Ticks after a landed hit during which charge does not decay. */
	private static final int BUILD_GRACE_TICKS = 60;

	/**
	 * LAST hit-landed tick per attacker (non-persisted).
	 */
	private static final Map<UUID, Integer> LAST_HIT = new HashMap<>();

	private static Pathway pathOf(ServerPlayer p) {
		return Pathway.byId(p.getData(CFAttachments.PLAYER_DATA).getPathway());
	}

	@SubscribeEvent
	public void onTick(ServerTickEvent.Post event) {
		int now = event.getServer().getTickCount();
		for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
			Pathway path = pathOf(p);
			if (path == Pathway.NONE) continue;
			boolean running = ClassAbility.isRunning(p);
			// A player with no recorded hit defaults to -9999, so they count as not fighting from
			// tick 0 onward.
			boolean fighting = now - LAST_HIT.getOrDefault(p.getUUID(), -9999) < BUILD_GRACE_TICKS;
			// Decay applies only every 60 ticks, and only outside a fight and a running ability.
			// Paladin and Drifter charge never decays here.
			if (!running && !fighting && now % 60 == 0) {
				float decay = switch (path) {
					case BERSERKER -> PathwayAbilities.RAGE_DECAY;
					case COMMANDO -> PathwayAbilities.ORBITAL_DECAY;
					default -> 0f;
				};
				if (decay > 0f) ClassAbility.setCharge(p, Math.max(0f, ClassAbility.charged(p) - decay));
			}
			// The Drifter's bar refills on its own, full in LAUNCH_COOLDOWN ticks.
			if (path == Pathway.DRIFTER) ClassAbility.addCharge(p, 1f / PathwayAbilities.LAUNCH_COOLDOWN);
			// Running abilities act every 20 ticks, and only Paladin and Commando have a pulse.
			if (!running || now % 20 != 0) continue;
			if (path == Pathway.PALADIN) PathwayAbilities.Faith.pulse(p);
			if (path == Pathway.COMMANDO) PathwayAbilities.Orbital.tickBeam(p);
		}
	}

	/**
	 * Berserker: a KILL extends a running Rage, otherwise it adds charge.
	 */
	@SubscribeEvent
	public void onKill(LivingDeathEvent event) {
		if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
		if (pathOf(p) != Pathway.BERSERKER) return;
		// A kill during Rage adds time instead of charge.
		if (ClassAbility.isRunning(p)) ClassAbility.extend(p, PathwayAbilities.RAGE_KILL_EXTENDS);
		else ClassAbility.addCharge(p, PathwayAbilities.RAGE_PER_KILL);
	}

	/**
	 * OUTGOING-damage passives. Runs LOWEST so it scales the damage left after
	 * the other handlers have applied theirs.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onOutgoing(LivingDamageEvent.Pre event) {
		if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
		Pathway path = pathOf(p);
		if (path == Pathway.NONE) return;
		float damage = event.getNewDamage();
		if (damage <= 0f) return;
		// Only hits that still deal damage after earlier handlers count as fighting.
		LAST_HIT.put(p.getUUID(), p.getServer().getTickCount());
		switch (path) {
			case BERSERKER -> { if (ClassAbility.isRunning(p)) damage *= PathwayAbilities.RAGE_MULTIPLIER; }
			case COMMANDO -> {
				double d = p.distanceTo(event.getEntity());
				// The bonus grows with distance up to 40 blocks. At 20 blocks it is +25%; at 40 or
				// more it is +50%.
				float share = (float) Math.min(1.0, d / 40.0);
				damage *= 1f + share * 0.5f;
				// Hits during the beam build no charge.
				if (!ClassAbility.isRunning(p)) {
					ClassAbility.addCharge(p, PathwayAbilities.ORBITAL_PER_HIT);
				}
			}
			case DRIFTER -> {
				double speed = Math.sqrt(
						p.getDeltaMovement().x * p.getDeltaMovement().x
								+ p.getDeltaMovement().z * p.getDeltaMovement().z);
				float share = (float) Math.min(1.0, speed / PathwayAbilities.MOMENTUM_FULL_SPEED);
				damage *= 1f + share * PathwayAbilities.MOMENTUM_MAX;
			}
			default -> { }
		}
		event.setNewDamage(damage);
	}

	/**
	 * INCOMING-damage passives: a running Faith nearby halves damage taken by
	 * other players; Paladins build charge from damage taken while Faith is not
	 * running; for non-Paladins, 75% of the rest is passed to the nearest Paladin
	 * in range that is above a quarter of its health.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public void onIncoming(LivingDamageEvent.Pre event) {
		// Runs at HIGH, before onOutgoing at LOWEST. In PvP the attacker's bonus therefore scales
		// what remains after halving and redirect.
		if (!(event.getEntity() instanceof ServerPlayer victim)) return;
		float damage = event.getNewDamage();
		if (damage <= 0f) return;
		Pathway mine = pathOf(victim);
		for (ServerPlayer other : nearbyPaladinsRunning(victim)) {
			// A Paladin's own Faith does not shield itself or its own target, and only one running
			// Faith applies, so several nearby do not stack.
			if (other == victim || other == event.getSource().getEntity()) continue;
			damage *= (1f - PathwayAbilities.FAITH_ALLY_DR);
			event.setNewDamage(damage);
			break;
		}
		if (mine == Pathway.PALADIN && !ClassAbility.isRunning(victim)) {
			float pool = Math.max(1f, victim.getMaxHealth());
			// Charge scales with max health: at 20 max health, 80 damage taken fills the bar. The
			// floor of 1 prevents division by zero.
			ClassAbility.addCharge(victim, damage / (pool * 4f));
		}

		// Paladins are never redirected from. Damage moved onto a guard re-enters this handler and
		// stops here, so it cannot chain.
		if (mine == Pathway.PALADIN) return;

		ServerPlayer guard = nearestRedirectingPaladin(victim, event.getSource().getEntity());
		if (guard == null) return;
		// Takes its share from the damage left after any Faith halving.
		float moved = damage * PathwayAbilities.REDIRECT_SHARE;
		event.setNewDamage(damage - moved);
		guard.hurt(guard.damageSources().generic(), moved);
	}

	private static List<ServerPlayer> nearbyPaladinsRunning(ServerPlayer near) {
		List<ServerPlayer> out = new ArrayList<>();
		AABB box = near.getBoundingBox().inflate(PathwayAbilities.FAITH_RADIUS);
		for (ServerPlayer o : near.level().getEntitiesOfClass(ServerPlayer.class, box)) {
			if (pathOf(o) == Pathway.PALADIN && ClassAbility.isRunning(o)) out.add(o);
		}
		return out;
	}

	private static ServerPlayer nearestRedirectingPaladin(ServerPlayer victim, net.minecraft.world.entity.Entity attacker) {
		// The search area is a cube of ±10 blocks, not a sphere.
		AABB box = victim.getBoundingBox().inflate(PathwayAbilities.REDIRECT_RADIUS);
		ServerPlayer best = null;
		double bestDist = Double.MAX_VALUE;
		for (ServerPlayer o : victim.level().getEntitiesOfClass(ServerPlayer.class, box)) {
			if (o == victim || o == attacker || pathOf(o) != Pathway.PALADIN || !o.isAlive()) continue;
			// Paladins below a quarter of their max health are passed over.
			if (o.getHealth() < o.getMaxHealth() * 0.25f) continue;
			double d = o.distanceToSqr(victim);
			if (d < bestDist) {
				bestDist = d;
				best = o;
			}
		}
		return best;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onHeal(LivingHealEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p)) return;
		// Runs at LOWEST, so this triples the amount after other heal handlers have set it.
		if (pathOf(p) == Pathway.PALADIN && ClassAbility.isRunning(p)) {
			event.setAmount(event.getAmount() * PathwayAbilities.FAITH_HEAL_MULTIPLIER);
		}
	}
}
