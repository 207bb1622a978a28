/*
 * Picks a fixed line for a boss scene from the speaker and a moment key, then sends it with
 * DialogueService.say to each listed player, anchored to the boss entity. Because say drops a
 * player's queued scene, every boss line interrupts any sequence in progress. An unknown speaker
 * or moment yields no line, and empty lines are never sent. For rift keepers, the text and the
 * voice are both chosen by substring match on the same lowercased name in the same order, so they
 * always agree.
 */
package com.calvetra.craftfall.dialogue;

import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The things the big fights say, collected in one place. Each method is
 * a scene, and its line is sent to every player in the fight.
 */
public final class BossLines {

    private BossLines() {}

    // --- The Gauntlet ------------------------------------------------

    public static void gauntlet(List<ServerPlayer> players, Entity speaker, String who, String moment) {
        Speaker voice;
        String line;
        // who and moment must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (who) {
            case "vaskal" -> {
                voice = Speaker.VASKAL;
                line = switch (moment) {
                    case "arrive" -> "No - no, not here, it is still watching, it is always still watching -";
                    case "fallen" -> "...good. Tell it I stopped. Tell it I finally stopped.";
                    default -> "";
                };
            }
            case "herald" -> {
                voice = Speaker.HERALD;
                line = switch (moment) {
                    case "arrive" -> "Turn back. I am telling you this while I still sound like myself.";
                    case "again" -> "Again. I have done this more times than you have been alive.";
                    default -> "";
                };
            }
            // An unknown who ends the call before anything is sent.
            default -> { return; }
        }
        // A moment with no line for this speaker ends here, for example "again" for vaskal.
        if (line.isEmpty()) {
            return;
        }
        // Each player gets the same line, and any scene queued for them is cancelled.
        for (ServerPlayer p : players) {
            DialogueService.say(p, voice, speaker, line);
        }
    }

    // --- Rift Keepers ------------------------------------------------

    public static void riftKeeper(List<ServerPlayer> players, Entity boss, String riftTypeName, String moment) {
        // A null name becomes empty and is lowercased as in AngelicDialogue.enteringRift; the same
        // id is passed to speakerForRift.
        String id = riftTypeName == null ? "" : riftTypeName.toLowerCase(Locale.ROOT);
        String line;
        if (id.contains("sunken")) {
            line = switch (moment) {
                case "arrive" -> "You came down all this way. Nobody ever swims back up.";
                case "beaten" -> "Good. The water was getting crowded.";
                default -> "";
            };
        } else if (id.contains("infernal")) {
            line = switch (moment) {
                case "arrive" -> "MORE OF YOU. GOOD. THE LAST ONES BURNED TOO QUICKLY.";
                // Only the infernal keeper has "split" and "reform" lines; the other rifts send
                // nothing for these moments.
                case "split" -> "YOU CANNOT KILL WHAT YOU HAVE ONLY BROKEN.";
                case "reform" -> "TOLD YOU.";
                case "beaten" -> "...oh. So that is what that feels like.";
                default -> "";
            };
        } else if (id.contains("labyrinth")) {
            line = switch (moment) {
                case "arrive" -> "Left, then left, then left again. You did well to find me.";
                case "beaten" -> "Now you will have to find the way out on your own.";
                default -> "";
            };
        } else {
            // An unmatched rift type sends nothing, whatever the moment.
            line = "";
        }
        if (!line.isEmpty()) {
            say(players, speakerForRift(id), boss, line);
        }
    }

    /**
     * The checks run in the same order as in riftKeeper, so "infernal_depths" maps to
     * RIFT_INFERNAL; RIFT is returned only for ids whose line riftKeeper leaves empty.
     */
    private static Speaker speakerForRift(String id) {
        if (id.contains("sunken")) return Speaker.RIFT_SUNKEN;
        if (id.contains("infernal")) return Speaker.RIFT_INFERNAL;
        if (id.contains("labyrinth")) return Speaker.RIFT_LABYRINTH;
        return Speaker.RIFT;
    }

    // --- The Abyss ---------------------------------------------------

    public static void abyssBoss(List<ServerPlayer> players, Entity boss, int floor, String moment) {
        String line;
        // Calling equals on the literal means a null moment just returns, unlike the switches
        // elsewhere.
        if ("arrive".equals(moment)) {
            // The highest threshold is checked first: floor 60 gets the first line, floor 30 the
            // second, and floor 10 or below the third; exactly 50 and 25 take the deeper line.
            line = floor >= 50
                    ? "You are far enough down that the light you brought is mine now."
                    : floor >= 25
                    ? "Still descending. I have stopped counting you as visitors."
                    : "Something is wearing a shape to meet you. Be polite.";
        } else if ("beaten".equals(moment)) {
            line = "That was not the bottom. It never is.";
        } else {
            // Any moment other than arrive or beaten sends nothing.
            return;
        }
        say(players, Speaker.ABYSS, boss, line);
    }

    // --- The Unmaking ------------------------------------------------

    public static void unmaking(List<ServerPlayer> players, Entity boss, String moment) {
        // A null moment throws NullPointerException here, as in gauntlet.
        String line = switch (moment) {
            case "arrive" -> "I am not here to fight you. I am here to finish something.";
            case "beaten" -> "You have delayed it. That is all anyone has ever done.";
            default -> "";
        };
        if (!line.isEmpty()) {
            say(players, Speaker.UNMAKING, boss, line);
        }
    }

    /**
     * Sends the same line to each player; every player's queued scene is cancelled by
     * DialogueService.say.
     */
    private static void say(List<ServerPlayer> players, Speaker who, Entity boss, String line) {
        for (ServerPlayer p : players) {
            DialogueService.say(p, who, boss, line);
        }
    }
}
