package com.calvetra.craftfall.profile;

import java.util.Set;

/**
 * Tester accounts: their profile in slot 1 is a tester profile, which is
 * refused certain features.
 */
public final class TesterProfiles {
    /** Account names, compared case-insensitively. */
    public static final Set<String> NAMES = Set.of(
            "tester01", "tester02", "tester03", "tester04", "tester05",
            "tester06", "tester07", "tester08", "tester09", "tester10",
            "tester11", "tester12", "tester13", "tester14", "tester15",
            "tester16", "tester17");

    /** The slot that holds the tester profile. */
    public static final int TESTER_SLOT = 1;

    /** Message shown when a tester profile is refused. */
    public static final String REFUSAL =
            "Tester profiles can't use this. Switch to another profile.";

    private TesterProfiles() {}

    public static boolean isTesterName(String name) {
        // Locale.ROOT keeps the lowercase mapping independent of the server's default locale. A
        // null name is never a tester.
        return name != null && NAMES.contains(name.toLowerCase(java.util.Locale.ROOT));
    }

    /** A listed account that is currently on the tester slot. */
    public static boolean isTester(net.minecraft.server.level.ServerPlayer p) {
        if (p == null || p.getServer() == null) return false;
        if (!isTesterName(p.getGameProfile().getName())) return false;
        // Both conditions must hold: a listed name alone isn't enough. The same account on slots 2
        // and 3 is unrestricted.
        return ProfileStore.activeSlot(p.getServer(), p.getUUID()) == TESTER_SLOT;
    }
}
