/*
 * Keeps up to three rolling NBT snapshots of each player's bag in one compressed file per player
 * under the world folder, and lets operators inspect or restore them. save reads the existing
 * file, moves copy0 and copy1 down to copy1 and copy2, encodes the live bag as copy0 and rewrites
 * the file. It runs every 6000 server ticks for every online player and again when a player logs
 * out. load reads a single slot back through BagData.CODEC. The cfbag command uses load for both
 * info and restore, and restore merges the copy into the live bag through BagData.add before
 * syncing the client.
 */
package com.calvetra.craftfall.bag;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.calvetra.craftfall.registry.CFAttachments;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Keeps three rolling copies of each player's bag on disk. */
@EventBusSubscriber(modid = "craftfall")
public final class BagBackups {

    private static final String DIR = "craftfall_bag_backups";
    private static final int COPIES = 3;

    /**
     * One file per player, named by UUID, holds all three copies. The path is built through
     * getServer, so a server must be attached.
     */
    private static Path fileFor(ServerPlayer p) {
        return p.getServer().getWorldPath(LevelResource.ROOT)
                .resolve(DIR).resolve(p.getUUID() + ".nbt");
    }

    /** Writes a fresh copy, shifting the older copies down one slot. */
    public static void save(ServerPlayer p) {
        try {
            BagData bag = p.getData(CFAttachments.BAG);
            // Returning here leaves the existing file untouched. An empty or missing bag therefore
            // never pushes older non-empty copies down or off the end.
            if (bag == null || bag.size() == 0) return;
            // Keep three: 0 newest .. 2 oldest.
            CompoundTag current = new CompoundTag();
            Path file = fileFor(p);
            Files.createDirectories(file.getParent());
            if (Files.exists(file)) {
                // The old file is needed to carry copies forward. If it cannot be read, the catch
                // below logs the error and nothing is written.
                current = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            }
            CompoundTag out = new CompoundTag();
            // Existing copies shift down, the oldest falls off the end.
            for (int i = COPIES - 1; i > 0; i--) {
                // With COPIES at 3 the loop runs for i = 2 and then i = 1: copy1 moves to copy2,
                // then copy0 moves to copy1. The old copy2 is not put into the fresh tag, so it is
                // dropped.
                String from = "copy" + (i - 1);
                if (current.contains(from)) out.put("copy" + i, current.get(from));
            }
            // If encoding fails completely, no copy0 is put but the file is still written. Slot 0
            // then reads back as null, while the shifted copies survive.
            BagData.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, bag)
                    .resultOrPartial(err -> System.out.println("[Craftfall] bag backup encode: " + err))
                    .ifPresent(t -> out.put("copy0", t));
            out.putLong("saved", System.currentTimeMillis());
            out.putInt("size", bag.size());
            // The whole file is replaced in one write. out holds only the shifted copies, copy0
            // and the two metadata fields.
            NbtIo.writeCompressed(out, file);
        } catch (Exception e) {
            System.out.println("[Craftfall] bag backup failed for "
                    + p.getGameProfile().getName() + ": " + e);
        }
    }

    /** The bag as it was N copies ago, or null if that slot is empty or unreadable. */
    private static BagData load(ServerPlayer p, int slot) {
        try {
            Path file = fileFor(p);
            if (!Files.exists(file)) return null;
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            if (!tag.contains("copy" + slot)) return null;
            // The item codec is tolerant, so a corrupt stack becomes empty and the BagData
            // constructor drops it. resultOrPartial still hands back the partial bag.
            return BagData.CODEC
                    .parse(net.minecraft.nbt.NbtOps.INSTANCE, tag.get("copy" + slot))
                    .resultOrPartial(err -> System.out.println("[Craftfall] bag backup read: " + err))
                    .orElse(null);
        } catch (Exception e) {
            System.out.println("[Craftfall] bag backup read failed: " + e);
            return null;
        }
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Every online player is saved on the same tick, with one file read and one write each.
        if (event.getServer().getTickCount() % 6000 != 0) return; // 5 minutes
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) save(p);
    }

    /** Saves a copy when the player logs out. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The server check matters because fileFor resolves the path through getServer.
        if (event.getEntity() instanceof ServerPlayer p && p.getServer() != null) save(p);
    }

    /** /cfbag info &lt;player&gt; prints the stored copies to the console;
     *  /cfbag restore &lt;player&gt; &lt;0|1|2&gt; puts a copy back into the
     *  live bag. Items are added to what is there, not replacing it. */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Both subcommands need permission level 2.
        event.getDispatcher().register(Commands.literal("cfbag")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("info")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                                    // load reopens and decompresses the file once per slot, so one
                                    // info call reads it three times.
                                    for (int i = 0; i < COPIES; i++) {
                                        BagData b = load(t, i);
                                        System.out.println("[Craftfall] bag backup " + i
                                                + " for " + t.getGameProfile().getName() + ": "
                                                + (b == null ? "none" : b.size() + " entries"));
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Backup sizes printed to the console."), true);
                                    return 1;
                                })))
                .then(Commands.literal("restore")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("slot", IntegerArgumentType.integer(0, COPIES - 1))
                                        .executes(ctx -> {
                                            ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                                            // The argument type already limits slot to the range 0
                                            // through COPIES - 1.
                                            int slot = IntegerArgumentType.getInteger(ctx, "slot");
                                            BagData b = load(t, slot);
                                            if (b == null) {
                                                ctx.getSource().sendFailure(
                                                        Component.literal("No backup in that slot."));
                                                return 0;
                                            }
                                            BagData live = t.getData(CFAttachments.BAG);
                                            int added = 0;
                                            for (ItemStack s : b.items()) {
                                                if (s.isEmpty()) continue;
                                                // add empties the stack it is given, and merging
                                                // into an existing entry also returns true. When the
                                                // live bag is full, a stack is skipped and left out
                                                // of the count.
                                                if (live.add(s.copy())) added++;
                                            }
                                            // The lambda below needs an effectively final copy of
                                            // the counter.
                                            int finalAdded = added;
                                            // Sending the bag keeps the client view in step with
                                            // the merged contents.
                                            BagService.sync(t);
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "Put " + finalAdded + " stacks back."), true);
                                            return 1;
                                        })))));
    }

    private BagBackups() { }
}
