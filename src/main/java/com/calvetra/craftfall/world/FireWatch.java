/*
 * Server-side handlers that keep fire and undead mobs in check around players. Once per second the
 * server tick handler walks every online player and deletes fire in a box around them. In the same
 * pass it steers each phantom within 48 blocks that flies more than 12 blocks above that player
 * straight at them. Separately, every mob tick puts out burning zombies, skeletons and phantoms
 * that stand under open daylight sky. The two handlers share no state.
 */
package com.calvetra.craftfall.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FireWatch {

    /**
     * Horizontal half-width of the fire scan, so each horizontal axis covers 2*10+1 = 21 blocks.
     */
    private static final int R = 10;
    /**
     * Vertical half-height, giving 11 layers, so each player costs 21*21*11 = 4851 block reads per
     * pass.
     */
    private static final int H = 5;

    @EventBusSubscriber(modid = "craftfall")
    public static final class Events {

        @SubscribeEvent
        public static void onTick(ServerTickEvent.Post event) {
            // Раз в секунду
            if (event.getServer().getTickCount() % 20 != 7) {
                return;
            }
            for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
                ServerLevel level = p.serverLevel();
                BlockPos c = p.blockPosition();
                // One mutable position is reused for every block of this player's scan.
                BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
                // Удаляем огонь в радиусе вокруг игрока, кроме огня на вечно
                // горящих блоках (тег INFINIBURN_OVERWORLD).
                for (int dx = -R; dx <= R; dx++) {
                    for (int dz = -R; dz <= R; dz++) {
                        for (int dy = -H; dy <= H; dy++) {
                            at.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                            BlockState st = level.getBlockState(at);
                            // The exemption looks at the block below the fire, not at the fire
                            // itself.
                            if ((st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE))
                                    && !level.getBlockState(at.below()).is(BlockTags.INFINIBURN_OVERWORLD)) {
                                // Flag value 3 both updates neighbours and sends the change to
                                // clients.
                                level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                    }
                }
                // Фантомов, летящих выше игрока более чем на 12 блоков,
                // направляем к игроку.
                for (Phantom ph : level.getEntitiesOfClass(Phantom.class, p.getBoundingBox().inflate(48))) {
                    // Requiring a 12-block height gap also keeps the direction vector nonzero
                    // before it is normalized.
                    if (ph.getY() > p.getY() + 12) {
                        Vec3 dir = p.position().subtract(ph.position()).normalize();
                        ph.setDeltaMovement(dir.scale(0.6));
                        // This marks the new velocity to be sent to clients.
                        ph.hurtMarked = true;
                    }
                }
            }
        }

        @SubscribeEvent
        public static void onEntityTickPost(EntityTickEvent.Post event) {
            Entity e = event.getEntity();
            // Non-mobs, client-side ticks and mobs that are not burning all stop here.
            if (!(e instanceof Mob m) || e.level().isClientSide || !m.isOnFire()) return;
            if (!(m instanceof Zombie || m instanceof AbstractSkeleton || m instanceof Phantom)) return;
            // Днём под открытым небом тушим зомби, скелетов и фантомов, если они не в лаве и не в огне
            if (m.isInLava() || !m.level().isDay()) return;
            if (!m.level().canSeeSky(m.blockPosition())) return;
            BlockState feet = m.level().getBlockState(m.blockPosition());
            if (feet.is(Blocks.FIRE) || feet.is(Blocks.SOUL_FIRE)) return; // стоит в огне — не тушим
            m.clearFire();
        }
    }

    /**
     * The class only hosts the nested handlers and is never instantiated.
     */
    private FireWatch() {}
}
