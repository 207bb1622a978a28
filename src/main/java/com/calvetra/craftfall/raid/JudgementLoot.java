/*
 * Rolls and hands out the rewards for beating the Judgement warden. A first-kill shard grant and a
 * guaranteed stack of boss cores come first, then separate percentage rolls for essence, a class
 * weapon and an emblem, and two luck-weighted rare rolls. Every item goes through give, which
 * tries the material bank first, falls back to the inventory, and announces the drop when a rarity
 * label is passed.
 */
package com.calvetra.craftfall.raid;

import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.player.ShardSource;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.LuckSystem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class JudgementLoot {

    private record Drop(Supplier<Item> item, int percent, String rarity, ChatFormatting color) {}

    private static final List<Drop> CLASS_WEAPONS = List.of();

    private static final List<Supplier<Item>> EMBLEMS = List.of(
            CFItems.EMBLEM_FIGHTER::get, CFItems.EMBLEM_RANGER::get,
            CFItems.EMBLEM_SUMMONER::get, CFItems.EMBLEM_MAGE::get);

    public static void award(ServerLevel level, ServerPlayer player) {
        ShardSource.firstKill(player, "judgement_warden", 5L, "the Warden of Judgement");
        // Core count is 2 + nextInt(3), so 2 to 4; the null rarity makes this grant silent.
        give(level, player, new ItemStack(CFItems.BOSS_CORE.get(), 2 + level.random.nextInt(3)), null, null);

        // nextInt(100) yields 0..99, so "< 45" passes 45 times in 100; essence comes in stacks of
        // 1 or 2.
        if (level.random.nextInt(100) < 45) {
            give(level, player, new ItemStack(CFItems.ANGELIC_ESSENCE.get(), 1 + level.random.nextInt(2)),
                    "Uncommon", ChatFormatting.AQUA);
        }
        if (!CLASS_WEAPONS.isEmpty()) {
            // one weapon picked at random, then rolled against its own percent
            Drop weapon = CLASS_WEAPONS.get(level.random.nextInt(CLASS_WEAPONS.size()));
            if (level.random.nextInt(100) < weapon.percent()) {
                give(level, player, new ItemStack(weapon.item().get()), weapon.rarity(), weapon.color());
            }
        }
        // A 25% roll, then a uniform pick among the four emblems, so any single emblem drops 6.25%
        // of the time.
        if (level.random.nextInt(100) < 25) {
            Supplier<Item> emblem = EMBLEMS.get(level.random.nextInt(EMBLEMS.size()));
            give(level, player, new ItemStack(emblem.get()), "Emblem", ChatFormatting.LIGHT_PURPLE);
        }
        if (level.random.nextInt(100) < 5) {
        }
        // luck-weighted rare: the Halo accessory
        if (LuckSystem.rollRare(player, level.random, 10f))
            give(level, player, new ItemStack(CFItems.HALO_ACCESSORY.get()), "Mythic", ChatFormatting.GOLD);
        // luck-weighted rare: the Warden's Call companion
        if (LuckSystem.rollRare(player, level.random, 1f))
            give(level, player, new ItemStack(CFItems.WARDEN_CALL.get()), "Companion", ChatFormatting.AQUA);
    }

    /**
     * Tries the bank first and only uses the inventory when the bank refuses the stack; inventory
     * overflow is handled by the vanilla call.
     */
    private static void give(ServerLevel level, ServerPlayer player, ItemStack stack,
            String rarity, ChatFormatting color) {
        // The name is read before the stack is handed off, so the message does not depend on what
        // the bank or inventory does to it.
        String name = stack.getHoverName().getString();
        if (!MaterialBank.deposit(player, stack))
            player.getInventory().placeItemBackInInventory(stack);
        if (rarity == null) return;
        player.sendSystemMessage(Component.literal("You received ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(name + " (" + rarity + ")")
                        .withStyle(color, ChatFormatting.BOLD)));
    }
}
