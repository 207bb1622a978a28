/*
 * Implements a throwing axe whose throwAxe method, called with a server player, enforces a
 * per-player throw cadence through a static map of next allowed server ticks. It then spawns
 * ThrownAxe projectiles shaped by whichever RogueAbility RogueState reports as running. Right
 * click starts this item's own ability through RogueState once its cooldown has expired. The
 * static map is shared by every axe instance and emptied by clearAll.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.combat.Ricochet;
import com.calvetra.craftfall.entity.ThrownAxe;
import com.calvetra.craftfall.talisman.TalismanManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Throwing axe: left click throws it, right click starts its rogue ability. */
public class ThrownAxeItem extends Item implements StatWeapon {
    private final float damage;
    private final double range;
    private final int throwCooldown;
    private final RogueAbility ability;
    private final String tierLabel;
    private final ChatFormatting tierColor;
    /**
     * Server tick at which each player may throw next, keyed by UUID and shared by all axe items;
     * players missing from the map default to 0 and can throw at once.
     */
    private static final Map<UUID, Integer> NEXT_THROW = new HashMap<>();

    public ThrownAxeItem(Properties props, float damage, double range, int throwCooldown,
                         RogueAbility ability, String tierLabel, ChatFormatting tierColor) {
        super(props);
        this.damage = damage;
        this.range = range;
        this.throwCooldown = throwCooldown;
        this.ability = ability;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
    }

    /** Thrown axes never hit in melee. */
    @Override
    public boolean strikesInMelee() {
        return false;
    }

    /** Thrown axes never swing in melee; their tooltip reports projectile damage. */
    @Override
    public float getBaseDamage() {
        return damage;
    }

    public RogueAbility ability() {
        return ability;
    }

    /** Throws unless the player's throw cooldown is still running; the running rogue ability shapes the throw. */
    public boolean throwAxe(ServerPlayer player, ItemStack stack) {
        // Returns true on every path, including while the cadence is still running, so the result
        // does not say whether an axe was thrown.
        int now = player.getServer().getTickCount();
        if (now < NEXT_THROW.getOrDefault(player.getUUID(), 0)) {
            return true;
        }
        // Throwing cadence moves with the player's swing speed.
        NEXT_THROW.put(player.getUUID(), now + AttackSpeed.scaleCooldown(player, throwCooldown));

        if (player.level() instanceof ServerLevel level) {
            RogueAbility running = RogueState.activeFor(player);
            Vec3 look = player.getLookAngle();
            // EVERYTHING as this item's own ability makes every throw sovereign and large;
            // otherwise a running CLEAVER or REAPER makes the throw giant.
            boolean alwaysHuge = ability == RogueAbility.EVERYTHING;
            boolean giant = alwaysHuge || RogueAbility.CLEAVER.covers(running) || RogueAbility.REAPER.covers(running);
            int count = 1;
            // Giant throws from CLEAVER or REAPER stay single. Normal and EVERYTHING throws rise
            // to 5 under VOLLEY and then add talisman extra projectiles, e.g. VOLLEY plus 2 extras
            // gives 7.
            if (alwaysHuge || !giant) {
                if (RogueAbility.VOLLEY.covers(running)) {
                    count = 5;
                }
                count += TalismanManager.collect(player).extraProjectiles();
            }
            for (int i = 0; i < count; i++) {
                // Fans the axes evenly around the look direction in 0.13 radian yaw steps: count 5
                // gives -0.26, -0.13, 0, 0.13 and 0.26.
                double spread = count == 1 ? 0.0 : (i - (count - 1) / 2.0) * 0.13;
                Vec3 dir = look.yRot((float) spread).normalize();
                ThrownAxe axe = new ThrownAxe(level, player);
                axe.configure(stack, damage, range, running);
                if (alwaysHuge) {
                    axe.makeSovereign();
                }
                // The ricochet count is looked up from the player for each axe.
                axe.setRicochet(Ricochet.countFor(player));
                axe.setDeltaMovement(dir.scale(1.35));
                level.addFreshEntity(axe);
            }
            // ORBIT also passes the stack and damage to RogueOrbit, in addition to the thrown
            // axes.
            if (RogueAbility.ORBIT.covers(running)) {
                RogueOrbit.feed(player, stack, damage);
            }
            player.swing(InteractionHand.MAIN_HAND);
            // A lower pitch marks a giant throw.
            level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS,
                    0.6f, giant ? 0.6f : 1.35f);
            return true;
        }
        return true;
    }

    /** Right click starts this thrower's ability unless the rogue cooldown is still running. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without touching ability state; only the server decides.
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(stack);
        }
        // Items with an inactive ability pass, leaving the right click to other handling.
        if (!ability.active()) {
            return InteractionResultHolder.pass(stack);
        }
        int left = RogueState.cooldownLeft(sp);
        // Remaining ticks round up to whole seconds: 21 ticks shows 2s, 20 shows 1s.
        if (left > 0) {
            sp.sendSystemMessage(Component.literal(ability.display + " in " + ((left + 19) / 20) + "s")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return InteractionResultHolder.fail(stack);
        }
        // Starts the ability in RogueState, the same state throwAxe reads through activeFor.
        RogueState.begin(sp, ability);
        sp.sendSystemMessage(Component.literal(ability.display).withStyle(ability.color, ChatFormatting.BOLD));
        level.playSound(null, sp.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS,
                0.5f, ability == RogueAbility.EVERYTHING ? 0.6f : 1.6f);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(tierColor));
        tooltip.add(WeaponTooltip.damageLine(this));
        tooltip.add(Component.literal("Left click to throw").withStyle(ChatFormatting.DARK_GRAY));
        // Ability lines appear only for items whose ability is active.
        if (ability.active()) {
            tooltip.add(Component.literal("Right click: " + ability.display).withStyle(ability.color));
            tooltip.add(Component.literal(ability.blurb).withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Empties the shared cadence map, so every player can throw again immediately.
     */
    public static void clearAll() {
        NEXT_THROW.clear();
    }
}
