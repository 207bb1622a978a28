package com.calvetra.craftfall.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Entity queries shared across systems.
 */
public class Entities {

    /**
     * All entities in a level, as a snapshot safe to remove while walking.
     *
     * <p>This hands back a plain list taken up front, which can be iterated
     * while entities are removed from the level.
     */
    public static List<Entity> snapshot(ServerLevel level) {
        // The list is filled before anything is returned, so removing entities from the level
        // while walking it leaves the list unchanged. Removed entities stay in the list.
        List<Entity> out = new ArrayList<>();
        level.getAllEntities().forEach(out::add);
        return out;
    }
}
