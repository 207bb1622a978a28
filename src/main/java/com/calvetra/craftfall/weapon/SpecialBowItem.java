/*
 * Makes a hold-to-fire bow with no ammunition. use starts a near-endless use. onUseTick then fires
 * a volley whenever the time held reaches a multiple of the attack-speed gap. fire spawns each
 * arrow and puts the item on cooldown for that gap. The pattern sets the arrow count, the tags and
 * the tooltip text.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.talisman.TalismanManager;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
 * A bow with infinite ammo that keeps firing volleys for as long as use is held.
 */
public class SpecialBowItem extends Item implements StatWeapon {

    /** Long enough that use can be held indefinitely. */
    private static final int MAX_USE_TICKS = 72000;

    /**
     * SINGLE and SPREAD differ only in arrow count. PIERCE and EXPLOSIVE fire one tagged arrow,
     * and EXPLOSIVE also sets it alight.
     */
    public enum Pattern { SINGLE, SPREAD, EXPLOSIVE, PIERCE }

    /**
     * The base volley gap in ticks, passed through AttackSpeed before use. The result must be at
     * least 1, because onUseTick divides by it.
     */
    private final int cooldownTicks;
    private final float damage;
    private final float velocity;
    private final Pattern pattern;
    /**
     * Only the SPREAD pattern reads this.
     */
    private final int shots;
    /**
     * The supplier is resolved on every shot.
     */
    private final Supplier<? extends ParticleOptions> trail;
    private final String tierLabel;
    private final ChatFormatting tierColor;

    public SpecialBowItem(Item.Properties props, int cooldownTicks, float damage, float velocity,
                          Pattern pattern, int shots,
                          Supplier<? extends ParticleOptions> trail,
                          String tierLabel, ChatFormatting tierColor) {
        super(props);
        this.cooldownTicks = cooldownTicks;
        this.damage = damage;
        this.velocity = velocity;
        this.pattern = pattern;
        this.shots = shots;
        this.trail = trail;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
    }

    /**
     * Marks the bow as ranged, so the StatWeapon default makes it a skirmisher.
     */
    @Override public boolean strikesInMelee() { return false; }

    /**
     * This value also drives the StatWeapon level bonus: 20 base damage gives 0.37 per level.
     */
    @Override public float getBaseDamage() { return damage; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Refusing use during the cooldown stops a fresh press from restarting the hold count and
        // firing early.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return MAX_USE_TICKS; }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }

    /**
     * Fires one volley every gap ticks for as long as use is held.
     */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // The remaining count starts at MAX_USE_TICKS and falls as use is held.
        int elapsed = MAX_USE_TICKS - remainingUseTicks;
        int gap = AttackSpeed.bowCardTicks(cooldownTicks);
        if (entity instanceof ServerPlayer sp) {
            // Server players get their own adjusted gap. Any other entity uses the card value.
            gap = AttackSpeed.bowGap(sp, cooldownTicks);
        }
        if (elapsed % gap != 0) return;
        // The gap check runs on both sides, but only the server spawns arrows and plays the sound.
        if (level.isClientSide()) return;

        int count = pattern == Pattern.SPREAD ? shots : 1;
        if (entity instanceof ServerPlayer shooter) {
            // Talisman bonus arrows add to any pattern. A negative bonus counts as zero.
            count += Math.max(0, TalismanManager.collect(shooter).extraProjectiles());
        }
        for (int i = 0; i < count; i++) {
            // Arrows are spread 7 degrees apart around the aim: five arrows get -14, -7, 0, 7 and
            // 14.
            float yawOffset = count == 1 ? 0.0f : (i - (count - 1) / 2.0f) * 7.0f;
            fire(level, entity, stack, yawOffset);
        }
        // The pitch is 1 divided by a value from 1.2 to 1.6, which gives roughly 0.63 to 0.83.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.8f,
                1.0f / (level.getRandom().nextFloat() * 0.4f + 1.2f));
    }

    private void fire(Level level, LivingEntity shooter, ItemStack weapon, float yawOffset) {
        Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), weapon);
        // Turns the aim about the vertical axis by the offset, converted to radians.
        Vec3 aim = AimOverride.look(shooter)
                .yRot((float) Math.toRadians(-yawOffset));
        arrow.shoot(aim.x, aim.y, aim.z, velocity * 1.5f, 1.0f);
        arrow.setBaseDamage(damage);
        // The bow uses no ammunition, so its arrows can't be picked up.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;

        if (pattern == Pattern.PIERCE) arrow.addTag("craftfall_pierce_arrow");
        if (pattern == Pattern.EXPLOSIVE) {
            arrow.igniteForSeconds(2.0f);
            arrow.addTag("craftfall_explosive_arrow");
        }
        level.addFreshEntity(arrow);
        // The same cooldown is re-applied for each arrow in the volley, so it ends one gap after
        // the volley.
        if (shooter instanceof Player pl) {
            pl.getCooldowns().addCooldown(this, pl instanceof ServerPlayer sp
                    ? AttackSpeed.bowGap(sp, cooldownTicks) : AttackSpeed.bowCardTicks(cooldownTicks));
        }
        if (level instanceof ServerLevel server) {
            Vec3 p = arrow.position();
            AbilityFx.emit(server, trail.get(), p.x, p.y, p.z, 3, 0.05, 0.05, 0.05, 0.01);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(tierColor));
        tooltip.add(WeaponTooltip.damageLine(this));
        // Shows the card gap, not the player's adjusted gap: 30 ticks reads as 1.50s.
        tooltip.add(Component.literal(String.format("%.2fs between volleys", AttackSpeed.bowCardTicks(cooldownTicks) / 20.0f))
                .withStyle(ChatFormatting.GRAY));
        String desc = switch (pattern) {
            case SPREAD -> "Fires " + shots + " arrows in a fan";
            case EXPLOSIVE -> "Arrows detonate on impact, harmless to terrain";
            case PIERCE -> "Arrows punch through up to four enemies";
            // SINGLE has no case of its own and takes this default line.
            default -> "Single accurate shot";
        };
        tooltip.add(Component.literal(desc).withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Infinite ammo - hold to fire").withStyle(ChatFormatting.DARK_GRAY));
    }
}
