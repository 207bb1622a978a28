/*
 * Makes tagged Judgement mirages immune to all damage and turns a player's hit into a short
 * reveal.
 */
package com.calvetra.craftfall.raid;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * A Judgement mirage takes no damage. Struck by a player, it blinds the striker,
 * bursts into particles and is removed.
 */
public class MirageHandler {

    @SubscribeEvent
    public void onDamage(LivingDamageEvent.Pre event) {
        if (!event.getEntity().getTags().contains("craftfall_judgement_mirage")) return;
        // Damage is zeroed before the attacker check, so hits from mobs or the environment also
        // leave the mirage unharmed and in place.
        event.getContainer().setNewDamage(0f);
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // 40 ticks is two seconds of Blindness I, with no particles but with the effect icon
        // shown.
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, true));
        // Passing true sends the text to the action bar instead of chat.
        p.displayClientMessage(
                Component.literal("A trick of the light.").withStyle(ChatFormatting.DARK_GRAY), true);
        level.sendParticles(ParticleTypes.PORTAL, event.getEntity().getX(), event.getEntity().getY() + 2.0,
                event.getEntity().getZ(), 40, 0.9, 1.8, 0.9, 0.2);
        level.playSound(null, event.getEntity().blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.HOSTILE, 1f, 1.4f);
        // Discarded last, since the particles and sound above read its position.
        event.getEntity().discard();
    }
}
