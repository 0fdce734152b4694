// Stand-in for the game's client level: a plain list of entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class ClientLevel {
    public final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        // Scans the whole list; the game queries nearby entity sections instead.
        return entities.stream().filter(entity -> entity != except && !entity.isRemoved()
            && entity.getBoundingBox().intersects(area) && predicate.test(entity)).toList();
    }
}
