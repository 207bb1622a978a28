// Stand-in for Minecraft: the player on the client side, with its movement input and connection; messages shown to it go to the HUD; not the real game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.connection = connection;
    }

    /** The FOV multiplier, as the game works it out from the movement speed against the walking speed (0.1); handlers may change it. */
    public float getFieldOfViewModifier() {
        float f = ((float) getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.1F + 1.0F) / 2.0F;
        return NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(f)).getNewFovModifier();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Gui gui = Minecraft.getInstance().gui;
        if (actionBar) gui.setOverlayMessage(message, false);
        else gui.getChat().addMessage(message);
    }
}
