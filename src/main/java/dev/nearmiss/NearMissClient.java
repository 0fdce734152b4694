/*
 * Registers the client hooks for near misses: an end-of-tick callback into NearMissEffects.tick,
 * which tracks passing projectiles, and a HUD layer drawn through NearMissEffects.renderHud, plus
 * the whoosh sound event that ProjectileWhooshSound plays.
 */
package dev.nearmiss;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class NearMissClient implements ClientModInitializer {
    public static final SoundEvent WHOOSH = SoundEvent.createVariableRangeEvent(
        Identifier.fromNamespaceAndPath("near_miss", "whoosh"));

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(NearMissEffects::tick);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("near_miss", "streak"),
            (graphics, deltaTracker) -> NearMissEffects.renderHud(graphics));
    }
}
