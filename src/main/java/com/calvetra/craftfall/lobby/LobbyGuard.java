package com.calvetra.craftfall.lobby;

import com.calvetra.craftfall.world.CFWorld;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Lobby rules: no damage, no breaking blocks or using items on them for non-operators, hunger kept
 * full, and anyone who falls out is put back at the arrival point.
 */
public class LobbyGuard {

    private static boolean inLobby(Entity e) {
        return e.level().dimension().equals(CFWorld.LOBBY);
    }

    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Pre event) {
        // Damage is set to zero for every living entity in the hub, not only players.
        if (inLobby(event.getEntity())) event.getContainer().setNewDamage(0f);
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        // Players with permission level 2 or higher may break blocks.
        if (inLobby(sp) && !sp.hasPermissions(2)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPlace(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only item use is denied. Using the block itself is left as the event has it.
        if (inLobby(sp) && !sp.hasPermissions(2)) event.setUseItem(TriState.FALSE);
    }

    @SubscribeEvent
    public void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!inLobby(sp)) return;

        // Hunger is topped back up to 20, the full bar, on every tick.
        if (sp.getFoodData().getFoodLevel() < 20) sp.getFoodData().setFoodLevel(20);

        // Every fourth tick is plenty for a void check, and this runs for every lobby player.
        if ((sp.tickCount & 3) != 0) return;
        // This runs before the void check, so a player over an uncarved floor already has gravity
        // off.
        holdUntilFloored(sp);

        // Anyone below the lobby floor is put back at the arrival point.
        if (sp.getY() < 44) {
            double[] at = CFWorld.lobbyArrival();
            sp.teleportTo(sp.serverLevel(), at[0], at[1], at[2], Set.of(), sp.getYRot(), sp.getXRot());
            // Velocity and fall distance are cleared so the player neither keeps falling nor takes
            // fall damage on arrival.
            sp.setDeltaMovement(Vec3.ZERO);
            sp.resetFallDistance();
        }
    }

    /**
     * Hold a lobby player in the air until the floor is carved under them: while the block at
     * y=64 below the arrival point is air, gravity is off; once it is solid, gravity comes back.
     */
    private void holdUntilFloored(ServerPlayer sp) {
        double[] at = CFWorld.lobbyArrival();
        BlockPos floor = new BlockPos(
                (int) Math.floor(at[0]), 64, (int) Math.floor(at[2]));
        // Any non-air block counts as floor.
        boolean carved = !sp.serverLevel().getBlockState(floor).isAir();

        if (!carved) {
            // Motion is zeroed only when gravity is switched off, so a floating player can still
            // move between checks.
            if (!sp.isNoGravity()) {
                sp.setNoGravity(true);
                sp.setDeltaMovement(Vec3.ZERO);
                sp.resetFallDistance();
            }
        } else if (sp.isNoGravity()) {
            sp.setNoGravity(false);
        }
    }
}
