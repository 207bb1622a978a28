package com.calvetra.craftfall.ability;

import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.skill.SkillScale;
import com.calvetra.craftfall.talisman.TalismanManager;
import com.calvetra.craftfall.weapon.SummonItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Summons temporary vex minions for a player.
 */
public class SummonHelper {

    /** Fraction of the active skill scale applied to a held summon item's damage. */
    public static final double SKILL_MINION_SHARE = 0.25;

    public static final double WEAPON_ABILITY_SHARE = 1.0;

    /** Whether summoning is currently forbidden for this owner. */
    private static boolean blocked(ServerPlayer owner) {
        // A missing flag reads as false, so summoning is allowed by default.
        return owner.getPersistentData().getBoolean("craftfall_no_summons");
    }

    /** Summons {@code count} vexes around the owner that linger {@code seconds} seconds. */
    public static void summon(ServerLevel level, ServerPlayer owner, int count,
                              int seconds, double damage, double health, String name) {
        // Summoning may be forbidden for a while - nothing answers the caller at all.
        if (blocked(owner)) {
            // Shown above the hotbar, and no vex is created.
            owner.displayClientMessage(Component.literal(
                    "Nothing answers.").withStyle(ChatFormatting.DARK_GREEN), true);
            return;
        }
        for (int i = 0; i < count; i++) {
            Mob mob = EntityType.VEX.create(level);
            // Stops the remaining summons; vexes already added stay in the world.
            if (mob == null) return;
            // Vexes sit evenly on a circle of radius 2.2, one block up. A count of 4 gives angles
            // 0, 90, 180 and 270 degrees, and a count of zero or less summons nothing.
            double a = (Math.PI * 2 / count) * i;
            mob.moveTo(owner.getX() + Math.cos(a) * 2.2, owner.getY() + 1.0,
                    owner.getZ() + Math.sin(a) * 2.2, owner.getYRot(), 0);
            // Talismans and armor sets lend the servant a stronger body
            var fused = TalismanManager.collect(owner);
            float bonus = fused.summonMultiplier()
                    + ArmorSetManager.summonBonus(owner);
            AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
            if (hp != null) {
                // Health 10 with bonus 0.4 gives 10 × 2.4 × 1.2 = 28.8. setHealth follows so the
                // vex starts at full health.
                double scaled = health * 2.4 * (1.0 + bonus * 0.5);
                hp.setBaseValue(scaled);
                mob.setHealth((float) scaled);
            }
            // Damage 4 with bonus 0.4 gives 4 × 2.1 × 1.4 = 11.76.
            double hit = damage * 2.1 * (1.0 + bonus);
            // While a skill scale is active, a held summon item can raise the hit
            // to its own scaled damage.
            double mult = SkillScale.active();
            if (mult > 0
                    && owner.getMainHandItem().getItem()
                            instanceof SummonItem si) {
                double totemHit = si.summonDamage() * 2.1 * (1.0 + bonus);
                // The share never drops below 1, and max keeps the larger hit, so this step never
                // lowers damage. A scale of 8 gives a share of 2.
                hit = Math.max(hit, totemHit * Math.max(1.0, mult * SKILL_MINION_SHARE));
            }
            AttributeInstance dmg = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            if (dmg != null) dmg.setBaseValue(hit);
            // Hit and share are stored on the mob so they can be read back later.
            mob.getPersistentData().putDouble("craftfall_minion_damage", hit);
            mob.getPersistentData().putDouble("craftfall_minion_share",
                    mult > 0 ? Math.max(1.0, mult * SKILL_MINION_SHARE) : 1.0);
            AttributeInstance kb = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            if (kb != null) kb.setBaseValue(0.6);
            // Servants hurry
            AttributeInstance spd = mob.getAttribute(Attributes.MOVEMENT_SPEED);
            if (spd != null) spd.setBaseValue(spd.getBaseValue() * 1.35);
            mob.setCustomName(Component.literal(name)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            // Register the minion with its owner and lifetime in ticks
            MinionSystem.mark(mob, level, seconds * 20, owner.getUUID());
            level.addFreshEntity(mob);
            AbilityFx.emit(level, ParticleTypes.SOUL_FIRE_FLAME,
                    mob.getX(), mob.getY() + 0.5, mob.getZ(), 8, 0.2, 0.3, 0.2, 0.02);
        }
    }
}
