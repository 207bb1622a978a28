/*
 * Runs melee combo chains. onDamage keeps a per-player step and last-hit server tick in two static
 * maps keyed by UUID. Each qualifying melee hit either continues the chain or restarts it at step
 * 0 if the gap is too long. It raises the damage by the step, draws the swing effect and plays a
 * rising sweep sound. On the chain's last step it launches a SwordCut finisher and sets the step
 * back to 0. clearAll and clear remove this state.
 */
package com.calvetra.craftfall.combo;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.entity.SwordCut;
import com.calvetra.craftfall.registry.CFEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/** Melee combo chain: each successive swing hits harder, and the last one in the chain releases a finisher. */
public class ComboSystem {
    /**
     * Checked with a strict greater-than, so a hit exactly 40 ticks after the last one still
     * continues the chain.
     */
    private static final int RESET_TICKS = 40;            // 2s window without a hit

    /**
     * Entries are never removed here after a finisher; only clear or clearAll drop them.
     */
    private static final Map<UUID, Integer> STEP = new HashMap<>();
    private static final Map<UUID, Integer> LAST_HIT = new HashMap<>();

    public static int stepOf(Player p) { return STEP.getOrDefault(p.getUUID(), 0); }

    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        ItemStack weapon = player.getMainHandItem();
        if (!(weapon.getItem() instanceof ComboWeapon combo)) return;
        if (combo.comboLength() <= 1) return; // single-hit chains don't combo
        // A projectile's direct entity is the projectile itself, so only the player's own blows
        // pass.
        if (event.getSource().getDirectEntity() != player) return; // melee only
        int now = player.getServer().getTickCount();
        UUID id = player.getUUID();
        // The -9999 default puts a first-ever hit far outside the window, so it starts at step 0.
        int last = LAST_HIT.getOrDefault(id, -9999);
        int step = (now - last > RESET_TICKS) ? 0 : STEP.getOrDefault(id, 0);
        LAST_HIT.put(id, now);
        // With comboLength 4, steps 0, 1 and 2 advance the chain and step 3 is the finisher. At
        // the default 0.12 scaling, that fourth hit deals 1.36 times its damage.
        boolean finisher = step >= combo.comboLength() - 1;
        float dmg = event.getContainer().getNewDamage();
        dmg *= 1.0f + step * combo.comboScaling();
        event.getContainer().setNewDamage(dmg);
        // the swing's effects are emitted as a player cast through AbilityFx
        AbilityFx.beginPlayerFx(player);
        AbilityFx.beginCast(player);
        try {
            ComboFx.drawSwing(level, player, step, combo.comboParticle(), 2.4);
        } finally {
            AbilityFx.endCast();
            AbilityFx.endPlayerFx();
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.7f, 0.9f + step * 0.12f);
        if (finisher) {
            releaseFinisher(level, player, combo);
            STEP.put(id, 0);
        } else {
            STEP.put(id, step + 1);
            // Shows one dot for each swing landed so far in the chain.
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("· ".repeat(step + 1).trim()).withStyle(net.minecraft.ChatFormatting.GRAY), true);
        }
    }

    private void releaseFinisher(ServerLevel level, ServerPlayer player, ComboWeapon combo) {
        ComboFx.finisherFlash(level, player, combo.comboParticle());
        SwordCut cut = new SwordCut(CFEntities.SWORD_CUT.get(), level);
        cut.setOwner(player);
        cut.setDamage(combo.finisherDamage());
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        // Spawned one block out along the look vector, just below eye height, and sent at 0.95
        // blocks per tick.
        cut.setPos(player.getX() + look.x, player.getEyeY() - 0.2 + look.y, player.getZ() + look.z);
        cut.setDeltaMovement(look.scale(0.95));
        level.addFreshEntity(cut);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 0.8f, 1.6f);
        player.displayClientMessage(net.minecraft.network.chat.Component.literal("FINISHER")
                .withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD), true);
    }

    /** Drops every in-flight swing chain (safe-clear: the next swing starts at step 0). */
    public static void clearAll() {
        STEP.clear();
        LAST_HIT.clear();
    }

    /** Drops one player's chain. */
    public static void clear(java.util.UUID id) { STEP.remove(id); LAST_HIT.remove(id); }
}
