/*
 * Implements a weapon whose single Mode, fixed at construction, decides its behaviour. The two
 * melee modes report melee strikes and a four-hit combo, and WAVE_BLADE also throws a level-scaled
 * crescent on hits and empty swings, rate-limited through a static per-player map. The cast modes
 * put the item on a per-mode cooldown in use and spawn their effect on the server inside a
 * beginCast/endCast bracket. CONTINUOUS_BEAM skips the cooldown and does its work in onUseTick
 * while use is held, and the tooltip describes the mode and any positive lifesteal.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.ability.Ability;
import com.calvetra.craftfall.ability.AbilityFx;
import com.calvetra.craftfall.ability.AbilityItem;
import com.calvetra.craftfall.combo.ComboWeapon;
import com.calvetra.craftfall.mob.MinionSystem;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.registry.CFParticles;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A weapon whose behaviour is picked by its {@link Mode}: melee, cast or held beam. */
public class DualityWeaponItem extends Item implements StatWeapon, AbilityItem, Lifesteal, ComboWeapon {

    private static final int MAX_USE_TICKS = 72_000;

    /**
     * Only PHONIC_STRIKE and WAVE_BLADE count as melee in strikesInMelee, comboLength and isMelee;
     * the other modes act through use or onUseTick.
     */
    public enum Mode {PHONIC_STRIKE, WAVE_BLADE, PULSE_NOVA, HOMING_PLASMA, CONTINUOUS_BEAM, SEEKING_VOLLEY, GUARDIAN_ORBIT}

    private final float damage;
    private final Mode mode;
    private final List<Ability> abilities;
    private final Supplier<? extends ParticleOptions> particle;
    private final float lifesteal;
    private final String flavour;
    private final String tierLabel;
    private final ChatFormatting tierColor;

    public DualityWeaponItem(
            Properties props, float damage, Mode mode,
            List<Ability> abilities, Supplier<? extends ParticleOptions> particle, float lifesteal, String flavour
    ) {
        // Defaults the tier label to Duality in white.
        this(props, damage, mode, abilities, particle, lifesteal, flavour, "Duality", ChatFormatting.WHITE);
    }

    public DualityWeaponItem(
            Properties props, float damage, Mode mode,
            List<Ability> abilities, Supplier<? extends ParticleOptions> particle,
            float lifesteal, String flavour, String tierLabel, ChatFormatting tierColor
    ) {
        super(props);
        this.damage = damage;
        this.mode = mode;
        this.abilities = abilities;
        this.particle = particle;
        this.lifesteal = lifesteal;
        this.flavour = flavour;
        this.tierLabel = tierLabel;
        this.tierColor = tierColor;
    }

    @Override
    public boolean strikesInMelee() {
        return mode == Mode.PHONIC_STRIKE || mode == Mode.WAVE_BLADE;
    }

    @Override
    public float getBaseDamage() {
        return damage;
    }

    @Override
    public List<Ability> getAbilities() {
        return abilities;
    }

    @Override
    public float lifestealFraction() {
        return lifesteal;
    }

    public Mode getMode() {
        return mode;
    }

    /** Melee modes ride the shared combo grammar. */
    @Override
    public int comboLength() {
        // Melee modes get a four-step combo, and every other mode gets none.
        return (mode == Mode.PHONIC_STRIKE || mode == Mode.WAVE_BLADE) ? 4 : 0;
    }

    public boolean isMelee() {
        return mode == Mode.PHONIC_STRIKE || mode == Mode.WAVE_BLADE;
    }

    /**
     * The combo finisher hits for 1.8 times base damage, so base 10 gives 18.
     */
    @Override public float finisherDamage() {return damage * 1.8f;}

    @Override public ParticleOptions comboParticle() {return CFParticles.SLASH_DARK.get();
    }

    private static final int WAVE_COOLDOWN = 6;
    /**
     * Maps a player UUID to the server tick from which that player's next wave is allowed; being
     * static, it is shared by every instance of this item and keeps its entries until clearWaves
     * empties it.
     */
    private static final java.util.Map<java.util.UUID, Integer> WAVE_READY = new java.util.HashMap<>();

    /** WAVE_BLADE: throws a SwordCut crescent whose damage scales with level, at most once per WAVE_COOLDOWN ticks per player. */
    private void throwWave(ServerLevel level, ServerPlayer player) {
        int now = player.getServer().getTickCount();
        // A missing entry reads as 0, so a player's first wave passes; a wave at tick 100 stores
        // 106, after which a hit at tick 103 returns here and one at tick 106 throws.
        if (now < WAVE_READY.getOrDefault(player.getUUID(), 0)) {
            return;
        }
        WAVE_READY.put(player.getUUID(), now + WAVE_COOLDOWN);
        int lvl = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        // Wave damage grows by 4 per player level: base 10 at level 5 gives 30.
        float power = damage + lvl * 4.0f;
        com.calvetra.craftfall.entity.SwordCut cut = new com.calvetra.craftfall.entity.SwordCut(
                CFEntities.SWORD_CUT.get(), level);
        cut.setOwner(player);
        cut.setDamage(power);
        Vec3 look = AimOverride.look(player);
        // Spawns one block ahead along the aim and slightly below eye height, then moves 1.05
        // blocks per tick along that same vector.
        cut.setPos(player.getX() + look.x, player.getEyeY() - 0.2 + look.y, player.getZ() + look.z);
        cut.setDeltaMovement(look.scale(1.05));
        level.addFreshEntity(cut);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7f, 0.7f);
    }

    public static void clearWaves() { WAVE_READY.clear(); }

    /** WAVE_BLADE: melee hits also throw a wave. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (mode == Mode.WAVE_BLADE && attacker instanceof ServerPlayer sp
                && attacker.level() instanceof ServerLevel level) {
            throwWave(level, sp);
        }
        // The wave is extra; the normal hit result from super is still returned.
        return super.hurtEnemy(stack, target, attacker);
    }

    /** WAVE_BLADE: swings that hit nothing also throw a wave. */
    public void onEmptySwing(ServerLevel level, ServerPlayer player) {
        if (mode == Mode.WAVE_BLADE) {
            throwWave(level, player);
        }
    }

    private void phonicBlade(ServerLevel level, Player player, LivingEntity firstTarget) {
        // Drops the vertical part of the aim and renormalises, so the blade runs level whether the
        // player looks up or down.
        Vec3 dir = AimOverride.look(player).multiply(1, 0, 1).normalize();
        Vec3 origin = player.position().add(0, 1.0, 0);
        // Draws the blade as sonic-boom particles every half block for 18 blocks, in five rows
        // spaced 0.35 apart vertically.
        for (double d = 0; d < 18; d += 0.5) {
            Vec3 p = origin.add(dir.scale(d));
            for (int i = -2; i <= 2; i++) {
                AbilityFx.emit(level, net.minecraft.core.particles.ParticleTypes.SONIC_BOOM, p.x, p.y + i * 0.35, p.z, 1, 0, 0, 0, 0);
            }
        }
        // Damage is sampled every block by moving the player's own box to each point and inflating
        // it by 2.2; players and minions are skipped, and an entity near several points is hurt at
        // each one for 2.5 times base damage.
        for (double d = 0; d < 18; d += 1.0) {
            Vec3 p = origin.add(dir.scale(d));
            for (net.minecraft.world.entity.Entity e
                    : level.getEntities(player, player.getBoundingBox().move(p.subtract(player.position())).inflate(2.2))) {
                if (e instanceof LivingEntity le && !(e instanceof Player) && !MinionSystem.isMinion(e)) {
                    le.hurt(level.damageSources().playerAttack(player), damage * 2.5f);
                }
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 1.6f);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // CONTINUOUS_BEAM: hold-cast, no cooldown
        if (mode == Mode.CONTINUOUS_BEAM) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }

        // Every mode except CONTINUOUS_BEAM fails here while the item is cooling down.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // Cooldowns are in ticks, so PULSE_NOVA's 140 is 7 seconds; the melee modes fall to
        // default and get 40 ticks, with no effect spawned below.
        int cooldown = switch (mode) {
            case PULSE_NOVA -> 140;
            case HOMING_PLASMA -> 40;
            case SEEKING_VOLLEY -> 60;
            case GUARDIAN_ORBIT -> 320;
            default -> 40;
        };
        // Server players get their cooldown through AttackSpeed.
        if (player instanceof ServerPlayer sp) {
            com.calvetra.craftfall.combat.AttackSpeed.putCooldown(sp, this, cooldown);
        } else {
            player.getCooldowns().addCooldown(this, cooldown);
        }

        if (level instanceof ServerLevel server) {
            if (player instanceof ServerPlayer sp) {
                com.calvetra.craftfall.ability.AbilityFx.beginCast(sp);
            }
            // The finally makes endCast run whether or not spawning the effect throws.
            try {
                switch (mode) {
                    case PULSE_NOVA -> PulseNova.start(server, player, damage, particle.get());
                    // Orb counts add talisman extras: HOMING_PLASMA spawns one orb plus extras at
                    // triple damage, and SEEKING_VOLLEY with 2 extras spawns 8 orbs.
                    case HOMING_PLASMA -> HomingOrb.spawn(server, player, damage * 3, particle.get(), 1 + extraShots(player));
                    case SEEKING_VOLLEY -> HomingOrb.spawn(server, player, damage * 1.3f, particle.get(), 6 + extraShots(player));
                    case GUARDIAN_ORBIT -> GuardianOrbit.start(server, player, damage * 1.6f, particle.get());
                    default -> {
                    }
                }
            } finally {
                com.calvetra.craftfall.ability.AbilityFx.endCast();
            }
        }
        // Returns success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Extra projectiles granted by talismans, never negative. */
    private static int extraShots(Player player) {
        // Clamped at 0 so a negative talisman total cannot lower the base orb count; players that
        // are not server players get no extras.
        if (player instanceof ServerPlayer sp) {
            return Math.max(0, TalismanManager.collect(sp).extraProjectiles());
        }
        return 0;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return MAX_USE_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (mode != Mode.CONTINUOUS_BEAM) {
            return;
        }
        // The beam acts on even elapsed ticks only, that is on every second tick of the hold.
        if ((MAX_USE_TICKS - remaining) % 2 != 0) {
            return;
        }
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (!(entity instanceof Player player)) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 dir = AimOverride.look(player);
        double length = 30;
        // Particles are placed every 0.4 blocks from 0.5 to just under 30, which is 74 points, and
        // passed to emitFor with the server player or null.
        for (double d = 0.5; d < length; d += 0.4) {
            Vec3 p = eye.add(dir.scale(d));
            AbilityFx.emitFor((player instanceof ServerPlayer sp2) ? sp2 : null,
                    server, particle.get(), p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
        }
        // Damage is sampled every 1.2 blocks from 1.0 to under 30, which is 25 points, each with
        // the player's box inflated by 1.5; players and minions are skipped, and each hit deals
        // 0.55 times base as indirect magic, so base 10 gives 5.5.
        for (double d = 1.0; d < length; d += 1.2) {
            Vec3 p = eye.add(dir.scale(d));
            for (net.minecraft.world.entity.Entity e : server.getEntities(player, player.getBoundingBox().move(p.subtract(player.position())).inflate(1.5))) {
                if (e instanceof LivingEntity le && !(e instanceof Player) && !MinionSystem.isMinion(e)) {
                    le.hurt(server.damageSources().indirectMagic(player, player), damage * 0.55f);
                }
            }
        }
        // The hum plays every 10 elapsed ticks, which is every fifth firing tick.
        if ((MAX_USE_TICKS - remaining) % 10 == 0) {
            server.playSound(null, player.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.4f, 1.8f);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(tierLabel).withStyle(tierColor, ChatFormatting.BOLD));
        tooltip.add(Component.literal(flavour).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(WeaponTooltip.damageLine(this));
        // The switch covers every Mode with no default, so a new mode needs its own text here or
        // the expression stops compiling.
        String modeText = switch (mode) {
            case PHONIC_STRIKE -> "Every 5th strike releases a phonic blade";
            case WAVE_BLADE -> "Every swing throws a crescent, and it scales with your level";
            case PULSE_NOVA -> "Right click: pulsing nova around you";
            case HOMING_PLASMA -> "Right click: a plasma orb that hunts";
            case CONTINUOUS_BEAM -> "Hold right click: unbroken beam";
            case SEEKING_VOLLEY -> "Right click: six seeking bolts";
            case GUARDIAN_ORBIT -> "Right click: blades orbit and guard you";
        };
        tooltip.add(Component.literal(modeText).withStyle(ChatFormatting.AQUA));
        // The lifesteal line appears only for a fraction above 0.
        if (lifesteal > 0f) {
            tooltip.add(Component.literal("Heals for " + com.calvetra.craftfall.stats.StatSystem.lifestealPercent(lifesteal) + " of damage dealt").withStyle(ChatFormatting.RED));
        }
    }
}
