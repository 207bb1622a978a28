/*
 * Defines the order in which a player clears the plate goals, and reports where each player stands
 * on that order. Each goal's check runs against live player data every time it is asked, so the
 * answer follows the player's current level, inventory and held item. current finds the first goal
 * the player has not cleared. clearedCount measures the unbroken run of cleared goals before it,
 * so for the same player state it equals current's position in LADDER, or LADDER's size once
 * current returns null.
 */
package com.calvetra.craftfall.goals;

import com.calvetra.craftfall.armor.ArmorSet;
import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.crucible.Prefix;
import com.calvetra.craftfall.crucible.WeaponEffect;
import com.calvetra.craftfall.crucible.WeaponMods;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.talisman.TalismanItem;
import com.calvetra.craftfall.weapon.StatWeapon;
import com.calvetra.craftfall.world.Hardmode;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

/**
 * The plate goals, in the order a player is meant to clear them.
 */
public class Goals {

    /**
     * List order is binding: a goal met early, such as 8 Duality Cores held before level 100, does
     * not count until every goal before it passes. Counted goals cap reported progress at the
     * target, so 31 ore against a need of 25 shows as 25 of 25.
     */
    public static final List<Goal> LADDER = List.of(
            Goal.simple("class", "Choose a class",
                    "Press C to pick a class and get your starting weapon",
                    p -> !p.getData(CFAttachments.PLAYER_DATA).getPlayerClass().isEmpty()),

            Goal.counted("level5", "Reach level 5",
                    "Kill anything on the plate. Enemies come to you",
                    p -> (long) p.getData(CFAttachments.PLAYER_DATA).getLevel(), 5L),

            Goal.counted("ore", "Mine 25 ore",
                    "Take the gate at the plate's corner down to the mine",
                    p -> p.getData(CFAttachments.PLAYER_DATA).getOresMined(), 25L),

            Goal.simple("armour", "Wear a full armour set",
                    "Four matching pieces unlock the set bonus. Press G to craft",
                    Goals::wearingFullSet),

            Goal.counted("cash1", "Save 5,000 gold",
                    "Kills and ore both pay. Higher tiers pay far more",
                    p -> p.getData(CFAttachments.PLAYER_DATA).getCash(), 5000L),

            Goal.counted("talisman", "Hold 3 talismans",
                    "Talismans work from your inventory, no slot needed",
                    Goals::talismanCount, 3L),

            Goal.counted("level20", "Reach level 20",
                    "Opens the Rush gate: dense waves, fast payouts",
                    p -> (long) p.getData(CFAttachments.PLAYER_DATA).getLevel(), 20L),

            Goal.simple("tier", "Craft a Tempered weapon",
                    "The first of the seven crafted tiers",
                    p -> bestWeaponDamage(p) >= 130f),

            Goal.counted("level80", "Reach level 80",
                    "The Crucible opens: reforge and transmute your gear",
                    p -> (long) p.getData(CFAttachments.PLAYER_DATA).getLevel(), 80L),

            Goal.simple("reforge", "Reforge a weapon",
                    "Hold it and use the Crucible on the far corner",
                    p -> WeaponMods.prefixOf(p.getMainHandItem()) != Prefix.NONE),

            Goal.counted("level100", "Reach level 100",
                    "Opens Judgement Hall. Bring a party: one life each",
                    p -> (long) p.getData(CFAttachments.PLAYER_DATA).getLevel(), 100L),

            Goal.simple("warden", "Defeat the Warden of Judgement",
                    "Three acts, crystals, a choir, and a finale. Hardmode follows",
                    Hardmode::isUnlocked),

            Goal.counted("duality", "Mine 8 Duality Cores",
                    "Only in the Deep, below y=34, and only rarely",
                    p -> MaterialBank.count(p, CFItems.DUALITY_CORE.get()), 8L),

            Goal.simple("split", "Forge a Light or Dark weapon",
                    "Solarite builds Light; Umbral and Riftstone build Dark",
                    p -> bestWeaponDamage(p) >= 240f),

            Goal.simple("transmute", "Bind an effect at the Crucible",
                    "Costly, but a transmuted weapon changes how you fight",
                    p -> WeaponMods.effectOf(p.getMainHandItem()) != WeaponEffect.NONE),

            Goal.simple("capstone", "Fuse a Duality weapon",
                    "One Light, one Dark, and eight Duality Cores",
                    p -> bestWeaponDamage(p) >= 560f));

    /** The first rung this player has not cleared yet, or null when done. */
    public static Goal current(ServerPlayer player) {
        // Goals are checked in list order and the loop stops at the first miss. For example, a
        // player with a class, level 7 and 10 ore gets back the "ore" goal.
        for (Goal g : LADDER) {
            try {
                if (!g.complete().test(player)) {
                    return g;
                }
            } catch (Exception e) {
                return g; // a failing check counts as not cleared
            }
        }
        // Null is returned only when every check in LADDER passed on this call.
        return null;
    }

    /**
     * Counts cleared goals from the start of the ladder and stops at the first miss, so gaps after
     * that point are never counted.
     */
    public static int clearedCount(ServerPlayer player) {
        int n = 0;
        for (Goal g : LADDER) {
            try {
                if (g.complete().test(player)) {
                    n++;
                } else {
                    // A later goal that already passes is still ignored, which keeps this count in
                    // step with current.
                    break;
                }
            } catch (Exception e) {
                // A throwing check ends the count the same way a failed one does, matching
                // current's handling.
                break;
            }
        }
        return n;
    }

    // ---------- predicates ----------

    private static boolean wearingFullSet(ServerPlayer p) {
        // Any worn set other than ArmorSet.NONE clears the goal; the check looks no further at the
        // pieces.
        ArmorSet set = ArmorSetManager.wornSet(p);
        return set != ArmorSet.NONE;
    }

    /**
     * Counts slots, not items: a stack of three talismans in one slot adds only 1. Every slot the
     * inventory reports is scanned.
     */
    private static long talismanCount(ServerPlayer p) {
        long n = 0;
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).getItem() instanceof TalismanItem) {
                n++;
            }
        }
        return n;
    }

    /**
     * Takes the highest base damage among StatWeapon stacks anywhere in the inventory, or 0 when
     * there are none. The 130, 240 and 560 thresholds compare against this value, so those goals
     * do not need the weapon in hand, unlike the reforge and transmute goals, which read the
     * main-hand item.
     */
    private static float bestWeaponDamage(ServerPlayer p) {
        float best = 0f;
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            if (s.getItem() instanceof StatWeapon sw) {
                best = Math.max(best, sw.getBaseDamage());
            }
        }
        return best;
    }
}
