package com.calvetra.craftfall.ship;

import com.calvetra.craftfall.util.Notices;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server handling of the interact key. What the key does depends on where you stand:
 *
 * - Not aboard, near a ship: board it.
 * - Holding the wheel: let go of it.
 * - At the wheel: take it, unless someone else holds it.
 * - Beside a cannon: fire it.
 *
 * The cannon fires where you point: pitching your view up raises the shot.
 */
public final class ShipActions {

    private static final double BOARD_REACH = 6.0;

    private ShipActions() {}

    public static void handle(ServerPlayer sp) {
        // A player already aboard is never offered another ship, even one closer at hand.
        if (sp.getVehicle() instanceof ShipEntity ship) {
            aboard(sp, ship);
        } else {
            ShipEntity near = nearest(sp);
            if (near == null) return;
            if (near.board(sp, sp.position())) {
                sp.sendSystemMessage(Component
                        .literal("Aboard the " + near.kind.display + ". "
                                + "Walk with WASD, press H at the wheel or a cannon. Sneaking goes over the side.")
                        .withStyle(ChatFormatting.AQUA));
            }
        }
    }

    private static void aboard(ServerPlayer sp, ShipEntity ship) {
        double[] o = ship.offsetOf(sp);

        // Checked before atHelm, so pressing again at the wheel lets go instead of retaking it.
        if (ship.isHelmsman(sp)) {
            ship.releaseHelm();
            hint(sp, "You let go of the wheel.");
            return;
        }

        if (ship.atHelm(o)) {
            if (ship.helmTaken()) {
                hint(sp, "Someone is already at the wheel.");
                return;
            }
            ship.takeHelm(sp);
            hint(sp, "You take the wheel. W/S trims the sails, A/D steers.");
            return;
        }

        int[] station = ship.stationAt(o);
        if (station != null) {
            // You aim by looking. xRot: -90 straight up ... +90 straight down.
            double pitchUp = -sp.getXRot() / 90.0;
            // Looking level gives lift 0.20, straight up 0.65 and straight down -0.25.
            double lift = 0.20 + pitchUp * 0.45;
            // Any refusal from fire is reported as reloading.
            if (!ship.fire(station[0], station[1], lift, sp, 0)) {
                hint(sp, "Reloading...");
            }
            return;
        }

        hint(sp, "Stand at the wheel or beside a cannon, then press H.");
    }

    private static ShipEntity nearest(ServerPlayer sp) {
        // The search box is 26 blocks wider than the reach, so ships whose centre is far off but
        // whose deck is close are still found.
        AABB box = sp.getBoundingBox().inflate(BOARD_REACH + 26);
        ShipEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (ShipEntity ship : sp.serverLevel().getEntitiesOfClass(ShipEntity.class, box, s -> !s.isSinking())) {
            Vec3 l = ship.toLocal(sp.position());
            // Distance is to the nearest deck point in the ship's own frame; it is 0 when standing
            // over the deck.
            double[] deck = ship.kind.clampToDeck(l.x, l.z);
            double dx = l.x - deck[0];
            double dz = l.z - deck[1];
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d <= BOARD_REACH && d < bestD) {
                bestD = d;
                best = ship;
            }
        }
        return best;
    }

    private static void hint(ServerPlayer sp, String text) {
        Notices.actionBar(sp, "ship_hint",
                Component.literal(text).withStyle(ChatFormatting.AQUA));
    }
}
