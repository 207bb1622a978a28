/*
 * Spawns floating damage numbers as text display entities, raises them each tick and discards them
 * after 18 ticks, and keeps a one-shot record of critical hits per victim. Each floater is tracked
 * twice: in ACTIVE, with an expiry in server tick count that tick checks, and in the entity's
 * persistent data, with an expiry in level game time that sweepStrays uses. tick must be given the
 * server tick count to match spawn's clock.
 */
package com.calvetra.craftfall.damage;

import com.calvetra.craftfall.util.Entities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DamageNumbers {

    private static final Set<UUID> CRITS = new HashSet<>();
    private static final int LIFETIME_TICKS = 18;
    private static final String FLOATER_KEY = "craftfall_floater_until";
    // blocks risen per tick
    private static final double RISE_PER_TICK = 0.035;

    public static void markCrit(LivingEntity victim) {
        CRITS.add(victim.getUUID());
    }

    /**
     * Removes as it reads, so one mark answers true once; a victim never marked, or already
     * checked, gives false.
     */
    public static boolean wasCrit(LivingEntity victim) {
        return CRITS.remove(victim.getUUID());
    }

    private record Floater(Entity entity, int expireAt) {}

    private static final List<Floater> ACTIVE = new ArrayList<>();

    /**
     * Formats a damage value: one decimal below 10, whole numbers below 10,000, then shortened with
     * k, m and b suffixes.
     */
    public static String format(double v) {
        // For example, 7.46 gives "7.5", 1234.6 gives "1235", 12,345 gives "12.3k" and 2,500,000
        // gives "2.5m".
        if (v < 10.0) return String.format(Locale.ROOT, "%.1f", v);
        if (v < 10_000.0) return String.valueOf(Math.round(v));
        if (v < 1_000_000.0) return scaled(v / 1_000.0, "k", false);
        if (v < 1_000_000_000.0) return scaled(v / 1_000_000.0, "m", true);
        return scaled(v / 1_000_000_000.0, "b", true);
    }

    /**
     * Truncates rather than rounds, so 19,999 shows as "19.9k"; at 100 or more of a unit no
     * decimals remain, as with 150,000 giving "150k".
     */
    private static String scaled(double n, String unit, boolean twoDecimals) {
        String s;
        if (n >= 100) s = String.valueOf((long) Math.floor(n));
        else if (n >= 10) s = trim(String.format(Locale.ROOT, "%.1f", Math.floor(n * 10) / 10));
        else s = twoDecimals ? trim(String.format(Locale.ROOT, "%.2f", Math.floor(n * 100) / 100)) : trim(String.format(Locale.ROOT, "%.1f", Math.floor(n * 10) / 10));
        return s + unit;
    }

    /**
     * Drops trailing zeros and then a bare point, so "20.0" becomes "20" and "2.50" becomes "2.5".
     */
    private static String trim(String s) {
        if (!s.contains(".")) return s;
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    public static void spawn(ServerLevel level, double x, double y, double z, float amount, boolean crit) {
        String text = format(amount);
        // Crits show light purple with a trailing "!"; other amounts of 50 or more show red, and
        // smaller ones white.
        ChatFormatting color = crit ? ChatFormatting.LIGHT_PURPLE
                : amount >= 50 ? ChatFormatting.RED : ChatFormatting.WHITE;
        Component comp = Component.literal(crit ? text + "!" : text).withStyle(color);

        CompoundTag tag = new CompoundTag();
        tag.putString("id", "minecraft:text_display");
        tag.putString("alignment", "center");
        tag.putString("text", Component.Serializer.toJson(comp, level.registryAccess()));
        tag.putString("billboard", "center");
        tag.putInt("background", 0);
        tag.putBoolean("shadow", true);
        tag.putBoolean("see_through", false);
        tag.putInt("view_range", 1);

        ListTag pos = new ListTag();
        // a little horizontal scatter so stacking hits don't perfectly overlap
        double jx = x + (level.random.nextDouble() - 0.5) * 0.6;
        double jz = z + (level.random.nextDouble() - 0.5) * 0.6;
        pos.add(DoubleTag.valueOf(jx));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(jz));
        tag.put("Pos", pos);

        // Builds the display from the NBT above; if loading yields no entity, nothing is spawned
        // or tracked.
        Entity e = EntityType.loadEntityRecursive(tag, level, entity -> entity);
        if (e == null) return;
        // The game-time expiry is written before the entity is added, so sweepStrays can still
        // recognise it if its ACTIVE entry is gone.
        e.getPersistentData().putLong(FLOATER_KEY, level.getGameTime() + LIFETIME_TICKS);
        level.addFreshEntity(e);
        ACTIVE.add(new Floater(e, level.getServer().getTickCount() + LIFETIME_TICKS));
    }

    public static void tick(int currentTick) {
        Iterator<Floater> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Floater f = it.next();
            Entity e = f.entity();
            if (e == null || !e.isAlive()) {
                it.remove();
                continue;
            }
            // Entities removed elsewhere were dropped above; otherwise a floater climbs 0.035
            // blocks per tick, about 0.63 blocks over its 18-tick life, and is then discarded.
            if (currentTick >= f.expireAt()) {
                e.discard();
                it.remove();
            } else {
                e.setPos(e.getX(), e.getY() + RISE_PER_TICK, e.getZ());
            }
        }
    }

    /**
     * Discards every text display whose stored expiry has passed, including floaters no longer tracked
     * in ACTIVE. Ones still in flight are left alone.
     */
    public static void sweepStrays(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            long now = level.getGameTime();
            for (Entity e : Entities.snapshot(level)) {
                if (!(e instanceof Display.TextDisplay)) continue;
                CompoundTag data = e.getPersistentData();
                // Text displays without the key are never touched; a floater is removed once its
                // level's game time reaches the stored expiry.
                if (!data.contains(FLOATER_KEY) || now < data.getLong(FLOATER_KEY)) continue;
                e.discard();
            }
        }
    }

    /**
     * Discards every tracked floater and empties ACTIVE, leaving crit marks as they are.
     */
    public static void clear() {
        for (Floater f : ACTIVE) {
            if (f.entity() != null) f.entity().discard();
        }
        ACTIVE.clear();
    }
}
