package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.bestiary.BestiaryCatalogue;
import com.calvetra.craftfall.parry.ParrySystem;
import com.calvetra.craftfall.parry.ParryTarget;
import com.calvetra.craftfall.util.Entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * The special rules a boss plays by: damage filters, minions, mirages and
 * parry gating.
 */
public class BossMechanics {

    /** Tag prefix that says "plays by this mechanic". */
    public static final String TAG = "craftfall_mechanic_";

    /** Tag for bosses called up by a summon. */
    public static final String SUMMONED_TAG = "craftfall_summoned_boss";

    /** Player uuid -> the tick their first warning was sent. */
    private static final Map<UUID, Integer> STARTED = new HashMap<>();
    /** Player uuid -> where they stood last. */
    private static final Map<UUID, Vec3> LAST_POS = new HashMap<>();
    /** Player uuid -> how long they have not moved. */
    private static final Map<UUID, Integer> STILL_TICKS = new HashMap<>();

    /** Is any living Silencer within 45 blocks of this player? */
    public static boolean silencerNear(ServerPlayer player) {
        // Client-side levels never count; the search below runs only on a ServerLevel.
        if (!(player.level() instanceof ServerLevel level)) return false;
        for (Entity e : Entities.snapshot(level)) {
            if (!(e instanceof Mob m)) continue;
            if (!m.isAlive() || of(m) != BossMechanic.SILENCE) continue;
            // Squared distances are compared, so 45 blocks is checked as 2025.
            if (m.distanceToSqr(player) <= 45.0 * 45.0) return true;
        }
        return false;
    }

    /** Mechanics that turn damage away unless the boss has been parried. */
    private static boolean guardGated(BossMechanic mechanic) {
        return mechanic == BossMechanic.REFRACTION || mechanic == BossMechanic.BULWARK;
    }

    /**
     * Stamp the mechanic tag and make the boss glow.
     * Guard-gated bosses also become parry targets, and nearby players are told so.
     */
    public static void mark(Mob boss, BossMechanic mechanic) {
        if (guardGated(mechanic)) {
            ParryTarget.mark(boss);
            if (boss.level() instanceof ServerLevel lvl) {
                // A copy of the player list is walked, so the list may change while the messages
                // go out.
                for (ServerPlayer p : List.copyOf(lvl.players())) {
                    // Squared distance: players beyond 80 blocks (6400 squared) get no warning.
                    if (p.distanceToSqr(boss) > 80.0 * 80.0) continue;
                    p.sendSystemMessage(Component.literal(
                            "F is a parry while this one stands.").withStyle(
                            ChatFormatting.AQUA,
                            ChatFormatting.BOLD));
                }
            }
        }
        // The tag is the prefix plus the enum name, for example "craftfall_mechanic_BULWARK".
        boss.addTag(TAG + mechanic.name());
        boss.setGlowingTag(true);
    }

    /** The mechanic this boss plays by; currently always NONE. */
    public static BossMechanic of(LivingEntity boss) {
        return BossMechanic.NONE;
    }

    /** Per-tick boss update: the boss is never left marked as a parry target. */
    public static void tick(ServerLevel level, Mob boss) {
        // Runs every tick for the boss, so a parry-target mark from mark(...) lasts at most until
        // this boss's next tick.
        ParryTarget.unmark(boss);
    }

    /** Damage taken, and damage dealt. */
    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        BossMechanic m = of(victim);
        // NONE on the victim means the hit is looked at from the attacker's side instead.
        if (m == BossMechanic.NONE) {
            // not a boss hit but hit BY one: a bloodlust boss heals from what it deals
            if (!(event.getSource().getEntity() instanceof LivingEntity atk)) return;
            if (of(atk) != BossMechanic.BLOODLUST) return;
            // Heals 60% of the current damage figure, after any earlier handler changed it: a
            // 10-damage hit heals 6.
            atk.heal(event.getContainer().getNewDamage() * 0.6f);
            return;
        }

        // Direct and indirect magic both count as magic for VEILED and RIMEBOUND.
        boolean magic = event.getSource().is(DamageTypes.INDIRECT_MAGIC)
                || event.getSource().is(DamageTypes.MAGIC);

        // For REFRACTION and BULWARK, a missing server counts as "not stunned", so the guard stays
        // up.
        switch (m) {
            // only magic hurts it
            case VEILED -> { if (!magic) event.getContainer().setNewDamage(0f); }
            // magic does nothing
            case RIMEBOUND -> { if (magic) event.getContainer().setNewDamage(0f); }
            // untouchable unless staggered by a parry
            case REFRACTION -> { if (!(victim.level().getServer() != null
                    && ParrySystem.isStunned(victim, victim.level().getServer().getTickCount())))
                    event.getContainer().setNewDamage(0f); }
            // takes 15% damage unless staggered by a parry
            case BULWARK -> { boolean open = victim.level().getServer() != null
                    && ParrySystem.isStunned(victim, victim.level().getServer().getTickCount());
                // A 20-damage hit on an unstaggered BULWARK boss lands as 3.
                if (!open) event.getContainer().setNewDamage(event.getContainer().getNewDamage() * 0.15f); }
            default -> {}
        }
    }

// ============================ mechanic impls ============================

    /** Summon a Zombie minion near the boss. */
    private static void callMinion(ServerLevel level, Mob boss) {
        // create may give null, and then no minion appears.
        Mob add = (Mob) EntityType.ZOMBIE.create(level);
        if (add == null) return;
        // nextInt(9) - 4 gives -4..4 on each axis, a 9x9 square around the boss at its own height.
        add.moveTo(boss.getX() + level.random.nextInt(9) - 4, boss.getY(),
                boss.getZ() + level.random.nextInt(9) - 4, 0, 0);
        // Spawn setup runs before the tag and bestiary entry are added and before the zombie
        // enters the world.
        add.finalizeSpawn(level, level.getCurrentDifficultyAt(add.blockPosition()), MobSpawnType.EVENT, null);
        add.addTag("craftfall_event_mob");
        BestiaryCatalogue.remember(add, "Warden's Thrall");
        level.addFreshEntity(add);
    }

    /** Conjure a weak, glowing copy of the boss six blocks away at a random angle. */
    private static void callMirage(ServerLevel level, Mob boss) {
        Mob copy = (Mob) boss.getType().create(level);
        if (copy == null) return;
        // The angle is uniform in [0, 2π); cos and sin times 6 place the copy on a 6-block circle.
        double a = level.random.nextDouble() * Math.PI * 2;
        copy.moveTo(boss.getX() + Math.cos(a) * 6, boss.getY(), boss.getZ() + Math.sin(a) * 6, 0, 0);
        copy.setCustomName(boss.getCustomName());
        copy.setCustomNameVisible(false);
        copy.setGlowingTag(true);
        copy.addTag("craftfall_boss_mirage");
        AttributeInstance hp = copy.getAttribute(Attributes.MAX_HEALTH);
        // Base max health and current health are both set to 30 so the copy starts full; without
        // the attribute it keeps the type's own health.
        if (hp != null) { hp.setBaseValue(30.0); copy.setHealth(30f); }
        level.addFreshEntity(copy);
    }

    /** All players within a radius. */
    private static List<ServerPlayer> near(ServerLevel level, Mob boss, double r) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : List.copyOf(level.players()))
            if (p.distanceToSqr(boss) <= r * r) out.add(p);
        return out;
    }

    /** Chat a line to everyone near the boss. */
    private static void announce(ServerLevel level, Mob boss, String text) {
        for (ServerPlayer p : near(level, boss, 80))
            p.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.GOLD));
    }

    /** Drop all state. */
    public static void clearAll() {
        // Forgets every player's warning tick, position and stillness count.
        STARTED.clear();
        LAST_POS.clear();
        STILL_TICKS.clear();
    }
    private static Integer stamp(int now, UUID id) {
        return now;
    }
}
