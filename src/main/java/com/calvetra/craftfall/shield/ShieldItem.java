package com.calvetra.craftfall.shield;

import net.minecraft.world.item.Item;

/**
 * The Paladin's shield. Worn in the offhand by a Paladin, it levels up from
 * harm soaked and healing received.
 */
public class ShieldItem extends Item {
    /**
     * ShieldService treats the shield as active only while an item of this type is in the offhand.
     */
    public ShieldItem(Properties p) {
        super(p);
    }
}
