package com.calvetra.craftfall.party;

import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.world.Hardmode;
import com.calvetra.craftfall.world.PlateBuilder;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Summon: pull your whole party to your current plate. Guests are brought only if
 * their level is within {@value #MAX_LEVEL_GAP} of the host's; anyone too far (or
 * anyone without hardmode while the host has it) is reported, not teleported.
 */
public class PartySummon {

    /** Max level difference between host and guest that still allows a summon. */
    public static final int MAX_LEVEL_GAP = 15;

    /**
     * Teleports the eligible party to the host's plate. Only the leader may summon
     * when in a party. Folk who are too far from the host level, or who have not
     * opened hardmode when the host has, are left behind with a warning.
     */
    public static void summon(ServerPlayer host) {
        MinecraftServer server = host.getServer();
        if (server == null) {
            return;
        }
        // Only a party member who is not the leader is stopped. A solo player can still summon,
        // which also builds their plate.
        if (PartyManager.inParty(host.getUUID()) && !PartyManager.isLeader(host.getUUID())) {
            host.sendSystemMessage(Component.literal("Only the party leader can summon.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel overworld = server.overworld();
        // The target plate comes from the host's current X position, not their home plate.
        int plate = PlateBounds.indexAt(host.getX());
        int hostLevel = host.getData(CFAttachments.PLAYER_DATA).getLevel();
        boolean hostHard = Hardmode.isUnlocked(host);

        // Make sure the plate exists so the summon lands on solid ground, not in the void.
        int originX = PlateRegistry.originX(plate);
        // The plate is built before anyone is moved, so guests never arrive over unbuilt terrain.
        if (PlateBuilder.isCraftfallWorld(overworld) && !PlateBuilder.isBuilt(overworld, originX)) {
            PlateBuilder.buildPlate(overworld, originX);
        }

        int brought = 0;
        for (ServerPlayer guest : PartyManager.onlineMembers(host)) {
            if (guest == host) {
                continue;
            }
            // The gap is checked in both directions. With a host at level 30, a guest at 45 (gap
            // 15) is brought, but one at 46 (gap 16) is not.
            int gap = Math.abs(guest.getData(CFAttachments.PLAYER_DATA).getLevel() - hostLevel);
            if (gap > MAX_LEVEL_GAP) {
                tell(host, guest, "is " + gap + " levels away, too far to join safely");
                continue;
            }
            // This only blocks the case where the host has hardmode and the guest does not. A
            // hardmode guest may still join a normal host.
            if (hostHard && !Hardmode.isUnlocked(guest)) {
                tell(host, guest, "has not opened hardmode and cannot enter this plate");
                continue;
            }
            // Guests land at the centre of the plate's spawn block at Y 65. An empty flag set
            // makes the coordinates absolute, and each guest keeps their own facing.
            guest.teleportTo(overworld, PlateBounds.spawnX(plate) + 0.5, 65.0,
                    PlateBounds.spawnZ() + 0.5, Set.of(), guest.getYRot(), guest.getXRot());
            guest.sendSystemMessage(Component.literal("Summoned to " + host.getGameProfile().getName()
                    + "'s plate.").withStyle(ChatFormatting.AQUA));
            brought++;
        }
        host.sendSystemMessage(Component.literal(brought == 0 ? "Nobody could be summoned."
                : "Summoned " + brought + ".").withStyle(brought == 0 ? ChatFormatting.GRAY : ChatFormatting.GREEN));
    }

    /**
     * Both sides are told. The leading "is " becomes "are " so the level-gap reason reads "you are
     * N levels away" to the guest.
     */
    private static void tell(ServerPlayer host, ServerPlayer guest, String why) {
        host.sendSystemMessage(Component.literal(guest.getGameProfile().getName() + " " + why)
                .withStyle(ChatFormatting.YELLOW));
        guest.sendSystemMessage(Component.literal("You could not be summoned: you "
                + why.replaceFirst("^is ", "are ").replaceFirst("^has ", "have ")).withStyle(ChatFormatting.YELLOW));
    }
}
