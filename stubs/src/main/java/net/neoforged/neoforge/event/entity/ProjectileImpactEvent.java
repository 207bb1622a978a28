// Stand-in for NeoForge: posted when a projectile hits something; cancel to ignore the hit; not the real game.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends EntityEvent implements ICancellableEvent {
    private final Projectile projectile;
    private final HitResult rayTraceResult;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        super(projectile);
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    /**
     * The game returns Projectile. Typed by the caller here so that both of the mod's uses compile
     * under Java 17: an assignment to Projectile, and an `instanceof Projectile p` test (which Java 17
     * rejects when the operand is already a Projectile).
     */
    @SuppressWarnings("unchecked")
    public <P extends Entity> P getProjectile() {
        return (P) projectile;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }
}
