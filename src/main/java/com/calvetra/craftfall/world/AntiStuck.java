/*
 * Keeps players inside the playable area of their current dimension and keeps stray mobs on the
 * overworld plates. On every fifth server tick, each non-spectator, non-flying player is checked
 * by rescueSpot, which returns a target position or null. A non-null target causes a teleport, and
 * the tick is recorded in the shared LAST_RESCUE map, which onLogout clears per player. After the
 * players, herdEnemies clamps or discards overworld mobs. Both handlers are instance methods, so
 * an instance must be registered on the event bus.
 */
package com.calvetra.craftfall.world;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.raid.RaidSession;
import com.calvetra.craftfall.rush.RushSession;
import com.calvetra.craftfall.stronghold.StrongholdArea;
import com.calvetra.craftfall.stronghold.StrongholdSession;
import com.calvetra.craftfall.util.Entities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Last-line rescue. A player who ends up outside their area (off the edge, below the floor) is
 * pulled back to a safe spot in the same dimension. Straying mobs on the plates are herded back
 * as well. Runs every five ticks.
 */
public class AntiStuck {

    private static final int PLATE_CEILING = 24;

    /** Minimum ticks between rescues for one player, so a spot can never ping-pong them. */
    private static final int RESCUE_COOLDOWN = 20;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // The tick counter is read once more below as the timestamp for the cooldown, so both
        // reads see the same value within this handler.
        if (event.getServer().getTickCount() % 5 != 0) return;
        int now = event.getServer().getTickCount();
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Iterates over a copy so that teleports or other changes to the level's player list
            // during the loop cannot disturb iteration.
            for (ServerPlayer player : List.copyOf(level.players())) {
                if (player.isSpectator() || player.getAbilities().flying) continue;
                Integer last = LAST_RESCUE.get(player.getUUID());
                // Checks happen every 5 ticks, so a player rescued at tick 100 is skipped at 105,
                // 110 and 115 (differences 5 to 15 are below 20) and can be rescued again at 120.
                if (last != null && now - last < RESCUE_COOLDOWN) continue;
                Vec3 safe = rescueSpot(level, player);
                if (safe == null) continue;
                // The rescue is recorded before teleporting, so the cooldown applies even if the
                // target spot is itself judged out on the next check.
                LAST_RESCUE.put(player.getUUID(), now);
                player.teleportTo(level, safe.x, safe.y, safe.z, java.util.Set.of(), player.getYRot(), player.getXRot());
                // Clearing velocity and fall distance stops the player from carrying momentum or
                // fall damage into the safe spot; hurtMarked makes the server send the changed
                // motion to the client.
                player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                player.fallDistance = 0;
                player.hurtMarked = true;
                player.displayClientMessage(Component.literal("Pulled back from the edge.").withStyle(ChatFormatting.GRAY), true);
            }
        }
        herdEnemies(event.getServer());
    }

    /**
     * Pulls straying monsters back onto their own plate. A mob already far below the plates is
     * removed instead of rescued.
     */
    private void herdEnemies(net.minecraft.server.MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // Herding applies only to the overworld, and only when it is a Craftfall plate world.
        if (!PlateBuilder.isCraftfallWorld(overworld)) return;
        final int roof = 88;
        for (net.minecraft.world.entity.Entity e : Entities.snapshot(overworld)) {
            if (!(e instanceof net.minecraft.world.entity.Mob mob)) continue;
            // Minions are left to their owner.
            if (MinionSystem.isMinion(mob)) continue;
            // The plate is found from the mob's X alone, and lx is its offset from that plate's
            // origin; Z is measured from 0 because all plates share the same Z band.
            int index = PlateRegistry.indexAt(mob.getX());
            int originX = PlateRegistry.originX(index);
            double lx = mob.getX() - originX;
            // A mob strays when it is more than 45 blocks from the plate centre on either axis,
            // above y 88, or below y 56.
            boolean strayed = Math.abs(lx) > 45.0
                    || Math.abs(mob.getZ()) > 45.0
                    || mob.getY() > roof
                    || mob.getY() < 56.0;
            if (!strayed) continue;
            // Mobs that have already fallen below y 24 are removed instead of being pulled back.
            if (mob.getY() < 24.0) { mob.discard(); continue; }
            // Clamps into ±42, three blocks inside the 45 limit, so the mob does not immediately
            // count as strayed again; for example, lx 50, z 10, y 70 lands at origin+42.5, 70,
            // 10.5.
            double cx = originX + Math.max(-42.0,
                    Math.min(42.0, lx));
            double cz = Math.max(-42.0,
                    Math.min(42.0, mob.getZ()));
            double cy = Math.min(mob.getY(), roof);
            // Height is kept between 65 and 88; a mob found at y 40 is lifted to 65, and one at y
            // 100 is lowered to 88.
            mob.teleportTo(cx + 0.5, Math.max(cy, 65.0), cz + 0.5);
            mob.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            mob.hurtMarked = true;
        }
    }

    /** player -> server tick of the last rescue, to rate-limit the teleport loop. */
    private static final java.util.Map<java.util.UUID, Integer> LAST_RESCUE = new java.util.HashMap<>();

    /**
     * Dropping the entry on logout keeps the map from growing, and a returning player starts with
     * no cooldown.
     */
    @SubscribeEvent
    public void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_RESCUE.remove(event.getEntity().getUUID());
    }

    /** Where to put this player, or null if they are fine. */
    private Vec3 rescueSpot(ServerLevel level, ServerPlayer p) {
        // Positions are floored to block coordinates, so -0.3 becomes -1 and not 0.
        int x = (int) Math.floor(p.getX());
        int z = (int) Math.floor(p.getZ());
        double y = p.getY();

        if (level.dimension().equals(Level.OVERWORLD)) {
            if (!PlateBuilder.isCraftfallWorld(level)) return null;
            int index = PlateRegistry.indexAt(x);
            int originX = PlateRegistry.originX(index);
            int lx = x - originX;
            // No rescue while this plate is being rebuilt.
            if (PlateRebuild.isPending(index)) return null;
            boolean out = Math.abs(lx) > CFWorld.PLATE_HALF || Math.abs(z) > CFWorld.PLATE_HALF || y < 52.0;
            if (!out) return null;
            // Clamps the player's block to ±43 and places them at y 65; a player at lx 60, z -70
            // goes to originX+43.5, 65, -42.5.
            double cx = originX + Math.max(-43, Math.min(43, lx)) + 0.5;
            double cz = Math.max(-43, Math.min(43, z)) + 0.5;
            return new Vec3(cx, 65.0, cz);
        }
        if (level.dimension().equals(CFWorld.LOBBY)) {
            boolean out = Math.abs(x) > 14
                    || Math.abs(z) > 14
                    || y < 60.0 || y > 79.0;
            if (!out) return null;
            double[] at = CFWorld.lobbyArrival();
            return new Vec3(at[0], at[1], at[2]);
        }
        if (level.dimension().equals(CFWorld.MINE)) {
            // Any exit from the mine area, or a height outside 12 to 84, sends the player to the
            // same fixed point.
            boolean out = !CFWorld.insideMine(x, z) || y < 12.0 || y > 84.0;
            return out ? new net.minecraft.world.phys.Vec3(0.5, 17.0, 3.5) : null;
        }
        if (level.dimension().equals(CFWorld.DEEP)) {
            boolean out = !CFWorld.insideDeep(x, z)
                    || y < 10.0
                    || y > 92.0;
            return out ? new net.minecraft.world.phys.Vec3(0.5, 15.0, 3.5) : null;
        }
        if (level.dimension().equals(CFWorld.RUSH)) {
            RushSession run = RushSession.of(p);
            // Without a session, the arena is taken as the nearest multiple of 512: x 700 gives
            // 700/512 ≈ 1.37, which rounds to 1, so arenaX is 512.
            int arenaX = run == null ? (int) Math.round(x / 512.0) * 512 : run.originX();
            int lx = x - arenaX;
            boolean out = Math.abs(lx) > 34 || Math.abs(z) > 34 || y < 34.0;
            if (!out) return null;
            // The limit is 34 but the clamp is 31, so the rescued player lands three blocks inside
            // the boundary at y 41.
            double cx = arenaX + Math.max(-31, Math.min(31, lx)) + 0.5;
            double cz = Math.max(-31, Math.min(31, z)) + 0.5;
            return new Vec3(cx, 41.0, cz);
        }
        if (level.dimension().equals(CFWorld.HUB)) {
            // The hall, the lab and vault wings and their links all count as inside; anywhere
            // else, or below the floor, is sent back to the arrival spot.
            boolean inHall = Math.abs(x) <= 11 && Math.abs(z) <= 46;
            boolean inLab = Math.abs(x - 28) <= 15 && Math.abs(z - 20) <= 15;
            // z - -20 is z + 20, so the vault wing is centred at x -28, z -20, which mirrors the
            // lab at x 28, z 20.
            boolean inVault = Math.abs(x + 28) <= 15 && Math.abs(z - -20) <= 15;
            boolean inLabLink = Math.abs(z - 20) <= 4 && x >= 7 && x <= 28;
            boolean inVaultLink = Math.abs(z - -20) <= 4 && x <= -7 && x >= -28;
            // Being in any one region is enough; being below y 58 triggers a rescue even inside a
            // region.
            if (!(inHall || inLab || inVault || inLabLink || inVaultLink) || y < 58.0) {
                double[] at = HubBuilder.arrival();
                return new Vec3(at[0], at[1], at[2]);
            }
            return null;
        }
        if (level.dimension().equals(CFWorld.STRONGHOLD)) {
            StrongholdSession run = StrongholdSession.of(p);
            // Same nearest-origin rounding as the rush arena, but on the stronghold spacing.
            int originX = run == null ? (int) Math.round(x / (double) CFWorld.SH_SPACING) * CFWorld.SH_SPACING : run.originX();
            int lx = x - originX;
            boolean out = Math.abs(lx) > 512 || y < 56.0;
            if (!out) return null;
            // Back toward the entrance, with z clamped to the stronghold's depth.
            double cz = Math.max(-4.0, Math.min(StrongholdArea.totalDepth() - 6.0, z));
            // X always returns to the stronghold's centre line; only the depth along Z is kept,
            // clamped between -4 and six blocks short of the total depth.
            return new Vec3(originX + 0.5, 65.0, cz + 0.5);

        }
        if (level.dimension().equals(CFWorld.JUDGEMENT)) {
            RaidSession session = RaidSession.of(p);
            int arenaX = session == null ? (int) Math.round(x / 512.0) * 512 : session.originX();
            int lx = x - arenaX;
            // Same scheme as the rush arena, with a 30-block limit and a 27-block clamp.
            boolean out = Math.abs(lx) > 30 || Math.abs(z) > 30 || y < 34.0;
            if (!out) return null;
            double cx = arenaX + Math.max(-27, Math.min(27, lx)) + 0.5;
            double cz = Math.max(-27, Math.min(27, z)) + 0.5;
            return new Vec3(cx, 41.0, cz);
        }
        // Dimensions not listed above never trigger a rescue.
        return null;
    }

    private Vec3 clampTo(int x, int z, int half, int y) {
        double cx = Math.max(-half, Math.min(half, x)) + 0.5;
        double cz = Math.max(-half, Math.min(half, z)) + 0.5;
        return new Vec3(cx, y, cz);
    }
}
