package com.calvetra.craftfall.mob;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Frieden unter den Fraktionen: unsere Kreaturen (Gate-Mobs, Lager-Wachen,
 *  Piraten, Rush-Mobs, Festungsbewohner) schaden einander nicht und nehmen
 *  nur Spieler und Minions ins Visier. */
public class NoInfighting {

    /**
     * This list differs from Hostility's enemy tags. It has guards, rush and stronghold mobs, but
     * not the abyss tags or the abyss and stronghold boss tags.
     */
    private static final String[] OURS = {
            "craftfall_event_mob", "craftfall_event_boss", "craftfall_camp_mob",
            "craftfall_site_guard", "craftfall_island_mob", "craftfall_pirate",
            "craftfall_rush_mob", "craftfall_stronghold_mob",
    };

    public static boolean isOurs(Entity e) {
        if (e == null) return false;
        for (String tag : OURS) {
            if (e.getTags().contains(tag)) return true;
        }
        return false;
    }

    private static boolean isPlayerSide(Entity e) {
        return e instanceof Player || MinionSystem.isMinion(e);
    }

    /** Treffer: Schaden von unseren Kreaturen an unseren Kreaturen wird
     *  verworfen; Spieler und Minions bleiben unberührt. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!isOurs(victim)) return;
        Entity attacker = event.getSource().getEntity();
        // With no causing entity, the direct entity decides. Damage with neither, such as the
        // environment, always passes.
        if (attacker == null) {
            // Ohne Urheber zählt die direkte Quelle.
            Entity direct = event.getSource().getDirectEntity();
            if (isOurs(direct)) {
                event.setCanceled(true);
            }
            return;
        }
        // Player-side attackers return early, so a minion hit on our creatures is never cancelled
        // here.
        if (isPlayerSide(attacker)) return;
        if (isOurs(attacker)) {
            event.setCanceled(true);
        }
    }

    /** Aggro: unsere Kreaturen zielen nur auf Spieler und Minions, nie
     *  auf ihresgleichen. */
    @SubscribeEvent
    public void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!isOurs(mob)) return;
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // A null target passes, so our mobs can still drop their current target.
        if (target == null) return;
        // A target that is both ours and a minion is still refused, because the isOurs check comes
        // first.
        if (isOurs(target) || !isPlayerSide(target)) {
            event.setCanceled(true);
        }
    }
}
