package com.calvetra.craftfall.ability;

/** Switch for the ability keybind system; off. */
public final class AbilityKeys {

    /**
     * Compile-time constant. Code branching on it stays switched off while it is false.
     */
    public static final boolean ENABLED = false;

    private AbilityKeys() {}
}
