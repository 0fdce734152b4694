// Stand-in for the game's entity: feet position, motion (tick keeps xo/yo/zo, then moves), size, eyes at 0.9 height, yaw 0 looks +Z.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    private final int id = nextId++;
    private final float width, height;
    public double xo, yo, zo;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean removed;

    public Entity(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public int getId() { return id; }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }
    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    /**
     * The game's default is 0.85 of height.
     */
    public Vec3 getEyePosition() { return new Vec3(getX(), getY() + 0.9 * height, getZ()); }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }

    /**
     * The game's base tick never moves an entity; here each entity moves by its motion, with no
     * collision.
     */
    public void tick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        position = position.add(deltaMovement);
    }

    public AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + height, getZ() + half);
    }

    /**
     * Ignores partialTick, which the game uses to interpolate rotation.
     */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
