// Stand-in for the game's tickable sound, ticked until stopped.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected double x, y, z;
    protected float volume = 1;
    protected float pitch = 1;
    protected Attenuation attenuation;
    private boolean stopped;

    /**
     * Ignores all three arguments, which the game's sound instance stores.
     */
    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {}

    public abstract void tick();

    protected final void stop() { stopped = true; }
    public boolean isStopped() { return stopped; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
