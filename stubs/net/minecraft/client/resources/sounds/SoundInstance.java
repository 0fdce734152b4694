// Stand-in for the game's sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /**
     * Returns no working random, unlike the game.
     */
    static RandomSource createUnseededRandom() { return new RandomSource() {}; }
    float getVolume();
    float getPitch();
    default boolean canStartSilent() { return false; }

    enum Attenuation { LINEAR }
}
