/*
 * Defines an unstackable item that holds one fixed TalismanBonus and builds its tooltip from that
 * bonus. The constructor stores the bonus, a rarity label and a colour, and getBonus returns the
 * stored bonus. appendHoverText writes the label and a passive notice first, then one line for
 * each nonzero field, plus notes for the attack speed, projectile and ricochet fields. Percentage
 * fields are formatted by the private line helper.
 */
package com.calvetra.craftfall.talisman;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A talisman: an unstackable item that carries a fixed {@link TalismanBonus}
 * and lists its effects in the tooltip.
 */
public class TalismanItem extends Item {

    private final TalismanBonus bonus;
    private final String rarityLabel;
    private final ChatFormatting rarityColor;

    public TalismanItem(Properties props, TalismanBonus bonus, String rarityLabel,
                        ChatFormatting rarityColor) {
        // stacksTo(1) replaces any stack size set on the caller's Properties, so each talisman is
        // always its own stack.
        super(props.stacksTo(1));
        this.bonus = bonus;
        this.rarityLabel = rarityLabel;
        this.rarityColor = rarityColor;
    }

    /** The raw effects of one talisman. */
    public TalismanBonus getBonus() {
        return bonus;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.literal(rarityLabel).withStyle(rarityColor));
        tooltip.add(Component
                .literal("Passive - works from your inventory")
                .withStyle(ChatFormatting.DARK_GRAY));
        // Zero fields are skipped, so a none() bonus shows only the rarity and passive lines.
        if (bonus.meleeMultiplier() != 0) {
            tooltip.add(line("Melee damage", bonus.meleeMultiplier()));
        }
        if (bonus.rangedMultiplier() != 0) {
            tooltip.add(line("Ranged damage", bonus.rangedMultiplier()));
        }
        if (bonus.magicMultiplier() != 0) {
            tooltip.add(line("Spell damage", bonus.magicMultiplier()));
        }
        if (bonus.summonMultiplier() != 0) {
            tooltip.add(line("Minion damage", bonus.summonMultiplier()));
        }
        if (bonus.speedMultiplier() != 0) {
            tooltip.add(line("Movement speed", bonus.speedMultiplier()));
        }
        if (bonus.bonusMaxHealth() != 0) {
            // Health is shown as a flat rounded amount, not a percentage: 4.6 prints "+5 max
            // health", and -2 prints "-2" because the minus sign comes from the number itself.
            long hp = Math.round(bonus.bonusMaxHealth());
            tooltip.add(Component
                    .literal((hp >= 0 ? "+" : "") + hp + " max health")
                    .withStyle(hp >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        if (bonus.doubleJump()) {
            tooltip.add(Component.literal("Double jump").withStyle(ChatFormatting.AQUA));
        }
        if (bonus.luck() != 0) {
            // The %+.0f format always prints a sign and no decimals, so 2.0 shows as "+2 luck".
            tooltip.add(Component
                    .literal(String.format("%+.0f luck", bonus.luck()))
                    .withStyle(bonus.luck() > 0 ? ChatFormatting.GOLD : ChatFormatting.RED));
        }
        if (bonus.attackSpeed() != 0) {
            tooltip.add(line("Attack speed", bonus.attackSpeed()));
            tooltip.add(Component
                    .literal("Twice as strong with bows and thrown weapons")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (bonus.extraProjectiles() != 0) {
            tooltip.add(Component
                    .literal((bonus.extraProjectiles() >= 0 ? "+" : "") + bonus.extraProjectiles() + " projectiles")
                    .withStyle(bonus.extraProjectiles() >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        if (bonus.ricochet() != 0) {
            tooltip.add(Component
                    .literal((bonus.ricochet() >= 0 ? "+" : "") + bonus.ricochet() + " ricochet")
                    .withStyle(bonus.ricochet() >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
            tooltip.add(Component
                    .literal("Bounces only to enemies already close by")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // This note is added once, after the lines above, when any of the three projectile-related
        // fields is nonzero.
        if (bonus.attackSpeed() != 0 || bonus.extraProjectiles() != 0 || bonus.ricochet() != 0) {
            tooltip.add(Component
                    .literal("Does nothing for melee or spells")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Turns a fractional multiplier into a whole signed percent. For example, 0.15 gives "+15%",
     * and -0.075 rounds to -7 and gives "-7%". A tiny value such as 0.004 still reaches this
     * method and prints as a green "+0%".
     */
    private static Component line(String label, float mult) {
        int pct = Math.round(mult * 100);
        return Component
                .literal((pct >= 0 ? "+" : "") + pct + "% " + label)
                .withStyle(pct >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED);
    }
}
