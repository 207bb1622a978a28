package com.calvetra.craftfall.client;

import com.calvetra.craftfall.crucible.WeaponEffect;
import com.calvetra.craftfall.crucible.WeaponMods;
import com.calvetra.craftfall.registry.CFParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * While the player holds a weapon with a Crucible effect, a small ring of particles
 * matching that effect circles the main hand. Respects the particle setting.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class WeaponAura {

	private static int tick = 0;

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null) return;
		// The counter advances on every client tick, and particles spawn only on even ticks.
		if (++tick % 2 != 0) return;
		ItemStack held = player.getMainHandItem();
		WeaponEffect effect = WeaponMods.effectOf(held);
		if (effect == WeaponEffect.NONE) return;
		if (ParticleConfig.level == ParticleConfig.Level.OFF) return;

		ParticleOptions particle = particleFor(effect);
		if ((tick & 1) == 1) return;
		int density = ParticleConfig.scale(2);
		if (density <= 0) return;

		// The hand point is placed from the look direction: ahead and to the right of the body.
		Vec3 look = player.getLookAngle();
		// This is a horizontal vector at right angles to the look direction, pointing to the
		// player's right.
		Vec3 right = new Vec3(-look.z, 0, look.x).normalize();
		// The hand point sits 72% up the bounding box, 0.55 blocks ahead and 0.42 to the right.
		Vec3 hand = player.position().add(0, player.getBbHeight() * 0.72, 0)
				.add(look.scale(0.55)).add(right.scale(0.42));
		for (int i = 0; i < density; i++) {
			// Points circle the hand while bobbing up and down.
			double a = tick * 0.22 + 6.283185307179586 / density * i;
			double r = 0.26;
			mc.level.addParticle(particle,
					hand.x + Math.cos(a) * r,
					hand.y + Math.sin(a * 1.7) * 0.12,
					hand.z + Math.sin(a) * r,
					0, 0, 0);
		}
	}

	private static ParticleOptions particleFor(WeaponEffect effect) {
		return switch (effect) {
			// RAGE shares the cinder particle with EMBER, and effects not listed fall back to the
			// spark.
			case EMBER, RAGE -> CFParticles.CINDER.get();
			case FROSTY -> CFParticles.FROST.get();
			case THUNDERING -> CFParticles.STORM.get();
			case VENOMOUS -> CFParticles.VENOM.get();
			case LEECHING -> CFParticles.BLOOD.get();
			case SIPHONING -> CFParticles.SOUL.get();
			case GRAVITIC -> CFParticles.VOIDMOTE.get();
			case RADIANT -> CFParticles.HOLY.get();
			case RAVENOUS -> CFParticles.EMBER.get();
			case GHOSTLY -> CFParticles.MIST.get();
			case CRYSTALLINE -> CFParticles.ARCANE.get();
			default -> CFParticles.SPARK.get();
		};
	}
}
