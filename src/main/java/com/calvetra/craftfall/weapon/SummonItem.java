/*
 * Implements a summoner item that applies its cooldown on use and then, on the server, either
 * sends the player's existing minions at the nearest enemy under the crosshair or spawns count new
 * mobs in a ring around the player. Each spawned mob gets health and attack damage scaled from the
 * item's stats and the owner's talisman, armor set and alchemy bonuses. The mob is then named,
 * registered with MinionSystem for lifetimeTicks and added to the world. The StatWeapon methods
 * feed WeaponTooltip's damage line, while appendHoverText lists the raw configured stats.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.alchemy.AlchemyStat;
import com.calvetra.craftfall.alchemy.PotionService;
import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.mob.Hostility;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.talisman.TalismanManager;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Summoner gear: right click summons timed minions that ignore players, or sends existing ones at the enemy in view. */
public class SummonItem extends Item implements StatWeapon {
    /**
     * Resolved through get() on every spawn, so the entity type is looked up at use time rather
     * than at construction.
     */
    private final Supplier<EntityType<? extends Mob>> summonType;
    /**
     * Minions per summon; spawnOne also splits the spawn circle into this many equal angles.
     */
    private final int count;
    private final int lifetimeTicks;
    /**
     * Configured per-minion damage before the 2.1 factor and owner bonuses applied in spawnOne;
     * the tooltip shows this raw value.
     */
    private final double summonDamage;
    /**
     * Configured health before the 2.4 factor and talisman bonus applied in spawnOne.
     */
    private final double summonHealth;
    private final int cooldownTicks;
    private final String tierLabel;
    private final ChatFormatting tierColor;

    public SummonItem(Properties props, Supplier<EntityType<? extends Mob>> type, int count, int lifetimeSeconds,
                      double summonDamage, double summonHealth, int cooldownTicks,
                      String tierLabel, ChatFormatting tierColor) {
        super(props);
        this.summonType = type;
        this.count = count;
        // Stored in ticks at 20 per second, e.g. 30 seconds becomes 600 ticks; the tooltip divides
        // back by 20 to show whole seconds.
        this.lifetimeTicks = lifetimeSeconds * 20;
        this.summonDamage = summonDamage;
        this.summonHealth = summonHealth;
        this.cooldownTicks = cooldownTicks;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
    }

    /** Summon items never hit in melee. */
    @Override
    public boolean strikesInMelee() {
        return false;
    }

    /** Summon items never swing for melee; their tooltip reports minion damage. */
    @Override
    public float getBaseDamage() {
        return 3.0f;
    }

    /**
     * Total minion damage for one summon with count floored at 1: summonDamage 4 and count 3 give
     * 12, while count 0 gives 4.
     */
    public float skillBase() {
        return (float) (summonDamage * Math.max(1, count));
    }

    public double summonDamage() {
        return summonDamage;
    }

    /**
     * Each level adds 1.85% of summonDamage to the tooltip figure, so summonDamage 10 gives 0.185
     * per level.
     */
    @Override
    public float levelScaling() {
        // Per-level scaling follows the minion damage.
        return (float) (summonDamage * 0.0185);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // The cooldown is set before either branch below, so commanding minions and summoning both
        // use it up. Server players go through AttackSpeed.putCooldown with the configured ticks,
        // and the client player records it directly so the client tracks it as well.
        if (player instanceof ServerPlayer sp) {
            AttackSpeed.putCooldown(sp, this, cooldownTicks);
        } else {
            player.getCooldowns().addCooldown(this, cooldownTicks);
        }
        if (level instanceof ServerLevel server) {
            if (player instanceof ServerPlayer owner) {
                // A targeted enemy takes priority. When MinionSystem.command reports at least one
                // minion sent, the method returns here and skips both summoning and the cast
                // sound. A result of 0 falls through to a normal summon.
                LivingEntity aimed = lookedAt(server, owner);
                if (aimed != null) {
                    int sent = MinionSystem.command(owner, aimed);
                    if (sent > 0) {
                        owner.displayClientMessage(Component.literal(sent + " sent at "
                                + aimed.getName().getString()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
                        return InteractionResultHolder.success(stack);
                    }
                }
            }
            // Counts only spawns that spawnOne reports as added, so partial failures show the real
            // number, e.g. "Summoned 2" when count is 3 and one spawn failed.
            int made = 0;
            for (int i = 0; i < count; i++) {
                if (spawnOne(server, player, i)) {
                    made++;
                }
            }
            player.displayClientMessage(made > 0
                    ? Component.literal("Summoned " + made).withStyle(ChatFormatting.LIGHT_PURPLE)
                    : Component.literal("The summon would not answer.").withStyle(ChatFormatting.RED), true);
            if (made == 0) {
                // Log when no minion could be spawned.
                System.out.println("[Craftfall] summon failed entirely for " + player.getName().getString()
                        + " with " + BuiltInRegistries.ITEM.getKey(this)
                        + " (type " + summonType.get() + ")");
            }
        }
        // Runs on client and server whenever the command branch did not return early.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.PLAYERS, 0.8f, 1.3f);
        // Returns success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Finds the enemy whose slightly enlarged hitbox the 48-block look ray enters first. Only
     * entities that Hostility.isEnemy accepts are considered. It returns null when no enemy lies
     * on the ray, which makes use fall through to summoning.
     */
    private static LivingEntity lookedAt(ServerLevel level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(48.0));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // Candidates come from a box 48 blocks around the player, excluding the player, which
        // matches the ray length.
        for (Entity e : level.getEntities(player, player.getBoundingBox().inflate(48.0))) {
            if (e instanceof LivingEntity le && Hostility.isEnemy(e)) {
                // Each enemy's hitbox is widened by 1 block on every side so near misses still
                // count; clip returns the point where the ray enters that box, or empty if the ray
                // passes by.
                Optional<Vec3> hit =
                        e.getBoundingBox().inflate(1.0).clip(eye, end);
                if (hit.isEmpty()) {
                    continue;
                }
                // Squared distance is enough to rank hits, so no square root is taken.
                double d = eye.distanceToSqr(hit.get());
                if (d < bestDist) {
                    bestDist = d;
                    best = le;
                }
            }
        }
        return best;
    }

    private boolean spawnOne(ServerLevel level, Player owner, int index) {
        // A null from create means the type could not be built, and use counts that as a failed
        // spawn.
        Mob mob = summonType.get().create(level);
        if (mob == null) {
            return false;
        }
        // Spreads minions evenly on a 1.8 block circle: with count 4, index 1 gets angle π/2 and
        // offset (0, 1.8).
        double angle = Math.PI * 2 / Math.max(1, count) * index;
        double ox = Math.cos(angle) * 1.8;
        double oz = Math.sin(angle) * 1.8;
        // Placed half a block above the owner's feet, facing the owner's yaw with level pitch.
        mob.moveTo(owner.getX() + ox, owner.getY() + 0.5, owner.getZ() + oz, owner.getYRot(), 0.0f);

        AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
        // Types without a max health attribute skip this and keep their default health.
        if (hp != null) {
            // The talisman summon bonus also raises minion health.
            float hpBonus = TalismanManager.collect(owner).summonMultiplier();
            // Only half the talisman multiplier applies to health: summonHealth 10 with a
            // multiplier of 0.2 gives 10 × 2.4 × 1.1 = 26.4. Setting current health as well makes
            // the mob start at that full value.
            double scaled = summonHealth * 2.4 * (1.0 + hpBonus * 0.5);
            hp.setBaseValue(scaled);
            mob.setHealth((float) scaled);
        }
        // Talisman, armor set and alchemy bonuses all scale each minion's damage.
        float bonus = TalismanManager.collect(owner).summonMultiplier()
                + ArmorSetManager.summonBonus(owner)
                + (owner instanceof ServerPlayer osp
                ? (float) (PotionService.total(
                        osp, AlchemyStat.SUMMONER_DAMAGE)
                        + PotionService.total(
                        osp, AlchemyStat.DAMAGE))
                : 0f);
        // Bonuses are added together before multiplying: summonDamage 5 with bonuses totaling 0.3
        // gives 5 × 2.1 × 1.3 = 13.65. Players that are not ServerPlayer get no alchemy share.
        double hit = summonDamage * 2.1 * (1.0 + bonus);

        AttributeInstance dmg = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) {
            dmg.setBaseValue(hit);
        }
        // Written whether or not the attack attribute exists, so the computed hit is always stored
        // on the mob under craftfall_minion_damage.
        mob.getPersistentData().putDouble("craftfall_minion_damage", hit);

        mob.setCustomName(Component.literal(owner.getGameProfile().getName() + "'s " + tierLabel)
                .withStyle(tierColor));
        // Registration with MinionSystem, using the lifetime in ticks and the owner's UUID, and
        // the particle burst both happen before addFreshEntity, so they run even if the world then
        // refuses the mob.
        MinionSystem.mark(mob, level, lifetimeTicks, owner.getUUID());
        AbilityFx.emit(level, ParticleTypes.SOUL_FIRE_FLAME,
                mob.getX(), mob.getY() + 0.6, mob.getZ(), 12, 0.25, 0.4, 0.25, 0.02);
        // This result is what use counts toward the number summoned.
        return level.addFreshEntity(mob);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(tierColor));
        tooltip.add(Component.literal("Summoner").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.literal("Right click: summon " + count).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(String.format("%.0f damage each, %ds duration", summonDamage,
                lifetimeTicks / 20)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Minions ignore players entirely").withStyle(ChatFormatting.DARK_GRAY));
    }
}
