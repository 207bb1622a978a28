package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A GUI that looks the same whatever the Minecraft GUI Scale setting is.
 *
 * One uniform PoseStack scale is applied around the whole panel, divided by
 * the real GUI scale, so subclasses lay out at a fixed design scale.
 */
public abstract class FixedScaleScreen extends Screen {
  /** The GUI scale everything is laid out for. */
  private static final double DESIGN_SCALE = 2.0;

  protected FixedScaleScreen(Component title) { super(title); }

  /**
   * The real GUI scale divided by the design scale; 1 when the scale is not
   * known.
   */
  protected static double factor() {
    // A non-positive scale is treated as unknown and gives a factor of 1, which avoids dividing by
    // zero.
    double actual = Minecraft.getInstance().getWindow().getGuiScale();
    if (actual <= 0) return 1.0;
    // For example, a 1920-wide window at GUI scale 4 is 480 GUI units wide. With a factor of 2
    // that becomes 960 view units, drawn at half size so it looks like scale 2.
    return actual / DESIGN_SCALE;
  }

  /** The virtual space a subclass lays out in. */
  protected int viewWidth() {
    return (int) Math.round(Minecraft.getInstance().getWindow().getGuiScaledWidth() * factor());
  }
  protected int viewHeight() {
    return (int) Math.round(Minecraft.getInstance().getWindow().getGuiScaledHeight() * factor());
  }

  /**
   * Convert a real cursor position into the units the subclass is laying
   * things out in.
   */
  protected double mx(double mouseX) { return mouseX * factor(); }
  protected double my(double mouseY) { return mouseY * factor(); }

  /** Draw in the units returned by {@link #viewWidth()}. */
  protected abstract void renderScaled(GuiGraphics g, int mouseX, int mouseY, float partial);

  /** Receive a click already converted to view units. */
  protected boolean clickScaled(double mouseX, double mouseY, int button) { return false; }

  /**
   * super.render is never called here, so widgets added to the screen are not drawn; everything
   * has to go through renderScaled.
   */
  @Override
  public final void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
    // Background first, at the real scale, so it really fills the window.
    this.renderBackground(g, mouseX, mouseY, partial);

    double f = factor();
    PoseStack pose = g.pose();
    pose.pushPose();
    // Scaling by 1/f maps view units back to GUI units.
    pose.scale((float) (1.0 / f), (float) (1.0 / f), 1f);
    // finally keeps the pose stack balanced even if renderScaled throws.
    try {
      // The cursor is converted here so that hover tests run in the same units as the drawing.
      renderScaled(g, (int) Math.round(mx(mouseX)), (int) Math.round(my(mouseY)), partial);
    } finally {
      pose.popPose();
    }
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // super receives the unconverted GUI-unit coordinates, which are the units vanilla children
    // use.
    if (clickScaled(mx(mouseX), my(mouseY), button)) return true;
    return super.mouseClicked(mouseX, mouseY, button);
  }

  @Override
  public boolean isPauseScreen() { return false; }
}
