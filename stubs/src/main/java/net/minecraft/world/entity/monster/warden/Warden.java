// Stand-in for Minecraft: the warden, with its per-entity anger; not the real game.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final Map<UUID, Integer> anger = new HashMap<>();
    int digCooldown;

    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

    public void increaseAngerAt(Entity entity, int amount, boolean playListeningSound) {
        // playListeningSound is ignored here, while the game's warden uses it when the entity is a
        // player.
        anger.merge(entity.getUUID(), amount, (a, b) -> Math.min(150, a + b));
    }

}
