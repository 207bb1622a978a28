/*
 * Picks one spoken line for a boss at a named moment of a fight. pick starts from the speaker's
 * generic lines for that moment. It adds party-size lines from group when two or more players are
 * present, and a class line from solo for intro moments whenever anyone is present. It then
 * returns one entry at random. Everything is static, and the only shared state is the one random
 * source.
 */
package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/** Phase and intro lines for the bosses. On intros, a line can answer the
 * class of the first player present, so different classes hear different
 * words.
 *
 * <p>Company is read at the moment the line fires. Lines split three ways:
 * alone, two or three players, and a crowd of four or more.</p> */
public final class BossVoice {

    /**
     * Selects which boss's tables are read: generic, solo and group check only for WARDEN, so any
     * other speaker falls through to the vessel tables.
     */
    public enum Speaker { WARDEN, VESSEL }

    /**
     * One generator serves every pick across all bosses and fights; it is created once and not
     * seeded from the world.
     */
    private static final RandomSource RNG = RandomSource.create();

    /** @param present who is in the hall right now; null or empty means nobody,
     *  and the generic lines stand alone. */
    public static String pick(Speaker who, String moment, List<ServerPlayer> present) {
        // The generic tables are immutable List.of values, so they are copied into an ArrayList
        // before party and class lines are appended.
        List<String> pool = new ArrayList<>(generic(who, moment));
        // A null list counts the same as an empty one: zero players, so only generic lines are in
        // the pool.
        int count = present == null ? 0 : present.size();
        // With exactly one player no group lines are added, and the class line is the only
        // addition. For a warden on "intro2" with a lone RANGER the pool holds 4 entries.
        if (count == 1) {
            String text = solo(who, moment, classOf(present.get(0)));
            if (text != null) pool.add(text);
        } else if (count >= 4) {
            // For a crowd the non-intro group lines apply to any moment string, even one with no
            // generic lines. Example: warden "choir" with five players gives 3 generic lines, 2
            // crowd lines and no class line, since solo returns null outside intros, so 5 entries.
            pool.addAll(group(who, moment, true));
            String text = solo(who, moment, classOf(present.get(0)));
            if (text != null) pool.add(text);
        } else if (count > 1) {
            // Two or three players. Example: warden "intro1" with a MAGE listed first gives 3
            // generic, 2 pair lines and 1 class line, so each has a 1 in 6 chance.
            pool.addAll(group(who, moment, false));
            // The first player's class line joins the pool as well.
            String text = solo(who, moment, classOf(present.get(0)));
            if (text != null) pool.add(text);
        }
        // Happens when the moment is unknown or has no generic lines and there is at most one
        // player to add from solo. The guard keeps nextInt from receiving a zero bound.
        if (pool.isEmpty()) return "";
        // Every entry is equally likely, so a larger party dilutes the chance of the class line.
        return pool.get(RNG.nextInt(pool.size()));
    }

    /**
     * Reads the stored class id from the player's data attachment and maps it to the enum through
     * PlayerClass.byId.
     */
    private static PlayerClass classOf(ServerPlayer p) {
        return PlayerClass.byId(p.getData(CFAttachments.PLAYER_DATA).getPlayerClass());
    }

    /**
     * Known moments have three lines each. The warden's and the vessel's moment names differ apart
     * from intro1 to intro3.
     */
    private static List<String> generic(Speaker who, String moment) {
        if (who == Speaker.WARDEN) {
            return switch (moment) {
                case "intro1" -> List.of(
                    "So. Another climbs the steps.",
                    "The steps are worn. You are not the first.",
                    "I heard you three floors down.");
                case "intro2" -> List.of(
                    "Few reach this hall. Fewer leave it.",
                    "I have counted every one who stood there.",
                    "The hall remembers better than I do.");
                case "intro3" -> List.of(
                    "Let us fight, shall we?",
                    "Begin. I have waited longer than you have lived.",
                    "Show me what the world sends now.");
                case "mirage" -> List.of(
                    "Which of us did you come for?",
                    "Choose carefully. Most do not.",
                    "Look again. Look properly.");
                case "pillars" -> List.of(
                    "Enough. Let the pillars judge you.",
                    "The pillars have never been wrong.",
                    "Stone is a fairer judge than I am.");
                case "pillars_broken" -> List.of(
                    "...well struck.",
                    "...that was not luck.",
                    "...hm. Noted.");
                case "choir" -> List.of(
                    "Then face my choir.",
                    "You will not enjoy the singing.",
                    "My choir has been patient. Indulge them.");
                case "last_stand" -> List.of(
                    "No. NOT LIKE THIS.",
                    "NOT AGAIN. NOT TODAY.",
                    "I REFUSE. I HAVE ALWAYS REFUSED.");
                case "survived" -> List.of(
                    "Still standing. So be it.",
                    "Still there. Stubborn thing.",
                    "You endure. That is not the same as winning.");
                case "endured" -> List.of(
                    "You merely survived.",
                    "Surviving is not victory. Remember that.",
                    "The hall is unimpressed. So am I.");
                case "cleared" -> List.of(
                    "Silence again. You have earned nothing but my attention.",
                    "Quiet returns. You have my attention, for what it is worth.",
                    "It is done. I will remember the shape of you.");
                // Any other warden moment contributes nothing, so only solo or group can fill the
                // pool.
                default -> List.of();
            };
        }
        // vessel
        return switch (moment) {
            case "intro1" -> List.of(
                "So another one climbs down.",
                "Down again. They always come down.",
                "The heat did not stop you. Noted.");
            case "intro2" -> List.of(
                "The floor here is not kind. Neither am I.",
                "Mind the floor. It has opinions.",
                "Nothing down here is kind. Least of all the ground.");
            case "intro3" -> List.of(
                "Ten times you will reach me. Not once more.",
                "Ten. Then the ash takes what is left.",
                "Count them if you like. I stopped counting.");
            case "hurt" -> List.of(
                "...oh.",
                "...ah.",
                "...that one reached.");
            case "respite" -> List.of(
                "...a moment. Only a moment.",
                "...give me that. Just that.",
                "...not yet. Not yet.");
            case "final" -> List.of(
                "Enough.",
                "No more of this.",
                "Then we finish it.");
            // As with the warden, unknown vessel moments rely entirely on the other tables.
            default -> List.of();
        };
    }

    // ---- solo visitors ------------------------------------------------------

    /** A line that names this particular class, or null when the moment has none. */
    private static String solo(Speaker who, String moment, PlayerClass cls) {
        // Any moment beginning with "intro" qualifies, including names that have no generic table.
        if (!moment.startsWith("intro")) return null;
        if (who == Speaker.WARDEN) {
            // Five classes have their own line; every other value of the enum falls to the default
            // line.
            return switch (cls) {
                case FIGHTER -> "A blade and no company. Old-fashioned. I approve.";
                case RANGER -> "You kept your distance on the stairs. You cannot keep it here.";
                case MAGE -> "One of the reading sort. Say the words, then. I will wait.";
                case SUMMONER -> "You came alone, and yet you did not. I see what follows you.";
                case ROGUE -> "You thought the dark went all the way up here. It does not.";
                default -> "No banner, no blade I recognise. Curious.";
            };
        }
        return switch (cls) {
            case FIGHTER -> "Armour, down here. You will cook in it.";
            case RANGER -> "Arrows burn, you know. Everything burns.";
            case MAGE -> "Cold words in a hot place. Try them.";
            case SUMMONER -> "You brought others to burn in your place. Practical.";
            case ROGUE -> "There are no shadows here. Only glare.";
            default -> "No class, no creed. Just descending. Fine.";
        };
    }

    // ---- company ------------------------------------------------------------

    /** Lines for a party rather than a single stranger: a crowd when
     *  {@code many}, otherwise two or three players. */
    private static List<String> group(Speaker who, String moment, boolean many) {
        if (who == Speaker.WARDEN) {
            // Outside intros the warden uses one short pair of lines for every moment, so a party
            // always gets at least two candidates.
            if (!moment.startsWith("intro")) {
                return many
                    ? List.of("All of you at once, then.",
                              "A crowd does not change the verdict.")
                    : List.of("The two of you. Decide who goes first.",
                              "Company. It will not help.");
            }
            return many
                ? List.of("A whole party. The hall has not been this full in an age.",
                          "So many. Good. I will not have to hold back.")
                : List.of("Two of you. The hall is nearly crowded.",
                          "You brought someone. They will watch you fall, then follow.");
        }
        // vessel
        if (!moment.startsWith("intro")) {
            // The vessel's non-intro party lines, shared by every non-intro moment the same way as
            // the warden's.
            return many
                ? List.of("All of you, and still not enough.",
                          "Spread out. The fire finds you anyway.")
                : List.of("Both of you. Fine.",
                          "Two mouths to feed the ash.");
        }
        return many
            ? List.of("A whole crowd came down. The heat will thin you out.",
                      "So many feet on my floor. It will not hold all of you.")
            : List.of("Two of you came down. That is two to carry out.",
                      "You brought a friend into a furnace. Bold.");
    }

    /**
     * Static-only helper, so it is never instantiated.
     */
    private BossVoice() {}
}
