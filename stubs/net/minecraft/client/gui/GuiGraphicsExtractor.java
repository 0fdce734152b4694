// Stand-in for the game's GUI context: it records each fill with a copy of its pose, no renderer.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Fill> fills = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fills.add(new Fill(x0, y0, x1, y1, argb, new Matrix3x2f(pose)));
    }

    public record Fill(int x0, int y0, int x1, int y1, int argb, Matrix3x2f pose) {}
}
