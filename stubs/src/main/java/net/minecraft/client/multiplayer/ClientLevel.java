// Stand-in for Minecraft: the client's level; the client and the integrated server share one process, so it shows the server level's blocks, entities and time; not the real game.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level world;

    /** world: the server level of the dimension the local player is in. */
    public ClientLevel(Level world) {
        super(world.dimension(), true);
        this.world = world;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return world.getBlockState(pos); }
    @Override public boolean noCollision(Entity entity, AABB box) { return world.noCollision(entity, box); }
    @Override public Entity getEntity(int id) { return world.getEntity(id); }
    @Override public Entity getEntity(UUID uuid) { return world.getEntity(uuid); }
    @Override public Iterable<Entity> getAllEntities() { return world.getAllEntities(); }
    @Override public long getGameTime() { return world.getGameTime(); }
    @Override public long getDayTime() { return world.getDayTime(); }
}
