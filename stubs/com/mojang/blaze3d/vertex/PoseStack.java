// Stand-in for the game's pose stack: one JOML matrix that rotations multiply onto.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public final Matrix4f pose = new Matrix4f();

    public void mulPose(Quaternionf rotation) { pose.rotate(rotation); }
}
