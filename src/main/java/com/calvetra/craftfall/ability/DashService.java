package com.calvetra.craftfall.ability;

import com.calvetra.craftfall.inferno.InfernoSession;
import com.calvetra.craftfall.shield.ShieldLevels;
import com.calvetra.craftfall.shield.ShieldService;
import com.calvetra.craftfall.tutorial.TutorialService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Даш: рывок в направлении ввода, без ввода — по взгляду. Хранит кулдаун и тик последнего даша.
 */
public class DashService {

    private static final int IFRAME_TICKS = 9;
    public static final int COOLDOWN_TICKS = 18;            // 0.9с
    private static final double STRENGTH = 1.05;            // сила даша
    private static final Map<UUID, Integer> READY_AT = new HashMap<>();
    /** Тик последнего даша — нужен для «рывка» (удара в окне после Даша). */
    private static final Map<UUID, Integer> LAST_DASH = new HashMap<>();
    /** Окно рывка после даша, тики. */
    public static final int LUNGE_OPEN = 4;
    public static final int LUNGE_CLOSE = 8;

    /** Удар попал в окно рывка после даша (≈0.2–0.4с). */
    public static boolean lungeReady(ServerPlayer player) {
        Integer at = LAST_DASH.get(player.getUUID());
        if (at == null) return false;
        int since = player.getServer().getTickCount() - at;
        // The window is inclusive, 4..8 ticks after the dash.
        return since >= LUNGE_OPEN && since <= LUNGE_CLOSE;
    }

    /** Был ли даш за последние {@code ticks} тиков. */
    public static boolean dashedRecently(ServerPlayer player, int ticks) {
        Integer at = LAST_DASH.get(player.getUUID());
        if (at == null) return false;
        return player.getServer().getTickCount() - at <= ticks;
    }

    /** Потратить окно рывка (один раз на удар). */
    public static void consumeLunge(ServerPlayer player) {
        // Removing the tick also makes dashedRecently false until the next dash.
        LAST_DASH.remove(player.getUUID());
    }

    public static int remaining(ServerPlayer player) {
        Integer readyAt = READY_AT.get(player.getUUID());
        if (readyAt == null) return 0;
        // Clamped to 0, so a stale entry reads as ready.
        return Math.max(0, readyAt - player.getServer().getTickCount());
    }

    /** Выставить кулдаун даша. */
    public static void setCooldown(ServerPlayer player, int ticks) {
        READY_AT.put(player.getUUID(), player.getServer().getTickCount() + ticks);
    }

    /** Вызов по умолчанию — в сторону взгляда. */
    public static void dash(ServerPlayer player) {
        dash(player, 0f, 0f);
    }

    /**
     * Даш в направлении (dirX, dirZ).
     * Без ввода (dirX=0, dirZ=0) — по взгляду.
     */
    public static void dash(ServerPlayer player, float dirX, float dirZ) {
        if (remaining(player) > 0) return;                   // на кулдауне
        int now = player.getServer().getTickCount();
        // В Инферно откат дольше.
        int cooldown = player.level().dimension().equals(com.calvetra.craftfall.world.CFWorld.INFERNO)
                ? InfernoSession.DASH_COOLDOWN_TICKS : COOLDOWN_TICKS;
        int shield = ShieldService.levelOf(player);          // ступень Щита
        if (ShieldLevels.weaponisedDash(shield)) {
            // With a weaponised shield, 18 becomes 54 ticks, and 100 becomes 300 in Inferno.
            cooldown *= ShieldLevels.DASH_COOLDOWN_MULTIPLIER; // откат втрое дольше
            ShieldService.dashStrike(player);
        }
        // Cooldown and dash tick are recorded before any motion, so a repeat call in the same tick
        // returns at the cooldown check.
        READY_AT.put(player.getUUID(), now + cooldown);
        LAST_DASH.put(player.getUUID(), now);
        TutorialService.noticeDash(player);

        // Вертикальная составляющая взгляда: +1 — вверх, -1 — вниз, 0 — горизонталь.
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        // Clamping to ±0.97 keeps the vertical-dash lean at least 0.03, so some horizontal push
        // always remains.
        double pitch = Math.max(-0.97, Math.min(0.97, look.y));

        boolean steered = Math.abs(dirX) > 0.05f || Math.abs(dirZ) > 0.05f;
        net.minecraft.world.phys.Vec3 dir = horizontal(player, dirX, dirZ);
        // вертикаль по взгляду
        double rise = pitch * 0.8 * STRENGTH;
        // At pitch 0.31 the rise would be only 0.31×0.84 ≈ 0.26, so it is lifted to 0.62.
        if (pitch > 0.3) rise = Math.max(rise, 0.62);        // вверх — минимальный подъём
        double horizontalScale = STRENGTH;
        if (!steered && pitch > 0.55) {
            // крутой взгляд вверх без ввода — почти вертикальный рывок
            double lean = 1.0 - pitch;
            horizontalScale = STRENGTH * lean * 0.6;
            // Near-vertical case: at pitch 0.97, lean is 0.03, horizontal scale is 1.05×0.03×0.6 ≈
            // 0.019, and rise is 1.05²×0.97 ≈ 1.07.
            rise = Math.max(rise, STRENGTH * STRENGTH * pitch);
        }
        net.minecraft.world.phys.Vec3 m = player.getDeltaMovement();
        // Horizontal momentum is replaced, not added to; vertical takes the larger of rise and a
        // fifth of current vertical speed.
        player.setDeltaMovement(
                dir.x * horizontalScale,
                Math.max(m.y * 0.2, rise),
                dir.z * horizontalScale);
        // Math.max keeps a longer invulnerability that is already running.
        player.invulnerableTime = Math.max(player.invulnerableTime, IFRAME_TICKS);
        if (player.level() instanceof net.minecraft.server.level.ServerLevel lvl) {
            // дэш — порыв ветра: шлейф тумана
            com.calvetra.craftfall.ability.AbilityFx.emit(lvl,
                    com.calvetra.craftfall.registry.CFParticles.MIST.get(),
                    player.getX(), player.getY() + 0.9, player.getZ(),
                    10, 0.3, 0.4, 0.3, 0.02);
        }
        // Makes the server send the new velocity to the client.
        player.hurtMarked = true;
        player.hasImpulse = true;
        player.fallDistance = 0f;                            // без урона по падению

        if (player.level() instanceof ServerLevel level) {
            // облачный выброс у ног
            com.calvetra.craftfall.ability.AbilityFx.emit(level, ParticleTypes.CLOUD,
                    player.getX(), player.getY() + 0.3, player.getZ(), 12, 0.25, 0.1, 0.25, 0.02);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 1.9f);
        }
    }

    /** Горизонтальное направление (XZ): нормализованный ввод или горизонталь взгляда. */
    public static net.minecraft.world.phys.Vec3 horizontal(ServerPlayer player, float dirX, float dirZ) {
        double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
        if (!(len >= 0.05 && Double.isFinite(len))) {
            net.minecraft.world.phys.Vec3 look = player.getLookAngle();
            double flat = Math.sqrt(look.x * look.x + look.z * look.z);
            // Looking straight up or down leaves no horizontal part, so this falls back to +Z.
            if (flat < 0.0001) return new net.minecraft.world.phys.Vec3(0, 0, 1);
            return new net.minecraft.world.phys.Vec3(look.x / flat, 0, look.z / flat);
        }
        return new net.minecraft.world.phys.Vec3(dirX / len, 0, dirZ / len);
    }

    public static void clear(UUID id) {
        READY_AT.remove(id);
        LAST_DASH.remove(id);
    }

    /** Полный сброс. */
    public static void clearAll() {
        READY_AT.clear();
        LAST_DASH.clear();
    }
}
