package dev.nearmiss;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class NearMissClient implements ClientModInitializer {
    /**
     * Played by ProjectileWhooshSound; its audible range scales with the instance volume.
     */
    public static final SoundEvent WHOOSH = SoundEvent.createVariableRangeEvent(
        Identifier.fromNamespaceAndPath("near_miss", "whoosh"));

    @Override
    public void onInitializeClient() {}
}
