/*
 * Implements a reusable single-stack item that, on the server, starts a timed ActiveEffects kind
 * on the player unless another one is already running. It then sets the item cooldown, adds extra
 * vanilla effects for the cloak kind, and plays a sound and particle burst chosen by kind.
 * ActiveEffects holds the per-player state behind the one-at-a-time rule, and use never shrinks
 * the stack.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.player.ActiveEffects;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Reusable supplement: right click activates the effect, nothing is consumed. */
public class SupplementItem extends Item {
    private final ActiveEffects.Kind kind;
    private final int durationTicks;
    private final int cooldownTicks;
    private final String label;
    private final ChatFormatting color;
    private final String description;

    public SupplementItem(Properties props, ActiveEffects.Kind kind, int durationTicks, int cooldownTicks,
                          String label, ChatFormatting color, String description) {
        // Forces a stack size of one regardless of the properties passed in.
        super(props.stacksTo(1));
        this.kind = kind;
        this.durationTicks = durationTicks;
        this.cooldownTicks = cooldownTicks;
        this.label = label;
        this.color = color;
        this.description = description;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // Only the server runs the activation. The client branch at the end just reports success,
        // and the cooldown set on the server player is what blocks reuse.
        if (player instanceof ServerPlayer sp) {
            // Checked before the cooldown is set, so a refusal because another effect is active
            // does not use up the cooldown.
            if (ActiveEffects.isBusy(sp)) {
                sp.displayClientMessage(Component.literal("Another effect is still active.")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            player.getCooldowns().addCooldown(this, cooldownTicks);
            ActiveEffects.activate(sp, kind, durationTicks);
            applyExtras(sp);
            // Kinds without their own case get the default click sound; UI_BUTTON_CLICK is a
            // holder, hence value().
            SoundEvent sound = switch (kind) {
                case CLOAK -> SoundEvents.ENDERMAN_TELEPORT;
                case REGEN -> SoundEvents.BREWING_STAND_BREW;
                case DAMAGE -> SoundEvents.ANVIL_LAND;
                default -> SoundEvents.UI_BUTTON_CLICK.value();
            };
            level.playSound(null, player.getX(), player.getY(), player.getZ(), sound,
                    SoundSource.PLAYERS, 0.7f, 1.3f);
            if (level instanceof ServerLevel server) {
                // Particles follow the same split by kind: portal for cloak, hearts for regen,
                // crits for every other kind.
                AbilityFx.emit(server,
                        kind == ActiveEffects.Kind.CLOAK ? ParticleTypes.PORTAL
                                : kind == ActiveEffects.Kind.REGEN ? ParticleTypes.HEART
                                : ParticleTypes.CRIT,
                        player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.4, 0.6, 0.4, 0.05);
            }
            sp.displayClientMessage(Component.literal(label + " active").withStyle(color), true);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Only CLOAK gains extras: Speed at amplifier 5 (level VI) and Invisibility. Both last the
     * supplement's duration, with their particles hidden and the HUD icon shown.
     */
    private void applyExtras(ServerPlayer player) {
        if (kind == ActiveEffects.Kind.CLOAK) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, durationTicks, 5, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, durationTicks, 0, false, false, true));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(label).withStyle(color));
        tooltip.add(Component.literal("Supplementary").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal(description).withStyle(ChatFormatting.GRAY));
        // Duration shows one decimal, so 90 ticks reads 4.5s, while the cooldown uses integer
        // division, so 610 ticks reads 30s.
        tooltip.add(Component.literal(String.format("%.1fs duration, %ds cooldown",
                durationTicks / 20.0f, cooldownTicks / 20)).withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Only one supplement at a time").withStyle(ChatFormatting.DARK_GRAY));
    }
}
