package com.calvetra.craftfall.stats;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.alchemy.AlchemyStat;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.damage.DamageNumbers;
import com.calvetra.craftfall.registry.CFParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Critical hits. Crit chance comes from luck, talismans, armor sets, the held weapon's prefix and potions.
 * A crit multiplies outgoing damage and plays a spark + sound cue at the victim.
 */
public class CritSystem {

    /** Luck needed for one percent of crit chance. */
    public static final float LUCK_PER_PERCENT = 3f;
    /** Highest possible crit chance. */
    public static final float MAX_CHANCE = 1f;
    /** Colour crit numbers so they're unmistakable against normal hits. */
    public static final int CRIT_COLOUR = 0xFFFF4FD8; // hot magenta

    /**
     * Crit chance: {@code luck / LUCK_PER_PERCENT} percent, as a fraction, plus talisman, armor set,
     * weapon prefix and potion bonuses, clamped to {@code [0, MAX_CHANCE]}.
     */
    public static float chanceFor(ServerPlayer player) {
        // Negative luck is floored at 0 before scaling. For example, 30 luck gives 30 / 3 = 10
        // percent, which is 0.1, and 300 luck alone already reaches MAX_CHANCE.
        float chance = Math.max(0f, LuckSystem.luckOf(player)) / LUCK_PER_PERCENT / 100f;
        chance += com.calvetra.craftfall.talisman.TalismanManager.collect(player).critChance();
        chance += com.calvetra.craftfall.armor.ArmorSetManager.critBonus(player);
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        com.calvetra.craftfall.crucible.Prefix prefix = com.calvetra.craftfall.crucible.WeaponMods.prefixOf(held);
        chance += prefix.critChance;
        chance += (float) com.calvetra.craftfall.alchemy.PotionService.total(
                player, com.calvetra.craftfall.alchemy.AlchemyStat.CRIT_CHANCE);
        // The clamp comes after every bonus is added, so a negative prefix or potion can lower the
        // chance but never below 0.
        return Math.max(0f, Math.min(MAX_CHANCE, chance));
    }

    /** Extra damage a crit deals, in percent: at least 100, or {@code luck / LUCK_PER_PERCENT} if higher,
     * plus any crit-damage potion. */
    public static float critDamagePercent(ServerPlayer player) {
        float luck = LuckSystem.luckOf(player);
        // Luck only raises crit damage above 300, since 300 / 3 = 100. For example, 600 luck gives
        // 200%. The potion total is a fraction scaled to percent, and the outer max keeps a
        // negative potion from going below 0.
        return Math.max(0f, Math.max(100f, luck / LUCK_PER_PERCENT)
                + (float) (PotionService.total(player, AlchemyStat.CRIT_DAMAGE) * 100.0));
    }

    /** This crit's total damage multiplier. */
    public static float multiplierFor(ServerPlayer player) {
        // For example, 100% gives 2x damage and 200% gives 3x.
        return 1f + critDamagePercent(player) / 100f;
    }

    /** When true, every roll on this thread crits, regardless of the chance. */
    private static final ThreadLocal<Boolean> FORCED = ThreadLocal.withInitial(() -> false);

    /** Force (true) or restore (false) guaranteed crits. */
    public static void forceNext(boolean on) {
        // The flag stays set for every later roll on this thread until forceNext(false) is called.
        FORCED.set(on);
    }

    /** Rolls for a crit against {@link #chanceFor}. */
    public static boolean roll(ServerPlayer player) {
        // A forced crit returns before chanceFor and draws no random number.
        if (FORCED.get()) {
            return true;
        }
        // nextFloat is in [0, 1), so a chance of 0 never crits and a chance of 1 always does.
        return player.getRandom().nextFloat() < chanceFor(player);
    }

    /**
     * Roll for a crit on this hit; when it lands, play the crit cue at the victim, mark its damage number
     * and return the multiplied damage. Returns {@code damage} unchanged when it whiffs.
     */
    public static float apply(ServerLevel level, ServerPlayer player, LivingEntity victim, float damage) {
        if (!roll(player)) {
            return damage;
        }
        // With a null player, the sound goes to every nearby player, including the attacker.
        level.playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 0.9f, 1.35f);
        // The sparks spawn at 60% of the victim's height, around the upper body.
        AbilityFx.emit(level, CFParticles.SPARK.get(), victim.getX(),
                victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(), 10, 0.35, 0.35, 0.35, 0.06);
        DamageNumbers.markCrit(victim);
        return damage * multiplierFor(player);
    }
}
