/*
 * Holds a fixed list of model names as a single shared constant, with no other state or behaviour.
 */
package com.calvetra.craftfall.util;

import java.util.List;

/**
 * The list comes from List.of, so it is immutable: calls that add or remove entries throw
 * UnsupportedOperationException.
 */
public final class PreviewModels {

    /** Names of the preview models. */
    public static final List<String> ALL = List.of(
                    "angelic_being123",
                    "ef_dragon_fists_vfx",
                    "ground_blow_vfx",
                    "heavy_shockwave_vfx",
                    "ld_sk_ec_berserker_skill_1_1",
                    "ld_sk_ec_berserker_skill_1_slash",
                    "ld_sk_ec_berserker_skill_3",
                    "ld_sk_ec_berserker_skill_5_2",
                    "martial_combo_vfx_final_punch",
                    "martial_combo_vfx_hit",
                    "shark_man");

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private PreviewModels() {}
}
