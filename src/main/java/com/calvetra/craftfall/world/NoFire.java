/*
 * Stops terrain changes in the Overworld and the Craftfall dimensions. Mob-griefing events there
 * are denied, and entity placements of fire or soul fire are cancelled. Both handlers share one
 * dimension test and act only once registered on the event bus.
 */
package com.calvetra.craftfall.world;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** No mob griefing and no placed fire in any Craftfall dimension. */
public class NoFire {
    /**
     * True for the Overworld and eight CFWorld dimension keys, compared with equals; any other
     * dimension is left alone.
     */
    private static boolean ours(Level lvl) {
        return lvl.dimension().equals(Level.OVERWORLD)
                || lvl.dimension().equals(CFWorld.MINE)
                || lvl.dimension().equals(CFWorld.DEEP)
                || lvl.dimension().equals(CFWorld.FRONTIER)
                || lvl.dimension().equals(CFWorld.RUSH)
                || lvl.dimension().equals(CFWorld.JUDGEMENT)
                || lvl.dimension().equals(CFWorld.STRONGHOLD)
                || lvl.dimension().equals(CFWorld.SANCTUM)
                || lvl.dimension().equals(CFWorld.HUB);
    }
    @SubscribeEvent public void onGriefing(EntityMobGriefingEvent event) {
        // Events with no entity are skipped, since the level is read from the entity.
        if (event.getEntity() == null) return;
        if (!ours(event.getEntity().level())) return;
        event.setCanGrief(false); // mobs can't alter terrain here
    }
    @SubscribeEvent public void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level lvl)) return;
        if (!ours(lvl)) return;
        // Only fire and soul fire are refused; every other placed block passes.
        Block b = event.getPlacedBlock().getBlock();
        if (b == Blocks.FIRE || b == Blocks.SOUL_FIRE)
            event.setCanceled(true);
    }
}
