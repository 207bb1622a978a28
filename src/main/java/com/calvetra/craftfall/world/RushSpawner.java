package com.calvetra.craftfall.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Spawns common hostile mobs in the rush arena near a player. Spawned mobs are tagged
 * {@link RewardScaling#RUSH_TAG} and get boosted health and attack damage.
 */
public class RushSpawner {

	/** Common-mob pool; zombies appear twice, so they are picked twice as often. */
	private static final List<EntityType<?>> POOL = List.of(
			EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER,
			EntityType.ZOMBIE, EntityType.SLIME, EntityType.CAVE_SPIDER
	);

	private static final int CAP = 40;       // hard ceiling for arena spawns
	private static final int INTERVAL = 11;

	private int cooldown = 0;

	@SubscribeEvent
	public void onServerTick(ServerTickEvent.Post event) {
		if (++cooldown < INTERVAL) return;
		cooldown = 0;
		ServerLevel level = event.getServer().getLevel(CFWorld.RUSH);
		if (level == null) return;
		int alive = 0;
		for (Entity e : level.getAllEntities()) {
			if (e.isAlive() && e.getTags().contains(RewardScaling.RUSH_TAG)) alive++;
		}
		for (ServerPlayer player : level.players()) {
			// A Rush session spawns its own waves and waits for every mob with this tag to die.
			if (com.calvetra.craftfall.rush.RushSession.of(player) != null) continue;
			if (alive++ >= CAP) return;
			spawn(level, player);
		}
	}

	private void spawn(ServerLevel level, ServerPlayer near) {
		// The mob type is picked once, then tried at up to 12 positions.
		EntityType<?> type = POOL.get(level.random.nextInt(POOL.size()));
		BlockPos base = near.blockPosition();
		for (int attempt = 0; attempt < 12; attempt++) {
			// Offsets range from -20 to 19.
			int dx = level.random.nextInt(40) - 20;
			int dz = level.random.nextInt(40) - 20;
			int x = base.getX() + dx;
			int z = base.getZ() + dz;
			// Stay inside the arena, within 31 blocks of its centre on each axis.
			if (Math.abs(x) > 31 || Math.abs(z) > 31) continue;
			BlockPos pos = new BlockPos(x, 41, z);
			// distSqr is three-dimensional, so the gap between the player's Y and y41 also counts.
			if (pos.distSqr(base) < 8 * 8) continue; // not closer than 8 blocks to the player
			if (!level.getBlockState(pos).isAir()) continue;

			Entity e = type.create(level);
			if (e instanceof Mob mob) {
				mob.moveTo(x + 0.5, 41.0, z + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
				// Tagged so RewardScaling can scale rewards and loot.
				mob.addTag(RewardScaling.RUSH_TAG);
				// finalizeSpawn runs before the boosts, so the multipliers scale whatever base
				// values it leaves.
				mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
				// Boost health (x2.2) and attack damage (x1.3) over vanilla.
				AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
				// Health is reset after the boost so the mob starts at its new maximum.
				if (hp != null) { hp.setBaseValue(hp.getBaseValue() * 2.2); mob.setHealth(mob.getMaxHealth()); }
				AttributeInstance dmg = mob.getAttribute(Attributes.ATTACK_DAMAGE);
				if (dmg != null) { dmg.setBaseValue(dmg.getBaseValue() * 1.3); }
				level.addFreshEntity(mob);
				return;
			}
			// Any remaining attempts are abandoned as well.
			return; // the created entity was not a Mob; give up
		}
	}
}
