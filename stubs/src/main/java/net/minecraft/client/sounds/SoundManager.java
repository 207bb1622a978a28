// Stand-in for Minecraft: the sound manager; sounds are accepted (posting PlaySoundEvent) and never heard; not the real game.
package net.minecraft.client.sounds;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    /** Sounds started and not stopped. */
    private final Set<SoundInstance> active = Collections.newSetFromMap(new IdentityHashMap<>());

    public void play(SoundInstance sound) {
        SoundInstance accepted = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound)).getSound();
        if (accepted != null) active.add(accepted);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }
}
