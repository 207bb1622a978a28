/*
 * Wraps ten vanilla mob renderers so that each entity can be drawn with a variant texture in place
 * of the standard one. Each nested class is a thin subclass that first gets the vanilla texture
 * from its parent and then passes both the entity and that texture to the shared pick helper. pick
 * asks MobVariants for the entity's variant and keeps the vanilla texture when there is none. The
 * outer class has no state and cannot be instantiated; it only holds the renderers.
 */
package com.calvetra.craftfall.client;

import net.minecraft.client.renderer.entity.CaveSpiderRenderer;
import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EndermanRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.GhastRenderer;
import net.minecraft.client.renderer.entity.HuskRenderer;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.client.renderer.entity.StrayRenderer;
import net.minecraft.client.renderer.entity.WitherSkeletonRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.EnderMan;

/**
 * Client renderers that swap a mob's texture for its variant texture, if it has one,
 * and fall back to the vanilla texture otherwise.
 *
 * One subclass per mob type, since each vanilla renderer has its own texture lookup.
 */
public final class VariantRenderers {

    /**
     * A null result from MobVariants.forEntity means the entity has no variant, and the vanilla
     * location passed in is returned instead. Any non-null location is used as it is.
     */
    private static ResourceLocation pick(Entity entity, ResourceLocation vanilla) {
        ResourceLocation variant = MobVariants.forEntity(entity);
        return variant != null ? variant : vanilla;
    }

    /**
     * Each subclass below follows the same pattern. The constructor only forwards the context, and
     * the override calls super first so that the vanilla texture is always computed, even when a
     * variant will replace it.
     */
    public static final class Zombie extends ZombieRenderer {
        public Zombie(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Zombie e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    /**
     * The override takes a Zombie because that is the parameter type of HuskRenderer's texture
     * lookup; any Zombie instance handed to this renderer goes through pick.
     */
    public static final class Husk extends HuskRenderer {
        public Husk(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Zombie e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    public static final class WitherSkeleton extends WitherSkeletonRenderer {
        public WitherSkeleton(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.WitherSkeleton e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    /**
     * SkeletonRenderer and SpiderRenderer are generic, so these two subclasses fix the type
     * argument to the plain Skeleton and Spider entities.
     */
    public static final class Skeleton extends SkeletonRenderer<net.minecraft.world.entity.monster.Skeleton> {
        public Skeleton(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Skeleton e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    public static final class Stray extends StrayRenderer {
        public Stray(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Stray e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    public static final class Spider extends SpiderRenderer<net.minecraft.world.entity.monster.Spider> {
        public Spider(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Spider e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    public static final class CaveSpider extends CaveSpiderRenderer {
        public CaveSpider(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.CaveSpider e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    /**
     * Enderman is the one override whose parameter type, EnderMan, is imported by its own name
     * instead of being written out in full.
     */
    public static final class Enderman extends EndermanRenderer {
        public Enderman(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(EnderMan e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    public static final class Ghast extends GhastRenderer {
        public Ghast(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Ghast e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    public static final class Creeper extends CreeperRenderer {
        public Creeper(EntityRendererProvider.Context ctx) { super(ctx); }
        @Override
        public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Creeper e) {
            return pick(e, super.getTextureLocation(e));
        }
    }

    /**
     * Private so the holder class is never created; only the nested renderers are instantiated.
     */
    private VariantRenderers() {}
}
