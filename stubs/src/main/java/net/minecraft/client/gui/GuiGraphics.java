// Stand-in for Minecraft: the GUI drawing surface; it records every piece of text it is asked to draw (in draw order, with its on-screen position) and ignores fills, items and textures; not the real game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * One drawn piece of text: top-left corner and width on screen (GUI pixels, after the pose
     * transform), and the corner as the caller passed it (the layout position a screen hit-tests).
     */
    public record Text(String text, int x, int y, int width, int layoutX, int layoutY) {}

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }

    /** Everything drawn so far, in order. */
    public List<Text> texts() { return texts; }

    /** The drawn strings, in order. */
    public List<String> drawn() {
        List<String> out = new ArrayList<>();
        for (Text t : texts) out.add(t.text());
        return out;
    }

    private int record(Font font, String text, int x, int y) {
        int width = font.width(text);
        if (!text.isEmpty()) {
            Vector3f from = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
            Vector3f to = pose.last().pose().transformPosition(new Vector3f(x + width, y, 0));
            texts.add(new Text(text, Math.round(from.x), Math.round(from.y), Math.round(to.x - from.x), x, y));
        }
        return x + width;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * Colour and drop shadow are ignored, and no glyph is drawn; the game tints the text and may
     * shadow it.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? x : record(font, text, x, y);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return record(font, text.getString(), x, y);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return record(font, Font.plain(text), x, y);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Fills, sprites and item icons draw nothing in this stub, unlike the game, which renders
     * them; only text is recorded.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    /** The stack size, as the game prints it over the item icon when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn here; the game also draws the durability bar and cooldown
        // overlay.
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        if (NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, this, mouseX, mouseY)).isCanceled()) return;
        renderComponentTooltip(font, stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player,
                TooltipFlag.Default.NORMAL), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    /**
     * No background is drawn and the tooltip is never moved to stay on screen, unlike the game,
     * which shifts it near the edges.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int y = mouseY - 12;
        for (Component line : lines) {
            drawString(font, line, mouseX + 12, y, 0xFFFFFFFF);
            y += 10;
        }
    }
}
