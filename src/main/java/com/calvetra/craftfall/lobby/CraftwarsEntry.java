package com.calvetra.craftfall.lobby;

import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.network.OpenClassSelectPayload;
import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.player.PlayerSync;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.tutorial.TutorialService;
import com.calvetra.craftfall.world.DimensionVersion;
import com.calvetra.craftfall.world.PlateBuilder;
import com.calvetra.craftfall.world.PlateRebuild;

import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The way into Craftwars. Putting a player on their plate goes through {@link #place}, which holds
 * the build-check and the rebuild queue.
 *
 * <p>Two paths:
 * <ol>
 *   <li>{@link #placeNow} — teleports straight away; the caller guarantees the ground is there.</li>
 *   <li>{@link #place} — builds the plate on a first visit, queues a rebuild for a plate laid by
 *       an older version, and holds the player in {@link EntryQueue} while a rebuild is pending.</li>
 * </ol>
 */
public final class CraftwarsEntry {

    private CraftwarsEntry() {}

    /** Move {@code sp} onto their plate, waiting for the ground if a rebuild is pending. */
    public static void place(ServerPlayer sp) {
        // A player with no server is not attached to a running game, so nothing happens.
        MinecraftServer server = sp.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        int plate = PlateRegistry.indexOf(server, sp.getUUID());
        int originX = PlateRegistry.originX(plate);

        // Outside a Craftfall world no plate is built or checked, and the player is teleported
        // straight away.
        boolean cw = PlateBuilder.isCraftfallWorld(overworld);
        if (cw) {
            if (!PlateBuilder.isBuilt(overworld, originX)) {
                // First visit. Build it, and stamp it as built so the next visit doesn't redo work.
                PlateBuilder.buildPlate(overworld, originX);
                DimensionVersion.markPlateBuilt(overworld, plate);
            } else if (DimensionVersion
                    .plateVersion(overworld, plate) < 13) {
                // Laid by an older version: queue a rebuild.
                PlateRebuild.enqueue(plate, originX);
            }
            // This is checked after the build branch, so a rebuild already queued for this plate
            // still holds the player, even right after a fresh build.
            if (PlateRebuild.isPending(plate)) {
                // Return without teleporting. EntryQueue calls placeNow once the rebuild ends or
                // 400 ticks pass.
                EntryQueue.waitForPlate(sp);
                return;
            }
        }
        placeNow(sp);
    }

    /** Move {@code sp} onto their plate right now. Caller guarantees the ground is there. */
    public static void placeNow(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        if (server == null) return;
        ServerLevel overworld = server.overworld();
        int plate = PlateRegistry.indexOf(server, sp.getUUID());
        try {
            // The +0.5 centres the player on the spawn block column at y=65. The empty flag set
            // means the coordinates are absolute, and the current facing is kept.
            sp.teleportTo(overworld,
                    PlateBounds.spawnX(plate) + 0.5, 65.0,
                    PlateBounds.spawnZ() + 0.5, Set.of(), sp.getYRot(), sp.getXRot());
        } finally {
            // Always hand back anything the lobby held and resync, even if the teleport throws.
            LobbyService.stashOf(sp).restore(sp);
            PlayerSync.resync(sp);
        }
        // A null, empty or unknown class id opens the class picker. This runs after the teleport,
        // so the picker opens on the plate.
        String cls = sp.getData(CFAttachments.PLAYER_DATA).getPlayerClass();
        if (cls == null || cls.isEmpty() || PlayerClass.byId(cls) == PlayerClass.NONE) {
            PacketDistributor.sendToPlayer(sp, new OpenClassSelectPayload());
        }
    }

    /** @return true if this player still needs to walk the tutorial (and we just started it). */
    public static boolean routeFirstTime(ServerPlayer sp) {
        // Same classless rule as placeNow: null, empty, or an id that maps to NONE.
        String cls = sp.getData(CFAttachments.PLAYER_DATA).getPlayerClass();
        boolean classless = cls == null || cls.isEmpty() || PlayerClass.byId(cls) == PlayerClass.NONE;
        if (!classless) return false;
        if (TutorialService.completed(sp)) return false; // tutorial already done
        TutorialService.begin(sp);
        return true;
    }

    /** Re-login inside Craftwars: restore the hub stash, then re-place them if they are off their plate. */
    public static void onLoginInsideCraftwars(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        if (server == null) return;
        // restore returns early when nothing is held, so the second restore inside placeNow
        // (reached through place) changes nothing.
        LobbyService.stashOf(sp).restore(sp);
        PlayerSync.resync(sp);

        int plate = PlateRegistry.indexOf(server, sp.getUUID());
        int inPlate = PlateBounds.indexAt(sp.getX());
        // Only overworld players standing on a plate that is not theirs are moved. Players in
        // other dimensions stay where they are.
        if (inPlate != plate && sp.level().dimension().equals(Level.OVERWORLD)) {
            place(sp);
            return; // place() reopens the picker if they land with no class
        }
        String cls = sp.getData(CFAttachments.PLAYER_DATA).getPlayerClass();
        if (cls == null || cls.isEmpty() || PlayerClass.byId(cls) == PlayerClass.NONE) {
            PacketDistributor.sendToPlayer(sp, new OpenClassSelectPayload());
        }
    }
}
