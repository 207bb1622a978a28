package com.calvetra.craftfall.rebirth;

import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.mob.MinionSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Scales mob damage both ways by the rebirth difficulty of the player who owns the mob.
 */
public class RebirthScaling {

    /** The multiplier for an entity, or 1 if nothing rebirthed owns it. */
    public static double of(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            if (MinionSystem.isMinion(mob)) return 1.0;
            MinecraftServer server = mob.getServer();
            if (server == null) return 1.0;
            return scaleForMob(server, mob);
        }
        return 1.0;
    }

    /**
     * LOW priority runs after normal-priority handlers, so scaling applies to damage those have
     * already adjusted.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onAnyDamage(LivingDamageEvent.Pre event) {
        // Outgoing runs first. A scaled mob hitting another scaled mob is multiplied by the
        // attacker's scale, then divided by the target's.
        outgoing(event);
        incoming(event);
    }

    /** Damage taken by a scaled mob is divided by its multiplier. */
    private void incoming(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        double scale = of(mob);
        // A multiplier at or below 1 leaves damage untouched.
        if (scale <= 1.0) return;
        event.setNewDamage((float) (event.getNewDamage() / scale));
    }

    /** Damage dealt by a scaled mob is multiplied by its multiplier. */
    private void outgoing(LivingDamageEvent.Pre event) {
        Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof Mob mob)) return;
        double scale = of(mob);
        if (scale <= 1.0) return;
        event.setNewDamage((float) (event.getNewDamage() * scale));
    }

    /**
     * Overworld mobs are owned by whoever owns the plate they are standing on.
     * Everything else is owned by whoever is closest to it.
     */
    private static double scaleForMob(MinecraftServer server, Mob mob) {
        // Overworld ownership follows the plate index at the mob's X. An unowned plate or an
        // offline owner gives 1.
        if (mob.level().dimension().equals(Level.OVERWORLD)) {
            int plate = PlateBounds.indexAt(mob.getX());
            UUID owner = PlateRegistry.ownerOf(server, plate);
            if (owner == null) return 1.0;
            ServerPlayer p = server.getPlayerList().getPlayer(owner);
            return p == null ? 1.0 : RebirthService.dataOf(p).difficulty();
        }

        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : List.copyOf(mob.level().players().stream()
                .map(e -> (ServerPlayer) e).toList())) {
            // Squared distance is enough to compare. On a tie the first player found keeps it, and
            // no players gives 1.
            double d = p.distanceToSqr(mob);
            if (d < best) { best = d; nearest = p; }
        }
        return nearest == null ? 1.0 : RebirthService.dataOf(nearest).difficulty();
    }

    /** The multiplier for a specific player. */
    public static double forPlayer(ServerPlayer player) {
        // The same value of() returns for mobs this player owns.
        return RebirthService.dataOf(player).difficulty();
    }
}
