/*
 * Registers Craftfall's chat commands with Brigadier whenever the command registration event
 * fires. There are a few open player commands (spawn, hub, show, lootfilter, autoqueue, unstuck),
 * a large cf tree of tools, and top-level aliases copied from chosen cf children. Each handler
 * resolves the calling player, hands the work to a game service for plates, lobby, loot, party,
 * biomes and so on, and reports back through the command source, returning 1 when it acts and 0
 * when it refuses. Spawn and hub travel share one per-player cooldown map held in a static field.
 * The cf tree is registered before the aliases are built, because each alias copies nodes out of
 * the registered cf node.
 */
package com.calvetra.craftfall.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.calvetra.craftfall.crucible.ItemNaming;
import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.lobby.GameMode;
import com.calvetra.craftfall.lobby.LobbyService;
import com.calvetra.craftfall.loot.LootFilter;
import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.queue.AutoQueue;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.rush.RushSession;
import com.calvetra.craftfall.shield.ShieldService;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.tutorial.TutorialService;
import com.calvetra.craftfall.util.PreviewModels;
import com.calvetra.craftfall.world.AreaLocks;
import com.calvetra.craftfall.world.BiomeDressing;
import com.calvetra.craftfall.world.PlateBuilder;
import com.calvetra.craftfall.world.PlateRebuild;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Apart from the event listener, every member is static. The listener is an instance method, so an
 * instance has to be registered on the event bus for any of these commands to exist.
 */
public class CFCommands {

    /**
     * Maps a player's UUID to the wall-clock millisecond time of their last accepted spawn or hub
     * trip. Entries are written only when a trip is allowed, so refused attempts never push the
     * cooldown back.
     */
    private static final Map<java.util.UUID, Long> TRAVEL = new java.util.HashMap<>();
    /**
     * Five seconds between trips, compared against differences of System.currentTimeMillis.
     */
    private static final long TRAVEL_COOLDOWN_MS = 5000;
    /**
     * Compile-time switch for the unprefixed alias block at the end of onRegister; when false,
     * only the cf forms exist.
     */
    public static final boolean ALIASES = true;

    /**
     * Returns true and tells the player how long to wait when their last accepted trip is under
     * five seconds old. Otherwise it stamps the current time and returns false, so a passing check
     * also starts the next cooldown.
     */
    private static boolean onCooldown(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long last = TRAVEL.get(player.getUUID());
        if (last != null && now - last < TRAVEL_COOLDOWN_MS) {
            // The wait is rounded up to whole seconds. At 1,200 ms after a trip, 3,800 ms remain
            // and (3800 + 999) / 1000 gives 4, so a blocked player never reads "Wait 0s.".
            long left = (TRAVEL_COOLDOWN_MS - (now - last) + 999) / 1000;
            // The true flag puts the text on the action bar rather than in chat.
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "Wait " + left + "s.").withStyle(net.minecraft.ChatFormatting.RED), true);
            return true;
        }
        // Recording only on the allowed path means a player spamming the command inside the window
        // is refused without resetting their timer.
        TRAVEL.put(player.getUUID(), now);
        return false;
    }

    /**
     * Returns false and does nothing when the player is not in the lobby. Otherwise it moves them
     * out by entering the CRAFTWARS mode and returns true, which callers treat as the trip already
     * handled.
     */
    private static boolean leaveLobbyProperly(ServerPlayer player) {
        if (!LobbyService.inLobby(player)) return false;
        LobbyService.enter(player, GameMode.CRAFTWARS.id());
        return true;
    }

    /** /lootfilter <rarity> <on|off> */
    private static int setFilter(CommandSourceStack source, Rarity rarity, boolean on)
            throws CommandSyntaxException {
        // Shared by every on and off branch built in the rarity loop. It stores the toggle for
        // that rarity, then echoes the full filter description back to the caller; the false flag
        // keeps it out of operator broadcasts. getPlayerOrException throws when the source is not
        // a player, such as the console.
        ServerPlayer player = source.getPlayerOrException();
        LootFilter.set(player, rarity, on);
        source.sendSuccess(() -> Component.literal(LootFilter.describe(player))
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /** Sends a player to their plate's spawn, leaving the lobby or forfeiting a Rush instead if in one. */
    private static void toSpawn(ServerPlayer player) {
        // The order matters: a lobby player is routed out of the lobby, a player in a Rush
        // forfeits it, and only otherwise does the plate teleport run. At most one of the three
        // happens per call.
        if (leaveLobbyProperly(player)) return;
        // A non-null session means the player is mid-Rush; forfeiting ends the run with the given
        // message instead of teleporting them anywhere.
        RushSession run = RushSession.of(player);
        if (run != null) {
            run.forfeit(player.getServer(), "You walked out of the Rush. Everything you had is gone.");
            return;
        }
        // The plate is always looked up in the overworld, whatever dimension the player is in. Its
        // index comes from the player's UUID, so the result depends on who calls, not on where
        // they stand.
        net.minecraft.server.level.ServerLevel overworld = player.getServer().overworld();
        int plate = PlateRegistry.indexOf(player.getServer(), player.getUUID());
        int originX = PlateRegistry.originX(plate);
        // Build the plate first if it doesn't exist yet.
        if (PlateBuilder.isCraftfallWorld(overworld)
                && !PlateBuilder.isBuilt(overworld, originX)) {
            // Building happens only in a Craftfall world and only when nothing is built at this
            // origin yet, so repeated spawns don't rebuild the plate. It runs before the teleport
            // so the player lands on blocks rather than in empty air.
            PlateBuilder.buildPlate(overworld, originX);
        }
        // The 0.5 offsets center the player on the spawn block and y is fixed at 65. The empty
        // flag set makes every coordinate absolute, and the current yaw and pitch are kept so the
        // camera doesn't snap.
        player.teleportTo(overworld,
                PlateBounds.spawnX(plate) + 0.5, 65.0, PlateBounds.spawnZ() + 0.5,
                java.util.Set.of(), player.getYRot(), player.getXRot());
        // Zeroing velocity and fall distance stops momentum or a fall in progress from carrying
        // over to the landing and dealing damage there.
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        player.fallDistance = 0f;
        player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "Back at spawn.").withStyle(net.minecraft.ChatFormatting.AQUA), true);
    }

    /**
     * Runs on each registration event and rebuilds the whole command tree on that event's
     * dispatcher.
     */
    @SubscribeEvent
    public void onRegister(RegisterCommandsEvent event) {
        // AreaLocks adds its own commands to the same dispatcher before any of the commands below.
        AreaLocks.register(event.getDispatcher());
        event.getDispatcher().register(Commands.literal("spawn")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // A refused trip returns 0, so Brigadier counts the command as having done
                    // nothing. The cooldown is shared with /hub, so a hub trip also blocks /spawn
                    // for five seconds.
                    if (onCooldown(player)) return 0;
                    toSpawn(player);
                    return 1;
                }));

        // Abandons the tutorial and logs what was found.
        event.getDispatcher().register(Commands.literal("unstuck")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // Needs permission level 2. The string abandon returns goes to the server's
                    // standard output, not to the player; the player only sees the action-bar
                    // line.
                    String found = TutorialService.abandon(player);
                    player.displayClientMessage(Component
                            .literal("Back at spawn.").withStyle(ChatFormatting.AQUA), true);
                    System.out.println("[Craftfall] unstuck "
                            + player.getGameProfile().getName() + ": " + found);
                    return 1;
                }));

        // Auto-queue: toggles being sent straight back in after a run.
        event.getDispatcher().register(Commands.literal("autoqueue")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // toggle returns the new state, with null passed as its second argument. The
                    // reply text and color follow that returned state, not the state before the
                    // call.
                    boolean on = AutoQueue.toggle(player, null);
                    player.sendSystemMessage(Component.literal(on
                            ? "Auto-queue on. You will be sent straight back in."
                            : "Auto-queue off.")
                            .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.GRAY));
                    return 1;
                }));

        // Show off the item you're holding to everyone in chat.
        event.getDispatcher().register(Commands.literal("show")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ItemStack held = player.getMainHandItem();
                    // An empty main hand is refused with 0 and an action-bar hint; the offhand is
                    // never considered.
                    if (held.isEmpty()) {
                        player.displayClientMessage(Component.literal("Hold something first.")
                                .withStyle(ChatFormatting.RED), true);
                        return 0;
                    }
                    // The item's decorated name, as ItemNaming renders it.
                    net.minecraft.network.chat.Component name = ItemNaming.decorate(held);
                    // Hover shows the item itself.
                    Component link = Component.empty()
                            .append(Component.literal("[")).append(name).append(Component.literal("]"))
                            .withStyle(style -> style.withColor(held.getRarity().color())
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM,
                                            new HoverEvent.ItemStackInfo(held))));
                    // The bracketed name is colored by the item's rarity and carries a SHOW_ITEM
                    // hover built from the held stack itself, so hovering shows that exact stack.
                    // The line goes to every online player as an ordinary chat line; the false
                    // flag means not the action bar.
                    player.getServer().getPlayerList().broadcastSystemMessage(
                            Component.empty()
                                    .append(Component.literal(player.getName().getString() + " shows ")
                                            .withStyle(ChatFormatting.GRAY))
                                    .append(link), false);
                    return 1;
                }));

        // Per-rarity loot toggles: each rarity has an on/off.
        com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> filter =
                Commands.literal("lootfilter").executes(ctx -> {
                    // Bare /lootfilter only prints the current settings; changes go through the
                    // per-rarity branches added below.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            LootFilter.describe(player)).withStyle(ChatFormatting.AQUA), false);
                    return 1;
                });
        // One branch per Rarity constant, named by its enum name lower-cased with the root locale
        // so the name is the same on every system locale. For example, Rarity.EPIC yields
        // /lootfilter epic on and /lootfilter epic off. Each lambda captures its own rarity
        // through the final local r.
        for (net.minecraft.world.item.Rarity rarity : net.minecraft.world.item.Rarity.values()) {
            final net.minecraft.world.item.Rarity r = rarity;
            // then returns the builder it was called on, and the tree is registered only after the
            // loop has attached every rarity.
            filter = filter.then(Commands.literal(r.name().toLowerCase(java.util.Locale.ROOT))
                    .then(Commands.literal("on").executes(
                            ctx -> setFilter(ctx.getSource(), r, true)))
                    .then(Commands.literal("off").executes(
                            ctx -> setFilter(ctx.getSource(), r, false))));
        }
        event.getDispatcher().register(filter);

        // Player-facing hub travel, no permission needed. Someone in the lobby
        // leaves it properly instead.
        event.getDispatcher().register(Commands.literal("hub")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // The cooldown is checked and stamped first. Even a trip that ends in the
                    // lobby exit, or that stops for a missing hub, still starts the five seconds.
                    if (onCooldown(player)) return 0;
                    // A lobby player is only taken out of the lobby and is not carried on to the
                    // hub; that still counts as success.
                    if (leaveLobbyProperly(player)) return 1;
                    net.minecraft.server.level.ServerLevel hub = player.getServer()
                            .getLevel(com.calvetra.craftfall.world.CFWorld.HUB);
                    // If the hub dimension isn't loaded, the command returns 0 without any
                    // message, unlike /cf hub, which reports it.
                    if (hub == null) return 0;
                    // arrival gives x, y and z in that order as indices 0, 1 and 2.
                    double[] at = com.calvetra.craftfall.world.HubBuilder.arrival();
                    player.teleportTo(hub, at[0], at[1], at[2],
                            java.util.Set.of(), player.getYRot(), player.getXRot());
                    return 1;
                }));

        // register returns the built cf node, kept so the aliases at the end can copy its
        // children. The permission level 2 check sits on this root, so every branch under cf needs
        // it, even a branch that adds no requirement of its own.
        LiteralCommandNode<CommandSourceStack> cf = event.getDispatcher()
                .register(Commands.literal("cf")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("cash")
                        .executes(ctx -> {
                            // Reads the caller's own PlayerData attachment; neither cash nor give
                            // takes a target, so both act only on the player running them.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            PlayerData d = p.getData(CFAttachments.PLAYER_DATA);
                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("Cash: " + d.getCash())
                                            .withStyle(ChatFormatting.GOLD), false);
                            return 1;
                        })
                        .then(Commands.literal("give").requires(s -> s.hasPermission(2))
                                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            // longArg(1) rejects zero and negatives at parse time,
                                            // so addCash only ever receives a positive amount.
                                            long amt = LongArgumentType.getLong(ctx, "amount");
                                            p.getData(CFAttachments.PLAYER_DATA).addCash(amt);
                                            ctx.getSource().sendSuccess(() ->
                                                    Component.literal("Added " + amt + " cash.")
                                                            .withStyle(ChatFormatting.GREEN), false);
                                            return 1;
                                        }))))
                .then(Commands.literal("material").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            String raw = StringArgumentType.getString(ctx, "id");
                                            // integer(1) likewise keeps the banked amount at 1 or
                                            // more.
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            // Accept "karum_tooth" or the full "craftfall:karum_tooth".
                                            net.minecraft.resources.ResourceLocation rl =
                                                    raw.contains(":")
                                                            ? net.minecraft.resources.ResourceLocation.tryParse(raw)
                                                            : net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                                                    "craftfall", raw);
                                            // tryParse can return null for malformed text, and
                                            // that case is guarded here. The isMaterial check
                                            // below is what turns away any resolved item that is
                                            // not a material.
                                            net.minecraft.world.item.Item item = rl == null ? null
                                                    : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
                                            if (item == null || !CFMaterials.isMaterial(item)) {
                                                ctx.getSource().sendFailure(Component.literal(
                                                        "Not a material. Try /cf material list"));
                                                return 0;
                                            }
                                            // The bank is updated before syncMaterials, so the
                                            // data sent to the client already includes this
                                            // amount.
                                            MaterialBank.add(p, item, amount);
                                            com.calvetra.craftfall.stats.StatSystem.syncMaterials(p);
                                            ctx.getSource().sendSuccess(() ->
                                                    Component.literal("Banked " + amount + "x "
                                                            + item.getDescription().getString())
                                                            .withStyle(ChatFormatting.GREEN), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("list").executes(ctx -> {
                            // Prints only each item's registry path, joined by spaces, with the
                            // trailing space removed by trim. With the namespace dropped, the
                            // names can be typed back in the short form the material command
                            // accepts when the items live under craftfall. Items without a
                            // registry key are skipped.
                            StringBuilder sb = new StringBuilder();
                            for (net.minecraft.world.item.Item item : CFMaterials.all()) {
                                net.minecraft.resources.ResourceLocation id =
                                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
                                if (id != null) sb.append(id.getPath()).append(" ");
                            }
                            String list = sb.toString().trim();
                            ctx.getSource().sendSuccess(() ->
                                    Component.literal(list).withStyle(ChatFormatting.AQUA), false);
                            return 1;
                        }))
                        // Bank the given amount of every material at once.
                        .then(Commands.literal("all")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            // Adds the same amount for each material and syncs
                                            // once after the loop rather than once per item. For
                                            // example, /cf material all 10 with 12 materials
                                            // registered banks 120 items in all and sends one
                                            // sync.
                                            for (net.minecraft.world.item.Item item : CFMaterials.all()) {
                                                MaterialBank.add(p, item, amount);
                                            }
                                            com.calvetra.craftfall.stats.StatSystem.syncMaterials(p);
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "Banked " + amount + " of every material.")
                                                    .withStyle(ChatFormatting.GREEN), false);
                                            return 1;
                                        }))))
                .then(Commands.literal("level").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("set")
                                .then(Commands.argument("level", IntegerArgumentType.integer(1, 10000))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            // The requested level is capped by the player's
                                            // rebirth level cap: asking for 80 with a cap of 50
                                            // sets 50. The argument range of 1 to 10000 already
                                            // keeps the floor at 1, so no lower clamp is needed.
                                            int lvl = Math.min(
                                                    IntegerArgumentType.getInteger(ctx, "level"),
                                                    RebirthService.levelCap(p));
                                            PlayerData d = p.getData(CFAttachments.PLAYER_DATA);
                                            d.setLevel(lvl);
                                            // XP is zeroed so progress starts fresh at the new
                                            // level, and syncHud then pushes the change to the
                                            // client.
                                            d.setXp(0);
                                            StatSystem.syncHud(p);
                                            ctx.getSource().sendSuccess(() -> Component.literal("Level set to " + lvl)
                                                    .withStyle(ChatFormatting.GOLD), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("add")
                                .then(Commands.argument("levels", IntegerArgumentType.integer(-10000, 10000))
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            int add = IntegerArgumentType.getInteger(ctx, "levels");
                                            PlayerData d = p.getData(CFAttachments.PLAYER_DATA);
                                            // The sum is clamped between 1 and the cap. At level
                                            // 5, adding -10 gives -5 and ends at 1; at level 48
                                            // with a cap of 50, adding 10 ends at 50. Unlike set,
                                            // this leaves XP untouched.
                                            d.setLevel(Math.max(1, Math.min(d.getLevel() + add,
                                                    RebirthService.levelCap(p))));
                                            StatSystem.syncHud(p);
                                            // The reply reads the level back after setting it, so
                                            // it reports the clamped value rather than the old
                                            // level plus the argument.
                                            int now = d.getLevel();
                                            ctx.getSource().sendSuccess(() -> Component.literal("Now level " + now)
                                                    .withStyle(ChatFormatting.GOLD), false);
                                            return 1;
                                        }))))
                .then(Commands.literal("sh").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("status")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // The stronghold level and the player's session are looked up
                                    // on each call. Status reports a missing dimension first, then
                                    // a missing run, and only with both present asks the session
                                    // to describe itself.
                                    net.minecraft.server.level.ServerLevel hold = ctx.getSource()
                                            .getServer().getLevel(com.calvetra.craftfall.world.CFWorld.STRONGHOLD);
                                    com.calvetra.craftfall.stronghold.StrongholdSession s =
                                            com.calvetra.craftfall.stronghold.StrongholdSession.of(p);
                                    String msg = hold == null ? "stronghold dimension not loaded"
                                            : s == null ? "no active run" : s.describe(hold);
                                    ctx.getSource().sendSuccess(() -> Component.literal(msg)
                                            .withStyle(ChatFormatting.AQUA), false);
                                    return 1;
                                }))
                        .then(Commands.literal("repair")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    net.minecraft.server.level.ServerLevel hold = ctx.getSource()
                                            .getServer().getLevel(com.calvetra.craftfall.world.CFWorld.STRONGHOLD);
                                    com.calvetra.craftfall.stronghold.StrongholdSession s =
                                            com.calvetra.craftfall.stronghold.StrongholdSession.of(p);
                                    // Doorway repair needs both the dimension and an active
                                    // session, whose originX locates the stronghold. The success
                                    // line is sent either way, so it does not confirm that
                                    // anything was cut.
                                    if (hold != null && s != null) {
                                        com.calvetra.craftfall.stronghold.StrongholdBuilder
                                                .repairDoorways(hold, s.originX());
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal("Doorways re-cut.")
                                            .withStyle(ChatFormatting.GREEN), false);
                                    return 1;
                                }))
                        .then(Commands.literal("open")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    net.minecraft.server.level.ServerLevel hold = ctx.getSource()
                                            .getServer().getLevel(com.calvetra.craftfall.world.CFWorld.STRONGHOLD);
                                    com.calvetra.craftfall.stronghold.StrongholdSession s =
                                            com.calvetra.craftfall.stronghold.StrongholdSession.of(p);
                                    // Same pattern as repair: forceOpen runs only when both the
                                    // dimension and a session exist, and the reply is sent
                                    // regardless.
                                    if (hold != null && s != null) s.forceOpen(hold);
                                    ctx.getSource().sendSuccess(() -> Component.literal("Gate forced.")
                                            .withStyle(ChatFormatting.GREEN), false);
                                    return 1;
                                })))
                .then(Commands.literal("whereami")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            net.minecraft.server.MinecraftServer server = p.getServer();
                            // Two plate indices are reported and they can differ. plate is the one
                            // registered to the player's UUID, while atX is the one under their
                            // current x, so standing on a neighbor's plate shows a mismatch. The
                            // arena part comes from any RaidSession the player has, and x is
                            // rounded to a whole block.
                            int plate = PlateRegistry.indexOf(server, p.getUUID());
                            // The plate under the player's current x, next to the registered one.
                            int atX = PlateBounds.indexAt(p.getX());
                            com.calvetra.craftfall.raid.RaidSession rs =
                                    com.calvetra.craftfall.raid.RaidSession.of(p);
                            ctx.getSource().sendSuccess(() -> Component.literal("plate " + plate
                                    + "  (origin x=" + PlateRegistry.originX(plate) + ")"
                                    + "  standing on plate " + atX
                                    + "  arena "
                                    + (rs == null ? "none"
                                        : rs.getArenaIndex() + " (x=" + rs.originX() + ")")
                                    + "  dim " + p.level().dimension().location()
                                    + "  x=" + Math.round(p.getX()))
                                    .withStyle(ChatFormatting.AQUA), false);
                            return 1;
                        }))
                .then(Commands.literal("rebuild").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // Rebuilds the caller's registered plate immediately, inside the
                            // command, whatever plate they are standing on; /cf replate queues the
                            // same work instead.
                            int index = PlateRegistry.indexOf(p.getServer(), p.getUUID());
                            PlateBuilder.buildPlate(p.getServer().overworld(), PlateRegistry.originX(index));
                            ctx.getSource().sendSuccess(() -> Component.literal("Plate rebuilt.")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                .then(Commands.literal("progress")
                        .executes(ctx -> {
                            // Sends the progress data to the caller only, and no chat reply is
                            // produced here.
                            CFNetwork.sendProgress(ctx.getSource().getPlayerOrException(), false);
                            return 1;
                        }))
                // Admin teleport to the Hub dimension.
                .then(Commands.literal("hub").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Unlike the open /hub command, this admin path has no cooldown and no
                            // lobby check, and it reports a missing hub dimension instead of
                            // returning silently.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            net.minecraft.server.level.ServerLevel hub = p.getServer()
                                    .getLevel(com.calvetra.craftfall.world.CFWorld.HUB);
                            if (hub == null) {
                                ctx.getSource().sendFailure(Component.literal(
                                        "The Hub dimension is not loaded."));
                                return 0;
                            }
                            double[] at = com.calvetra.craftfall.world.HubBuilder.arrival();
                            p.teleportTo(hub, at[0], at[1], at[2],
                                    java.util.Set.of(), p.getYRot(), p.getXRot());
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "The Hub. Nothing is wired to it yet.")
                                    .withStyle(ChatFormatting.GRAY), false);
                            return 1;
                        }))
                .then(Commands.literal("golem").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // create can return null, and then the command ends with 0 and no
                            // message.
                            com.calvetra.craftfall.entity.LavaGolem golem =
                                    com.calvetra.craftfall.registry.CFEntities.LAVA_GOLEM.get()
                                            .create(p.serverLevel());
                            if (golem == null) return 0;
                            // Placed at the caller's feet, facing their yaw with the pitch set to
                            // 0, then added to the caller's level as a new entity.
                            golem.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0);
                            p.serverLevel().addFreshEntity(golem);
                            ctx.getSource().sendSuccess(() -> Component.literal("Golem placed.")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                // Audit the player's inventory, worn gear, offhand and bag for an item
                // appearing in two places at once, and report where each copy sits.
                .then(Commands.literal("bagcheck")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            net.minecraft.world.entity.player.Inventory inv = p.getInventory();
                            net.minecraft.commands.CommandSourceStack src = ctx.getSource();

                            // Gather every stack under its place, counting identical ones
                            // and remembering where each distinct item was first seen.
                            java.util.Map<String, Integer> seen = new java.util.LinkedHashMap<>();
                            // Place where each name was first met. A third place adds another
                            // pair, still naming this first place. seen is a LinkedHashMap, so the
                            // listing follows scan order.
                            java.util.Map<String, String> whereFirst = new java.util.HashMap<>();
                            java.util.List<String> dupes = new java.util.ArrayList<>();
                            // Items are keyed by their displayed name, so two stacks with the same
                            // name count as one item even if their data differs, and counts add up
                            // across places. putIfAbsent returns the earlier place, and a pair is
                            // recorded only when that place differs from the current one. A sword
                            // in the hotbar and a same-named one in the bag add "Sword: hotbar AND
                            // bag", while two stacks in the grid add nothing.
                            java.util.function.BiConsumer<String, ItemStack> note = (place, stack) -> {
                                if (stack.isEmpty()) return;
                                String key = stack.getHoverName().getString();
                                seen.merge(key, stack.getCount(), Integer::sum);
                                String had = whereFirst.putIfAbsent(key, place);
                                if (had != null && !had.equals(place)) {
                                    dupes.add(key + ": " + had + " AND " + place);
                                }
                            };
                            // Main inventory slots 0 to 8 are labeled hotbar and the rest of the
                            // main list is labeled grid. Armor is read through its four equipment
                            // slots, then the offhand, then the bag. That fixed order decides
                            // which place counts as first seen.
                            for (int i = 0; i < 9; i++) note.accept("hotbar", inv.items.get(i));
                            for (int i = 9; i < inv.items.size(); i++) note.accept("grid", inv.items.get(i));
                            for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                                    net.minecraft.world.entity.EquipmentSlot.HEAD,
                                    net.minecraft.world.entity.EquipmentSlot.CHEST,
                                    net.minecraft.world.entity.EquipmentSlot.LEGS,
                                    net.minecraft.world.entity.EquipmentSlot.FEET})
                                note.accept("worn", p.getItemBySlot(slot));
                            note.accept("offhand", p.getOffhandItem());
                            for (ItemStack s2 : com.calvetra.craftfall.bag.BagService.of(p).items())
                                note.accept("bag", s2);

                            // The lobby stash is only summarized by whether it is held and by its
                            // stack count; its contents are not scanned.
                            var stash = com.calvetra.craftfall.lobby.LobbyService.stashOf(p);
                            src.sendSuccess(() -> Component.literal("Distinct items: " + seen.size()
                                    + " | lobby stash: "
                                    + (stash.isHeld() ? "HELD (" + stash.size() + " stacks)" : "none"))
                                    .withStyle(ChatFormatting.GOLD), false);
                            // One gray line per distinct name in first-seen order, showing the
                            // summed count and the first place.
                            for (java.util.Map.Entry<String, Integer> e : seen.entrySet()) {
                                src.sendSuccess(() -> Component.literal("  " + e.getValue() + "x " + e.getKey()
                                        + "  [" + whereFirst.get(e.getKey()) + "]")
                                        .withStyle(ChatFormatting.GRAY), false);
                            }
                            // A single green line when no name spans two places; otherwise each
                            // recorded pair becomes its own red line.
                            if (dupes.isEmpty()) {
                                src.sendSuccess(() -> Component.literal("Nothing appears in two places.")
                                        .withStyle(ChatFormatting.GREEN), false);
                            } else {
                                for (String d : dupes) {
                                    src.sendSuccess(() -> Component.literal("IN TWO PLACES: " + d)
                                            .withStyle(ChatFormatting.RED), false);
                                }
                            }
                            return 1;
                        }))
                // Force a full resync, e.g. when the health bar shows a stale maximum.
                .then(Commands.literal("resync")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // The reply is sent without checking any result from resync.
                            com.calvetra.craftfall.player.PlayerSync.resync(p);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Resynced. If your health bar was wrong it should be right now.")
                                    .withStyle(ChatFormatting.GRAY), false);
                            return 1;
                        }))
                // Sends the player to the lobby unless they are already there.
                .then(Commands.literal("lobby")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // Being in the lobby already is reported but still returns 1;
                            // otherwise sendToLobby does the move and this sends no reply of its
                            // own.
                            if (LobbyService.inLobby(p)) {
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "You are already in the lobby.")
                                        .withStyle(ChatFormatting.GRAY), false);
                                return 1;
                            }
                            LobbyService.sendToLobby(p);
                            return 1;
                        }))
                // Preview models: list them, clear nearby ones, or place one by name
                // with an optional scale and flip/ground options.
                .then(Commands.literal("model").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("list").executes(ctx -> {
                            // Prints the count as a header, then one gray line per name in the
                            // order PreviewModels.ALL iterates.
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    PreviewModels.ALL.size() + " preview models:")
                                    .withStyle(ChatFormatting.GOLD), false);
                            for (String n : PreviewModels.ALL) {
                                ctx.getSource().sendSuccess(() -> Component.literal("  " + n)
                                        .withStyle(ChatFormatting.GRAY), false);
                            }
                            return 1;
                        }))
                        .then(Commands.literal("clear").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // Removes every ModelPreview that meets the caller's box grown by 64
                            // blocks each way, in the caller's level only. The count in the reply
                            // gets a plural: 1 gives "preview", and any other number, 0 included,
                            // gives "previews".
                            net.minecraft.world.phys.AABB box = p.getBoundingBox().inflate(64);
                            java.util.List<com.calvetra.craftfall.entity.ModelPreview> found =
                                    p.serverLevel().getEntitiesOfClass(
                                            com.calvetra.craftfall.entity.ModelPreview.class, box);
                            for (var e : found) e.discard();
                            int n = found.size();
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Removed " + n + " preview" + (n == 1 ? "" : "s") + ".")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider
                                        .suggest(PreviewModels.ALL, b))
                                .executes(ctx -> placeModel(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"), 1f, ""))
                                .then(Commands.argument("scale", FloatArgumentType.floatArg(0.05f, 20f))
                                        .executes(ctx -> placeModel(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                FloatArgumentType.getFloat(ctx, "scale"), ""))
                                        .then(Commands.argument("options", StringArgumentType.word())
                                                .suggests((ctx, b) ->
                                                        net.minecraft.commands.SharedSuggestionProvider
                                                                .suggest(java.util.List.of("flip", "ground", "flipground"), b))
                                                .executes(ctx -> placeModel(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        FloatArgumentType.getFloat(ctx, "scale"),
                                                        StringArgumentType.getString(ctx, "options")))))))
                // Read back what the player has in their accessory slots and the
                // summed talisman bonus.
                .then(Commands.literal("talismans")
                        .executes(ctx -> {
                            var p = ctx.getSource().getPlayerOrException();
                            // The used count is printed against a fixed 8. Each equipped id is
                            // then resolved to a registry key and from that to an item.
                            java.util.List<String> slots = com.calvetra.craftfall.accessory.AccessorySlots.equipped(p);
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                    .literal("Slots used: " + slots.size() + "/8").withStyle(ChatFormatting.GOLD), false);
                            for (String id : slots) {
                                // Classify what each slot id resolves to.
                                net.minecraft.resources.ResourceLocation key =
                                        com.calvetra.craftfall.accessory.AccessorySlots.keyOf(id);
                                // The checks run in order and the first match wins. A missing key
                                // or item is UNPARSEABLE, air is flagged on its own, then
                                // TalismanItem, then AccessoryItem, and anything else names its
                                // class. Only talisman and accessory print gray; every other kind
                                // prints red.
                                net.minecraft.world.item.Item it = key == null ? null
                                        : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(key);
                                String kind;
                                if (it == null) kind = "UNPARSEABLE";
                                else if (it == net.minecraft.world.item.Items.AIR) kind = "RESOLVES TO AIR";
                                else if (it instanceof com.calvetra.craftfall.talisman.TalismanItem) kind = "talisman";
                                else if (it instanceof com.calvetra.craftfall.accessory.AccessoryItem) kind = "accessory";
                                else kind = "NOT A SLOT ITEM (" + it.getClass().getSimpleName() + ")";
                                boolean ok = kind.equals("talisman") || kind.equals("accessory");
                                final String line = "  " + id + "  ->  " + kind;
                                ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                        .literal(line).withStyle(ok ? ChatFormatting.GRAY : ChatFormatting.RED), false);
                            }
                            // Multipliers are fractions shown as signed percents: a melee
                            // multiplier of 0.15 prints "+15%" and -0.1 prints "-10%". Bonus max
                            // health and luck print as plain signed numbers, not percents.
                            com.calvetra.craftfall.talisman.TalismanBonus b =
                                    com.calvetra.craftfall.talisman.TalismanManager.collect(p);
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                                    String.format("Summed: melee %+.0f%%  ranged %+.0f%%  magic %+.0f%%  summon %+.0f%%",
                                            b.meleeMultiplier() * 100, b.rangedMultiplier() * 100,
                                            b.magicMultiplier() * 100, b.summonMultiplier() * 100))
                                    .withStyle(ChatFormatting.AQUA), false);
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                                    String.format("        speed %+.0f%%  health %+.0f  crit %+.0f%%  luck %+.0f  atkspd %+.0f%%",
                                            b.speedMultiplier() * 100, b.bonusMaxHealth(),
                                            b.critChance() * 100, b.luck(), b.attackSpeed() * 100))
                                    .withStyle(ChatFormatting.AQUA), false);
                            // The live attribute values, to compare against the summed bonus above.
                            var mh = p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
                            // A missing attribute instance prints as -1 so the line still formats.
                            var ms = p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                                    String.format("Live attributes: max health %.1f, move speed %.4f",
                                            mh == null ? -1 : mh.getValue(), ms == null ? -1 : ms.getValue()))
                                    .withStyle(ChatFormatting.DARK_AQUA), false);
                            return 1;
                        }))
                // Remove every text display in the Craftfall dimensions and the overworld.
                .then(Commands.literal("clearfloaters").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Scans each level whose dimension namespace is craftfall, plus the
                            // overworld, going through Entities.snapshot for each. Only
                            // TextDisplay entities are discarded; block and item displays are left
                            // for /cf clean.
                            int killed = 0;
                            for (net.minecraft.server.level.ServerLevel level
                                    : ctx.getSource().getServer().getAllLevels()) {
                                if (!level.dimension().location().getNamespace().equals("craftfall")
                                        && level != ctx.getSource().getServer().overworld()) continue;
                                for (net.minecraft.world.entity.Entity e : com.calvetra.craftfall.util.Entities.snapshot(level)) {
                                    if (!(e instanceof net.minecraft.world.entity.Display.TextDisplay)) continue;
                                    e.discard();
                                    killed++;
                                }
                            }
                            // killed changes inside the loop, so it is copied into a final local
                            // for the reply lambda.
                            final int total = killed;
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                    .literal("Cleared " + total + " floating displays.")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                // Toggle giant size.
                .then(Commands.literal("giant")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // toggleGiant returns the new state, which picks the reply.
                            boolean on = ShieldService.toggleGiant(p);
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                    .literal(on ? "Standing tall. 30% more health, and mind the doorways."
                                            : "Back to normal size.")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                // Queue the caller's plate, or every plate, for rebuild.
                .then(Commands.literal("replate").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            net.minecraft.server.MinecraftServer server = ctx.getSource().getServer();
                            // Queues only the caller's registered plate. A false result from
                            // enqueue is reported as already queued, and the command returns 1
                            // either way.
                            int index = PlateRegistry.indexOf(server, p.getUUID());
                            boolean added = PlateRebuild.enqueue(index, PlateRegistry.originX(index));
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                    .literal(added ? "Plate queued for rebuild. Progress untouched."
                                            : "That plate is already queued.")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })
                        .then(Commands.literal("all").executes(ctx -> {
                            net.minecraft.server.MinecraftServer server = ctx.getSource().getServer();
                            int n = 0;
                            // Counts only the plates enqueue accepted, so plates already waiting
                            // are left out of the total. n is copied into queued for the lambda.
                            for (int index : PlateRegistry.allIndices(server)) {
                                if (PlateRebuild.enqueue(index, PlateRegistry.originX(index))) n++;
                            }
                            int queued = n;
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                    .literal(queued + " plate(s) queued for rebuild, one at a time.")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })))
                // Clear the biome dressing and sweep leftover display entities near the caller.
                .then(Commands.literal("clean").requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // The biome dressing is cleared in the overworld wherever the caller
                            // is, while sweepDisplays works in the caller's own level. The reply
                            // mentions markers only when the sweep removed some.
                            BiomeDressing.clear(ctx.getSource().getServer().overworld());
                            int gone = sweepDisplays(ctx.getSource());
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                    .literal(gone == 0 ? "Plate swept clean."
                                            : "Plate swept clean. Removed " + gone + " leftover markers.")
                                    .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                .then(Commands.literal("spawn")
                        .executes(ctx -> {
                            // Same as /spawn but with no cooldown check and no stamp, so it never
                            // blocks or delays later /spawn or /hub trips.
                            toSpawn(ctx.getSource().getPlayerOrException());
                            return 1;
                        }))
                // Party. /cf party is the overview, the branches are the lifecycle.
                .then(Commands.literal("party")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // The member names are joined before inParty is checked, but they are
                            // only shown when the player is in a party. Otherwise the reply points
                            // to the invite command.
                            String names = String.join(", ",
                                    com.calvetra.craftfall.party.PartyManager.memberNames(p));
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                    .literal(com.calvetra.craftfall.party.PartyManager.inParty(p.getUUID())
                                            ? "Party: " + names
                                            : "You aren't in a party. /cf party invite <player>")
                                    .withStyle(ChatFormatting.AQUA), false);
                            return 1;
                        })
                        .then(Commands.literal("invite").then(Commands.argument("target",
                                        net.minecraft.commands.arguments.EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer me = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = net.minecraft.commands.arguments.EntityArgument
                                            .getPlayer(ctx, "target");
                                    // invite reports whether the invite went out, and both the
                                    // reply and the return value, 1 or 0, follow it.
                                    boolean ok = com.calvetra.craftfall.party.PartyManager.invite(me, target);
                                    ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                            .literal(ok ? "Invite sent."
                                                    : "Couldn't invite them: party full, or they're already grouped.")
                                            .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                                    return ok ? 1 : 0;
                                })))
                        .then(Commands.literal("accept")
                                .executes(ctx -> {
                                    ServerPlayer me = ctx.getSource().getPlayerOrException();
                                    // A false result from accept is reported as no pending invite
                                    // and returns 0.
                                    boolean ok = com.calvetra.craftfall.party.PartyManager.accept(me);
                                    ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                            .literal(ok ? "Joined the party." : "No pending invite.")
                                            .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                                    return ok ? 1 : 0;
                                }))
                        .then(Commands.literal("deny")
                                .executes(ctx -> {
                                    // deny returns nothing that is checked here, so "Invite
                                    // declined." is sent in every case.
                                    com.calvetra.craftfall.party.PartyManager
                                            .deny(ctx.getSource().getPlayerOrException());
                                    ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                            .literal("Invite declined.").withStyle(ChatFormatting.GRAY), false);
                                    return 1;
                                }))
                        .then(Commands.literal("summon")
                                .executes(ctx -> {
                                    // Summon and leave send no reply from this class.
                                    com.calvetra.craftfall.party.PartySummon
                                            .summon(ctx.getSource().getPlayerOrException());
                                    return 1;
                                }))
                        .then(Commands.literal("leave")
                                .executes(ctx -> {
                                    com.calvetra.craftfall.party.PartyManager
                                            .leave(ctx.getSource().getPlayerOrException());
                                    return 1;
                                })))
                // Force a merchant onto the plate by hand, or dismiss it.
                .then(Commands.literal("merchant").requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            // Spawns into the overworld. A false result, reported as a merchant
                            // already being on the plate, gives a yellow line and returns 0.
                            boolean ok = com.calvetra.craftfall.merchant.MerchantManager
                                    .spawn(ctx.getSource().getServer().overworld());
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    ok ? "Merchant summoned." : "A merchant is already on the plate.")
                                    .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
                            return ok ? 1 : 0;
                        })
                        .then(Commands.literal("dismiss")
                                .executes(ctx -> {
                                    // depart takes the server rather than a level, and no reply is
                                    // sent here.
                                    com.calvetra.craftfall.merchant.MerchantManager
                                            .depart(ctx.getSource().getServer());
                                    return 1;
                                })))
                // Lists every biome, and starts one's event by index on the plate
                // the caller is standing on.
                .then(Commands.literal("biome").requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            // Numbers the biomes from 1 in list order together with their tier,
                            // each entry written as number=id(Ttier).
                            StringBuilder sb = new StringBuilder("Biomes: ");
                            for (int i = 0; i < com.calvetra.craftfall.biome.CFBiomes.ALL.size(); i++) {
                                com.calvetra.craftfall.biome.BiomeDef b =
                                        com.calvetra.craftfall.biome.CFBiomes.ALL.get(i);
                                sb.append(i + 1).append("=").append(b.id())
                                        .append("(T").append(b.tier()).append(") ");
                            }
                            String list = sb.toString();
                            ctx.getSource().sendSuccess(() -> Component.literal(list)
                                    .withStyle(ChatFormatting.AQUA), false);
                            return 1;
                        })
                        .then(Commands.argument("index", IntegerArgumentType.integer(1, 99))
                                .executes(ctx -> {
                                    // The 1-based argument becomes a 0-based index. The parser
                                    // accepts 1 to 99, but the real bound is the list size: with
                                    // three biomes, /cf biome 5 gives idx 4 and fails with "No
                                    // biome 5".
                                    int idx = IntegerArgumentType.getInteger(ctx, "index") - 1;
                                    if (idx < 0 || idx >= com.calvetra.craftfall.biome.CFBiomes.ALL.size()) {
                                        ctx.getSource().sendFailure(Component.literal(
                                                "No biome " + (idx + 1) + ". Run /cf biome for the list."));
                                        return 0;
                                    }
                                    com.calvetra.craftfall.biome.BiomeDef def =
                                            com.calvetra.craftfall.biome.CFBiomes.ALL.get(idx);
                                    net.minecraft.server.level.ServerPlayer who =
                                            ctx.getSource().getPlayerOrException();
                                    // The plate is chosen from the caller's x alone, and the event
                                    // always runs in the overworld. An admin standing in another
                                    // dimension still targets the overworld plate at that x.
                                    com.calvetra.craftfall.CraftfallHooks.at(who.getX())
                                            .startEvent(ctx.getSource().getServer(),
                                                    ctx.getSource().getServer().overworld(), def);
                                    return 1;
                                })))
                .then(Commands.literal("event").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("start")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String id = StringArgumentType.getString(ctx, "id");
                                            // Matches ids ignoring case and takes the first match
                                            // in list order; an unknown id fails with 0.
                                            com.calvetra.craftfall.biome.BiomeDef def =
                                                    com.calvetra.craftfall.biome.CFBiomes.ALL.stream()
                                                            .filter(b -> b.id().equalsIgnoreCase(id)).findFirst().orElse(null);
                                            if (def == null) {
                                                ctx.getSource().sendFailure(Component.literal(
                                                        "Unknown event. Try: moonlit_veil, verdant_surge, cinderfall"));
                                                return 0;
                                            }
                                            // Run on the plate you're standing on.
                                            net.minecraft.server.level.ServerPlayer caller =
                                                    ctx.getSource().getPlayerOrException();
                                            com.calvetra.craftfall.CraftfallHooks.at(caller.getX())
                                                    .startEvent(ctx.getSource().getServer(),
                                                            ctx.getSource().getServer().overworld(), def);
                                            return 1;
                                        })))
                        .then(Commands.literal("stop")
                                .executes(ctx -> {
                                    net.minecraft.server.level.ServerPlayer caller =
                                            ctx.getSource().getPlayerOrException();
                                    // Ends whatever event runs on the overworld plate at the
                                    // caller's x, again chosen by x alone.
                                    com.calvetra.craftfall.CraftfallHooks.at(caller.getX())
                                            .endEvent(ctx.getSource().getServer(),
                                                    ctx.getSource().getServer().overworld());
                                    return 1;
                                }))));

        // Unprefixed aliases: same action, same suggestions, same permission,
        // each built from the real node under /cf.
        if (ALIASES) {
            // Each line builds a top-level command from the named cf child. The three-argument
            // calls rename it, so /materials mirrors /cf material and /gold mirrors /cf cash.
            alias(event, cf, "progress");
            alias(event, cf, "party");
            alias(event, cf, "material", "materials");
            alias(event, cf, "level");
            alias(event, cf, "cash", "gold");
            alias(event, cf, "biome");
            alias(event, cf, "merchant");
            alias(event, cf, "clean");
            alias(event, cf, "event");
        }
    }

    /** Registers a top-level command that is a verbatim alias of {@code cf <child>}. */
    private static void alias(RegisterCommandsEvent event,
                              LiteralCommandNode<CommandSourceStack> root, String child) {
        // Uses the child's own name as the alias name.
        alias(event, root, child, child);
    }

    private static void alias(RegisterCommandsEvent event,
                              LiteralCommandNode<CommandSourceStack> root, String child, String name) {
        // An absent child makes this return without registering anything.
        CommandNode<CommandSourceStack> target = root.getChild(child);
        if (target == null) return;
        // Only the child's own requirement is copied, not the permission check on the cf root. A
        // child with no requirement of its own, such as party, progress or cash, therefore gives
        // an alias usable without permission level 2.
        LiteralArgumentBuilder<CommandSourceStack> built = Commands.literal(name)
                .requires(target.getRequirement());
        // The child's executor is copied only when it has one, so an alias of a branch-only node,
        // such as event, runs only through its subcommands.
        if (target.getCommand() != null) built.executes(target.getCommand());
        for (CommandNode<CommandSourceStack> grandchild : target.getChildren()) {
            // The grandchildren are the same node objects that sit under cf, now shared by two
            // parents, so both commands parse and run through identical arguments and suggestions.
            built.then(grandchild);
        }
        event.getDispatcher().register(built);
    }

    /** Removes block, item and text displays within 256 blocks of the caller. */
    private static int sweepDisplays(net.minecraft.commands.CommandSourceStack src)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Works in the caller's level only and skips the caller itself.
        ServerPlayer caller = src.getPlayerOrException();
        net.minecraft.server.level.ServerLevel level = caller.serverLevel();
        // 256 squared, 65,536, compared with the squared distance so no square root is taken. An
        // entity 200 blocks away has 40,000 and is removed if it is a display; one 300 away has
        // 90,000 and is kept.
        double reach = 256 * 256;
        int removed = 0;
        for (net.minecraft.world.entity.Entity e : com.calvetra.craftfall.util.Entities.snapshot(level)) {
            if (e == caller || e.distanceToSqr(caller) > reach) continue;
            net.minecraft.resources.ResourceLocation key =
                    net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            if (key == null) continue;
            // Matching uses the entity type's registry path alone, so a type from any namespace
            // with one of these three paths is removed, and types without a key are skipped. The
            // return value is how many were discarded.
            String path = key.getPath();
            if (!path.equals("block_display") && !path.equals("item_display")
                    && !path.equals("text_display")) continue;
            e.discard();
            removed++;
        }
        return removed;
    }

    private static int placeModel(net.minecraft.commands.CommandSourceStack src, String name,
                                  float scale, String options)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Reached from three branches: the name alone passes scale 1 and empty options, the name
        // with a scale passes empty options, and the full form passes all three. An unknown name
        // fails with 0 before any entity is created.
        ServerPlayer p = src.getPlayerOrException();
        if (!PreviewModels.ALL.contains(name)) {
            src.sendFailure(net.minecraft.network.chat.Component
                    .literal("No preview model called " + name + ". Try /cf model list."));
            return 0;
        }
        com.calvetra.craftfall.entity.ModelPreview entity = com.calvetra.craftfall.registry.CFEntities.MODEL_PREVIEW.get()
                .create(p.serverLevel());
        // A null from create returns 0 without a message.
        if (entity == null) return 0;
        entity.setModelName(name);
        entity.setModelScale(scale);
        int flags = 0;
        // Options are matched by substring on the lower-cased text. "flipground" sets both flags,
        // "FLIP" sets the flip flag, and text with neither sets none; null counts as empty.
        String opt = options == null ? "" : options.toLowerCase(java.util.Locale.ROOT);
        if (opt.contains("flip")) flags |= com.calvetra.craftfall.entity.ModelPreview.OPT_FLIP;
        if (opt.contains("ground")) flags |= com.calvetra.craftfall.entity.ModelPreview.OPT_GROUND;
        entity.setOptions(flags);
        // The model is placed three blocks along the horizontal part of the look vector, at the
        // player's own height, and turned 180 degrees to face them. The look vector has unit
        // length, so looking straight down makes x and z near zero and the model lands almost at
        // the player's feet.
        net.minecraft.world.phys.Vec3 look = p.getLookAngle();
        entity.moveTo(p.getX() + look.x * 3, p.getY(), p.getZ() + look.z * 3, p.getYRot() + 180, 0);
        p.serverLevel().addFreshEntity(entity);
        // The scale is named in the reply only when it is not exactly 1.
        src.sendSuccess(() -> net.minecraft.network.chat.Component.literal("Placed " + name
                + (scale == 1f ? "" : " at " + scale + "x") + ". /cf model clear to remove.")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }
}
