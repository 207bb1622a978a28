package com.calvetra.craftfall.combat;

import com.calvetra.craftfall.weapon.StatWeapon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Attack speed matters twice over: faster cooldown AND faster i-frames,
 * so a quick swing can actually land repeatedly.
 */
public class AttackSpeed {

    /** Vanilla hurt-resistant ticks; the floor is the fastest i-frame window we allow. */
    public static final int BASE_HURT_TICKS = 10;
    /**
     * Floor for the i-frame window: at rate 3, round(10 / 3) = 3 ticks is raised to 4.
     */
    private static final int FLOOR_HURT_TICKS = 4;
    /** Eases the cooldowns and shot gaps of ranged weapons. */
    public static final float RANGED_RATE = 0.6f;
    /** Shortest allowed gap between two ranged shots. */
    public static final int MIN_SHOT_TICKS = 3;

    /**
     * Multiplier applied to a weapon's rate (its cooldown, throw recovery and between-shot
     * gap). Base comes from the held weapon's attack speed; talismans (doubled on a
     * {@linkplain StatWeapon#skirmisher() skirmisher} weapon) and the skill tree add to it:
     * {@code multiplier = base * (1 + effectiveAtkSpeed)}.
     */
    public static float multiplierFor(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        float base = 1.0f;
        boolean skirmisher = false;
        if (held.getItem() instanceof StatWeapon sw) {
            base = sw.attackSpeed();
            skirmisher = sw.skirmisher();
        }
        com.calvetra.craftfall.talisman.TalismanBonus tb =
                com.calvetra.craftfall.talisman.TalismanManager.collect(player);
        float bonus = tb.attackSpeed() * (skirmisher ? 2f : 1f);
        // Talisman and skill bonuses add before scaling by the weapon's base. Example: base 1.2,
        // talisman 0.25 doubled to 0.5 on a skirmisher, skill 0.1 gives 1.2 * 1.6 = 1.92.
        float rate = base * (1f + bonus + com.calvetra.craftfall.player.SkillTree.attackSpeed(player));
        // Clamped so that scaleCooldown never divides by zero or by a negative rate when the
        // bonuses sum below -1.
        return Math.max(0.1f, rate);
    }

    /** Tick gap between the shots of a ranged weapon (bow/crossbow): faster rate ⇒ shorter gap. */
    public static int bowGap(ServerPlayer player, int base) {
        // Both the attack-speed multiplier and RANGED_RATE shorten the gap. Example: base 20 at
        // multiplier 2 gives 10, times 0.6 gives 6 ticks. The result is never below
        // MIN_SHOT_TICKS.
        int g = Math.round(scaleCooldown(player, base) * RANGED_RATE);
        return Math.max(MIN_SHOT_TICKS, g);
    }

    /** Cooldown for a bow/crossbow card cast: its base recast (the value shown), eased by {@link #RANGED_RATE}. */
    public static int bowCardTicks(int base) {
        // Takes no player, so attack speed never changes card cooldowns. Example: base 4 rounds to
        // 2 and is raised to 3.
        return Math.max(MIN_SHOT_TICKS,
                Math.round(base * RANGED_RATE));
    }

    /** Applies {@link #multiplierFor} to a base cooldown (down to a floor of 1 tick). */
    public static int scaleCooldown(ServerPlayer player, int baseTicks) {
        // A multiplier of 2 halves the cooldown (8 becomes 4), and a multiplier below 1 lengthens
        // it.
        return Math.max(1, Math.round(baseTicks / multiplierFor(player)));
    }

    /**
     * Applies the attack-speed cooldown of {@code base} ticks to an item.
     * Use this instead of {@code player.getCooldowns().addCooldown(...)}.
     */
    public static void putCooldown(ServerPlayer player, Item item, int base) {
        player.getCooldowns().addCooldown(item, scaleCooldown(player, base));
    }

    // Set only around player-initiated weapon blows. A flag bracketing attack() is
    // enough — attack() is synchronous on the server thread.
    private static final ThreadLocal<Boolean> WEAPON_BLOW = ThreadLocal.withInitial(() -> false);

    /** Marks the dynamic i-frame window from here: a weapon blow is about to land. */
    public static void beginWeaponBlow() { WEAPON_BLOW.set(true); }

    public static void endWeaponBlow() { WEAPON_BLOW.set(false); }

    /** True while a weapon blow is landing (between its attack and its damage). */
    public static boolean inWeaponBlow() { return WEAPON_BLOW.get(); }

    /**
     * Vanilla left-click swings land here too (not just the ones bracketed by
     * {@link #beginWeaponBlow()} elsewhere), so every weapon strike shares the same flag.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public void onVanillaAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        // The flag stays set until the next LivingDamageEvent.Post, endWeaponBlow or server tick clears it.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        beginWeaponBlow();
    }

    @SubscribeEvent
    public void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Pre event) {
        endWeaponBlow();
    }

    /**
     * Dynamic i-frames for the weapon blow that just landed: the faster the attack speed, the
     * shorter the window — only ever narrowing it, never widening.
     */
    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Post event) {
        if (!WEAPON_BLOW.get()) return;
        // Cleared on the first damage event after the flag is raised, so only that one event is
        // adjusted until the flag is set again.
        WEAPON_BLOW.set(false);
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();
        float rate = multiplierFor(player);
        // A rate at or below 1 leaves the window alone, so slow weapons never get longer i-frames.
        if (rate <= 1f) return; // the default baseline — Hurt Ticks/invulnTime untouched
        int window = Math.max(FLOOR_HURT_TICKS, Math.round(BASE_HURT_TICKS / rate));
        // Min keeps any shorter window already in place. Example: rate 2 gives round(10 / 2) = 5
        // ticks.
        victim.invulnerableTime = Math.min(victim.invulnerableTime, BASE_HURT_TICKS + window);
        victim.hurtTime = Math.min(victim.hurtTime, window);
    }
}
