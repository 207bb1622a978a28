/*
 * Tells the client how to build each mod particle type once its sprite set is loaded. The one
 * handler pairs every particle type with a factory that receives that type's sprites. Twenty-two
 * types share CFParticle.Provider and differ only in the eleven values passed to
 * CFParticle.Settings. IMPACT is the one type with its own provider class. The values are literal
 * constants, so any change to a particle's behaviour is made by editing that type's Settings line
 * here.
 */
package com.calvetra.craftfall.client.particle;

import com.calvetra.craftfall.registry.CFParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * RegisterParticleProvidersEvent is posted on the mod event bus, so Bus.MOD is required; on the
 * game bus this handler would never be called.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class CFParticleClient {

    @SubscribeEvent
    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // Each factory lambda builds a fresh Settings and Provider whenever it is invoked with a
        // sprite set, so no instance is shared between particle types.
        event.registerSpriteSet(CFParticles.SLASH_LIGHT.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        9, 3, 3.1F, 0.5F, 0.00F, 0.88F, 0.46F, 1.0F, 0.99F, 0.90F, true)));

        // This differs from SLASH_LIGHT only in the first, third and seventh values and the final
        // three, with the seventh value's sign reversed.
        event.registerSpriteSet(CFParticles.SLASH_DARK.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        10, 3, 3.3F, 0.5F, 0.00F, 0.88F, -0.42F, 0.8F, 0.45F, 1.0F, true)));

        event.registerSpriteSet(CFParticles.SLASH_FIRE.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        7, 2, 2.0F, 0.3F, -0.05F, 0.88F, 0.36F, 1.0F, 0.55F, 0.20F, true)));

        // Every registration in this method passes true as the last Settings value.
        event.registerSpriteSet(CFParticles.EMBER.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        26, 10, 0.34F, 0.02F, -0.12F, 0.94F, 0.00F, 1.0F, 0.74F, 0.36F, true)));

        event.registerSpriteSet(CFParticles.SPARK.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        6, 3, 0.28F, 0.02F, 0.35F, 0.80F, 0.00F, 1.0F, 1.0F, 0.90F, true)));

        event.registerSpriteSet(CFParticles.RUNE.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        34, 10, 0.95F, 1.55F, -0.03F, 0.97F, 0.08F, 0.82F, 0.94F, 1.0F, true)));

        event.registerSpriteSet(CFParticles.SHOCK.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        14, 4, 0.60F, 4.2F, 0.00F, 0.92F, 0.14F, 1.0F, 0.96F, 0.82F, true)));

        event.registerSpriteSet(CFParticles.FROST.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        18, 6, 0.42F, 0.04F, 0.10F, 0.92F, 0.08F, 0.68F, 0.90F, 1.0F, true)));

        event.registerSpriteSet(CFParticles.TOXIN.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        22, 8, 0.40F, 0.05F, -0.06F, 0.94F, 0.00F, 0.56F, 0.92F, 0.44F, true)));

        event.registerSpriteSet(CFParticles.VOIDMOTE.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        26, 9, 1.30F, 0.05F, 0.02F, 0.94F, -0.07F, 0.58F, 0.26F, 0.86F, true)));

        // DUALITY_LIGHT and DUALITY_DARK share their first six values and differ in the seventh
        // value's sign and in the last three values.
        event.registerSpriteSet(CFParticles.DUALITY_LIGHT.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        10, 3, 3.4F, 0.5F, 0.00F, 0.88F, 0.50F, 1.0F, 1.0F, 1.0F, true)));

        event.registerSpriteSet(CFParticles.DUALITY_DARK.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        10, 3, 3.4F, 0.5F, 0.00F, 0.88F, -0.50F, 0.13F, 0.12F, 0.18F, true)));

        event.registerSpriteSet(CFParticles.HOLY.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        24, 8, 0.46F, 0.03F, -0.10F, 0.95F, 0.02F, 1.0F, 0.90F, 0.52F, true)));

        event.registerSpriteSet(CFParticles.BLOOD.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        18, 6, 0.40F, 0.06F, 0.55F, 0.86F, 0.00F, 0.72F, 0.08F, 0.12F, true)));

        event.registerSpriteSet(CFParticles.VENOM.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        26, 9, 0.44F, 0.05F, 0.14F, 0.93F, 0.00F, 0.48F, 0.88F, 0.30F, true)));

        event.registerSpriteSet(CFParticles.ARCANE.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        28, 8, 0.62F, 0.90F, -0.04F, 0.96F, 0.09F, 0.68F, 0.36F, 0.98F, true)));

        event.registerSpriteSet(CFParticles.STORM.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        7, 3, 0.90F, 0.05F, 0.10F, 0.80F, 0.00F, 0.70F, 0.86F, 1.0F, true)));

        event.registerSpriteSet(CFParticles.BLADEWAVE.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        8, 2, 3.80F, 1.20F, 0.00F, 0.90F, 0.30F, 0.92F, 0.96F, 1.0F, true)));

        event.registerSpriteSet(CFParticles.CINDER.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        22, 9, 0.36F, 0.02F, -0.16F, 0.93F, 0.00F, 1.0F, 0.52F, 0.14F, true)));

        event.registerSpriteSet(CFParticles.SOUL.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        26, 8, 0.50F, 0.06F, -0.12F, 0.94F, 0.04F, 0.36F, 0.94F, 0.82F, true)));

        event.registerSpriteSet(CFParticles.QUAKE.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        16, 6, 0.70F, 0.10F, 0.42F, 0.88F, 0.00F, 0.52F, 0.44F, 0.36F, true)));

        // The constructor reference must accept the sprite set directly, because this provider
        // takes no Settings.
        event.registerSpriteSet(CFParticles.IMPACT.get(), ImpactParticle.Provider::new);

        // MIST shares the largest first value, 34, with RUNE, and has the largest second value in
        // this method.
        event.registerSpriteSet(CFParticles.MIST.get(),
                sprites -> new CFParticle.Provider(sprites, new CFParticle.Settings(
                        34, 12, 1.10F, 1.60F, -0.02F, 0.97F, 0.01F, 0.80F, 0.84F, 0.90F, true)));
    }
}
