package com.calvetra.craftfall.abyss;

import com.calvetra.craftfall.alchemy.AlchemyStat;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.title.Titles;
import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Both directions of Abyss combat, in one place.
 *
 * <p>A player's light comes from their title, brewed alchemy and a light source in the
 * offhand. The two events below weigh it against the level's darkness:
 *
 * <ul>
 *   <li>outgoing - scales damage the player deals to an Abyss mob by
 *       {@link AbyssScaling#damageMultiplier}.</li>
 *   <li>incoming - soaks part of the damage the player takes from an Abyss mob, by
 *       {@link AbyssScaling#resistance}.</li>
 * </ul>
 */
public class AbyssRules {

    /**
     * What light a player brings into the Abyss: the title's passive light, plus the
     * brewed LIGHT buff, plus whatever light source is in the offhand.
     */
    public static double lightOf(ServerPlayer p) {
        double light = Titles.passive(p).light()
                + PotionService.total(p, AlchemyStat.LIGHT);

        var off = p.getOffhandItem();
        // Only the offhand counts; a light source in the main hand adds nothing.
        if (off.getItem() instanceof LightSource source) light += source.light(off);
        return light;
    }

    /** A held item that makes the Abyss less dangerous. */
    public interface LightSource {
        double light(ItemStack stack);
    }

    private static boolean inAbyss(LivingEntity e) {
        return e.level().dimension().equals(CFWorld.ABYSS);
    }

    /**
     * LOWEST priority, so the multiplier applies to damage already changed by other handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onOutgoing(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        // The check rests on the mob's tag alone, not on the dimension.
        int level = AbyssMobs.levelOf(victim);
        if (level <= 0) return;

        ServerPlayer attacker = attackerOf(event);
        // Hits with no player behind them pass unscaled.
        if (attacker == null) return;

        float mult = AbyssScaling.damageMultiplier(lightOf(attacker), AbyssScaling.darknessFor(level));
        event.setNewDamage(event.getNewDamage() * mult);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onIncoming(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Unlike outgoing, incoming also needs the victim to be in the Abyss dimension.
        if (!inAbyss(victim)) return;
        Entity source = event.getSource().getEntity();
        if (source == null) return;
        int level = AbyssMobs.levelOf(source);
        if (level <= 0) return;

        float resist = AbyssScaling.resistance(lightOf(victim), AbyssScaling.darknessFor(level));
        // Resistance tops out at 0.8, so at least a fifth of each hit lands.
        event.setNewDamage(event.getNewDamage() * (1f - resist));
    }

    /**
     * The player behind a hit, whether it was a swing, a shot, or an owned minion.
     */
    private static ServerPlayer attackerOf(LivingDamageEvent.Pre event) {
        Entity direct = event.getSource().getEntity();
        if (direct instanceof ServerPlayer p) return p;
        if (direct == null) return null;

        // Minions are checked before projectiles, and owner lookup needs the server.
        if (direct.level().getServer() != null && MinionSystem.isMinion(direct)) {
            return MinionSystem.ownerOf(direct, direct.level().getServer());
        }
        if (direct instanceof Projectile proj
                && proj.getOwner() instanceof ServerPlayer shooter) {
            return shooter;
        }
        return null;
    }
}
