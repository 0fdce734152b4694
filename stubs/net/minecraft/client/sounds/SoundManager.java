// Stand-in for the game's sound manager, no audio: it drops silent starts unless allowed, ticks sounds, drops stopped ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() > 0 || sound.canStartSilent()) {
            playing.add(sound);
        }
    }

    public void tick() {
        for (SoundInstance sound : playing) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
            }
        }
        playing.removeIf(sound -> sound instanceof AbstractTickableSoundInstance tickable && tickable.isStopped());
    }
}
