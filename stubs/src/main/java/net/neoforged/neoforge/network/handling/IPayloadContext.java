// Stand-in for NeoForge: what a payload handler is told: the player on the receiving side and the game thread; not the real game.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Client side: the local player. Server side: the sender's ServerPlayer. */
    Player player();

    /** Runs the work on the receiving side's game thread. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
