// Stand-in for Minecraft's PoseStack: the model transform an entity is drawn with.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import org.joml.Matrix4f;

public class PoseStack {
    private final Matrix4f pose = new Matrix4f();

    public void translate(float x, float y, float z) {
        pose.translate(x, y, z);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        pose.rotate((float) Math.toRadians(degrees), axis.x(), axis.y(), axis.z());
    }

    /** Host side: a copy of the current transform. */
    public Matrix4f pose() {
        return new Matrix4f(pose);
    }
}
