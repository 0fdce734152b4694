// Stand-in for the game client: its local player, level and sound manager.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    public LocalPlayer player;
    public ClientLevel level;
    private final SoundManager soundManager = new SoundManager();

    public SoundManager getSoundManager() { return soundManager; }
}
