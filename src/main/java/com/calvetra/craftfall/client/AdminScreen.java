/*
 * Draws a centred operator panel and turns clicks on it into AdminActionPayload messages for the
 * server. init places the shared value box and sends an untargeted request with action 3. render
 * draws from CFHudState.adminPlayers, adminResult and adminLines, which this screen reads and
 * clears but never fills. mouseClicked hit-tests with the same offsets that render draws with, so
 * any layout change must be made in both. A player must be picked before the tabs, field box or
 * Apply respond.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.admin.AdminService;
import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.AdminActionPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Operator panel: online list on the left, edit/give/inspect on the right. */
public class AdminScreen extends Screen {

    /**
     * With a screen width of 480, x = (480 - 380) / 2 = 50 and the right column starts at rx = 50
     * + 110 + 12 = 172.
     */
    private static final int PANEL_W = 380;
    private static final int SIDE_W = 110;
    private static final int PANEL_H = 200;

    private EditBox value;
    /**
     * Empty means no player is picked. The picked name goes into every payload that act sends.
     */
    private String target = "";
    private int fieldIndex = 0;      // index into AdminService.FIELDS
    private boolean giveMode = false; // false = Edit stat, true = Give item
    /**
     * Set only by the item picker's callback. While empty, Apply in give mode stops with a
     * message.
     */
    private String giveItemId = "";

    public AdminScreen() {
        super(Component.literal("Admin"));
    }

    private int top() {
        return (height - PANEL_H) / 2;
    }

    @Override
    protected void init() {
        int x = (width - PANEL_W) / 2;
        int y = top();
        int rx = x + SIDE_W + 12;
        // One box serves as Value in edit mode and Count in give mode, so its text stays when
        // switching tabs.
        value = new EditBox(font, rx, y + 104, PANEL_W - SIDE_W - 24, 16, Component.literal("Value"));
        value.setHint(Component.literal("value").withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(value);

        // untargeted request sent when the panel opens
        PacketDistributor.sendToServer(new AdminActionPayload(3, "", "", ""));
    }

    /**
     * The target is always the current selection, so clicks made before a player is picked never
     * reach here.
     */
    private void act(int action, String field, String v) {
        PacketDistributor.sendToServer(new AdminActionPayload(action, target, field, v));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        int x = (width - PANEL_W) / 2;
        int y = top();
        g.fill(x, y, x + PANEL_W, y + PANEL_H, 0xE0121216);
        g.fill(x, y, x + PANEL_W, y + 1, 0xFFCF5A5A);
        g.fill(x + SIDE_W, y + 22, x + SIDE_W + 1, y + PANEL_H - 8, 0xFF31313A);
        g.drawCenteredString(font, UiFonts.of(Component.literal("Operator Panel")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)), x + PANEL_W / 2, y + 7, 0xFFFFFF);

        // left: online players
        g.drawString(font, UiFonts.of("Online"), x + 10, y + 24, 0xFF6A6A6A);
        // Shows at most 11 rows, 13 px apart, and must match the loop in mouseClicked. For
        // example, row 2 sits at ry = y + 62, and its highlight and hit band run from y + 60 to y
        // + 73.
        for (int i = 0; i < CFHudState.adminPlayers.size() && i < 11; i++) {
            String name = CFHudState.adminPlayers.get(i);
            int ry = y + 36 + i * 13;
            boolean picked = name.equals(target);
            boolean over = mouseX >= x + 6 && mouseX < x + SIDE_W - 4 && mouseY >= ry - 2 && mouseY < ry + 11;
            if (picked || over)
                g.fill(x + 6, ry - 2, x + SIDE_W - 4, ry + 11, picked ? 0xFF2A3340 : 0xFF25252C);
            g.drawString(font, UiFonts.of(name), x + 10, ry, picked ? 0xFF7FE8FF : 0xFFBFBFBF);
        }

        int rx = x + SIDE_W + 12;
        // The value box is still drawn here because it was added as a widget in init, even though
        // nothing is targeted yet.
        if (target.isEmpty()) {
            g.drawString(font, UiFonts.of("Pick a player."), rx, y + 40, 0xFF6A6A6A);
            value.render(g, mouseX, mouseY, partial);
            return;
        }
        // right: target name, sub-tabs, then mode-specific content + result + inspect lines
        g.drawString(font, UiFonts.of(target), rx, y + 26, 0xFF7FE8FF);

        drawTab(g, rx, y + 42, mouseX, mouseY, "Edit stat", !giveMode);
        drawTab(g, rx + 90, y + 42, mouseX, mouseY, "Give item", giveMode);
        // Inspect is always passed false, because it triggers a request instead of switching mode.
        drawTab(g, rx + 180, y + 42, mouseX, mouseY, "Inspect", false);

        // In edit mode this needs AdminService.FIELDS to be non-empty, or get(fieldIndex) fails.
        String field = giveMode ? (giveItemId.isEmpty() ? "click to pick an item" : giveItemId)
                : AdminService.FIELDS.get(fieldIndex);
        g.drawString(font, UiFonts.of(giveMode ? "Item" : "Field"), rx, y + 66, 0xFFBFBFBF);
        g.fill(rx, y + 76, x + PANEL_W - 12, y + 94, 0xFF25252C);
        g.drawCenteredString(font, UiFonts.of(field), (rx + x + PANEL_W - 12) / 2, y + 81, 0xFF7FE8FF);
        if (!giveMode) {
            g.drawString(font, UiFonts.of("<"), rx + 6, y + 81, 0xFFBFBFBF);
            g.drawString(font, UiFonts.of(">"), x + PANEL_W - 24, y + 81, 0xFFBFBFBF);
        } else {
            g.drawString(font, UiFonts.of("..."), x + PANEL_W - 28, y + 81, 0xFFBFBFBF);
        }

        g.drawString(font, UiFonts.of(giveMode ? "Count" : "Value"), rx, y + 96, 0xFFBFBFBF);

        boolean overApply = mouseX >= rx && mouseX < x + PANEL_W - 12 && mouseY >= y + 126 && mouseY < y + 146;
        g.fill(rx, y + 126, x + PANEL_W - 12, y + 146, overApply ? 0xFF3A2A2A : 0xFF25252C);
        g.drawCenteredString(font, UiFonts.of("Apply"), (rx + x + PANEL_W - 12) / 2, y + 132, 0xFFE8E8E8);

        if (!CFHudState.adminResult.isEmpty())
            g.drawString(font, UiFonts.of(CFHudState.adminResult), rx, y + 152, 0xFF7FE87F);
        for (int i = 0; i < CFHudState.adminLines.size() && i < 3; i++)
            g.drawString(font, UiFonts.of(CFHudState.adminLines.get(i)), rx, y + 164 + i * 10, 0xFF8A8A8A);

        value.render(g, mouseX, mouseY, partial);
    }

    private void drawTab(GuiGraphics g, int x, int y, int mx, int my, String label, boolean active) {
        boolean over = mx >= x && mx < x + 84 && my >= y && my < y + 16;
        g.fill(x, y, x + 84, y + 16, active ? 0xFF2A3340 : (over ? 0xFF25252C : 0xFF1A1A20));
        g.drawCenteredString(font, UiFonts.of(label), x + 42, y + 4, active ? 0xFF7FE8FF : 0xFFBFBFBF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = (width - PANEL_W) / 2;
        int y = top();
        int rx = x + SIDE_W + 12;
        // pick a target
        for (int i = 0; i < CFHudState.adminPlayers.size() && i < 11; i++) {
            int ry = y + 36 + i * 13;
            if (mouseX >= x + 6 && mouseX < x + SIDE_W - 4 && mouseY >= ry - 2 && mouseY < ry + 11) {
                // Clears the previous player's inspect lines and result so they are not shown
                // under the new target.
                target = CFHudState.adminPlayers.get(i);
                CFHudState.adminLines = List.of();
                CFHudState.adminResult = "";
                return true;
            }
        }
        // With no target, clicks elsewhere fall through to the default handling.
        if (target.isEmpty()) return super.mouseClicked(mouseX, mouseY, button);

        // sub-tabs
        if (mouseY >= y + 42 && mouseY < y + 58) {
            if (mouseX >= rx && mouseX < rx + 84) { giveMode = false; return true; }
            if (mouseX >= rx + 90 && mouseX < rx + 174) { giveMode = true; return true; }
            // Sends action 2 at once with empty field and value, so only the target matters.
            if (mouseX >= rx + 180 && mouseX < rx + 264) { act(2, "", ""); return true; }
        }
        // field stepper (edit) / item picker (give)
        if (giveMode && mouseY >= y + 76 && mouseY < y + 94 && mouseX >= rx && mouseX < x + PANEL_W - 12) {
            // The picker gets this screen as its parent, and its callback writes straight into
            // giveItemId.
            minecraft.setScreen(new AdminItemPickerScreen(this, id -> giveItemId = id));
            return true;
        }
        if (!giveMode && mouseY >= y + 76 && mouseY < y + 94) {
            if (mouseX >= rx && mouseX < rx + 30) {
                // Adding the size before the modulo keeps the index from going negative. With 5
                // fields, index 0 steps back to (0 - 1 + 5) % 5 = 4.
                fieldIndex = (fieldIndex - 1 + AdminService.FIELDS.size()) % AdminService.FIELDS.size();
                return true;
            }
            // Only the two 28–30 px ends of the field box step. A click in its middle does nothing
            // in edit mode.
            if (mouseX >= x + PANEL_W - 40 && mouseX < x + PANEL_W - 12) {
                fieldIndex = (fieldIndex + 1) % AdminService.FIELDS.size();
                return true;
            }
        }
        // apply
        if (mouseX >= rx && mouseX < x + PANEL_W - 12 && mouseY >= y + 126 && mouseY < y + 146) {
            apply();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void apply() {
        String v = value.getValue().trim();
        if (giveMode) {
            if (giveItemId.isEmpty()) { CFHudState.adminResult = "Pick an item first."; return; }
            // Action 1 carries the item id as its field, and an empty count becomes "1". The count
            // text is sent unparsed.
            act(1, giveItemId, v.isEmpty() ? "1" : v);
        } else {
            if (v.isEmpty()) { CFHudState.adminResult = "Enter a value."; return; }
            // Action 0 carries the selected field name and the raw value text.
            act(0, AdminService.FIELDS.get(fieldIndex), v);
        }
    }


    /**
     * Returning false keeps a singleplayer game running while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
