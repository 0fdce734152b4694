// Stands in for the game and Fabric Loader, which can't run here: it starts the mod from fabric.mod.json as
// the loader does, flies one projectile of another entity at the local player for 40 client ticks, 50 ms
// apart, and prints what the mod does. Arguments: sideways offset, height above the player's feet, speed in
// blocks per tick.

import com.mojang.blaze3d.vertex.PoseStack;

import dev.nearmiss.NearMissEffects;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.joml.Vector3f;

public final class NearMissExample {
    public static void main(String[] args) throws Exception {
        // Arguments are read by position, so giving a speed needs both earlier values; the
        // defaults fly the projectile 0.9 to the side, 1.5 high, at 1.5 blocks a tick.
        double side = args.length > 0 ? Double.parseDouble(args[0]) : 0.9;
        double height = args.length > 1 ? Double.parseDouble(args[1]) : 1.5;
        double speed = args.length > 2 ? Double.parseDouble(args[2]) : 1.5;

        // The file is read from the classpath root; getResourceAsStream gives null when it is
        // absent.
        String modJson = new String(NearMissExample.class.getResourceAsStream("/fabric.mod.json").readAllBytes(),
            StandardCharsets.UTF_8);
        // Captures only the first quoted name in the client array: for "client": ["a.B", "c.D"] it
        // yields a.B, and an entry written as an object does not match.
        Matcher entrypoint = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(modJson);
        if (!entrypoint.find()) {
            throw new IllegalStateException("fabric.mod.json names no client entrypoint");
        }
        ((ClientModInitializer) Class.forName(entrypoint.group(1)).getDeclaredConstructor().newInstance())
            .onInitializeClient();

        Minecraft minecraft = new Minecraft();
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
        // The owner is a separate entity, never added to the level, so the projectile is not the
        // player's own.
        Projectile projectile = new Projectile(new Entity(0.6f, 1.8f));
        // From z 12 at the default 1.5 a tick, it reaches z 0, inside the player's box from -0.3
        // to 0.3, after eight ticks.
        projectile.setPos(side, height, 12);
        projectile.setDeltaMovement(new Vec3(0, 0, -speed));
        minecraft.level.entities.add(minecraft.player);
        minecraft.level.entities.add(projectile);

        long start = System.currentTimeMillis();
        for (int tick = 1; tick <= 40; tick++) {
            projectile.tick();
            // Sounds tick before the end-tick listeners run, so a sound started after this line is
            // first ticked on the next tick, as in the test's helper.
            minecraft.getSoundManager().tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(320, 240);
            HudElementRegistry.render(graphics, new DeltaTracker() {});
            // A fresh stack each tick, so the printed camera angles are this tick's twitch alone.
            PoseStack poses = new PoseStack();
            NearMissEffects.applyCameraTwitch(poses);

            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "tick %2d  projectile (%.2f, %.2f, %.2f)",
                tick, projectile.getX(), projectile.getY(), projectile.getZ()));
            for (SoundInstance sound : minecraft.getSoundManager().playing) {
                line.append(String.format(Locale.ROOT, "  whoosh volume %.3f pitch %.3f", sound.getVolume(), sound.getPitch()));
            }
            for (GuiGraphicsExtractor.Fill fill : graphics.fills) {
                // Carries the rectangle's centre, for example (5, 2) for corners (0, 0) and (10,
                // 4), through the pose the fill was drawn with.
                Vector2f at = fill.pose().transformPosition(new Vector2f((fill.x0() + fill.x1()) / 2f, (fill.y0() + fill.y1()) / 2f));
                // JOML keeps cos a in m00 and sin a in m01 for a rotation by a, so atan2 recovers
                // a.
                double angle = Math.toDegrees(Math.atan2(fill.pose().m01, fill.pose().m00));
                // The unsigned shift leaves alpha as 0 to 255; a signed shift would print an alpha
                // of 0xFF as -1.
                line.append(String.format(Locale.ROOT, "  streak at (%.1f, %.1f) angle %.1f alpha %d",
                    at.x, at.y, angle, fill.argb() >>> 24));
            }
            Vector3f euler = poses.pose.getEulerAnglesZYX(new Vector3f());
            if (euler.z != 0 || euler.x != 0) {
                line.append(String.format(Locale.ROOT, "  camera roll %.3f pitch %.3f",
                    Math.toDegrees(euler.z), Math.toDegrees(euler.x)));
            }
            System.out.println(line);
            // Sleeps until start plus 50 ms per tick, so a slow tick shortens the next wait;
            // Math.max avoids a negative value, which Thread.sleep rejects.
            Thread.sleep(Math.max(0, start + tick * 50L - System.currentTimeMillis()));
        }
    }
}
