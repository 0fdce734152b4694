// Stand-in for the game's projectile: a 0.5 block entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(Entity owner) {
        super(0.5f, 0.5f);
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }
}
