/*
 * Defines a staff that casts magic bolt entities on right-click instead of striking:
 * strikesInMelee returns false. getBaseDamage reports a separate melee figure from the bolt
 * damage. use checks and sets the item cooldown, and cast spawns the bolts on the server only. The
 * tooltip is built from the same configured values.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.entity.MagicBolt;
import com.calvetra.craftfall.registry.CFEntities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Mage staves: no melee strike — right-click casts spell bolts. */
public class MageStaffItem extends Item implements StatWeapon {

    /**
     * This value is only reported through getBaseDamage; the bolts carry boltDamage instead.
     */
    private final float meleeDamage;
    private final float boltDamage;
    private final double boltRadius;
    /**
     * Passed to each bolt; the tooltip mentions it only when it is above 1.
     */
    private final int pierce;
    private final int bolts;
    /**
     * Serves both as the delay between casts and as the "cast time" shown in the tooltip.
     */
    private final int cooldownTicks;
    private final float speed;
    private final MagicBolt.Effect effect;
    /**
     * Resolved through get() inside cast, once for each bolt created.
     */
    private final Supplier<? extends ParticleOptions> particle;
    private final String tierLabel;
    private final ChatFormatting tierColor;
    private final String abilityText;

    public MageStaffItem(Item.Properties props, float meleeDamage, float boltDamage,
                         double boltRadius, int pierce, int bolts, int cooldownTicks, float speed,
                         MagicBolt.Effect effect, Supplier<? extends ParticleOptions> particle,
                         String tierLabel, ChatFormatting tierColor, String abilityText) {
        super(props);
        this.meleeDamage = meleeDamage;
        this.boltDamage = boltDamage;
        this.boltRadius = boltRadius;
        this.pierce = pierce;
        this.bolts = bolts;
        this.cooldownTicks = cooldownTicks;
        this.speed = speed;
        this.effect = effect;
        this.particle = particle;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
        this.abilityText = abilityText;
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
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // While the cooldown runs, use fails and no bolts are made on either side.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // The server sets the cooldown through AttackSpeed.putCooldown. The client sets it
        // directly with the same tick count.
        if (player instanceof ServerPlayer sp) {
            AttackSpeed.putCooldown(sp, this, cooldownTicks);
        } else {
            player.getCooldowns().addCooldown(this, cooldownTicks);
        }
        if (!level.isClientSide()) {
            for (int i = 0; i < bolts; i++) {
                // Bolts fan out in 6-degree steps centred on the aim. For example, 3 bolts get -6,
                // 0 and 6 degrees, and 2 bolts get -3 and 3.
                float spread = bolts == 1 ? 0f : (i - (bolts - 1) / 2f) * 6f;
                cast(level, player, spread);
            }
        }
        // The sound is played with a null player on both sides.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.7F, 1.4F);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private void cast(Level level, Player player, float yawSpread) {
        MagicBolt bolt = new MagicBolt(CFEntities.MAGIC_BOLT.get(), level);
        bolt.setOwner(player);
        bolt.configure(boltDamage, boltRadius, pierce, effect, particle.get());
        // The degree offset is negated and converted to radians before yRot turns the aim
        // direction.
        Vec3 dir = AimOverride.look(player).yRot((float) Math.toRadians(-yawSpread));
        // The bolt starts one aim-direction step out from the player, at 0.15 below eye height.
        bolt.setPos(player.getX() + dir.x, player.getEyeY() - 0.15 + dir.y, player.getZ() + dir.z);
        bolt.setDeltaMovement(dir.scale(speed));
        level.addFreshEntity(bolt);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(tierColor));
        tooltip.add(Component.literal("Mage").withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.literal(String.format("%.0f spell damage", boltDamage)).withStyle(ChatFormatting.GRAY));
        if (pierce > 1) {
            tooltip.add(Component.literal("Pierces " + pierce + " targets").withStyle(ChatFormatting.GRAY));
        }
        // For example, 30 ticks shows as "1.50s cast time".
        tooltip.add(Component.literal(String.format("%.2fs cast time", cooldownTicks / 20.0F)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(abilityText).withStyle(ChatFormatting.DARK_GRAY));
    }
}
