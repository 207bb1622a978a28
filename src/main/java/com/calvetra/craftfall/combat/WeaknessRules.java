package com.calvetra.craftfall.combat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** Weakness cuts outgoing damage by a percentage per level instead of a flat amount; hexes soften strikes. */
public class WeaknessRules {
    /** Vanilla Weakness subtracts this much damage per level; it is added back first. */
    private static final float VANILLA_PER_LEVEL = 4f;
    /** A fifth of pre-penalty harm is denied per Weakness level. */
    private static final float PENALTY_PER_LEVEL = 0.20f;
    /**
     * Keeps at least a quarter of the damage. At level 4 the formula gives 0.2, which is raised to
     * 0.25.
     */
    private static final float FLOOR = 0.25f;

    /** Persistent-data long: the cursed player's hexes are lifted at this game time. */
    public static final String HEX_KEY = "craftfall_hexed_until";
    /** A hexed player's own strikes bite 20% softer. */
    private static final float HEX_KEEP = 0.8f;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        long until = player.getPersistentData().getLong(HEX_KEY);
        // A missing key reads as 0, meaning never hexed. An expired time is ignored without
        // removing the key.
        if (until > 0 && player.level().getGameTime() < until) {
            // The hex applies before the Weakness math. Example: 6 becomes 4.8, then Weakness II
            // gives (4.8 + 8) * 0.6 = 7.68.
            event.setNewDamage(event.getNewDamage() * HEX_KEEP);
        }
        MobEffectInstance weak = player.getEffect(MobEffects.WEAKNESS);
        if (weak == null) return;
        int lvl = weak.getAmplifier() + 1;
        // Incoming melee damage is taken as already reduced by vanilla's flat 4 per level, so that
        // amount is added back here.
        float pre = event.getNewDamage()
                + (event.getSource().is(DamageTypes.PLAYER_ATTACK) && AttackSpeed.inWeaponBlow()
                        ? VANILLA_PER_LEVEL * lvl : 0f); // pre-potion harm
        float keep = Math.max(FLOOR, 1f - PENALTY_PER_LEVEL * lvl);
        event.setNewDamage(pre * keep);
    }
}
