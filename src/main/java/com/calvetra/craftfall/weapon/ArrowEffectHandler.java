package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.combat.Ricochet;
import com.calvetra.craftfall.mob.MinionSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Tag-driven arrow effects, applied on {@link ProjectileImpactEvent}:
 *
 *   <li><b>Explosive arrows</b> — detonate on impact: {@value #BLAST_RADIUS}-block
 *       AoE, up to {@value #BLAST_DAMAGE} damage with distance falloff.
 *   <li><b>Pierce arrows</b> — deal {@value #PIERCE_DAMAGE} to each struck mob
 *       once and pass through, up to {@value #MAX_PIERCE} mobs per arrow.
 *   <li><b>Ricochet</b> — any arrow hitting an entity may chain to nearby mobs,
 *       depending on the owner's bounce count.
 *
 * Players and minions are never damaged by these effects.
 */
public class ArrowEffectHandler {

    /** Arrow speed multiplier. */
    public static final float SPEED_SCALE = 1.5f;

    /**
     * Both tags are read from the arrow's entity tags.
     */
    public static final String EXPLOSIVE_TAG = "craftfall_explosive_arrow";
    public static final String PIERCE_TAG    = "craftfall_pierce_arrow";

    private static final double BLAST_RADIUS = 3.4;
    private static final float BLAST_DAMAGE = 22f;
    /** Per pierced mob — each mob is hit once per arrow. */
    private static final float PIERCE_DAMAGE = 47f;
    /** Maximum number of mobs one pierce arrow can hit. */
    private static final int MAX_PIERCE = 4;

    /** Arrows being tracked for pierce effect: arrowId → mobs hit. */
    private final Map<Integer, Set<Integer>> pierced = new HashMap<>();

    @SubscribeEvent
    public void onImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (!(projectile instanceof AbstractArrow arrow)) return;
        if (!(arrow.level() instanceof ServerLevel level)) return;

        // Explosive takes precedence: it cancels the impact, discards the arrow, and skips pierce
        // and ricochet.
        if (arrow.getTags().contains(EXPLOSIVE_TAG)) {
            detonate(level, arrow);
            pierced.remove(arrow.getId());
            arrow.discard();
            event.setCanceled(true);
            return;
        }
        boolean passThrough = false;
        if (arrow.getTags().contains(PIERCE_TAG)
                && event.getRayTraceResult() instanceof EntityHitResult hit) {
            Entity t = hit.getEntity();
            Set<Integer> prior = pierced.get(arrow.getId());
            passThrough = t instanceof Player || MinionSystem.isMinion(t)
                    || (prior != null && prior.contains(t.getId()));
            handlePierce(level, arrow, hit, event);
        } else if (arrow.getTags().contains(PIERCE_TAG)) {
            // The arrow has landed; its pierce tracking ends here.
            pierced.remove(arrow.getId());
        }
        // Ricochet applies to every arrow that hits an entity, except pierce pass-throughs.
        if (!passThrough && event.getRayTraceResult() instanceof EntityHitResult bounce) {
            ricochet(level, arrow, bounce);
        }
    }

    /** One skip-chain off the struck body — see {@link Ricochet#chain}. */
    private void ricochet(ServerLevel level, AbstractArrow arrow,
                          EntityHitResult hit) {
        if (!(arrow.getOwner() instanceof ServerPlayer owner)) return;
        if (!(hit.getEntity() instanceof LivingEntity struck)) return;
        int bounces = Ricochet.countFor(owner);
        // Zero or fewer bounces means no chain.
        if (bounces <= 0) return;
        // The struck mob is pre-seeded so the chain cannot bounce back to it.
        Set<Integer> seen = new HashSet<>();
        seen.add(struck.getId());
        // Chained damage uses the arrow's base damage.
        Ricochet.chain(level, owner, struck, (float) arrow.getBaseDamage(), bounces, seen);
    }

    private void handlePierce(ServerLevel level, AbstractArrow arrow,
                              EntityHitResult hit, ProjectileImpactEvent event) {
        Entity target = hit.getEntity();
        if (!(target instanceof LivingEntity living)) return;
        // The impact on a player or minion is cancelled so the arrow passes through without harm.
        if (target instanceof Player || MinionSystem.isMinion(target)) {
            event.setCanceled(true);
            return;
        }
        Set<Integer> already = pierced.computeIfAbsent(arrow.getId(), id -> new HashSet<>());
        // add returns false for a mob already hit by this arrow.
        if (!already.add(target.getId())) {
            // Already hit this mob this flight — pass clean through.
            event.setCanceled(true);
            return;
        }
        living.hurt(arrow.getOwner() instanceof Player p
                        ? level.damageSources().playerAttack(p)
                        : level.damageSources().arrow(arrow, arrow.getOwner()),
                PIERCE_DAMAGE);
        AbilityFx.emit(level, ParticleTypes.ELECTRIC_SPARK,
                target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                10, 0.3, 0.3, 0.3, 0.08);
        // On the MAX_PIERCE-th mob the arrow is discarded and the event is left uncancelled.
        if (already.size() >= MAX_PIERCE) {
            // Pierce limit reached — remove the arrow.
            pierced.remove(arrow.getId());
            arrow.discard();
            return;
        }
        event.setCanceled(true);
    }

    private void detonate(ServerLevel level, AbstractArrow arrow) {
        // The box is a cube; the distance check below keeps only the sphere.
        AABB box = arrow.getBoundingBox().inflate(BLAST_RADIUS);
        Entity owner = arrow.getOwner();
        for (Entity e : level.getEntities(arrow, box)) {
            if (!(e instanceof LivingEntity living)) continue;
            if (e instanceof Player || MinionSystem.isMinion(e)) continue;
            double dist = arrow.distanceTo(e);
            if (dist > BLAST_RADIUS) continue;
            // Falloff is linear, from 1.0 at the centre to 0.5 at the edge. At 1.7 blocks the
            // factor is 0.75, giving 16.5 damage; at 3.4 blocks it gives 11.
            float falloff = 1f - (float) (dist / BLAST_RADIUS) * 0.5f;
            living.hurt(owner instanceof Player p
                            ? level.damageSources().playerAttack(p)
                            : level.damageSources().arrow(arrow, owner),
                    BLAST_DAMAGE * falloff);
        }
        AbilityFx.emit(level, ParticleTypes.EXPLOSION,
                arrow.getX(), arrow.getY(), arrow.getZ(), 4, 0.6, 0.6, 0.6, 0.0);
        AbilityFx.emit(level, ParticleTypes.FLAME,
                arrow.getX(), arrow.getY(), arrow.getZ(), 24, 0.8, 0.8, 0.8, 0.06);
        level.playSound(null, arrow.getX(), arrow.getY(), arrow.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.8f, 1.4f);
    }

}
