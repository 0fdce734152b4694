// Stand-in for the game's local player: 0.6 x 1.8 blocks, eyes at 1.62.
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    public boolean spectator;

    public LocalPlayer() {
        super(0.6f, 1.8f);
    }

    public boolean isSpectator() { return spectator; }
}
