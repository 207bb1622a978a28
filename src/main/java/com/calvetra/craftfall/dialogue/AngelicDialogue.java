/*
 * Sends the Angelic Being's scripted scenes to one player through DialogueService.sequence,
 * anchored to a host entity that hostIn can find in the lobby. A shared concurrent map of player
 * UUIDs lets the greeting play at most once per player, and forget removes the entry so it can
 * play again. Rift entry lines are chosen by a substring match on the lowercased rift id, with a
 * fallback scene for anything that matches nothing.
 */
package com.calvetra.craftfall.dialogue;

import com.calvetra.craftfall.entity.ModelPreview;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Everything the Angelic Being says.
 */
public final class AngelicDialogue {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private AngelicDialogue() {}

    /**
     * Player UUIDs that have already been greeted; the Boolean value is only a marker.
     */
    private static final Map<UUID, Boolean> GREETED = new ConcurrentHashMap<>();

    /** First contact. Only once per player until {@link #forget} is called. */
    public static void greet(ServerPlayer player, Entity host) {
        // putIfAbsent returns null only for the first call with a UUID, so checking and marking
        // happen in one atomic step and two near-simultaneous calls cannot both play the scene.
        if (GREETED.putIfAbsent(player.getUUID(), Boolean.TRUE) != null) {
            return;
        }
        // sequence replaces any scene already queued for this player; the first line goes out now
        // and the rest follow as each hold time runs out.
        DialogueService.sequence(player, Speaker.ANGELIC, host, List.of(
                "Hello, child.",
                "Don't fret. Everyone arrives looking like that.",
                "You are early, or you are late. I have never been able to tell which.",
                "There is a light behind me. It is not mine.",
                "Come closer and take hold of it, and I will open the way.",
                "Go on. I will still be here when you come back. I usually am."
        ));
    }

    /**
     * Removing the UUID lets greet play again; an unknown UUID changes nothing.
     */
    public static void forget(UUID player) {
        GREETED.remove(player);
    }

    /**
     * Read out when entering a rift. The lines are picked by the rift id,
     * and the host is used as the anchor.
     */
    public static void enteringRift(ServerPlayer player, Entity host, String riftId) {
        // A null id becomes empty and falls through to the default scene, and Locale.ROOT keeps
        // lowercasing the same on every server locale.
        String id = riftId == null ? "" : riftId.toLowerCase(Locale.ROOT);
        List<String> lines;
        // The checks run in order, so an id containing both "sunken" and "infernal" gets the
        // sunken lines; for example, "Sunken_Ship" lowercases to "sunken_ship" and matches here.
        if (id.contains("sunken")) {
            lines = List.of(
                    "The drowned one. You will want to breathe before you go.",
                    "There is a ship down there that has been sinking for longer than ships have existed.",
                    "Its crew kept working. I do not think anyone told them.",
                    "Whatever is at the bottom is worse than the Warden, child. I say that kindly."
            );
        } else if (id.contains("infernal")) {
            lines = List.of(
                    "Ah. The bright one.",
                    "It is not angry. Fire so rarely is. It simply does what it is.",
                    "Do not stand still and do not trust the floor to stay a floor.",
                    "Go on. It has been waiting to be let out, and I am only opening a door."
            );
        } else if (id.contains("labyrinth")) {
            lines = List.of(
                    "The patient one.",
                    "It was built to hold something in. I have never been able to tell whether it worked.",
                    "The walls will be helpful. That is the part to be careful of.",
                    "Count your turns, child. It counts yours."
            );
        } else {
            // Used for null, empty or unmatched ids.
            lines = List.of(
                    "A door I have not opened in some time.",
                    "I do not know what has moved in. Something always does.",
                    "Go and see. Come back and tell me, if you can."
            );
        }
        DialogueService.sequence(player, Speaker.ANGELIC, host, lines);
    }

    /**
     * Find the gamemode model preview near the lobby origin, or null if
     * there is none.
     */
    public static Entity hostIn(ServerLevel lobby) {
        // The box spans x and z from -64 to 64 over the level's full build height, so only
        // previews in that square around the origin with interaction "gamemode" are found.
        List<ModelPreview> found = lobby.getEntitiesOfClass(ModelPreview.class,
                new AABB(-64, lobby.getMinBuildHeight(), -64,
                        64, lobby.getMaxBuildHeight(), 64),
                e -> "gamemode".equals(e.getInteraction()));
        // With several matches, the first one in the list that getEntitiesOfClass returns is used.
        return found.isEmpty() ? null : found.get(0);
    }
}
