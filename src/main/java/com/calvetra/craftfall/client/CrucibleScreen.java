/*
 * Draws a centred panel that shows the main-hand item's prefix and effect above three action
 * bands, and turns clicks on those bands into payloads sent to the server. Every position is
 * recomputed from left() and top() on each call, so the panel re-centres whenever the screen size
 * changes. render and mouseClicked share the same band rows, which keeps the drawn bands and the
 * clickable bands in line. Prices come from WeaponMods and are compared with the cash in
 * CFHudState to colour each band.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;
import com.calvetra.craftfall.crucible.Prefix;
import com.calvetra.craftfall.crucible.WeaponEffect;
import com.calvetra.craftfall.crucible.WeaponMods;
import com.calvetra.craftfall.network.CruciblePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class CrucibleScreen extends Screen {
  public CrucibleScreen() {
    super(Component.literal("The Crucible"));
  }

  /**
   * Nominal panel size, passed through ScreenFit before any use; PAD is the inset applied on both
   * sides of the content.
   */
  private static final int PANEL_W = 320;
  private static final int PANEL_H = 314;
  private static final int PAD = 10;

  // Laid out at the nominal size and fitted to the player's real window.
  private int panelW() { return ScreenFit.width(PANEL_W); }
  private int panelH() { return ScreenFit.height(PANEL_H); }

  /**
   * Centres the fitted panel; for example, a screen 480 wide with a panel 320 wide gives a left
   * edge of 80.
   */
  private int left() { return (width - panelW()) / 2; }
  private int top() { return (height - panelH()) / 2; }

  /**
   * Band tops sit 50 apart and each band is 38 tall, which leaves a 12-pixel gap; mouseClicked
   * tests against these same values.
   */
  private int reforgeY() { return top() + 96; }
  private int transmuteY() { return top() + 146; }
  private int prestigeY() { return top() + 196; }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
    super.render(g, mouseX, mouseY, partial);
    int x = left(), y = top();

    // Builds the panel from back to front: a 1-pixel black border, a 24-tall header strip, the
    // body, then a 1-pixel gold line along the top edge.
    g.fill(x - 1, y - 1, x + panelW() + 1, y + panelH() + 1, 0xFF000000);
    g.fill(x, y, x + panelW(), y + 24, 0xF01A1A22);
    g.fill(x, y + 24, x + panelW(), y + panelH(), 0xE6121218);
    g.fill(x, y, x + panelW(), y + 1, 0xFFE8C447);

    g.drawString(font, UiFonts.of("The Crucible"), x + PAD, y + 8, 0xFFE8C447, false);
    String cash = "$ " + CFHudState.cash;
    // Right-aligns the cash by subtracting its measured width from the right content edge.
    g.drawString(font, UiFonts.of(cash), x + panelW() - PAD - font.width(cash), y + 8, 0xFFB8A050, false);

    // Without a player it falls back to an empty stack, so the rest of render always has a stack
    // to test.
    ItemStack held = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getMainHandItem();
    boolean valid = WeaponMods.isReforgeable(held);

    // Equipped item panel.
    g.fill(x + PAD, y + 32, x + panelW() - PAD, y + 86, 0x40202029);
    if (!valid) {
      g.drawString(font, UiFonts.of("Hold a weapon in your main hand."), x + PAD + 6, y + 52, 0xFFB4645A, false);
      g.drawString(font, UiFonts.of("Armour and talismans cannot be worked here."), x + PAD + 6, y + 64, 0xFF74747E, false);
    } else {
      g.renderItem(held, x + PAD + 6, y + 38);
      g.drawString(font, UiFonts.of(held.getHoverName().getString()), x + PAD + 28, y + 38, 0xFFE6E6EC, false);
      Prefix pre = WeaponMods.prefixOf(held);
      WeaponEffect eff = WeaponMods.effectOf(held);
      // A NONE prefix or effect is drawn as grey placeholder text instead of a label and
      // description.
      g.drawString(font, UiFonts.of(pre == Prefix.NONE ? "No prefix" : pre.label + " - " + pre.describe()),
          x + PAD + 28, y + 52, pre == Prefix.NONE ? 0xFF74747E : pre.color.getColor(), false);
      g.drawString(font, UiFonts.of(eff == WeaponEffect.NONE ? "No effect" : eff.label + " - " + eff.description),
          x + PAD + 28, y + 66, eff == WeaponEffect.NONE ? 0xFF74747E : eff.color.getColor(), false);
    }

    // The three actions; the first two show their price before you click.
    button(g, x, reforgeY(), mouseX, mouseY, "Reforge",
        valid ? WeaponMods.reforgeCost(held) : 0,
        "Rolls a new prefix. Replaces any current one.", valid);
    button(g, x, transmuteY(), mouseX, mouseY, "Transmute",
        valid ? WeaponMods.transmuteCost(held) : 0,
        "Binds a random effect. Far costlier.", valid);
    // Prestige passes a cost of 0 and valid true, so this band is always active and shows no
    // price, whatever is held.
    button(g, x, prestigeY(), mouseX, mouseY, "Prestige Exchange", 0,
        "Spend prestige on materials. Stock rotates daily.", true);

    // The footer repeats both prices and only appears while a reforgeable weapon is held.
    if (valid) {
      String cost = "Reforge: $" + WeaponMods.reforgeCost(held)
          + "   Transmute: $" + WeaponMods.transmuteCost(held);
      g.drawString(font, UiFonts.of(cost), x + PAD, top() + panelH() - 14, 0x80FFFFFF, false);
    }
  }

  private void button(GuiGraphics g, int x, int by, int mouseX, int mouseY,
      String label, long cost, String note, boolean valid) {
    // Hover is tested with inclusive bounds and is forced off when the band is inactive.
    boolean hover = valid && mouseX >= x + PAD && mouseX <= x + panelW() - PAD
        && mouseY >= by && mouseY <= by + 38;
    // For example, cash 120 against a cost of 150 gives false, which turns both the edge stripe
    // and the price red.
    boolean afford = valid && CFHudState.cash >= cost;
    // pushHover and popHover wrap all of the band's drawing, so the two calls must stay paired.
    UiFx.pushHover(g, x + PAD, by, panelW() - PAD * 2, 38, hover);
    g.fill(x + PAD, by, x + panelW() - PAD, by + 38,
        hover ? 0xFF2E2E3A : 0xFF1A1A22);
    g.fill(x + PAD, by, x + PAD + 2, by + 38, afford ? 0xFF83C878 : 0xFFA85F58);

    g.drawString(font, UiFonts.of(label), x + PAD + 10, by + 7, valid ? 0xFFE6E6EC : 0xFF6E6E78, false);
    g.drawString(font, UiFonts.of(note), x + PAD + 10, by + 20, 0xFF8A8A96, false);

    // The price text is skipped for inactive bands and for zero-cost bands such as Prestige.
    if (valid && cost > 0) {
      String c = "$" + cost;
      g.drawString(font, UiFonts.of(c), x + panelW() - PAD - 10 - font.width(c), by + 13,
          afford ? 0xFF83C878 : 0xFFA85F58, false);
    }
    UiFx.popHover(g);
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    int x = left();
    // The horizontal range is checked first; a click outside the padded width goes straight to the
    // base screen.
    if (mouseX < x + PAD || mouseX > x + panelW() - PAD) return super.mouseClicked(mouseX, mouseY, button);
    // Bands are tested top to bottom, and each hit sends its payload and consumes the click; no
    // weapon or cash check happens before sending.
    if (mouseY >= reforgeY() && mouseY <= reforgeY() + 38) {
      PacketDistributor.sendToServer(new CruciblePayload(0));
      return true;
    }
    if (mouseY >= transmuteY() && mouseY <= transmuteY() + 38) {
      PacketDistributor.sendToServer(new CruciblePayload(1));
      return true;
    }
    if (mouseY >= prestigeY() && mouseY <= prestigeY() + 38) {
      PacketDistributor.sendToServer(new CruciblePayload(3));
      return true;
    }
    return super.mouseClicked(mouseX, mouseY, button);
  }

  /**
   * Returning false keeps the game running while this screen is open.
   */
  @Override
  public boolean isPauseScreen() { return false; }
}
