/*
 * Builds spruce jetties at the frontier docks and turns a right-click on a dock bell into a ship
 * placed past the jetty, with the ringer put at the helm. Three static collections share the fleet
 * state. BOAT_OF links each player to their latest summoned boat, LAST_CREWED holds the last game
 * time each tracked boat had a player aboard, and DESTROYED marks tracked boats that left the
 * level for good. Every 100 server ticks the tick handler runs due rescues, refreshes or scuttles
 * boats, then drops player links to boats no longer tracked.
 */
package com.calvetra.craftfall.frontier;

import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.ship.ShipEntity;
import com.calvetra.craftfall.util.Notices;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.FrontierBuilder;
import com.calvetra.craftfall.world.FrontierIslands;
import com.calvetra.craftfall.world.Hardmode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The dock bells. Ring one and your ship of the highest tier you have earned
 * arrives — a Sloop from the start, Brigantine at level 100, Galleon once
 * hardmode is unlocked. Sneaking gets you the Sloop whatever you own.
 * A boat left without a player aboard for two minutes is scuttled.
 */
public class Harbour {

    /** Tag on every boat summoned at a dock bell. */
    public static final String RENTAL_TAG = "craftfall_rental_boat";

    // Two minutes without a player aboard before the boat is scuttled.
    private static final long IDLE_TICKS = 20 * 120;

    /** A player's bell rings closer together than this, in milliseconds, are ignored. */
    private static final long BELL_QUIET_MS = 3000L;

    /**
     * Player UUID to the UUID of the boat last summoned for them, one per player, so a new ring
     * replaces the link.
     */
    private static final Map<UUID, UUID> BOAT_OF = new HashMap<>();
    /**
     * Boat UUID to the game time it last had a player aboard, or was summoned or loaded; a boat
     * counts as tracked exactly while it has an entry here.
     */
    private static final Map<UUID, Long> LAST_CREWED = new HashMap<>();
    /** Tracked boats destroyed since the last check, dropped from LAST_CREWED at that check. */
    private static final Set<UUID> DESTROYED = new HashSet<>();

    private static final int FLAG = 48;

    // ---- The dock ----

    /** Build every dock whose jetty reaches into the chunk at minX, minZ. */
    public static void maybeBuildDock(ServerLevel level, int minX, int minZ) {
        // A jetty crossing chunk borders passes this test for each chunk it touches, so its blocks
        // are placed again on each such call.
        for (FrontierIslands.Dock d : FrontierIslands.docks()) {
            if (touches(d, minX, minZ)) buildDock(level, d);
        }
    }

    /**
     * Takes the bounding box of the bell and the jetty's four corners (s of -3 and 12, w of -1 and
     * 1) and tests it against the 16x16 chunk. With the shore at x 100, z 200 and direction (1,
     * 0), the corners span x 97..112 and z 199..201, so the chunk at minX 96 matches on x.
     */
    private static boolean touches(FrontierIslands.Dock d, int minX, int minZ) {
        int loX = d.bell().getX(), hiX = loX, loZ = d.bell().getZ(), hiZ = loZ;
        // The direction turned a quarter turn gives the across-jetty axis, so w steps sideways
        // while s steps along the jetty.
        double px = -d.dirZ(), pz = d.dirX();
        for (int s : new int[]{-3, 12}) {
            for (int w : new int[]{-1, 1}) {
                int x = (int) Math.round(d.shore().getX() + d.dirX() * s + px * w);
                int z = (int) Math.round(d.shore().getZ() + d.dirZ() * s + pz * w);
                loX = Math.min(loX, x); hiX = Math.max(hiX, x);
                loZ = Math.min(loZ, z); hiZ = Math.max(hiZ, z);
            }
        }
        // The box bounds are inclusive and the chunk's upper edge is exclusive at min + 16.
        return hiX >= minX && loX < minX + 16 && hiZ >= minZ && loZ < minZ + 16;
    }

    private static void buildDock(ServerLevel level, FrontierIslands.Dock d) {
        int sea = CFWorld.FRONTIER_SEA;
        int deckY = sea + 1;
        double dx = d.dirX(), dz = d.dirZ();
        double px = -dz, pz = dx;
        BlockState deck = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState post = Blocks.SPRUCE_FENCE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // Sixteen planks long and three wide, with spruce posts down to the
        // seabed under both edges every fourth plank.
        for (int s = -3; s <= 12; s++) {
            // Clearing two blocks above each plank leaves standing room on the deck.
            for (int w = -1; w <= 1; w++) {
                int x = (int) Math.round(d.shore().getX() + dx * s + px * w);
                int z = (int) Math.round(d.shore().getZ() + dz * s + pz * w);
                level.setBlock(new BlockPos(x, deckY, z), deck, FLAG);
                level.setBlock(new BlockPos(x, deckY + 1, z), air, FLAG);
                level.setBlock(new BlockPos(x, deckY + 2, z), air, FLAG);
                // Posts go only under the two edges (w of -1 and 1) at s of 4, 8 and 12; s > 0
                // keeps them off the landward end.
                if (w != 0 && s > 0 && s % 4 == 0) {
                    // Each post fills from one above the terrain height up to just under the deck;
                    // where terrain reaches the deck the loop places nothing.
                    int bed = FrontierBuilder.heightAt(x, z);
                    for (int y = bed + 1; y < deckY; y++) level.setBlock(new BlockPos(x, y, z), post, FLAG);
                }
            }
        }
        // Two lanterns on posts at the far end of the jetty.
        for (int w = -1; w <= 1; w += 2) {
            // At s = 12, the last plank, a post is set on the deck and a lantern on top, filling
            // the air cleared above.
            int x = (int) Math.round(d.shore().getX() + dx * 12 + px * w);
            int z = (int) Math.round(d.shore().getZ() + dz * 12 + pz * w);
            level.setBlock(new BlockPos(x, deckY + 1, z), post, FLAG);
            level.setBlock(new BlockPos(x, deckY + 2, z), Blocks.LANTERN.defaultBlockState(), FLAG);
        }
        // The bell itself.
        level.setBlock(d.bell(), Blocks.BELL.defaultBlockState(), FLAG);
    }

    /**
     * Needs an exact position match, so a bell placed anywhere else gives null and summons
     * nothing.
     */
    private static FrontierIslands.Dock dockAt(BlockPos pos) {
        for (FrontierIslands.Dock d : FrontierIslands.docks()) if (d.bell().equals(pos)) return d;
        return null;
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server-side player passes, so summoning happens once.
        if (!(event.getEntity() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(CFWorld.FRONTIER)) return;
        if (!level.getBlockState(event.getPos()).is(Blocks.BELL)) return;
        FrontierIslands.Dock dock = dockAt(event.getPos());
        if (dock == null) return;
        // Rings closer than three seconds apart are ignored.
        if (!Notices.allow(sp, "harbour_bell", BELL_QUIET_MS)) return;
        summonBoat(level, sp, dock);
    }

    // ---- The fleet ----

    private static EntityType<ShipEntity> shipFor(ServerPlayer player) {
        // Sneaking wins over hardmode, and hardmode wins over level, so a hardmode player gets a
        // Galleon at any level unless sneaking.
        if (player.isShiftKeyDown()) return CFEntities.SLOOP.get();
        if (Hardmode.isUnlocked(player)) return CFEntities.GALLEON.get();
        int lvl = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        // Level 99 gives a Sloop, level 100 a Brigantine.
        return lvl >= 100 ? CFEntities.BRIGANTINE.get() : CFEntities.SLOOP.get();
    }

    private static void summonBoat(ServerLevel level, ServerPlayer player, FrontierIslands.Dock dock) {
        // The old link is dropped first. A crewed or unloaded old boat keeps its LAST_CREWED
        // entry, so the idle check still ends it later.
        UUID old = BOAT_OF.remove(player.getUUID());
        if (old != null) {
            Entity prev = level.getEntity(old);
            if (prev != null && !crewed(prev)) {
                LAST_CREWED.remove(old);
                // An empty previous ship is scuttled; anything else is just removed.
                if (prev instanceof ShipEntity ss) ss.scuttle();
                else prev.discard();
            }
            // A boat with a player aboard is left alone.
        }

        // If creation fails the player is left with no linked boat.
        ShipEntity ship = shipFor(player).create(level);
        if (ship == null) return;

        // Placed out past the end of the jetty, bow pointing away from shore.
        double out = 15 + ship.kind.halfLen;
        double x = dock.shore().getX() + 0.5 + dock.dirX() * out;
        double z = dock.shore().getZ() + 0.5 + dock.dirZ() * out;
        // atan2(-dirX, dirZ) follows Minecraft yaw: direction (0, 1) gives 0 degrees and (1, 0)
        // gives -90, so the bow faces seaward.
        float yaw = (float) Math.toDegrees(Math.atan2(-dock.dirX(), dock.dirZ()));
        ship.moveTo(x, 61.6, z, yaw, 0);
        ship.setOwner(player.getUUID());
        ship.addTag(RENTAL_TAG);
        // The entry is written before the spawn and removed if the spawn fails, so no boat that
        // never entered the world stays tracked.
        LAST_CREWED.put(ship.getUUID(), level.getGameTime());
        if (!level.addFreshEntity(ship)) {
            LAST_CREWED.remove(ship.getUUID());
            return;
        }
        // Linked only once the boat is in the world.
        BOAT_OF.put(player.getUUID(), ship.getUUID());
        // Put the player straight at the helm.
        if (ship.board(player, player.position())) ship.takeHelm(player);
        player.sendSystemMessage(Component.literal(
                "Your " + ship.kind.display + " is ready. W/S trims the sails, A/D steers,"
                        + " H lets go of the wheel. Walk the deck with WASD and press H beside"
                        + " a cannon to fire. Sneaking goes over the side.")
                .withStyle(ChatFormatting.AQUA));
    }

    // ---- Rescue ----

    private static final Map<UUID, Long> RESCUE = new HashMap<>();

    /** From game time {@code at}, move the player to the nearest dock they
     *  are allowed to use. */
    public static void scheduleRescue(ServerPlayer sp, long at) {
        // One pending rescue per player; scheduling again replaces the time.
        RESCUE.put(sp.getUUID(), at);
    }

    /**
     * Called from the 100-tick check, so a rescue can run up to 100 ticks after its scheduled
     * time.
     */
    private static void runRescues(ServerLevel level) {
        if (RESCUE.isEmpty()) return;
        long now = level.getGameTime();
        // Each entry either waits or is resolved and removed, whether or not a teleport happens.
        RESCUE.entrySet().removeIf(entry -> {
            if (now < entry.getValue()) return false;
            ServerPlayer sp = level.getServer().getPlayerList().getPlayer(entry.getKey());
            // A player who is offline, in another level or riding anything loses the rescue
            // instead of having it retried.
            if (sp == null || sp.level() != level || sp.isPassenger()) return true;
            boolean hm = Hardmode.isUnlocked(sp);
            FrontierIslands.Dock best = null;
            double bestD = Double.MAX_VALUE;
            for (FrontierIslands.Dock d : FrontierIslands.docks()) {
                // Docks with a negative island id, or an id with no island, are open to every
                // player; hardmode-only islands are skipped for players without hardmode.
                if (d.islandId() >= 0) {
                    FrontierIslands.Island i = FrontierIslands.byId(d.islandId());
                    if (i != null && i.hardmodeOnly() && !hm) continue;
                }
                // Squared distance is enough for comparing, and on a tie the earlier dock is kept.
                double dd = sp.distanceToSqr(d.bell().getX(), d.bell().getY(), d.bell().getZ());
                if (dd < bestD) { bestD = dd; best = d; }
            }
            if (best == null) return true;
            // Two blocks from the bell back toward shore. A bell at x 100, z 200 with direction
            // (1, 0) gives x 98.5, z 200.5, and y one above the terrain there.
            double x = best.bell().getX() + 0.5 - best.dirX() * 2, z = best.bell().getZ() + 0.5 - best.dirZ() * 2;
            double y = FrontierBuilder.heightAt((int) Math.floor(x), (int) Math.floor(z)) + 1;
            sp.teleportTo(level, x, y, z, Set.of(), sp.getYRot(), sp.getXRot());
            sp.sendSystemMessage(Component.literal(
                    "You wash up at " + best.islandName() + ".").withStyle(ChatFormatting.GRAY));
            return true;
        });
    }

    /**
     * Only players count as crew, so other passengers do not keep a boat from being scuttled.
     */
    private static boolean crewed(Entity boat) {
        for (Entity e : boat.getPassengers()) if (e instanceof Player) return true;
        return false;
    }

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (!e.getTags().contains(RENTAL_TAG)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // putIfAbsent keeps an existing time; a tagged boat loaded after a restart or clearAll
        // gets a fresh two-minute window from its load.
        LAST_CREWED.putIfAbsent(e.getUUID(), level.getGameTime());
    }

    @SubscribeEvent
    public void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (!e.getTags().contains(RENTAL_TAG)) return;
        Entity.RemovalReason why = e.getRemovalReason();
        // Only removal reasons that destroy the boat mark it, so a boat unloaded with its chunk
        // stays tracked.
        if (why != null && why.shouldDestroy() && LAST_CREWED.containsKey(e.getUUID())) DESTROYED.add(e.getUUID());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // The check runs every 100 ticks, so an idle boat goes between 2400 and 2500 ticks after
        // its last crew.
        if (event.getServer().getTickCount() % 100 != 0) return;
        if (LAST_CREWED.isEmpty() && RESCUE.isEmpty()) return;
        ServerLevel level = event.getServer().getLevel(CFWorld.FRONTIER);
        if (level == null) return;
        long now = level.getGameTime();
        runRescues(level);
        LAST_CREWED.entrySet().removeIf(entry -> {
            Entity boat = level.getEntity(entry.getKey());
            // An unloaded boat keeps its old time, so the time it spent unloaded counts toward
            // idling once it is loaded again.
            if (boat == null) return DESTROYED.contains(entry.getKey());         // not loaded right now
            if (!boat.isAlive()) return true;
            if (crewed(boat)) { entry.setValue(now); return false; }
            // Last crewed at 1000: at 3300 the gap is 2300 and it stays, at 3400 it is scuttled.
            if (now - entry.getValue() < IDLE_TICKS) return false;
            if (boat instanceof ShipEntity ship) ship.scuttle();
            else boat.discard();
            return true;
        });
        // Cleared after the pass so each destroyed mark applies to one check only.
        DESTROYED.clear();
        // Player links are dropped for any boat that has left LAST_CREWED.
        BOAT_OF.values().removeIf(id -> !LAST_CREWED.containsKey(id));
    }

    /** Forgets all tracked boats and pending rescues. */
    public static void clearAll() {
        BOAT_OF.clear();
        LAST_CREWED.clear();
        DESTROYED.clear();
        RESCUE.clear();
    }
}
