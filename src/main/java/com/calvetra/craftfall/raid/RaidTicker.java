package com.calvetra.craftfall.raid;

import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class RaidTicker {

    /** absent checks tolerated once the party has arrived before the hall is abandoned. */
    private static final int ABSENCE_GRACE = 12;
    /** absent checks tolerated before anyone of the party has arrived. */
    private static final int ARRIVAL_GRACE = 400;

    /**
     * Purge every Judgement arena artifact (boss, crystals, adds) that no live session owns.
     * Within a live session, a tagged boss other than the fight's current one is a duplicate
     * and is discarded.
     */
    private void sweepStrays(ServerLevel hall) {
        for (Entity e : com.calvetra.craftfall.util.Entities.snapshot(hall)) {
            if (!e.getTags().contains("craftfall_judgement_boss")
                    && !e.getTags().contains("craftfall_judgement_crystal")
                    && !e.getTags().contains("craftfall_judgement_add")) continue;
            RaidSession owner = RaidSession.atOrigin(e.getX());
            if (owner == null || owner.isFinished()) {
                // Snaps to the nearest arena origin. x=1300 gives 2.54, which rounds to 3, so
                // 1536.
                int arena = (int) Math.round(e.getX() / (double) RaidSession.ARENA_SPACING)
                        * RaidSession.ARENA_SPACING;
                JudgementBoss.purge(hall, arena);
            } else if (e.getTags().contains("craftfall_judgement_boss")) {
                JudgementBoss fight = owner.getBoss();
                java.util.UUID live = fight == null ? null : fight.bossId();
                // Discards only when the fight knows its own boss id. A null id spares every
                // tagged boss.
                if (live != null && !live.equals(e.getUUID())) {
                    System.out.println("[Craftfall] discarded a duplicate Warden in arena "
                            + owner.originX() + "; the fight already owns one.");
                    e.discard();
                }
            }
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        ServerLevel hall = event.getServer().getLevel(CFWorld.JUDGEMENT);
        if (hall == null) return;

        // Every 20 ticks.
        if (event.getServer().getTickCount() % 20 == 0) sweepStrays(hall);   // orphans, once a second

        // all() returns a copy, so fail removing a session from ACTIVE cannot disturb this loop.
        for (RaidSession session : RaidSession.all()) {   // every live hall, each on its own origin
            int origin = session.originX();
            // presence is measured against this session's own arena only
            boolean anyoneHere = false;
            for (ServerPlayer p : java.util.List.copyOf(hall.players()))
                if (Math.abs(p.getX() - origin) <= 38) { anyoneHere = true; break; }
            if (!anyoneHere) {
                // short grace once the party has arrived, a long one while they are still on the way
                int grace = session.hasArrived() ? ABSENCE_GRACE : ARRIVAL_GRACE;
                // The count after incrementing is compared. With a grace of 12, the session fails
                // on the 12th empty tick.
                if (session.markAbsent() < grace) continue;
                if (session.getBoss() != null) { session.getBoss().cleanup(); session.setBoss(null); }
                session.fail(event.getServer());
                continue;
            }
            session.markPresent();
            // presence raises the boss once; a hall whose raised boss is gone ends the run
            if (session.getBoss() == null) {
                // A raised boss that is now missing ends the run, because setBoss(null) keeps the
                // raised flag.
                if (session.hasRaisedBoss()) session.fail(event.getServer());
                else session.setBoss(JudgementBoss.begin(hall, origin));
            } else if (!session.getBoss().isDone()) {
                session.getBoss().tick();
            }
        }
    }

    /**
     * Highest priority, so this runs before default-priority damage listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (!victim.getTags().contains("craftfall_judgement_boss")) return;
        RaidSession owner = RaidSession.atOrigin(victim.getX());
        if (owner == null || owner.getBoss() == null) return;
        if (!owner.getBoss().isGuarded()) return;
        event.setNewDamage(0f);   // a guarded boss takes no damage
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.level().dimension().equals(CFWorld.JUDGEMENT)) return;
        // The player never actually dies here. onDeath ejects them at full health, and others are
        // revived in place.
        event.setCanceled(true);   // player deaths in the hall are handled here, not by vanilla

        RaidSession session = RaidSession.of(player);
        if (session != null && session.isParticipant(player)) {
            session.onDeath(player);
            return;
        }
        // not a raid participant: just revive in place
        RaidSession.revive(player);
    }
}
