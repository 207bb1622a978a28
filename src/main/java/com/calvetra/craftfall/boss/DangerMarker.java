package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.world.CFSweeper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Floats a "!" above a player while a cast is aimed at them: yellow at
 * first, red shortly before it lands.
 *
 * <p>It is a text display entity, so {@link CFSweeper#markTemporary} is
 * applied to it when it is spawned.</p> */
public final class DangerMarker {

    /** Within this many ticks of impact the marker turns from yellow to red. */
    public static final int RED_TICKS = 12;

    /** Above a player's head, where a name tag already is. */
    private static final double HEIGHT = 2.6;

    /** The display carries the tick it should be dead by, pushed back on
     * every refresh, so one that misses its cleanup still cannot hang around. */
    private static final int DISPLAY_LIFETIME = 100;

    /**
     * Persistent-data key on the display, holding the game tick by which it should be gone.
     */
    private static final String KEY = "craftfall_danger_until";

    private record Marker(Entity entity, boolean red) {}

    /**
     * At most one marker per player, keyed by UUID. It is held only in memory.
     */
    private static final Map<UUID, Marker> ACTIVE = new HashMap<>();

    /** Shows, holds, or removes a marker for one player.
     *
     * @param ticksLeft how long until whatever the boss is doing hits them, or
     *                  a negative number when nothing is aimed at them. */
    public static void update(ServerPlayer player, int ticksLeft) {
        UUID id = player.getUUID();
        Marker had = ACTIVE.get(id);

        // A dead player loses the marker as soon as an update runs for them, even if a cast is
        // still aimed.
        if (ticksLeft < 0 || !player.isAlive()) {
            if (had != null) { had.entity().discard(); ACTIVE.remove(id); }
            return;
        }

        // With RED_TICKS 12, 13 ticks left shows yellow, while 12 down to 0 shows red.
        boolean red = ticksLeft <= RED_TICKS;
        // A colour change spawns a new display instead of restyling the old one.
        if (had == null || had.red() != red) {
            // No marker yet, or the colour changed: replace the display.
            if (had != null) had.entity().discard();
            Entity made = spawn(player.serverLevel(), player, red);
            // If spawning fails, no entry is kept, and the next update tries again.
            if (made != null) ACTIVE.put(id, new Marker(made, red));
            return;
        }

        // Keep it above the player and push its expiry back.
        had.entity().setPos(player.getX(), player.getY() + HEIGHT, player.getZ());
        // Game time 1000 gives an expiry of 1100, five seconds at 20 ticks per second.
        had.entity().getPersistentData().putLong(KEY, player.serverLevel().getGameTime() + DISPLAY_LIFETIME);
    }

    /** Removes every marker. */
    public static void clear() {
        for (Marker m : ACTIVE.values()) m.entity().discard();
        ACTIVE.clear();
    }

    public static void clear(ServerPlayer player) {
        Marker m = ACTIVE.remove(player.getUUID());
        if (m != null) m.entity().discard();
    }

    private static Entity spawn(ServerLevel level, ServerPlayer player, boolean red) {
        Component text = Component.literal("!").withStyle(red ? ChatFormatting.RED : ChatFormatting.YELLOW, ChatFormatting.BOLD);
        CompoundTag tag = new CompoundTag();
        // loadEntityRecursive picks the entity type from this id. Without it, nothing is created.
        tag.putString("id", "minecraft:text_display");
        tag.putString("alignment", "center");
        // Display text is stored as serialized component JSON.
        tag.putString("text", Component.Serializer.toJson(text, level.registryAccess()));
        tag.putString("billboard", "center");
        // Transparent background.
        tag.putInt("background", 0);
        tag.putBoolean("shadow", true);
        // Visible through walls.
        tag.putBoolean("see_through", true);
        tag.putInt("view_range", 1);

        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(player.getX()));
        pos.add(DoubleTag.valueOf(player.getY() + HEIGHT));
        pos.add(DoubleTag.valueOf(player.getZ()));
        tag.put("Pos", pos);

        // The identity function returns the entity as loaded, with its position taken from "Pos".
        Entity e = EntityType.loadEntityRecursive(tag, level, v -> v);
        if (e == null) return null;
        // Marked before it is added to the level.
        CFSweeper.markTemporary(e);
        e.getPersistentData().putLong(KEY, level.getGameTime() + DISPLAY_LIFETIME);
        level.addFreshEntity(e);
        return e;
    }

    private DangerMarker() {}
}
