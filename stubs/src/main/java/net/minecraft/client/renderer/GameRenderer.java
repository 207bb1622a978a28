// Stand-in for Minecraft: the frame renderer; a frame is the camera set-up, the entities drawn by their renderers (into nothing), plus the HUD or the open screen drawn into a text-recording GuiGraphics; not the real game.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private ResourceLocation postEffect;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void tick() {
        if (minecraft.player != null) {
            minecraft.player.getFieldOfViewModifier();
        }
    }

    /** Draws one frame; renderLevel false leaves out the world and the HUD. Returns what was drawn. */
    public GuiGraphics render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partial = deltaTracker.getGameTimeDeltaPartialTick(true);
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            CameraType type = minecraft.options.getCameraType();
            mainCamera.setup(minecraft.player, !type.isFirstPerson(), type.isMirrored(), partial);
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                    new ViewportEvent.ComputeCameraAngles(mainCamera.getYRot(), mainCamera.getXRot()));
            mainCamera.setAngles(angles.getYaw(), angles.getPitch());
            minecraft.getEntityRenderDispatcher().renderEntities(minecraft.level, mainCamera.getPosition(), partial);
        }
        GuiGraphics g = new GuiGraphics(minecraft);
        int mouseX = (int) minecraft.mouseHandler.guiX();
        int mouseY = (int) minecraft.mouseHandler.guiY();
        if (renderLevel && minecraft.level != null) minecraft.gui.render(g, deltaTracker);
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mouseX, mouseY)).isCanceled()) {
                screen.render(g, mouseX, mouseY, partial);
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY));
        }
        return g;
    }

    // The full-screen post effect is only remembered, never drawn.
    void loadEffect(ResourceLocation id) {
        this.postEffect = id;
    }

    void shutdownEffect() {
        this.postEffect = null;
    }

    ResourceLocation currentEffect() {
        return postEffect;
    }
}
