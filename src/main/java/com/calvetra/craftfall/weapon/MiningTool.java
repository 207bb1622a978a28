package com.calvetra.craftfall.weapon;

/**
 * A tool that has a mining tier.
 */
public interface MiningTool {

    /** Harvest tier of the tool. */
    int getMiningTier();
}
