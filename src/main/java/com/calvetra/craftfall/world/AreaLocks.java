/*
 * Holds the set of teleporter destinations that operators have switched off, and persists it as
 * world saved data. get fetches the single shared instance from the overworld's data storage,
 * creating it empty or loading it through load, and save writes the set back as a list of enum
 * names. The /disable and /enable commands, limited to permission level 2, route through set,
 * which changes the set and marks it dirty. Other code asks isDisabled before allowing entry.
 */
package com.calvetra.craftfall.world;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.calvetra.craftfall.block.TeleporterBlock.Dest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Operator switches that disable teleporter destinations, saved with the world. Toggled with the
 * {@code /disable} and {@code /enable} commands.
 */
public class AreaLocks extends SavedData {

    /**
     * Key under which the data is stored in the overworld's data storage.
     */
    private static final String ID = "craftfall_area_locks";

    /** Message for a disabled area. */
    public static final String MESSAGE = "This area is currently inaccessible.";

    /**
     * An EnumSet cannot hold duplicates and iterates in the enum's declaration order, so the saved
     * list order is stable.
     */
    private final Set<Dest> disabled = EnumSet.noneOf(Dest.class);

    /**
     * The data always lives in overworld storage, so every dimension shares one lock set.
     */
    public static AreaLocks get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(AreaLocks::new, AreaLocks::load), ID);
    }

    private static AreaLocks load(CompoundTag tag, HolderLookup.Provider p) {
        AreaLocks data = new AreaLocks();
        ListTag list = tag.getList("disabled", 8); // 8 = string
        for (int i = 0; i < list.size(); i++) {
            Dest d = parse(list.getString(i));
            // Saved names that no longer match a Dest constant are silently dropped.
            if (d != null) data.disabled.add(d);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider p) {
        ListTag list = new ListTag();
        for (Dest d : disabled) list.add(StringTag.valueOf(d.name()));
        tag.put("disabled", list);
        return tag;
    }

    public static boolean isDisabled(MinecraftServer server, Dest dest) {
        // With no server, every area counts as enabled.
        if (server == null) return false;
        return get(server).disabled.contains(dest);
    }

    private static Dest parse(String name) {
        // Input is trimmed and upper-cased, so "hub" and " Hub " both map to HUB; unknown names
        // return null, not an exception.
        try { return Dest.valueOf(name.trim().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return null; }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both commands take a single word and suggest the lower-case destination names.
        dispatcher.register(Commands.literal("disable")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("area", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(names(), b))
                        .executes(ctx -> set(ctx.getSource(), StringArgumentType.getString(ctx, "area"), true))));

        dispatcher.register(Commands.literal("enable")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("area", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(names(), b))
                        .executes(ctx -> set(ctx.getSource(), StringArgumentType.getString(ctx, "area"), false))));
    }

    private static List<String> names() {
        List<String> out = new ArrayList<>();
        for (Dest d : Dest.values()) out.add(d.name().toLowerCase(Locale.ROOT));
        return out;
    }

    private static int set(CommandSourceStack src, String name, boolean disable) {
        Dest dest = parse(name);
        if (dest == null) {
            src.sendFailure(Component.literal("Unknown area '" + name + "'. Try one of: "
                    + String.join(", ", names())));
            return 0;
        }
        AreaLocks data = get(src.getServer());
        // add and remove report whether the set changed, and the data is marked dirty only when it
        // did.
        boolean changed = disable ? data.disabled.add(dest) : data.disabled.remove(dest);
        if (changed) data.setDirty();

        String label = dest.name().toLowerCase(Locale.ROOT);
        // Repeating a command reports the current state and changes nothing.
        String msg = !changed ? label + " is already " + (disable ? "disabled." : "enabled.")
                : disable ? label + " disabled. Nobody new can enter; anyone inside stays until they leave."
                : label + " enabled.";
        // Passing true also broadcasts the change to other operators.
        src.sendSuccess(() -> Component.literal(msg).withStyle(disable ? ChatFormatting.RED : ChatFormatting.GREEN), true);

        // Disabling the hub is allowed, but the operator gets a warning about players on plates.
        if (disable && changed && dest == Dest.HUB) {
            src.sendSuccess(() -> Component.literal("Warning: with the Hub disabled, players on their plates cannot leave them.")
                    .withStyle(ChatFormatting.GOLD), false);
        }
        // Brigadier's result count: 1 on success, 0 for an unknown area.
        return 1;
    }
}
