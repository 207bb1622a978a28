/*
 * Registers the mod's particle types in a NeoForge particle-type register and also exposes one
 * vanilla particle through a helper method. Every registered entry is a SimpleParticleType, which
 * carries no extra data, so spawning one needs only the type itself. All entries except IMPACT
 * pass false for the override flag, which leaves them subject to the client's particle setting.
 */
package com.calvetra.craftfall.registry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CFParticles {
    /**
     * The namespace turns "slash_light" into craftfall:slash_light, and the client-side particle
     * definitions are matched by that full id.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "craftfall");

    /**
     * With the override flag false, the client's particle setting can skip some of these particles
     * when many are spawned at once.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SLASH_LIGHT = PARTICLES.register("slash_light", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SLASH_DARK = PARTICLES.register("slash_dark", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SLASH_FIRE = PARTICLES.register("slash_fire", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EMBER = PARTICLES.register("ember", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPARK = PARTICLES.register("spark", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RUNE = PARTICLES.register("rune", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHOCK = PARTICLES.register("shock", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FROST = PARTICLES.register("frost", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TOXIN = PARTICLES.register("toxin", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOIDMOTE = PARTICLES.register("voidmote", () -> new SimpleParticleType(false));

    /**
     * The vanilla sculk soul particle.
     */
    public static ParticleOptions SCULK_SOUL_FALLBACK() {
        // Returns the vanilla type directly rather than a holder, so callers need no .get() and
        // the result does not depend on this register having fired. It is a method, not a
        // registration, even though it sits between the registered fields.
        return ParticleTypes.SCULK_SOUL;
    }

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUALITY_LIGHT = PARTICLES.register("duality_light", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUALITY_DARK = PARTICLES.register("duality_dark", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HOLY = PARTICLES.register("holy", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOOD = PARTICLES.register("blood", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VENOM = PARTICLES.register("venom", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ARCANE = PARTICLES.register("arcane", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STORM = PARTICLES.register("storm", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLADEWAVE = PARTICLES.register("bladewave", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CINDER = PARTICLES.register("cinder", () -> new SimpleParticleType(false));
    /**
     * The field is named SOUL but the id is "soulfire", so assets and commands must use
     * craftfall:soulfire.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOUL = PARTICLES.register("soulfire", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> QUAKE = PARTICLES.register("quake", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MIST = PARTICLES.register("mist", () -> new SimpleParticleType(false));
    // Impact: overrideLimiter=true so the burst ignores the particle limit.
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT = PARTICLES.register("impact", () -> new SimpleParticleType(true));
}
