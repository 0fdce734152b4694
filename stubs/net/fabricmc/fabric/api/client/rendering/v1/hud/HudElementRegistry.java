// Stand-in for Fabric API's HUD registry; the host draws the elements in order with render.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }

    public static void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        ELEMENTS.values().forEach(element -> element.render(graphics, delta));
    }
}
