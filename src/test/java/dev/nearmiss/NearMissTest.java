/*
 * Tests the mod with JUnit by acting as its host. startMod runs the client initializer once, and
 * world gives each test a fresh level holding only the player. The shoot, tick and pass helpers
 * place projectiles and step client ticks in the same order as the example. Assertions read what
 * the mod leaves behind: HUD fills for the streak, the sound manager's playing list for the
 * whoosh, and the roll of a fresh pose stack for the camera twitch. Effects run on wall-clock
 * time, so tests sleep before reading the roll or starting a new pass.
 */
package dev.nearmiss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Fill;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// As the host runs the mod: the player at the origin looks along +Z (+X is its left); projectiles fly along -Z.
class NearMissTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own client
     * and sound manager.
     */
    private final Minecraft minecraft = new Minecraft();
    /**
     * The owner of most shots is a separate entity, so those projectiles are not the player's own.
     */
    private final Entity archer = new Entity(0.6f, 1.8f);
    /**
     * This is the sound manager's own list, not a copy, so it shows whatever is playing at the
     * moment it is read.
     */
    private final List<SoundInstance> playing = minecraft.getSoundManager().playing;

    /**
     * Static, so it runs once, before any test instance exists.
     */
    @BeforeAll
    static void startMod() {
        new NearMissClient().onInitializeClient();
    }

    @BeforeEach
    void world() throws InterruptedException {
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
        minecraft.level.entities.add(minecraft.player);
        // Lets an earlier test's 210 ms effect end.
        Thread.sleep(230);
    }

    @Test
    void nearMissTriggersStreakAndTwitchOnce() throws InterruptedException {
        Projectile arrow = shoot(0.9);
        assertEquals(2, pass(arrow).size());
        Thread.sleep(20);
        assertNotEquals(0, roll());
        // The arrow now flies four more ticks away, from z -2 to -6.5, after the earlier effect
        // has ended; drawing nothing shows that a pass fires only once.
        Thread.sleep(230);
        assertTrue(pass(arrow).isEmpty());
    }

    @Test
    void whooshStartsBeforeThePassAtThePredictedMissAndSwells() {
        Projectile arrow = shoot(0.9);
        // After one tick the arrow, now at z 4, is still ahead: nothing is drawn, yet a whoosh is
        // already playing.
        assertTrue(tick(arrow).isEmpty());
        SoundInstance whoosh = assertInstanceOf(ProjectileWhooshSound.class, playing.get(0));
        // Predicted to pass 0.35 from the player's box grown by 0.25.
        double closeness = 1 - (0.35 - 0.10) / 1.35;
        // Closeness works out near 0.815, so the expected pitch is 0.94 + 0.114, about 1.054.
        assertEquals(0.94 + 0.14 * closeness, whoosh.getPitch(), 1e-4);
        float[] volumes = new float[3];
        for (int i = 0; i < 3; i++) {
            tick(arrow);
            volumes[i] = whoosh.getVolume();
        }
        assertTrue(0 < volumes[0] && volumes[0] < volumes[1] && volumes[1] < volumes[2]);
        double proximity = 1 - 0.35 / 4;
        // At the pass a distance of 0.35 gives proximity 0.9125 and a smoothstep of about 0.978;
        // with closeness squared near 0.664 the expected volume is about 0.546 times 0.978, near
        // 0.534.
        assertEquals((0.32 + 0.34 * closeness * closeness) * proximity * proximity * (3 - 2 * proximity), volumes[2], 1e-4);
    }

    @Test
    void streakSitsAtTheScreenEdgeOnThePassSide() {
        // This shot passes 0.9 to the player's right at eye height 1.62; the first fill's pose
        // puts its origin 14 pixels from the right edge of the 320-wide frame, at 120, the
        // vertical middle of 240.
        Projectile arrow = shoot(archer, -0.9, 1.62, 5.5, 1.5);
        List<Fill> fills = pass(arrow);
        Vector2f at = fills.get(0).pose().transformPosition(new Vector2f());
        assertEquals(306, at.x, 0.01);
        assertEquals(120, at.y, 0.01);
        // Alpha, the top byte, stays at or under 118 of 255 on every fill.
        fills.forEach(fill -> assertTrue(fill.argb() >>> 24 <= 118));
    }

    @Test
    void cameraRollsTowardThePassSide() throws InterruptedException {
        pass(shoot(0.9));
        Thread.sleep(20);
        assertTrue(roll() < 0);
        pass(shoot(-0.9));
        Thread.sleep(20);
        assertTrue(roll() > 0);
    }

    @Test
    void noEffectOrWhooshForHitFarMissRecedingOwnOrRestingProjectile() {
        // Passes 0.05 from the grown box between two ticks 0.95 from it: a hit.
        assertNothing(shoot(archer, 0.6, 1.5, 4.5, 3));
        assertNothing(shoot(archer, 2.1, 1.5, 5.5, 1.5)); // 1.55 away
        assertNothing(shoot(archer, 0.9, 1.5, -0.1, 1.5)); // already past, flying away
        assertNothing(shoot(minecraft.player, 0.9, 1.5, 5.5, 1.5));
        assertNothing(shoot(archer, 0.9, 1.5, 0.1, 0.04)); // under 0.05 blocks a tick
    }

    @Test
    void stateIsDroppedWithoutPlayerOrLevelAndInSpectatorMode() throws InterruptedException {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        Projectile arrow = shoot(0.9);
        List<Runnable> drops = List.of(() -> minecraft.player = null, () -> minecraft.level = null,
            () -> player.spectator = true);
        pass(arrow);
        for (Runnable drop : drops) {
            Thread.sleep(230);
            // Only the single end tick fired below sees the dropped condition; player, level and
            // spectator flag are all restored before the next pass.
            drop.run();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
            minecraft.player = player;
            minecraft.level = level;
            player.spectator = false;
            // The same projectile passes again: only dropped state lets it fire a second time.
            arrow.setPos(0.9, 1.5, 5.5);
            assertEquals(2, pass(arrow).size());
        }
    }

    @Test
    void whooshStopsWhenRemovedFadedOutOrAfterThirtyTicks() {
        Projectile removed = shoot(0.9);
        tick(removed);
        // One tick starts the whoosh; once the arrow is discarded, the next sound tick stops it
        // and the manager removes it.
        removed.discard();
        minecraft.getSoundManager().tick();
        assertTrue(playing.isEmpty());

        Projectile leaving = shoot(0.9);
        pass(leaving);
        tick(leaving);
        tick(leaving);
        // After the pass and two more ticks the arrow sits at z -3.5, 2.95 past the grown box, and
        // the whoosh still plays.
        assertEquals(1, playing.size());
        // Now 4.45 past the grown box: silent.
        tick(leaving);
        assertTrue(playing.isEmpty());

        Projectile slow = shoot(archer, 0.9, 1.5, 3.5, 0.06);
        // At 0.06 a tick the slow arrow stays ahead of the player. The whoosh is added after the
        // sound manager's tick in the first call, so 31 calls tick it 30 times and the 32nd call
        // is its 31st.
        for (int i = 0; i < 31; i++) {
            tick(slow);
        }
        assertEquals(1, playing.size());
        tick(slow);
        assertTrue(playing.isEmpty());
    }

    // From 5.5 ahead at 1.5 blocks a tick, passing on the fourth tick.
    private Projectile shoot(double side) {
        return shoot(archer, side, 1.5, 5.5, 1.5);
    }

    private Projectile shoot(Entity owner, double side, double height, double z, double speed) {
        Projectile projectile = new Projectile(owner);
        projectile.setPos(side, height, z);
        projectile.setDeltaMovement(new Vec3(0, 0, -speed));
        minecraft.level.entities.add(projectile);
        return projectile;
    }

    // One client tick; returns the HUD fills drawn right after.
    private List<Fill> tick(Projectile projectile) {
        projectile.tick();
        // Sounds tick before the end-tick listeners, so a sound added later in this call is first
        // ticked by the next call.
        minecraft.getSoundManager().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(320, 240);
        HudElementRegistry.render(graphics, null);
        return graphics.fills;
    }

    /**
     * Only the fourth tick's fills are returned; with the default shot, z goes 5.5, 4, 2.5, 1,
     * -0.5.
     */
    private List<Fill> pass(Projectile projectile) {
        tick(projectile);
        tick(projectile);
        tick(projectile);
        return tick(projectile);
    }

    private void assertNothing(Projectile projectile) {
        for (int i = 0; i < 8; i++) {
            assertTrue(tick(projectile).isEmpty());
            assertTrue(playing.isEmpty());
        }
        // Discarding keeps this shot out of later checks in the same test, since the level's
        // entity query skips removed entities.
        projectile.discard();
    }

    private static float roll() {
        PoseStack poses = new PoseStack();
        NearMissEffects.applyCameraTwitch(poses);
        // The z Euler angle, in radians, is the roll; the pose is fresh, so it holds only the
        // twitch.
        return poses.pose.getEulerAnglesZYX(new Vector3f()).z;
    }
}
