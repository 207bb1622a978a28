package com.calvetra.craftfall.client.ui;

import com.calvetra.craftfall.client.compat.VanillaAccess;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * CraftFall chat screen with TWO regimes:
 *
 * <ul>
 *   <li><b>Styled</b> (when {@link VanillaAccess#canDrawSuggestions()} allows it): a squared
 *       input bar, the CF message feed above it, the input box and the suggestion list.</li>
 *   <li><b>Otherwise</b>: a plain vanilla {@link ChatScreen} render.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CFChatScreen extends ChatScreen {

    public CFChatScreen(String initial) {
        super(initial);
    }

    /** CF chrome only when the version's internals let us draw the suggestion list ourselves. */
    public static boolean styled() {
        return VanillaAccess.canDrawSuggestions();
    }

    private static final String EMPTY = "";

    /** Swap vanilla's ChatScreen for ours, keeping the initial text. */
    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening event) {
        if (!(event.getNewScreen() instanceof ChatScreen chat)) return;
        // A screen that is already ours is left as it is. A null initial text becomes empty.
        if (event.getNewScreen() instanceof CFChatScreen) return;
        String initial = VanillaAccess.initialText(chat);
        event.setNewScreen(new CFChatScreen(initial == null ? EMPTY : initial));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Unstyled: plain vanilla render.
        if (!styled()) {
            super.render(g, mouseX, mouseY, partial);
            return;
        }
        // CF look: no darkening veil — just the log lines + the squared input pill.
        int y = this.height - 14, w = Math.min(340, this.width - 4);
        // The input bar spans height-16..height-2, and its width is capped at 340 px. A one-pixel
        // purple line runs along its top edge.
        g.fill(2, y - 2, w, this.height - 2, UiFx.withAlpha(0xFF08080C, 0.92f));
        g.fill(2, y - 2, w, y - 1, UiFx.withAlpha(0xFFB07CE8, 0.8f));
        CFChat.drawFeed(g); // the feed stands ABOVE the input
        // Draw the placed input box(es) and the suggestion list ourselves (dodging `render` super).
        for (GuiEventListener child : this.children()) {
            if (child instanceof EditBox box) box.render(g, mouseX, mouseY, partial);
        }
        // Suggestions are drawn last so they sit above the input box and the feed.
        VanillaAccess.drawSuggestions(this, g, mouseX, mouseY);
    }
}
