/*
 * Detects projectiles that fly close past the local player without hitting and turns each pass
 * into a brief effect. tick runs once per client tick: it scans an 8-block box and keeps a
 * PassState per projectile id in a static map. It starts a whoosh sound as a projectile closes in
 * and calls trigger once the projectile has passed within range. trigger stores the direction,
 * strength and start time in static fields, which renderHud and applyCameraTwitch read through
 * life() for 210 ms afterward. All state is static and shared across these calls.
 */
package dev.nearmiss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NearMissEffects {
    private static final double SCAN_RADIUS = 8;
    /**
     * Closest approach that still counts as a near miss, in blocks from the projectile's center to
     * the player box grown by half the projectile's size; at or below HIT_GUARD_DISTANCE the pass
     * is treated as a hit instead.
     */
    private static final double MAX_MISS_DISTANCE = 1.45;
    private static final double HIT_GUARD_DISTANCE = 0.10;
    private static final double AUDIO_START_DISTANCE = 4;
    /**
     * Ticks a tracked projectile may go unseen before its PassState is dropped.
     */
    private static final int FORGET_AFTER_TICKS = 30;
    private static final long EFFECT_NANOS = 210_000_000;
    /**
     * Pass state per entity id; an entry survives ticks where its projectile is outside the scan
     * box until FORGET_AFTER_TICKS have elapsed.
     */
    private static final Map<Integer, PassState> PROJECTILES = new HashMap<>();
    private static int tick;
    /**
     * Zero means no effect has run yet, which life() reads as inactive; otherwise it holds the
     * System.nanoTime() value taken in trigger.
     */
    private static long effectStarted;
    private static float effectStrength;
    /**
     * Direction of the closest point on the camera's right and up axes, with y negated so that
     * positive values point down the screen.
     */
    private static float screenX;
    private static float screenY;
    /**
     * Plus or minus one, matching the side screenX falls on; it sets the roll direction and the
     * marker's tilt.
     */
    private static float twitchSign;

    private NearMissEffects() {}

    /**
     * Runs at the end of every client tick; all tracking is cleared when there is no player or
     * level or when the player is spectating.
     */
    public static void tick(Minecraft minecraft) {
        tick++;
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null || player.isSpectator()) {
            PROJECTILES.clear();
            return;
        }

        AABB scan = player.getBoundingBox().inflate(SCAN_RADIUS);
        Set<Integer> seen = new HashSet<>();
        // Projectiles the player owns, and ones slower than 0.05 blocks per tick (squared speed
        // below 0.0025), are skipped before being marked seen, so they age out of the map like
        // unseen ones.
        for (Entity entity : minecraft.level.getEntities(player, scan, candidate -> candidate instanceof Projectile)) {
            Projectile projectile = (Projectile) entity;
            if (projectile.getOwner() == player) {
                continue;
            }
            if (projectile.getDeltaMovement().lengthSqr() < 0.0025) {
                continue;
            }
            int id = projectile.getId();
            seen.add(id);
            PassState state = PROJECTILES.computeIfAbsent(id, ignored -> new PassState());
            state.lastSeen = tick;
            // Once a pass has triggered or been judged a hit, only lastSeen is refreshed, so the
            // entry is kept and the same projectile is not counted again.
            if (state.triggered || state.crossedPlayer) {
                continue;
            }

            // The step from the previous to the current position is the segment tested this tick;
            // when that step is almost zero, the motion vector is used instead and the start point
            // is projected back from it.
            Vec3 from = new Vec3(projectile.xo, projectile.yo, projectile.zo);
            Vec3 to = projectile.position();
            Vec3 velocity = to.subtract(from);
            if (velocity.lengthSqr() < 1.0E-5) {
                velocity = projectile.getDeltaMovement();
                from = to.subtract(velocity);
            }
            // Growing the player box by half the projectile's larger dimension makes center
            // distances approximate surface gaps; a projectile 0.5 wide grows the box by 0.25.
            AABB target = player.getBoundingBox().inflate(Math.max(projectile.getBbWidth(), projectile.getBbHeight()) * 0.5);
            ClosestPoint closest = closestPoint(from, to, target);
            // minimumDistance only ever shrinks, so it holds the closest approach over every tick
            // of the pass.
            if (closest.distance < state.minimumDistance) {
                state.minimumDistance = closest.distance;
                state.closestPosition = closest.position;
            }
            // Treat this as a hit, not a miss
            if (closest.distance <= HIT_GUARD_DISTANCE) {
                state.crossedPlayer = true;
                continue;
            }

            Vec3 playerCenter = player.getBoundingBox().getCenter();
            // The step was approaching if it started on the near side of the plane through the
            // player's center, perpendicular to the motion; it is past if it ended on or beyond
            // that plane. approached is sticky, so a projectile never seen on the near side never
            // triggers.
            boolean wasApproaching = from.subtract(playerCenter).dot(velocity) < 0;
            boolean isPast = to.subtract(playerCenter).dot(velocity) >= 0;
            state.approached |= wasApproaching;
            // The sound starts at most once per pass, and only after an approach and within 4
            // blocks of the grown box.
            if (!state.soundStarted && state.approached && distanceSquared(to, target) <= AUDIO_START_DISTANCE * AUDIO_START_DISTANCE) {
                // Extrapolate along the current velocity to the point nearest the player
                double projection = Math.max(0, -to.subtract(playerCenter).dot(velocity) / velocity.lengthSqr());
                Vec3 projectedPosition = to.add(velocity.scale(projection));
                // The clamped projection gives the point on the forward ray nearest the center, so
                // the sound can begin before the actual closest approach.
                double predictedMiss = Math.sqrt(distanceSquared(projectedPosition, target));
                if (predictedMiss > HIT_GUARD_DISTANCE && predictedMiss <= MAX_MISS_DISTANCE) {
                    // For a predicted miss of 0.775, closeness is (0.775 - 0.10) / 1.35 = 0.5,
                    // giving volume 0.32 + 0.34 * 0.25 = 0.405 and pitch 1.01.
                    float predictedCloseness = 1 - Mth.clamp(
                        (float) ((predictedMiss - HIT_GUARD_DISTANCE) / (MAX_MISS_DISTANCE - HIT_GUARD_DISTANCE)), 0, 1);
                    minecraft.getSoundManager().play(new ProjectileWhooshSound(projectile, player,
                        0.32f + 0.34f * predictedCloseness * predictedCloseness,
                        0.94f + 0.14f * predictedCloseness));
                    state.soundStarted = true;
                }
            }
            // Triggers on the first tick the projectile is past the player, provided it approached
            // earlier and its closest approach was no farther than MAX_MISS_DISTANCE.
            if (!state.approached || !isPast || state.minimumDistance > MAX_MISS_DISTANCE) {
                continue;
            }

            state.triggered = true;
            trigger(minecraft, player, state.minimumDistance, state.closestPosition);
        }

        Iterator<Map.Entry<Integer, PassState>> entries = PROJECTILES.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, PassState> entry = entries.next();
            // An entry is removed only when it was unseen this tick and last seen more than 30
            // ticks ago.
            if (!seen.contains(entry.getKey()) && tick - entry.getValue().lastSeen > FORGET_AFTER_TICKS) {
                entries.remove();
            }
        }
    }

    /**
     * Maps the miss distance to a strength from 0.28 at 1.45 blocks up to 1.0 at 0.10; for
     * example, 0.775 gives closeness 0.5 and strength 0.28 + 0.72 * 0.25 = 0.46. It then projects
     * the closest point's direction from the eyes onto the view's right and up axes.
     */
    private static void trigger(Minecraft minecraft, LocalPlayer player, double distance, Vec3 position) {
        float closeness = 1 - Mth.clamp((float) ((distance - HIT_GUARD_DISTANCE) / (MAX_MISS_DISTANCE - HIT_GUARD_DISTANCE)), 0, 1);
        float strength = 0.28f + 0.72f * closeness * closeness;
        Vec3 direction = position.subtract(player.getEyePosition()).normalize();
        Vec3 forward = player.getViewVector(1);
        Vec3 right = forward.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = right.cross(forward).normalize();
        screenX = (float) direction.dot(right);
        screenY = (float) -direction.dot(up);
        // A point almost straight ahead or behind gives near-zero components, so screenX is forced
        // to 1 to give the marker and the twitch a side.
        if (Math.abs(screenX) + Math.abs(screenY) < 0.05f) {
            screenX = 1;
        }
        twitchSign = screenX < 0 ? -1 : 1;
        effectStrength = strength;
        effectStarted = System.nanoTime();
    }

    /**
     * Draws a short tilted bar pointing toward the miss, pinned to a frame 14 pixels inside the
     * screen edge, and fades it over the effect's life.
     */
    public static void renderHud(GuiGraphicsExtractor graphics) {
        float life = life();
        if (life <= 0) {
            return;
        }
        float halfW = graphics.guiWidth() * 0.5f;
        float halfH = graphics.guiHeight() * 0.5f;
        float boundX = Math.max(1, halfW - 14);
        float boundY = Math.max(1, halfH - 14);
        // Dividing by the larger ratio pushes the direction out to the inset frame: on a 320x240
        // GUI with screenX 0.6 and screenY -0.2, scale is 0.6/146, so x = 306 and y is about 71.
        float scale = Math.max(Math.abs(screenX) / boundX, Math.abs(screenY) / boundY);
        float x = halfW + screenX / scale;
        float y = halfH + screenY / scale;
        x = Mth.clamp(x, 12, graphics.guiWidth() - 12);
        y = Mth.clamp(y, 12, graphics.guiHeight() - 12);
        float fade = life * life;
        // Alpha scales with strength and the squared remaining life, capped at 118; at half life
        // with strength 1 it is 29.
        int alpha = Mth.clamp((int) (118 * effectStrength * fade), 0, 118);
        int color = (alpha << 24) | 0xEAF4FF;
        // The bar lies along the direction to the miss, tilted by 0.18 toward the twitchSign side.
        float angle = (float) Mth.atan2(screenY, screenX) + 0.18f * twitchSign;
        int length = Math.round(10 + 13 * effectStrength);
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().rotate(angle);
        graphics.fill(-length / 2, -1, length / 2, 1, color);
        // A thinner bar at a third of the alpha sits just above the main one.
        graphics.fill(-length / 3, -2, length / 3, -1, (alpha / 3 << 24) | 0xEAF4FF);
        graphics.pose().popMatrix();
    }

    /**
     * Rolls the camera toward twitchSign and pitches it slightly, scaled by strength and by a
     * pulse that is zero at both ends of the effect.
     */
    public static void applyCameraTwitch(PoseStack poses) {
        float life = life();
        if (life <= 0) {
            return;
        }
        // At half life the pulse is sin(pi/2) * 0.5 = 0.5, so full strength gives a roll of 0.24
        // degrees and a pitch of about 0.05 degrees.
        float pulse = Mth.sin((1 - life) * Mth.PI) * life;
        float degrees = twitchSign * effectStrength * pulse * 0.48f;
        poses.mulPose(Axis.ZP.rotationDegrees(degrees));
        poses.mulPose(Axis.XP.rotationDegrees(Math.abs(degrees) * 0.22f));
    }

    /**
     * Remaining fraction of the effect, falling from 1 at trigger time to 0 after 210 ms; 105 ms
     * in, it is 0.5.
     */
    private static float life() {
        if (effectStarted == 0) {
            return 0;
        }
        return Mth.clamp(1 - (System.nanoTime() - effectStarted) / (float) EFFECT_NANOS, 0, 1);
    }

    // Ternary search along the segment for the point nearest the box
    private static ClosestPoint closestPoint(Vec3 from, Vec3 to, AABB box) {
        double low = 0;
        double high = 1;
        // Distance to a box along a straight segment is convex, so each step can drop the far
        // third; 12 steps leave (2/3)^12 of the segment, under 1 percent.
        for (int i = 0; i < 12; i++) {
            double a = (2 * low + high) / 3;
            double b = (low + 2 * high) / 3;
            if (distanceSquared(from.lerp(to, a), box) < distanceSquared(from.lerp(to, b), box)) {
                high = b;
            } else {
                low = a;
            }
        }
        Vec3 point = from.lerp(to, (low + high) * 0.5);
        return new ClosestPoint(Math.sqrt(distanceSquared(point, box)), point);
    }

    /**
     * Gap outside the box on each axis, zero inside it: x = 5 against a box spanning 0 to 2 gives
     * dx = 3.
     */
    private static double distanceSquared(Vec3 point, AABB box) {
        double dx = Math.max(Math.max(box.minX - point.x, 0), point.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - point.y, 0), point.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - point.z, 0), point.z - box.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }

    private record ClosestPoint(double distance, Vec3 position) {}

    /**
     * Record of one projectile's pass: the closest approach so far and where it happened, the tick
     * it was last seen, and flags for approach, hit, trigger and sound.
     */
    private static final class PassState {
        private double minimumDistance = Double.POSITIVE_INFINITY;
        private Vec3 closestPosition = Vec3.ZERO;
        private int lastSeen;
        private boolean approached;
        private boolean crossedPlayer;
        private boolean triggered;
        private boolean soundStarted;
    }
}
