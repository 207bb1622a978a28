/*
 * Shows a fixed, scrollable catalogue of where drops come from, with a list on the left and a
 * detail pane for the hovered entry on the right. rows() flattens SECTIONS into section headers
 * followed by their entries, and render draws a window of that list starting at scroll. render
 * clears and then sets hovered while it draws the rows, and drawDetail reads it afterwards in the
 * same frame, so that order matters. mouseScrolled only shifts scroll, and render clamps it on the
 * next frame.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.UiFonts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Finding things again: where each drop comes from and roughly how often.
 */
public class DropsScreen extends Screen {

  /**
   * The name and colour appear in the list, while the source, chance and detail lines appear only
   * in the detail pane; an empty detail string acts as a blank spacer line.
   */
  private record Entry(String name, String source, String chance,
      List<String> detail, ChatFormatting colour) {}
  private record Section(String title, List<Entry> entries) {}

  /**
   * The list shows sections and entries in exactly this order.
   */
  private static final List<Section> SECTIONS = List.of(
      new Section("Event materials", List.of(
          new Entry("Essence", "Event enemies", "5%, 1-3 at a time",
              List.of("Every world event has its own essence.", "The bulk material: tier weapons and armour",
                  "need dozens of them.", "Bosses give 4-7 on top, always."), ChatFormatting.GREEN),
          new Entry("Orb", "Event enemies", "2%, one at a time",
              List.of("Rarer than essence and needed in far smaller", "numbers. Gates the Sanctified tier upward.",
                  "Bosses sometimes give 1-2."), ChatFormatting.AQUA),
          new Entry("Core", "Event boss", "Guaranteed",
              List.of("Only from that event's boss, every time.", "Needed for the boss summon of its own event,",
                  "so you must win once the hard way."), ChatFormatting.GOLD)
      )),
      new Section("Ores", List.of(
          new Entry("Mine ores", "The Mine", "Common",
              List.of("Copper, iron, quarrite, viridis and moonshard.", "Every pickaxe tier swings faster than the last."),
              ChatFormatting.GRAY),
          new Entry("Deep ores", "The Deep, after hardmode", "Uncommon",
              List.of("Gloomiron, umbral, solarite and riftstone."), ChatFormatting.DARK_PURPLE),
          new Entry("Duality Core", "The Deep, below y=26", "0.4% of nodes",
              List.of("Roughly one node in 250, and only in the", "lowest reaches. Eight are needed per Duality",
                  "weapon.", "The Ore Compass will tell you how far the", "nearest one is."), ChatFormatting.WHITE)
      )),
      new Section("Bosses", List.of(
          new Entry("Angelic Halo", "Warden of Judgement", "2%",
              List.of("An accessory, not a helmet: right click to wear.", "Three accessories may be worn at once."), ChatFormatting.YELLOW),
          new Entry("Spear of Light", "Warden of Judgement", "5%",
              List.of("Also opens hardmode on the first kill."), ChatFormatting.YELLOW),
          new Entry("Chaos Core", "Gauntlet of Duality", "1-2 per clear",
              List.of("The only source anywhere in the game.", "Required for the Aura of Death."), ChatFormatting.DARK_PURPLE)
      )),
      new Section("Frontier", List.of(
          new Entry("Band cache", "Break an enemy band", "Always",
              List.of("Essences and gold every time.", "Orbs and boss cores grow likelier with tier."), ChatFormatting.GREEN),
          new Entry("Site cache", "Landmarks", "12 minute cooldown",
              List.of("Rolls two tiers richer than a wandering band,", "and luck pushes that further still.",
                  "Guarded, and worth finding."), ChatFormatting.GOLD),
          new Entry("Finished weapon", "Any cache", "tier squared / 2, in 1000",
              List.of("A Scavenger Band is one in two thousand.", "A Riven Legion is nearly one in three.",
                  "Luck widens the odds rather than the prize.", "Duality weapons never appear: those are fused."),
              ChatFormatting.LIGHT_PURPLE)
      )),
      new Section("The Rush", List.of(
          new Entry("Wave rewards", "Paid when you leave", "Per wave",
              List.of("Rewards are saved up while you fight.", "",
                  "Clear wave 3: a gate opens. Take it and keep it.",
                  "Clear wave 5: pays out and sends you home.",
                  "Die or walk out: you lose all of it."), ChatFormatting.GOLD)
      )),
      new Section("Luck", List.of(
          new Entry("How it works", "Talismans and armour", "Percent",
              List.of("Every whole 100 luck is one guaranteed extra", "copy; the remainder is the chance of one more.",
                  "", "100 luck: always double.", "101 luck: always double, 1% to triple.",
                  "201 luck: always triple, 1% to quadruple.", "",
                  "Applies to materials, ores, experience, gold,", "Rush rewards, cache contents and cache tiers."), ChatFormatting.GREEN)
      ))
  );

  /**
   * Index of the first visible row; it can leave the valid range between frames, because only
   * render clamps it.
   */
  private int scroll = 0;
  private Entry hovered = null;
  /**
   * Each row is 16 tall, and the hover highlight covers 14 of that, leaving a 2-pixel gap between
   * rows.
   */
  private static final int ROW_H = 16;

  public DropsScreen() { super(Component.literal("Drops")); }

  // Sized for the player's screen rather than fixed pixels.
  private int panelW() { return ScreenFit.width(420); }
  private int panelH() { return ScreenFit.height(260); }

  private int left() { return (width - panelW()) / 2; }
  private int top() { return (height - panelH()) / 2; }

  // Flattened so scrolling is a matter of offsetting an index.
  private List<Object> rows() {
    // A new list is built on every call; the current data gives 6 headers plus 14 entries, for 20
    // rows.
    List<Object> out = new ArrayList<>();
    for (Section s : SECTIONS) {
      out.add(s);
      out.addAll(s.entries());
    }
    return out;
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
    this.renderBackground(g, mouseX, mouseY, partial);
    hovered = null;
    int x = left(), y = top();
    int w = panelW(), h = panelH();
    // The list takes five ninths of the width; for example, a panel 420 wide gives 233.
    int listW = w * 5 / 9;

    g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
    g.fill(x, y, x + w, y + 24, 0xF01A1A22);
    g.fill(x, y + 24, x + w, y + h, 0xE6121218);
    g.fill(x, y, x + w, y + 1, 0xFFE8C447);
    g.fill(x + listW, y + 24, x + listW + 1, y + h, 0x40FFFFFF);

    g.drawString(font, UiFonts.of("Where things come from"), x + 10, y + 8, 0xFFE8C447, false);

    List<Object> rows = rows();
    // Rows that fit below the header; for example, a height of 260 gives 226 / 16 = 14.
    int visible = (h - 34) / ROW_H;
    // Clamps scroll to the range 0 to rows minus visible; with 20 rows and 14 visible the maximum
    // is 6, and when every row fits the maximum is 0.
    scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - visible)));

    int ry = y + 30;
    for (int i = scroll; i < Math.min(rows.size(), scroll + visible); i++) {
      Object row = rows.get(i);
      // Any row that is not a Section is cast to Entry, so rows() must produce only these two
      // types.
      if (row instanceof Section s) {
        g.drawString(font, UiFonts.of(s.title()), x + 8, ry + 4, 0xFF8A8A96, false);
      } else {
        Entry e = (Entry) row;
        // Only entries are hit-tested, so section headers can never become the hovered entry.
        boolean hover = mouseX >= x + 6 && mouseX <= x + listW - 6
            && mouseY >= ry && mouseY <= ry + ROW_H - 2;
        if (hover) {
          g.fill(x + 6, ry, x + listW - 6, ry + ROW_H - 2, 0x30FFFFFF);
          hovered = e;
        }
        g.drawString(font, UiFonts.of(e.name()), x + 16, ry + 4, e.colour().getColor(), false);
      }
      ry += ROW_H;
    }

    // Shows the index just past the last visible row against the total; at scroll 6 with 14
    // visible this reads "20 / 20".
    if (rows.size() > visible) {
      String more = (scroll + visible) + " / " + rows.size();
      g.drawString(font, UiFonts.of(more), x + listW - 6 - font.width(more), y + h - 14, 0xFF60606A, false);
    }

    // The detail pane starts 10 right of the divider, and its width leaves a 10-pixel margin on
    // each side.
    drawDetail(g, x + listW + 10, y + 30, w - listW - 20);
  }

  private void drawDetail(GuiGraphics g, int x, int y, int w) {
    if (hovered == null) {
      g.drawString(font, UiFonts.of("Hover an entry"), x, y + 4, 0xFF60606A, false);
      return;
    }
    g.drawString(font, UiFonts.of(hovered.name()), x, y, hovered.colour().getColor(), false);
    g.drawString(font, UiFonts.of(hovered.source()), x, y + 14, 0xFF9AA8BE, false);
    g.drawString(font, UiFonts.of(hovered.chance()), x, y + 26, 0xFF7FE08F, false);
    // Detail lines start 44 below the top and are spaced 11 apart; empty lines still advance the
    // position.
    int ly = y + 44;
    for (String line : hovered.detail()) {
      g.drawString(font, UiFonts.of(line), x, ly, line.isEmpty() ? 0 : 0xFFC8C8D2, false);
      ly += 11;
    }
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
    // Moves exactly one row per scroll event, whatever the magnitude; a positive dy lowers scroll,
    // which moves the list back toward its start.
    scroll -= (int) Math.signum(dy);
    return true;
  }

  /**
   * Returning false keeps the game running while this screen is open.
   */
  @Override
  public boolean isPauseScreen() { return false; }
}
