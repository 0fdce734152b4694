/*
 * Hooks the game renderer's hurt-bob step and passes its pose stack to NearMissEffects, so the
 * camera twitch stacks on the vanilla transform.
 */
package dev.nearmiss.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.nearmiss.NearMissEffects;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Layers our camera twitch onto the pose stack right after vanilla's hurt bob.
 */
@Mixin(GameRenderer.class)
abstract class GameRendererMixin {

    /**
     * Injecting at TAIL runs the twitch after bobHurt's own pose changes, so both transforms apply
     * in that order.
     */
    @Inject(method = "bobHurt", at = @At("TAIL"))
    private void nearMiss$cameraTwitch(final CameraRenderState cameraState,
        final PoseStack poses, final CallbackInfo ci) {
        // Changes the same stack bobHurt just modified.
        NearMissEffects.applyCameraTwitch(poses);
    }
}
