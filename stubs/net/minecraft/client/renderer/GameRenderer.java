// Stand-in for the game's renderer: only the hurt-bob method that GameRendererMixin targets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GameRenderer {
    private void bobHurt(CameraRenderState cameraState, PoseStack poses) {}
}
