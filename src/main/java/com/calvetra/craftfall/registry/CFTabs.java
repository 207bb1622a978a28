/*
 * Registers one creative-mode tab in the craftfall namespace that shows every item registered
 * through CFItems.ITEMS, with the VIRIDIS_PICK item as its icon.
 */
package com.calvetra.craftfall.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CFTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "craftfall");

    /**
     * The icon and the contents are lambdas that run later, when the tab builds its icon and item
     * list, so no item holder is resolved while this tab is being registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.literal("Craftfall"))
                    .icon(() -> new ItemStack((ItemLike) CFItems.VIRIDIS_PICK.get()))
                    .displayItems((params, output) -> CFItems.ITEMS.getEntries()
                            .forEach(holder -> output.accept((ItemLike) holder.get())))
                    .build());
}
