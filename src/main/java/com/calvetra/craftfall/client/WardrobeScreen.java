/*
 * Shows an outfit view sent by the server as a centred panel with three clickable slot rows, and
 * sends the player's slot choice back. The view payload holds flat ids and counts lists in which
 * slot s owns the slotSize entries starting at s * slotSize. update swaps in a newer view, and
 * rendering and clicks both read whichever view is current. render draws the frame and cooldown
 * header, then calls renderSlot for each row. mouseClicked uses the same slotTop and PAD geometry
 * to map a click to a slot and sends a WardrobePayload, except when the click is on the worn slot.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.network.WardrobePayload;
import com.calvetra.craftfall.network.WardrobeViewPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Wardrobe: three saved outfit slots, shown as item icons only.
 * Clicking a slot other than the worn one asks the server to store into it (if empty) or swap to it;
 * the worn slot is highlighted and the header shows the remaining cooldown.
 */
public class WardrobeScreen extends Screen {

	private static final int PANEL_W = 330, PANEL_H = 250, PAD = 10, ICON = 16;
	private static final int PER_ROW = 12;

	private WardrobeViewPayload data;

	public WardrobeScreen(WardrobeViewPayload data) {
		super(Component.literal("Wardrobe"));
		this.data = data;
	}

	/** Replaces the shown view with a fresh one. */
	public void update(WardrobeViewPayload fresh) {
		this.data = fresh;
	}

	private int panelW() { return ScreenFit.width(PANEL_W); }
	private int panelH() { return ScreenFit.height(PANEL_H); }
	private int left() { return (width - panelW()) / 2; }
	private int top() { return (height - panelH()) / 2; }

	@Override
	public boolean isPauseScreen() { return false; }

	/**
	 * Rows start 34 px below the panel top and repeat every 68 px with a 60 px height, which
	 * leaves 8 px gaps between them; for example, slot 2 spans top+170 to top+230.
	 */
	private int slotTop(int s) { return top() + 34 + s * 68; }

	/**
	 * A slot counts as empty only when all of its slotSize ids are empty strings; with slotSize 4,
	 * slot 1 checks indices 4 to 7.
	 */
	private boolean slotEmpty(int s) {
		int base = s * data.slotSize();
		for (int k = 0; k < data.slotSize(); k++) if (!data.ids().get(base + k).isEmpty()) return false;
		return true;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
		renderBackground(g, mouseX, mouseY, partial);
		int x = left(), y = top();

		g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
		g.fill(x, y, x + panelW(), y + 26, 0xF01A1A22);
		g.fill(x, y + 26, x + panelW(), y + panelH(), 0xE6121218);
		g.fill(x, y, x + panelW(), y + 1, 0xFFE8C447);

		g.drawString(font, UiFonts.of("Wardrobe"), x + PAD, y + 9, 0xFFE8C447, false);
		// cooldown is shown in seconds; zero or less reads Ready in green, and any higher value is
		// shown in red.
		String cd = data.cooldown() > 0 ? "Settles in " + data.cooldown() + "s" : "Ready";
		g.drawString(font, UiFonts.of(cd), x + panelW() - PAD - font.width(cd), y + 9,
				data.cooldown() > 0 ? 0xFFA85F58 : 0xFF83C878, false);

		for (int s = 0; s < 3; s++) renderSlot(g, x, s, mouseX, mouseY);

		g.drawString(font, UiFonts.of("Icons only — items stay on the server"), x + PAD, y + panelH() - 12,
				0x60FFFFFF, false);
	}

	private void renderSlot(GuiGraphics g, int x, int s, int mouseX, int mouseY) {
		int sy = slotTop(s);
		boolean active = s == data.active();
		boolean empty = slotEmpty(s);
		boolean hover = mouseX >= x + PAD && mouseX <= x + panelW() - PAD && mouseY >= sy && mouseY <= sy + 60;
		g.fill(x + PAD, sy, x + panelW() - PAD, sy + 60,
				active ? 0xFF23303A : hover ? 0xFF23232E : 0xFF181820);
		g.fill(x + PAD, sy, x + PAD + 2, sy + 60, active ? 0xFF83C878 : empty ? 0xFF4A4A55 : 0xFFE8C447);
		String label = "Slot " + (s + 1);
		g.drawString(font, UiFonts.of(label), x + PAD + 8, sy + 5, active ? 0xFF9FE8B0 : 0xFFE6E6EC, false);
		String note = active ? "worn now" : empty ? "empty — click to store" : "click to swap";
		g.drawString(font, UiFonts.of(note), x + PAD + 8 + font.width(label) + 8, sy + 5, 0xFF8A8A96, false);

		// Item icons of this slot, at most two rows of PER_ROW.
		int base = s * data.slotSize();
		int col = 0;
		int row = 0;
		// The loop stops after two full rows, so at most 24 icons are drawn; empty, unparsable or
		// unregistered ids are skipped without using up a cell.
		for (int k = 0; k < data.slotSize() && row < 2; k++) {
			String id = data.ids().get(base + k);
			if (id.isEmpty()) continue;
			ResourceLocation rl = ResourceLocation.tryParse(id);
			if (rl == null) continue;
			Item item = BuiltInRegistries.ITEM.get(rl);
			// The registry lookup above returns a fallback item for unknown keys, so membership is
			// checked separately before anything is drawn.
			if (!BuiltInRegistries.ITEM.containsKey(rl)) continue;
			int ix = x + PAD + 8 + col * 18;
			int iy = sy + 20 + row * 20;
			// Counts below 1 are raised to 1 so the stack is not empty and still renders.
			ItemStack stack = new ItemStack(item, Math.max(1, data.counts().get(base + k)));
			g.renderItem(stack, ix, iy);
			g.renderItemDecorations(font, stack, ix, iy);
			if (++col >= PER_ROW) { col = 0; row++; }
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		int x = left();
		// Clicks outside the horizontal band of the rows fall through to the default screen
		// handling.
		if (mouseX < x + PAD || mouseX > x + panelW() - PAD) return super.mouseClicked(mouseX, mouseY, button);
		for (int s = 0; s < 3; s++) {
			int sy = slotTop(s);
			if (mouseY < sy || mouseY > sy + 60) continue;
			// The worn outfit isn't clickable — you're already wearing it.
			if (s == data.active()) return true;
			// The empty flag lets the server tell a store into an empty slot apart from a swap to
			// a filled one.
			PacketDistributor.sendToServer(new WardrobePayload(s, slotEmpty(s)));
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}
}
