// Stand-in for Minecraft: the in-game HUD; posts the NeoForge GUI and layer events and draws the text layers; not the real game.
package net.minecraft.client.gui;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    /**
     * Only these fourteen layers get layer events here; the game also posts them for layers left
     * out, such as the scoreboard sidebar, tab list and subtitle overlay.
     */
    private static final List<ResourceLocation> LAYERS = List.of(
            VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR, VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL, VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.AIR_LEVEL, VanillaGuiLayers.SELECTED_ITEM_NAME, VanillaGuiLayers.EXPERIENCE_LEVEL,
            VanillaGuiLayers.EFFECTS, VanillaGuiLayers.BOSS_OVERLAY, VanillaGuiLayers.OVERLAY_MESSAGE,
            VanillaGuiLayers.TITLE, VanillaGuiLayers.CHAT);

    private final Minecraft minecraft;
    private final ChatComponent chat;
    /** Where arriving chat, action-bar and title text is echoed as it arrives. */
    public Consumer<String> echo = System.out::println;
    private int tickCount;
    private Component overlayMessage;
    private int overlayMessageTime;
    private Component title;
    private Component subtitle;
    private int titleTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() { return chat; }
    public int getGuiTicks() { return tickCount; }

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.overlayMessageTime = 60;
        // Printing through echo belongs to this stub only; the game stores and times the message
        // but prints nothing.
        echo.accept("[action bar] " + message.getString());
    }

    public void setTitle(Component title) {
        this.title = title;
        // A title lasts 70 ticks here, with no fade, unlike the game, whose default fade-in, stay
        // and fade-out add up to 100 ticks.
        this.titleTime = 70;
        echo.accept("[title] " + title.getString());
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        echo.accept("[subtitle] " + subtitle.getString());
    }

    public void tick() {
        tickCount++;
        if (overlayMessageTime > 0) overlayMessageTime--;
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g)).isCanceled()) return;
        for (ResourceLocation layer : LAYERS) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, layer)).isCanceled()) continue;
            if (!minecraft.options.hideGui) renderLayer(g, layer);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, layer));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
    }

    private void renderLayer(GuiGraphics g, ResourceLocation layer) {
        Font font = minecraft.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        if (layer.equals(VanillaGuiLayers.OVERLAY_MESSAGE) && overlayMessage != null && overlayMessageTime > 0) {
            g.drawCenteredString(font, overlayMessage, w / 2, h - 68, 0xFFFFFFFF);
        } else if (layer.equals(VanillaGuiLayers.TITLE) && title != null && titleTime > 0) {
            g.drawCenteredString(font, title, w / 2, h / 2 - 30, 0xFFFFFFFF);
            if (subtitle != null) g.drawCenteredString(font, subtitle, w / 2, h / 2, 0xFFFFFFFF);
        } else if (layer.equals(VanillaGuiLayers.BOSS_OVERLAY) && minecraft.player != null) {
            // The vanilla boss overlay: each bar's name above its bar, from the top, 19 px apart, down to a third of the screen.
            int y = 12;
            for (net.minecraft.world.BossEvent bar : net.minecraft.server.level.ServerBossEvent.shownTo(minecraft.player.getUUID())) {
                g.drawCenteredString(font, bar.getName(), w / 2, y - 9, 0xFFFFFFFF);
                y += 10 + font.lineHeight;
                if (y >= h / 3) break;
            }
        } else if (layer.equals(VanillaGuiLayers.CHAT)) {
            boolean open = minecraft.screen instanceof ChatScreen;
            List<ChatComponent.Line> lines = chat.getLines();
            int shown = 0;
            for (int i = lines.size() - 1; i >= 0 && shown < 10; i--) {
                ChatComponent.Line line = lines.get(i);
                if (!open && tickCount - line.addedTime() >= 200) break;
                g.drawString(font, line.message(), 4, h - 48 - shown * font.lineHeight, 0xFFFFFFFF);
                shown++;
            }
        }
    }
}
