// Stand-in for the game's frame timing handle.
package net.minecraft.client;

public interface DeltaTracker {}
