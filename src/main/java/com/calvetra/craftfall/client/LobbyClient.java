package com.calvetra.craftfall.client;

import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.client.Minecraft;

/** Client-side dimension checks. */
public final class LobbyClient {
    private LobbyClient() {}

    /** True while the client's level is the lobby dimension. */
    public static boolean inLobby() {
        Minecraft mc = Minecraft.getInstance();
        // False while no level is loaded.
        return mc.level != null && mc.level.dimension().equals(CFWorld.LOBBY);
    }

}
