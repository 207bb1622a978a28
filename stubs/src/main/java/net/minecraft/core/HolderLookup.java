// Stand-in for Minecraft: registry lookup passed to save/load code; not the real game.
package net.minecraft.core;

public interface HolderLookup {
    /** Passed to save/load code; the stand-in's registries are all static, so it carries nothing. */
    interface Provider {
    }
}
