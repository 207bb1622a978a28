// Stand-in for Minecraft: TooltipFlag, whether a tooltip is the advanced one; not the real game.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();

    enum Default implements TooltipFlag {
        NORMAL, ADVANCED;

        @Override
        public boolean isAdvanced() { return this == ADVANCED; }
    }
}
