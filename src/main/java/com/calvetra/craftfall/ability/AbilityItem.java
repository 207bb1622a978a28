package com.calvetra.craftfall.ability;

import java.util.List;

/** Weapons that carry entries in the ability list. */
public interface AbilityItem {
    /**
     * The abilities this item offers, each identified by its id for cooldowns.
     */
    List<Ability> getAbilities();
}
