// Stand-in for Minecraft: the vanilla music manager, which never plays anything; not the real game.
package net.minecraft.client.sounds;

public class MusicManager {
    public void stopPlaying() {
    }
}
