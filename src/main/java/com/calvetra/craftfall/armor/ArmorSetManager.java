package com.calvetra.craftfall.armor;

import com.calvetra.craftfall.alchemy.AlchemyStat;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.player.SkillTree;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.talisman.TalismanBonus;
import com.calvetra.craftfall.talisman.TalismanManager;
import com.calvetra.craftfall.title.Titles;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ArmorSetManager {
    /**
     * Only the four armor slots count; hands and the offhand do not.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private static final ResourceLocation HEALTH_ID = ResourceLocation.fromNamespaceAndPath("craftfall", "set_health");
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("craftfall", "set_speed");
    private static final ResourceLocation KB_ID = ResourceLocation.fromNamespaceAndPath("craftfall", "set_kb");

    /** Returns the set the player is wearing all four pieces of, or NONE. */
    public static ArmorSet wornSet(Player player) {
        ArmorSet found = null;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            // Any slot that is empty or holds a non-CFArmorItem means no set.
            if (!(stack.getItem() instanceof CFArmorItem cf)) return ArmorSet.NONE;
            if (found == null) found = cf.getSet();
            else if (found != cf.getSet()) return ArmorSet.NONE;
        }
        return found == null ? ArmorSet.NONE : found;
    }

    /** Luck: every armor piece grants a little luck regardless of set (higher tiers more),
     *  adding up as more pieces are worn. */
    public static float luckBonus(Player player) {
        float total = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            // Each piece gives ordinal times 0.6. For example, four TEMPERED pieces (ordinal 5)
            // give 12.0.
            if (stack.getItem() instanceof CFArmorItem cf) total += cf.getSet().ordinal() * 0.6f;
        }
        return total;
    }

    /** Critical chance: each piece grants a little (higher tiers more), plus a step when the
     *  full set is worn. */
    public static float critBonus(Player player) {
        float total = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            // Each piece gives ordinal times 0.004, plus 0.05 for a full set. For example, full
            // TEMPERED gives 0.08 + 0.05 = 0.13.
            if (stack.getItem() instanceof CFArmorItem cf) total += cf.getSet().ordinal() * 0.004f;
        }
        if (wornSet(player) != ArmorSet.NONE) total += 0.05f;
        return total;
    }

    /** Health granted per worn piece, without needing the full set. */
    public static float pieceHealth(Player player) {
        float total = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.getItem() instanceof CFArmorItem cf) {
                // Each piece gives one eighth of its set's health, so four pieces give half. For
                // example, RUNED gives 17.5 per piece, 70 in total.
                total += cf.getSet().bonusHealth * 0.25f * 0.5f;
            }
        }
        return total;
    }

    /** Summed individual-piece bonuses across all 4 worn pieces (no full set needed). */
    public static TalismanBonus pieceBonuses(Player player) {
        TalismanBonus total = TalismanBonus.none();
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.getItem() instanceof CFArmorItem cf) total = total.plus(cf.getPieceBonus());
        }
        return total;
    }

    /** Total all-weapon damage multiplier: set bonus + per-piece bonuses. */
    public static float meleeBonus(Player p) {
        // Full-set and per-piece bonuses add together.
        return wornSet(p).melee + pieceBonuses(p).meleeMultiplier();
    }

    public static float rangedBonus(Player p) {
        return wornSet(p).ranged + pieceBonuses(p).rangedMultiplier();
    }

    public static float magicBonus(Player p) {
        return wornSet(p).magic + pieceBonuses(p).magicMultiplier();
    }

    public static float summonBonus(Player p) {
        return wornSet(p).summon + pieceBonuses(p).summonMultiplier();
    }

    /** Set regen per second from the worn full set. */
    public static float regenBonus(Player p) {
        return wornSet(p).regenPerSecond;
    }

    /** Weapon-damage multiplier granted by a single set. */
    public static float meleeBonus(ArmorSet set) {
        return set.melee;
    }

    public static float rangedBonus(ArmorSet set) {
        return set.ranged;
    }

    public static float regenBonus(ArmorSet set) {
        return set.regenPerSecond;
    }

    public static void applyAttributes(Player player, ArmorSet set) {
        TalismanBonus pieces = pieceBonuses(player);
        float talismanHealth = TalismanManager.collect(player).bonusMaxHealth();
        float skillHealth = player instanceof ServerPlayer sp ? SkillTree.health(sp) : 0f;
        double bonus = set.bonusHealth + pieces.bonusMaxHealth() + pieceHealth(player) + talismanHealth
                + skillHealth;
        double titleHp = player instanceof ServerPlayer sp ? Titles.passive(sp).healthPct() : 0;
        double potHp = player instanceof ServerPlayer sp ? PotionService.total(sp, AlchemyStat.HEALTH) : 0;
        // The multiplier is floored at 0.1. For example, bonus 300 with title +0.2 and potion -0.1
        // gives 400 × 1.1 = 440.
        double wanted = (100 + bonus) * Math.max(0.1, 1 + titleHp + potHp);
        // Vanilla max health caps at 1024. Apply up to the cap, then store the remainder as a
        // ratio of wanted to applied health (1.0 when under the cap).
        double capped = Math.min(wanted, StatSystem.VANILLA_HEALTH_CAP);
        // The modifier is capped minus 100, so the resulting max equals capped only when the
        // attribute's base is 100.
        apply(player.getAttribute(Attributes.MAX_HEALTH), HEALTH_ID, capped - 100,
                AttributeModifier.Operation.ADD_VALUE);
        // For example, wanted 2048 stores 2.0.
        player.getPersistentData().putDouble("craftfall_hp_overflow",
                wanted > capped ? wanted / capped : 1.0);
        // Potion speed is floored at -0.5. The whole sum scales base speed.
        apply(player.getAttribute(Attributes.MOVEMENT_SPEED), SPEED_ID,
                set.speed + pieces.speedMultiplier()
                        + (player instanceof ServerPlayer sp
                        ? Titles.passive(sp).speedPct() + Math.max(-0.5, PotionService.total(sp, AlchemyStat.SPEED)) : 0),
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        apply(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), KB_ID,
                set.knockbackResist, AttributeModifier.Operation.ADD_VALUE);
    }

    private static void apply(AttributeInstance attr, ResourceLocation id, double value,
                              AttributeModifier.Operation op) {
        // An entity without this attribute is skipped.
        if (attr == null) return;
        // Removing first makes repeated calls replace the modifier instead of stacking it. A zero
        // value leaves none.
        attr.removeModifier(id);
        if (value != 0) attr.addTransientModifier(new AttributeModifier(id, value, op));
    }
}
