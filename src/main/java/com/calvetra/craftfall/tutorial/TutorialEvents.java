package com.calvetra.craftfall.tutorial;

import com.calvetra.craftfall.entity.ModelPreview;
import com.calvetra.craftfall.lobby.CraftwarsEntry;
import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Event listeners that feed player actions into the tutorial.
 */
public class TutorialEvents {

    /**
     * Right-clicking the guide while in a tutorial session cancels the normal
     * interaction and lets the service react to it.
     */
    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {

        // Only the server side reacts to the interaction.
        if (event.getLevel().isClientSide()) return;

        if (!(event.getTarget() instanceof ModelPreview)) return;

        // Other ModelPreview entities keep their normal interaction.
        if (!event.getTarget().getTags().contains("craftfall_tutorial_guide")) return;

        if (event.getEntity() instanceof ServerPlayer sp) {
            // Player is not in the tutorial.

            if (TutorialSession.of(sp) == null) return;

            // The event is cancelled only for players in a session, so the normal interaction does
            // not also run.
            event.setCanceled(true);

            TutorialService.noticeGuideInteract(sp);
        }
    }

    /**
     * On respawn, an unfinished player is put back into the tutorial at their
     * saved step.
     */
    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // A completed player is never pulled back into the tutorial.
        if (TutorialService.completed(sp)) return;
        TutorialStep step = TutorialSession.savedStep(sp);
        // Without a saved step, a respawn is left as it is.
        if (step == null) return;
        TutorialService.resume(sp, step);
    }

    /**
     * Handles a player who logs in inside the tutorial dimension without a live
     * session: finished players go to the hub, others resume their saved step or
     * start over. Returns whether the player was handled here.
     */
    public static boolean recoverOnLogin(ServerPlayer sp) {
        if (!sp.level().dimension().equals(CFWorld.TUTORIAL)) return false;
        // Returning false lets the caller carry on with its usual login handling.
        if (TutorialSession.of(sp) != null) return false;  // the normal case

        if (TutorialService.completed(sp)) {
            CraftwarsEntry.placeNow(sp);
            return true;
        }

        TutorialStep step = TutorialSession.savedStep(sp);
        if (step != null) {
            TutorialService.resume(sp, step);  // rebuilds the room
        } else {
            // begin also clears any saved progress.
            TutorialService.begin(sp);
        }
        return true;
    }
}
