/*
 * Fires a sustained beam while use is held: use starts an effectively endless hold, and onUseTick
 * acts only for a server player on a server level, on every tickInterval-th tick of that hold. On
 * each of those ticks it draws the beam and damages living targets sampled along it. Elapsed ticks
 * are counted back from the fixed MAX_USE_TICKS duration, so the cadence restarts with each new
 * hold. The constructor's stats drive both the beam and the tooltip, which reports them in damage,
 * seconds and blocks.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.ability.AbilityItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A staff that fires a sustained beam while right click is held. Every
 * {@code tickInterval} ticks of the hold the beam damages all targets along its
 * length. Melee does the staff's own damage.
 */
public class BeamStaffItem extends Item implements StatWeapon, AbilityItem {

    private static final String[] KEYS = {"Z", "X", "C", "V"};

    /**
     * Returned as the use duration; counting down from it is what lets onUseTick turn remaining
     * ticks into elapsed ticks, and 72000 ticks at 20 per second is one hour.
     */
    private static final int MAX_USE_TICKS = 72_000;

    private final float meleeDamage;
    private final float damagePerTick;
    private final int tickInterval;
    private final double range;
    private final double width;
    /**
     * Resolved with get() on each firing tick, not in the constructor.
     */
    private final java.util.function.Supplier<? extends net.minecraft.core.particles.ParticleOptions> particle;
    private final java.util.List<com.calvetra.craftfall.ability.Ability> abilities;
    private final String tierLabel;
    private final ChatFormatting tierColor;
    private final String flavour;

    public BeamStaffItem(
            Properties props, float meleeDamage, float damagePerTick,
            int tickInterval, double range, double width,
            java.util.function.Supplier<? extends net.minecraft.core.particles.ParticleOptions> particle,
            java.util.List<com.calvetra.craftfall.ability.Ability> abilities,
            String tierLabel, ChatFormatting tierColor, String flavour
    ) {
        super(props);
        this.meleeDamage = meleeDamage;
        this.damagePerTick = damagePerTick;
        this.tickInterval = tickInterval;
        this.range = range;
        this.width = width;
        this.particle = particle;
        this.abilities = abilities;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
        this.flavour = flavour;
    }

    @Override
    public boolean strikesInMelee() {
        return false;
    }

    @Override
    public float getBaseDamage() {
        return meleeDamage;
    }

    @Override
    public java.util.List<com.calvetra.craftfall.ability.Ability> getAbilities() {
        return abilities;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // hold-to-cast: press starts the beam, release stops it
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return MAX_USE_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Both the level and the user must be server-side; client ticks and non-player users
        // return without effect.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // tickInterval must be positive, since zero makes the modulo below throw; with
        // tickInterval 4, elapsed ticks 0, 4 and 8 fire and the ones between return.
        int elapsed = MAX_USE_TICKS - remainingUseTicks;
        if (elapsed % tickInterval != 0) {
            return;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 dir = AimOverride.look(player);
        AbilityFx.beam(server, eye, dir, range, particle.get());
        // Samples whole-block points from 1 up to just under range, each searched with width as
        // the radius; range 8 gives points 1 to 7, and a target near several points is passed to
        // hurt once per point.
        for (double d = 1.0; d < range; d += 1.0) {
            for (net.minecraft.world.entity.LivingEntity target
                    : AbilityFx.targets(server, eye.add(dir.scale(d)), width)) {
                AbilityFx.hurt(server, player, target, damagePerTick);
            }
        }
        // Plays the hum on every sixth firing tick: with tickInterval 4 that is every 24 ticks.
        if (elapsed % (tickInterval * 6) == 0) {
            server.playSound(null, player.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.5f, 1.8f);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(tierColor, ChatFormatting.BOLD));
        tooltip.add(Component.literal(flavour).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Hold right click: sustained beam").withStyle(ChatFormatting.AQUA));
        // Shows the interval in seconds at 20 ticks each, so tickInterval 10 reads as 0.50s.
        tooltip.add(Component.literal(String.format(
                "%.0f damage every %.2fs, %.0f block reach",
                damagePerTick, tickInterval / 20f, range
        )).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Whole minutes from 60 seconds up, otherwise whole seconds, rounded by the format: 1200 ticks
     * gives 1m, 300 gives 15s, 1800 gives 2m.
     */
    private static String fmt(int ticks) {
        float s = ticks / 20f;
        return s >= 60f ? String.format("%.0fm", s / 60f) : String.format("%.0fs", s);
    }
}
