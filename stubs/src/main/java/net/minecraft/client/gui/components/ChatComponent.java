// Stand-in for Minecraft: the chat log shown on the HUD; arriving lines are echoed as text; not the real game.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** A line with the GUI tick it arrived at. */
    public record Line(Component message, int addedTime) {}

    private final Minecraft minecraft;
    private final List<Line> lines = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        lines.add(new Line(message, minecraft.gui.getGuiTicks()));
        if (lines.size() > 100) lines.remove(0);
        minecraft.gui.echo.accept("[chat] " + message.getString());
    }

    public List<Line> getLines() {
        return lines;
    }

    public void clearMessages() {
        lines.clear();
    }
}
