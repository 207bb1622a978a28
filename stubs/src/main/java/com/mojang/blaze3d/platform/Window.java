// Stand-in for Minecraft: the game window, a fixed 1920x1080 frame with a GUI scale; no native window; not the real game.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width = 1920;
    private final int height = 1080;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window() {
        setGuiScale(calculateScale(0, false));
    }

    /** 0 means automatic: the largest scale that still leaves 320x240 GUI pixels. */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (width / scale);
        this.guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        this.guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }

    /** The window handle; there is no native window, so this is a fixed id. */
    public long getWindow() { return 1L; }
}
