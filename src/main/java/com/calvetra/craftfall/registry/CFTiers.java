package com.calvetra.craftfall.registry;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;

/**
 * Declaration order is load-bearing. index() is the ordinal, so inserting or reordering constants
 * shifts every damage and cooldown value.
 */
public enum CFTiers {
    /**
     * The particle is held as a supplier, so get() is deferred until particle() is called. The
     * alpha byte 0xFF keeps every hudColor opaque.
     */
    TEMPERED("Tempered", ChatFormatting.GRAY, 0xFFB8B8C0, CFParticles.SPARK::get, 1),
    RUNED("Runed", ChatFormatting.DARK_AQUA, 0xFF6FB0C0, CFParticles.ARCANE::get, 1),
    WARDED("Warded", ChatFormatting.BLUE, 0xFF7A9BE0, CFParticles.FROST::get, 2),
    SANCTIFIED("Sanctified", ChatFormatting.YELLOW, 0xFFE8D070, CFParticles.HOLY::get, 2),
    REVENANT("Revenant", ChatFormatting.DARK_PURPLE, 0xFF9A6FC8, CFParticles.SOUL::get, 2),
    ASTRAL("Astral", ChatFormatting.LIGHT_PURPLE, 0xFFC98FE8, CFParticles.ARCANE::get, 3),
    PARAGON("Paragon", ChatFormatting.GOLD, 0xFFF0C060, CFParticles.HOLY::get, 3);

    /** Display name, e.g. "Astral". */
    public final String label;
    /** Colour used for tier-tinted names/text. */
    public final ChatFormatting color;
    /** Tier colour as packed ARGB for the GUI. */
    public final int hudColor;
    /** Per-tier particle. */
    private final Supplier<? extends ParticleOptions> particleSupplier;
    /** How many ability slots a weapon of this tier grants. */
    public final int abilitySlots;

    CFTiers(String label, ChatFormatting color, int hudColor,
            Supplier<? extends ParticleOptions> particleSupplier, int abilitySlots) {
        this.label = label;
        this.color = color;
        this.hudColor = hudColor;
        this.particleSupplier = particleSupplier;
        this.abilitySlots = abilitySlots;
    }

    public ParticleOptions particle() {
        return particleSupplier.get();
    }

    /** 0-indexed tier level (Tempered = 0 .. Paragon = 6). */
    public int index() {
        return ordinal();
    }

    /**
     * Linear in tier. Astral (index 5) gives 780 + 5 * 210 = 1830.
     */
    public float meleeDamage() { return 780f + index() * 210f; }

    public float rangedDamage() { return 1020f + index() * 280f; }

    public float summonDamage() { return 960f + index() * 258f; }

    public float mageDamage() { return 800f + index() * 266f; }

    public float abilityDamage() { return 990f + index() * 300f; }

    /** Cooldown for an ability in the given slot of a weapon of this tier. */
    public int cooldown(int slotNumber) {
        // Higher slots take longer and higher tiers shave 4 per level. Slot 1 on Paragon gives 60
        // + 60 - 24 = 96, and slot 0 on Tempered gives 60. The result stays positive for any
        // slotNumber of 0 or more.
        return 60 + (slotNumber * 60) - (index() * 4);
    }
}
