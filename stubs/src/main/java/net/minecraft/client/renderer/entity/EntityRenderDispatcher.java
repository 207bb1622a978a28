// Stand-in for Minecraft: the entity render dispatcher; holds one renderer per entity type and has it draw (into nothing) each entity a frame shows; not the real game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

    /** At the client start: every registered renderer is built. */
    public void createRenderers(EntityRendererProvider.Context context) {
        renderers = EntityRenderers.createEntityRenderers(context);
    }

    /** The level's entity pass of a frame: each entity within its render distance of the camera is drawn by its renderer. */
    @SuppressWarnings("unchecked")
    public void renderEntities(Level level, Vec3 camera, float partialTick) {
        MultiBufferSource buffers = type -> new VertexConsumer() { };
        for (Entity e : level.getAllEntities()) {
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.get(e.getType());
            AABB box = e.getBoundingBox();
            // As in the game: an entity shows within 64 times its box's mean edge.
            double far = (box.maxX - box.minX + box.maxY - box.minY + box.maxZ - box.minZ) / 3 * 64;
            if (renderer == null || e.position().distanceToSqr(camera) >= far * far) continue;
            renderer.render(e, e.getYRot(), partialTick, new PoseStack(), buffers, 0xF000F0);
        }
    }
}
