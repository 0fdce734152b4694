/*
 * Plays the whoosh as a moving sound that follows one projectile and fades with the projectile's
 * distance from the local player. Each tick it moves the source to the projectile and sets the
 * volume to the peak times a smoothstep of closeness within 4 blocks, times a two-tick ramp-up. It
 * stops once either entity is removed, after 30 ticks, or when the volume falls near zero after
 * the ramp.
 */
package dev.nearmiss;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ProjectileWhooshSound extends AbstractTickableSoundInstance {
    private static final double FADE_DISTANCE = 4;
    private static final int MAX_TICKS = 30;
    private final Projectile projectile;
    private final LocalPlayer player;
    private final float peakVolume;
    private int age;

    /**
     * The volume starts at 0, and the recomputation still yields 0 because age is 0 and so is the
     * ramp factor.
     */
    ProjectileWhooshSound(Projectile projectile, LocalPlayer player, float peakVolume, float pitch) {
        super(NearMissClient.WHOOSH, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.projectile = projectile;
        this.player = player;
        this.peakVolume = peakVolume;
        this.pitch = pitch;
        this.attenuation = Attenuation.LINEAR;
        this.volume = 0;
        updatePositionAndVolume();
    }

    /**
     * The first volume is always 0, so returning true lets the instance start silent and rise as
     * it ticks.
     */
    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        age++;
        if (projectile.isRemoved() || player.isRemoved() || age > MAX_TICKS) {
            stop();
            return;
        }
        updatePositionAndVolume();
        // The age guard keeps the quiet first ticks of the ramp from ending the sound.
        if (age > 2 && volume < 0.002f) {
            stop();
        }
    }

    private void updatePositionAndVolume() {
        x = projectile.getX();
        y = projectile.getY();
        z = projectile.getZ();
        AABB target = player.getBoundingBox().inflate(Math.max(projectile.getBbWidth(), projectile.getBbHeight()) * 0.5);
        double distance = Math.sqrt(distanceSquared(projectile.position(), target));
        // At 2 blocks proximity is 0.5 and smoothstep gives 0.5; at 1 block proximity is 0.75,
        // which gives about 0.84.
        float proximity = 1 - Mth.clamp((float) (distance / FADE_DISTANCE), 0, 1);
        // Smoothstep falloff
        float smooth = proximity * proximity * (3 - 2 * proximity);
        // attack is 0.5 at age 1 and 1 from age 2 onward.
        float attack = Mth.clamp(age / 2f, 0, 1);
        volume = peakVolume * smooth * attack;
    }

    /**
     * Same per-axis box gap as in NearMissEffects: zero inside the box, squared and summed outside
     * it.
     */
    private static double distanceSquared(Vec3 point, AABB box) {
        double dx = Math.max(Math.max(box.minX - point.x, 0), point.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - point.y, 0), point.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - point.z, 0), point.z - box.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }
}
