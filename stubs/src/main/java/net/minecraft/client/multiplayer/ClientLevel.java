// Stand-in for Minecraft: the client's level; the client and the integrated server share one process, so it shows the server level's blocks (with the block updates sent to this client over them), entities and time; not the real game.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level world;
    /** Block updates sent to this client: the state shown, and the server's state it was sent over. */
    private final Map<BlockPos, BlockState[]> sent = new HashMap<>();

    /** world: the server level of the dimension the local player is in. */
    public ClientLevel(Level world) {
        super(world.dimension(), true);
        this.world = world;
    }

    /** A sent state is shown until the server's own block there changes (that change reaches the client too). */
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState[] shown = sent.get(pos);
        BlockState now = world.getBlockState(pos);
        if (shown == null) return now;
        if (shown[1] == now) return shown[0];
        sent.remove(pos);
        return now;
    }

    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        sent.put(pos.immutable(), new BlockState[] {state, world.getBlockState(pos)});
    }

    @Override public boolean noCollision(Entity entity, AABB box) { return world.noCollision(entity, box); }
    @Override public Entity getEntity(int id) { return world.getEntity(id); }
    @Override public Entity getEntity(UUID uuid) { return world.getEntity(uuid); }
    @Override public Iterable<Entity> getAllEntities() { return world.getAllEntities(); }
    @Override public long getGameTime() { return world.getGameTime(); }
    @Override public long getDayTime() { return world.getDayTime(); }
}
