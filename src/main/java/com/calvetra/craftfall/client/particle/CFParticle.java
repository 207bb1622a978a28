package com.calvetra.craftfall.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The mod's general particle. Everything that tells one type from another is in its
 * {@link Settings}: how long it lives, how big it is and how much it grows, how it falls, slows
 * and spins, its colour, and whether it glows. The sprite follows the particle's age.
 */
public class CFParticle extends TextureSheetParticle {

    /**
     * Lifetime in ticks plus a random extra of up to {@code lifetimeSpread}; the quad size at
     * birth and the fraction it has grown by at death; gravity (negative rises); the friction
     * factor applied to the speed each tick; spin in radians per tick; colour as red, green and
     * blue from 0 to 1; and {@code bright}, drawn at full light whatever the surroundings.
     */
    public record Settings(int lifetime, int lifetimeSpread, float size, float growth, float gravity,
                           float friction, float spin, float red, float green, float blue, boolean bright) {}

    private final SpriteSet sprites;
    private final Settings settings;

    protected CFParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                         SpriteSet sprites, Settings settings) {
        super(level, x, y, z);
        // The spawn speed is kept as given, without the base class's random jitter.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.sprites = sprites;
        this.settings = settings;
        this.lifetime = settings.lifetime() + random.nextInt(settings.lifetimeSpread() + 1);
        this.quadSize = settings.size();
        this.gravity = settings.gravity();
        this.friction = settings.friction();
        setColor(settings.red(), settings.green(), settings.blue());
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        oRoll = roll;
        // Ages, falls, moves and slows; removes the particle once its lifetime is spent.
        super.tick();
        if (!isAlive()) return;
        roll += settings.spin();
        setSpriteFromAge(sprites);
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Grows linearly with age: a growth of 0.5 ends one and a half times its birth size.
        float progress = Math.min(1f, (age + partialTick) / lifetime);
        return quadSize * (1f + settings.growth() * progress);
    }

    @Override
    protected int getLightColor(float partialTick) {
        // 0xF000F0 is full block and sky light.
        return settings.bright() ? 0xF000F0 : super.getLightColor(partialTick);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Makes the particles of one type, all with that type's settings. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Settings settings;

        public Provider(SpriteSet sprites, Settings settings) {
            this.sprites = sprites;
            this.settings = settings;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new CFParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, settings);
        }
    }
}
