package com.calvetra.craftfall.player;

import com.calvetra.craftfall.dialogue.AngelicDialogue;
import com.calvetra.craftfall.dialogue.DialogueService;
import com.calvetra.craftfall.lobby.CraftwarsEntry;
import com.calvetra.craftfall.lobby.LobbyService;
import com.calvetra.craftfall.lobby.LobbyStash;
import com.calvetra.craftfall.network.OpenClassSelectPayload;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.party.PartyNetwork;
import com.calvetra.craftfall.queue.AutoQueue;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.tutorial.TutorialService;
import com.calvetra.craftfall.tutorial.TutorialSession;
import com.calvetra.craftfall.tutorial.TutorialStep;
import com.calvetra.craftfall.world.CFWorld;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Periodic upkeep for a player's place in the world. */
public class EntryGuard {

    private static final int EVERY_TICKS = 100;

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        // These run every tick, ahead of the 100-tick gate below.
        DialogueService.tick(event.getServer());
        for (ServerPlayer tp : event.getServer().getPlayerList().getPlayers()) {
            TutorialService.tick(tp);
        }
        AutoQueue.tick(event.getServer());
        // The rest runs once per 100 ticks, every 5 seconds at 20 ticks per second.
        if (event.getServer().getTickCount() % EVERY_TICKS != 0) return;
        // Iterates over a copy, so the loop is unaffected if a step below changes the player list.
        for (ServerPlayer p : List.copyOf(event.getServer().getPlayerList().getPlayers())) {
            // in the lobby, the host greets the player if one is present
            if (LobbyService.inLobby(p)) {
                Entity host = AngelicDialogue.hostIn(p.serverLevel());
                if (host != null) AngelicDialogue.greet(p, host);
                // Players in the lobby skip all other upkeep.
                continue;
            }

            LobbyStash stash = LobbyService.stashOf(p);
            if (stash.isHeld()) {
                stash.restore(p);
                // mark that the player has entered
                List<String> marks = p.getData(CFAttachments.PLAYER_DATA).getFirstKills();
                // The mark lives in the first-kills list; the contains check keeps it to a single
                // entry.
                if (!marks.contains("entered_craftwars")) marks.add("entered_craftwars");
            }
            // resend party state to anyone in a party or with an invite on record
            if (PartyManager.inParty(p.getUUID())
                    || PartyManager.hasInviteRecord(p.getUUID())) {
                PartyNetwork.push(p);
            }
            // Only players who have entered and are outside the tutorial dimension go on to the
            // tutorial resume or class select.
            if (!LobbyService.hasEntered(p) || p.level().dimension().equals(CFWorld.TUTORIAL)) continue;
            // an unfinished tutorial session resumes at its saved step
            if (TutorialSession.of(p) != null) {
                TutorialStep at = TutorialSession.savedStep(p);
                // A session with no saved step resumes at the first step.
                TutorialService.resume(p, at != null ? at : TutorialStep.values()[0]);
                continue;
            }
            String cls = p.getData(CFAttachments.PLAYER_DATA).getPlayerClass();
            // routeFirstTime is only called when the tutorial is not completed, because the &&
            // short-circuits.
            if ((cls != null && !cls.isEmpty() && PlayerClass.byId(cls) != PlayerClass.NONE)
                    // a classless player who has not done the tutorial may be routed there instead
                    || (!TutorialService.completed(p)
                    && CraftwarsEntry.routeFirstTime(p))) {
                continue;
            }
            // This is resent every 100 ticks until the player has a real class or is routed
            // elsewhere.
            PacketDistributor.sendToPlayer(p, new OpenClassSelectPayload());
        }
    }
}
