package com.calvetra.craftfall.pathway;

import com.calvetra.craftfall.movement.MovementService;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.registry.CFAttachments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The Chronomancer's class ability. Moving, dealing damage, being struck and healing
 * fill one time bar that never decays; its size and every effect scale with level
 * from 1 to 25,000.
 *
 * Press while standing still: time stop. Press while moving: acceleration, which
 * raises speed and damage and softens incoming hits. Pressing during acceleration
 * turns it into a time stop; pressing during a time stop ends it.
 * Sneak-press with a full bar: Rewind, a heal of up to 8000 hp.
 */
public final class Chronomancer implements ClassAbility {

    /** Exponent of the level-to-power curve. */
    public static final double CURVE_EXPONENT = 0.7;

    /** Moving fills the whole bar in about this many seconds. */
    public static final double FILL_SECONDS = 5.5;

    /** Acceleration drains the bar this much faster than a time stop. */
    public static final double BUFF_COST_FACTOR = 1.3;

    private static double lerp(double lo, double hi, double p) {
        return lo + (hi - lo) * p;
    }

    /** Power from 0 at level 1 to 1 at level 25,000. */
    public static double power(int level) {
        // Level 1 gives 0 and level 25,000 gives 1; the curve rises fast early, e.g. level 12,501
        // gives 0.5^0.7 ≈ 0.62. Levels below 1 clamp to 0.
        double linear = Math.pow(Math.max(0, (level - 1) / 24_999.0), CURVE_EXPONENT);
        return Math.max(0.0, Math.min(1.0, linear));
    }

    // ---- scaling, all straight-line lerps from the first-point floor to the cap ----

    /** Bar capacity. */
    public static double maxBar(double p)      { return lerp(100, 2500, p); }
    public static double stopRadius(double p)  { return lerp(3, 50, p); }
    public static int    stopTicks(double p)   { return (int) Math.round(lerp(10, 1200, p)); }   // 0.5s .. 60s
    public static double buffShare(double p)   { return lerp(0.5, 7.5, p); }      // +50% .. +750% acceleration
    public static int    buffTicks(double p)   { return (int) Math.round(lerp(40, 1200, p)); }   // 2s .. 60s
    /** Rewind heal, 10 hp up to 8000 hp at the cap. */
    public static double healAmount(double p)  { return lerp(10, 8000, p); }
    /** Share of the full bar an effect drains over its whole duration; free at the cap. */
    public static double costShare(double p)   { return p >= 1.0 ? 0 : lerp(1.0, 0.35, p); }

    private enum Effect { STOP, BUFF }

    /**
     * All state is per player, in memory, and keyed by UUID. clear() and logout drop it, so
     * nothing carries over.
     */
    private static final Map<UUID, Double> BAR = new HashMap<>();
    private static final Map<UUID, double[]> LAST = new HashMap<>();
    private static final Map<UUID, Integer> STILL = new HashMap<>();
    private static final Map<UUID, Effect> EFFECT = new HashMap<>();
    private static final Map<UUID, Long> EFFECT_ENDS = new HashMap<>();
    private static final Map<UUID, Double> DRAIN = new HashMap<>();
    private static final Map<UUID, Integer> ZONE = new HashMap<>();
    private static final Map<UUID, Double> BUFF = new HashMap<>();
    /** Health owed for spending more than the bar held. */
    private static final Map<UUID, Double> HP_DEBT = new HashMap<>();

    private static final ResourceLocation BUFF_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("craftfall", "chrono_buff_speed");
    private static final int STILL_TICKS = 3;
    /** Spending more than the bar holds costs this share of max health per full bar's worth. */
    private static final double HP_PER_BAR = 0.5;

    private static boolean isChrono(ServerPlayer p) {
        return Pathway.byId(p.getData(CFAttachments.PLAYER_DATA).getPathway()) == Pathway.CHRONOMANCER;
    }

    private static double t(ServerPlayer p) {
        return power(p.getData(CFAttachments.PLAYER_DATA).getLevel());
    }

    private static double barOf(ServerPlayer p) {
        return BAR.getOrDefault(p.getUUID(), 0.0);
    }

    /** Adds a share of the full bar, capped at the full bar. */
    public static void action(ServerPlayer p, double share) {
        if (p == null || !isChrono(p)) return;
        double max = maxBar(t(p));
        BAR.put(p.getUUID(), Math.min(max, barOf(p) + max * share));
    }

    /** Ticks left on the active acceleration, 0 if it isn't running. */
    public static int buffTicksLeft(ServerPlayer p) {
        if (EFFECT.get(p.getUUID()) != Effect.BUFF) return 0;
        return (int) Math.max(0, EFFECT_ENDS.getOrDefault(p.getUUID(), 0L) - p.serverLevel().getGameTime());
    }

    // ---- ClassAbility ----

    @Override
    public float charge(ServerPlayer p) {
        // This holds power, not a bar size. At power 1 the bar always reads full.
        double max = t(p);
        return max >= 1.0 ? 1f : (float) (barOf(p) / maxBar(max));
    }

    @Override
    public boolean running(ServerPlayer p) {
        return EFFECT.containsKey(p.getUUID());
    }

    @Override
    public boolean activate(ServerPlayer p) {
        UUID id = p.getUUID();
        double t = t(p);
        double max = maxBar(t);
        long now = p.serverLevel().getGameTime();

        // The acceleration is ended first so its speed modifier and DRAIN are gone before the stop
        // writes its own. The stop's radius uses the bar as it stands after the acceleration's
        // drain.
        if (EFFECT.get(id) == Effect.BUFF) { // acceleration → freeze the world
            endEffect(p);
            startStop(p, t, max, now);
            return true;
        }
        // Any other running effect is a stop, so pressing again ends it.
        if (EFFECT.containsKey(id)) { // freezing → the world moves again
            endEffect(p);
            p.displayClientMessage(Component.literal("Time resumes.").withStyle(ChatFormatting.GRAY), true);
            return true;
        }

        double frac = t >= 1.0 ? 1.0 : barOf(p) / max;

        if (p.isShiftKeyDown()) { // Rewind — only with the bar truly full
            // A small tolerance lets a bar that is full up to rounding count as full. At the cap
            // frac is always 1.
            if (frac < 0.999) {
                p.displayClientMessage(Component.literal("Your time is not full.").withStyle(ChatFormatting.RED), true);
                return true;
            }
            BAR.put(id, 0.0);
            p.heal((float) healAmount(t));
            p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.9f);
            p.displayClientMessage(Component.literal("REWIND").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
            return true;
        }

        // Standing still needs STILL_TICKS consecutive ticks with horizontal travel of at most
        // 0.06.
        boolean still = STILL.getOrDefault(id, 0) >= STILL_TICKS;
        if (still) {
            startStop(p, t, max, now);
        } else {
            // Acceleration: stronger the fuller the bar.
            int ticks = buffTicks(t);
            // The bar's fullness scales the bonus, with a floor of 0.25 for an empty bar: 0.5 ×
            // 0.25 = +12.5% at level 1. The full-bar cap is 7.5, which gives ×8.5 damage dealt and
            // ÷8.5 damage taken.
            double share = buffShare(t) * Math.max(0.25, frac);
            BUFF.put(id, share);
            AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.removeModifier(BUFF_SPEED_ID);
                // Speed is capped at +60% of base, while the damage bonus keeps the full share.
                speed.addTransientModifier(new AttributeModifier(BUFF_SPEED_ID, Math.min(0.6, share),
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            begin(p, Effect.BUFF, ticks, max, t, now);
            // Acceleration drains faster than a time stop.
            DRAIN.put(id, DRAIN.get(id) * BUFF_COST_FACTOR);
            p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.3f);
            p.displayClientMessage(Component.literal("ACCELERATE +" + Math.round(share * 100) + "%")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
            MovementService.pushHud(p);
        }
        return true;
    }

    private static void startStop(ServerPlayer p, double t, double max, long now) {
        double frac = t >= 1.0 ? 1.0 : barOf(p) / max;
        int ticks = stopTicks(t);
        // Radius shrinks with an emptier bar down to 35%, e.g. 3 × 0.35 = 1.05 blocks at level 1
        // on an empty bar.
        double radius = stopRadius(t) * Math.max(0.35, frac);
        int zone = TimeStop.start(p, radius, ticks);
        ZONE.put(p.getUUID(), zone);
        begin(p, Effect.STOP, ticks, max, t, now);
        p.displayClientMessage(Component.literal("TIME STOP").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
    }

    private static void begin(ServerPlayer p, Effect e, int ticks, double max, double t, long now) {
        UUID id = p.getUUID();
        EFFECT.put(id, e);
        EFFECT_ENDS.put(id, now + ticks);
        // Per-tick drain spreads costShare of the full bar over the effect's ticks. At level 1 a
        // stop drains 100 × 1.0 / 10 = 10 per tick. At the cap costShare is 0, so nothing drains.
        DRAIN.put(id, max * costShare(t) / Math.max(1, ticks));
    }

    private static void endEffect(ServerPlayer p) {
        UUID id = p.getUUID();
        Effect e = EFFECT.remove(id);
        EFFECT_ENDS.remove(id);
        DRAIN.remove(id);
        BUFF.remove(id);
        Integer zone = ZONE.remove(id);
        if (zone != null && p.getServer() != null) TimeStop.end(p.getServer(), zone);
        // Drop the speed modifier, and refresh the HUD once acceleration ends.
        AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(BUFF_SPEED_ID);
        if (e == Effect.BUFF) MovementService.pushHud(p);
    }

    @Override
    public ClassBars.Bar bar(ServerPlayer p) {
        double t = t(p);
        boolean live = EFFECT.containsKey(p.getUUID());
        String detail = t >= 1.0 ? "∞" : Math.round(barOf(p)) + " / " + Math.round(maxBar(t));
        // Brighter tint while an effect runs.
        return new ClassBars.Bar("Time", charge(p), live ? 0xFFB388FF : 0xFF6A4FB0, live, detail);
    }

    // ---- lifecycle ----

    public static void clear(UUID id) {
        BAR.remove(id); LAST.remove(id); STILL.remove(id);
        EFFECT.remove(id); EFFECT_ENDS.remove(id); DRAIN.remove(id);
        ZONE.remove(id); BUFF.remove(id); HP_DEBT.remove(id);
    }

    public static void clearAll() {
        BAR.clear(); LAST.clear(); STILL.clear();
        EFFECT.clear(); EFFECT_ENDS.clear(); DRAIN.clear(); ZONE.clear(); BUFF.clear(); HP_DEBT.clear();
        TimeStop.clearAll();
    }

    @EventBusSubscriber(modid = "craftfall")
    public static final class Events {

        @SubscribeEvent
        public static void onTick(ServerTickEvent.Post event) {
            for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
                UUID id = p.getUUID();
                if (!isChrono(p)) {
                    // Leaving the pathway ends a running effect. The bar values stay in the maps.
                    if (EFFECT.containsKey(id)) endEffect(p);
                    continue;
                }
                double t = t(p);
                double max = maxBar(t);

                // Moving fills the bar; jumps over 4 blocks a tick (teleports) don't count.
                double[] was = LAST.get(id);
                double[] now = { p.getX(), p.getY(), p.getZ() };
                LAST.put(id, now);
                double moved = 0;
                if (was != null) {
                    double dx = now[0] - was[0], dy = now[1] - was[1], dz = now[2] - was[2];
                    moved = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // More than 4 blocks in one tick is taken as a teleport and fills nothing.
                    if (moved > 4) moved = 0;
                }
                // Horizontal travel alone decides whether you stand still.
                double horiz = 0;
                if (was != null) {
                    double hx = now[0] - was[0], hz = now[2] - was[2];
                    horiz = Math.sqrt(hx * hx + hz * hz);
                    if (horiz > 4) horiz = 0;
                }
                // Small jitter below these thresholds counts as standing still.
                boolean moving = moved > 0.03 || !p.onGround();
                STILL.put(id, horiz > 0.06 ? 0 : STILL.getOrDefault(id, 0) + 1);

                if (moving) {
                    // The bar fills in FILL_SECONDS × 20 ticks, e.g. 100 / 110 ≈ 0.91 per tick at
                    // level 1. Sprinting while airborne multiplies this by 1.3 × 1.2 = 1.56.
                    double rate = max / (FILL_SECONDS * 20.0);
                    if (p.isSprinting()) rate *= 1.3;
                    if (!p.onGround()) rate *= 1.2;
                    BAR.put(id, Math.min(max, barOf(p) + rate));
                }

                // An active effect drains the bar every tick.
                Effect e = EFFECT.get(id);
                if (e == null) continue;
                long gt = p.serverLevel().getGameTime();
                // A missing end time defaults to now, so the effect ends at once.
                if (gt >= EFFECT_ENDS.getOrDefault(id, gt)) { endEffect(p); continue; }

                double drain = DRAIN.getOrDefault(id, 0.0);
                double have = barOf(p);
                if (have >= drain) {
                    BAR.put(id, have - drain);
                } else {
                    // The bar gives what it holds; the rest is owed in health.
                    BAR.put(id, 0.0);
                    // Shortfall becomes health debt, e.g. 10 short of a 100 bar with 20 max health
                    // owes 10/100 × 0.5 × 20 = 1 hp. Debt builds up across ticks.
                    HP_DEBT.merge(id, (drain - have) / max * HP_PER_BAR * p.getMaxHealth(), Double::sum);
                }
                // Debt is settled every 10 game ticks once it reaches 0.5. It is only checked
                // while an effect runs, because the loop skips past here otherwise.
                if (gt % 10 == 0) {
                    double owed = HP_DEBT.getOrDefault(id, 0.0);
                    if (owed >= 0.5) {
                        HP_DEBT.remove(id);
                        // A debt that would leave half a point or less is paid with a lethal hit.
                        float hp = p.getHealth();
                        // setHealth skips damage events. Only the lethal branch goes through
                        // hurt(), using hp + 1 so the blow cannot fall short.
                        if (hp - owed > 0.5) p.setHealth((float) (hp - owed));
                        else {
                            // onIncoming divides by the acceleration share; it is lifted for this hit.
                            Double b = BUFF.remove(id);
                            p.hurt(p.damageSources().generic(), hp + 1);
                            if (b != null && EFFECT.get(id) == Effect.BUFF) BUFF.put(id, b);
                        }
                    }
                }
            }
        }

        /**
         * LOWEST runs after other handlers, so the multiplier applies to the final damage. Hits on
         * players neither fill the bar nor get the bonus.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onOutgoing(LivingDamageEvent.Pre event) {
            if (!(event.getSource().getEntity() instanceof ServerPlayer p)) return;
            if (!isChrono(p) || event.getEntity() instanceof Player) return;
            action(p, 0.015);
            Double b = BUFF.get(p.getUUID());
            if (b != null) event.setNewDamage(event.getNewDamage() * (float) (1 + b));
        }

        /**
         * LOW priority divides damage already adjusted by normal-priority handlers. Zero-damage
         * hits fill nothing.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void onIncoming(LivingDamageEvent.Pre event) {
            if (!(event.getEntity() instanceof ServerPlayer p) || !isChrono(p)) return;
            if (event.getNewDamage() <= 0) return;
            action(p, 0.02);
            // Acceleration also reduces incoming damage while it runs.
            Double b = BUFF.get(p.getUUID());
            if (b != null) event.setNewDamage(event.getNewDamage() / (float) (1 + b));
        }

        @SubscribeEvent
        public static void onHeal(LivingHealEvent event) {
            if (event.getEntity() instanceof ServerPlayer p && event.getAmount() > 0) action(p, 0.02);
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer p)) return;
            if (EFFECT.containsKey(p.getUUID())) endEffect(p);
            TimeStop.endOwnedBy(p.getServer(), p.getUUID());
            clear(p.getUUID());
        }

        @SubscribeEvent
        public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            // Changing dimension ends the effect but keeps the bar.
            if (event.getEntity() instanceof ServerPlayer p && EFFECT.containsKey(p.getUUID())) endEffect(p);
        }
    }
}
