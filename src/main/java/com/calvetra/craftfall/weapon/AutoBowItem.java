package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.talisman.TalismanManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A fully-automatic bow. The player holds right-click and arrows fire continuously
 * with a gap between shots; it has infinite ammo (no arrows required and none are
 * consumed). It never strikes in melee.
 *
 * <p>{@link #use} starts using the item and {@link #onUseTick} fires whenever the
 * time held reaches a multiple of the shot gap from {@link AttackSpeed}. Arrows are
 * only spawned server-side.
 */
public class AutoBowItem extends Item implements StatWeapon {

    /** Use duration ceiling — long enough to hold indefinitely (~1 hour). */
    private static final int MAX_USE_TICKS = 72_000;

    /**
     * Base gap in ticks. AttackSpeed turns it into the actual gap, so the tooltip and the cadence
     * may differ from this raw value.
     */
    private final int cooldownTicks; // base ticks between shots in the hold
    private final float damage;      // per-shot arrow damage
    private final float velocity;    // shot speed multiplier
    private final String tierLabel;

    public AutoBowItem(Item.Properties props, int cooldownTicks, float damage, float velocity, String tierLabel) {
        super(props);
        this.cooldownTicks = cooldownTicks;
        this.damage = damage;
        this.velocity = velocity;
        this.tierLabel = tierLabel;
    }

    @Override
    public boolean strikesInMelee() {
        return false;
    }

    @Override
    public float attackSpeed() {return 1.15f; }

    @Override
    public float getBaseDamage() {
        return damage;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Don't start a hold while the item is on cooldown.
        if (player.getCooldowns().isOnCooldown(this)) {
            // Refusing here means a held-down button cannot restart the hold until the cooldown
            // set in fire() runs out.
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        player.startUsingItem(hand); // begin the held auto-fire
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return MAX_USE_TICKS; // hold indefinitely to keep firing
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE; // no bow draw
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Fire on a fixed cadence. elapsed is used ticks since the hold began.
        int elapsed = MAX_USE_TICKS - remainingUseTicks;
        // Non-server entities use the card value. Server players replace it with their per-player
        // gap. Either result must be at least 1, or the modulo below throws.
        int gap = AttackSpeed.bowCardTicks(cooldownTicks);
        if (entity instanceof ServerPlayer sp) {
            gap = AttackSpeed.bowGap(sp, cooldownTicks);
        }
        // This runs on both sides so they agree on the cadence. With a gap of 10, it fires on
        // every tenth tick of the hold.
        if (elapsed % gap != 0) {
            return;
        }
        if (level.isClientSide()) {
            return; // server-authoritative: spawn only server-side
        }
        fire(level, entity, stack);
    }

    /** Spawn one aimed arrow plus one per extra talisman projectile, fanned out. */
    private void fire(Level level, LivingEntity shooter, ItemStack weapon) {
        // The loop runs extra + 1 times. Zero gives a single arrow, and a negative count gives
        // none.
        int extra = shooter instanceof ServerPlayer sp ? TalismanManager.collect(sp).extraProjectiles() : 0;
        for (int i = 0; i <= extra; i++) {
            Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), weapon);
            // fire along the look-override vector
            Vec3 aim = AimOverride.look(shooter);
            if (extra > 0) {
                // Yaw offsets in radians are centred on the aim. With extra = 2, the three arrows
                // turn by -0.1, 0 and +0.1.
                aim = aim.yRot((float) ((i - extra / 2.0) * 0.1));
            }
            arrow.shoot(aim.x, aim.y, aim.z, velocity * 1.5F, 1.0F);
            arrow.setBaseDamage(damage);
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED; // infinite ammo — never collectible
            level.addFreshEntity(arrow);
        }
        // Put the item on cooldown for the shot gap.
        if (shooter instanceof ServerPlayer sp) {
            // The cooldown equals the shot gap, so use() cannot open a second hold between shots.
            sp.getCooldowns().addCooldown(this, AttackSpeed.bowGap(sp, cooldownTicks));
        } else if (shooter instanceof Player p) {
            p.getCooldowns().addCooldown(this, AttackSpeed.bowCardTicks(cooldownTicks));
        }
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.8f, 1.0f / (level.getRandom().nextFloat() * 0.4f + 1.2f));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(WeaponTooltip.damageLine(this));
        // Ticks over 20 give seconds, so 10 ticks shows "0.50s". This is the card value, not any
        // player's own gap.
        tooltip.add(Component.literal(String.format("%.2fs between shots", AttackSpeed.bowCardTicks(cooldownTicks) / 20.0f)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Infinite ammo - hold to fire").withStyle(ChatFormatting.DARK_GRAY));
    }
}
