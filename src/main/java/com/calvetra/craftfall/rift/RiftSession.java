package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.abyss.AbyssRecords;
import com.calvetra.craftfall.boss.BossTelegraph;
import com.calvetra.craftfall.leaderboard.Leaderboards;
import com.calvetra.craftfall.lobby.CraftwarsEntry;
import com.calvetra.craftfall.milestone.Milestones;
import com.calvetra.craftfall.player.LevelSystem;
import com.calvetra.craftfall.player.PlayerSync;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * One party, one rift — from entrance to cleared.
 *
 * <p>The session owns the state that outlives any single room: which rooms are cleared,
 * where the levers are and which have been pulled. Population, bestiary, parkour and the
 * boss itself are delegated to their own classes, so this one is about <em>sequencing</em>.
 *
 * <p>Every interior door is set shut at entry time and only opens once the room it leads
 * from is cleared, so a rift is paced by its rooms.
 */
public final class RiftSession {

    /**
     * Shared by every session. close() removes entries, so the tick loops walk a copy rather than
     * this list.
     */
    private static final List<RiftSession> ACTIVE = new ArrayList<>();

    public static List<RiftSession> active() {
        return ACTIVE;
    }

    private final RiftType type;
    private final RiftFloorplan plan;
    private final int instance;
    private final UUID leader;
    private final Set<UUID> members = new LinkedHashSet<>();

    /**
     * Rooms that hold a lever. Its size is the lever target, so an empty list means the boss is
     * gated only by cleared rooms.
     */
    private final List<Integer> leverRooms;
    private final Set<Integer> leversPulled = new LinkedHashSet<>();
    private final BitSet cleared = new BitSet();
    private final BitSet populated = new BitSet();
    /**
     * Room index to step count from the entrance. Filled by measureDepths and read when
     * populating.
     */
    private final Map<Integer, Integer> depth = new HashMap<>();
    private boolean finished;
    /**
     * Wall-clock start time. complete() turns the elapsed time into the clear time.
     */
    private final long startedMillis = System.currentTimeMillis();
    /** The boss encounter, once spawned; null until then. */
    private RiftBoss.Phase bossPhase;

    public RiftBoss.Phase bossPhase() {
        return bossPhase;
    }

    private RiftSession(RiftType type, RiftFloorplan plan, int instance, UUID leader,
            List<ServerPlayer> party, List<Integer> leverRooms) {
        this.type = type;
        this.plan = plan;
        this.instance = instance;
        this.leader = leader;
        this.leverRooms = leverRooms;
        for (ServerPlayer p : party) {
            members.add(p.getUUID());
        }
    }

    public RiftType type() { return type; }
    public RiftFloorplan plan() { return plan; }
    public int instance() { return instance; }
    public UUID leader() { return leader; }
    public Set<UUID> members() { return members; }
    public int leverTarget() { return leverRooms.size(); }

    /** Index of the parkour room, -1 if this rift has none; parkourTick counts its progress. */
    private int parkourRoom = -1;
    private int parkourTick;

    // --- lifecycle --------------------------------------------------------

    /** Carves a rift for {@code party} and drops them at the entrance. Null if there is
     *  nobody to send, no floorplan, or the rift level is missing. */
    public static RiftSession openFor(MinecraftServer server, RiftType type, long seed,
            List<ServerPlayer> party, int instance, RiftFloorplan plan) {
        if (party.isEmpty() || plan == null) {
            return null;
        }
        ServerLevel level = server.getLevel(CFWorld.RIFT);
        if (level == null) {
            tell(party, "The rift collapsed as it formed. Nothing was lost.", ChatFormatting.RED);
            // No session will exist to close this instance, so it is handed back here.
            RiftCarver.release(instance);
            return null;
        }

        // Lever rooms are only picked for rift types with a positive lever count.
        List<Integer> levers = type.leverCount() > 0
                ? plan.pickLeverRooms(type.leverCount(), seed) : List.of();
        // The first player in the party becomes the leader.
        RiftSession session = new RiftSession(type, plan, instance, party.get(0).getUUID(), party, levers);
        // The session joins the list before the rooms are built, so it exists before any door or
        // boss callback can reach it.
        ACTIVE.add(session);

        // Depths must exist before populateRooms, which passes them to RiftPopulate.fill.
        session.measureDepths();
        session.sealAllDoors(level);
        session.populateRooms(level, seed);
        // This runs after populateRooms so it can undo any cleared or populated bit that step set
        // on the parkour room.
        session.prepareSetPieces(level, seed);
        RiftLevers.place(level, session, levers);
        // Opening the entrance comes last, after every door was sealed. With no levers and a boss
        // room beside the entrance, this call already spawns the boss.
        session.markCleared(level, plan.entranceIndex(), false);

        Vec3 landing = session.entranceSpawn();
        for (ServerPlayer p : party) {
            p.teleportTo(level, landing.x, landing.y, landing.z, Set.of(), p.getYRot(), p.getXRot());
            PlayerSync.resync(p);
            p.sendSystemMessage(Component.literal("You step into ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("\"" + type.display() + "\"").withStyle(type.colour())));
        }
        if (session.leverTarget() > 0) {
            session.tellParty(server, "This labyrinth hides " + session.leverTarget()
                    + " levers. The final door will not open until every one is pulled.",
                    ChatFormatting.YELLOW);
        }
        return session;
    }

    /** World-space landing point: the middle of the entrance room on its floor. */
    public Vec3 entranceSpawn() {
        RiftFloorplan.Placed e = plan.rooms().get(plan.entranceIndex());
        int ox = RiftCarver.originX(instance);
        // Floorplan cells are 16 blocks wide, and only x is shifted by the instance origin. For
        // example, a room at x=4 with width 2 lands at ox + (4 + 1) * 16 = ox + 80.
        double x = ox + (e.x + e.width() / 2.0) * 16.0;
        double z = (e.y + e.height() / 2.0) * 16.0;
        // The landing height is always y = 65.
        return new Vec3(x, 65.0, z);
    }

    public void close(MinecraftServer server) {
        // The session leaves the list and is flagged finished before any cleanup, so both tick
        // loops skip it from here on.
        ACTIVE.remove(this);
        finished = true;
        // Players are sent out before the cell's mobs and blocks are cleared.
        evacuate(server);
        ServerLevel level = server.getLevel(CFWorld.RIFT);
        if (level != null) {
            RiftPopulate.despawnAll(level, instance);
            RiftParkour.clearGhasts(level, instance);
            RiftCarver.clear(level, instance);
        }
        RiftLevers.forget(instance);
        // The instance is released last, once everything in it is gone.
        RiftCarver.release(instance);
    }

    /** Sends members still in the rift back out. */
    private void evacuate(MinecraftServer server) {
        for (UUID id : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Members who are offline or already outside the rift are left alone.
            if (p == null || !p.level().dimension().equals(CFWorld.RIFT)) {
                continue;
            }
            // The try sits inside the loop, so one failed exit does not stop the rest of the party
            // from leaving.
            try {
                CraftwarsEntry.placeNow(p);
                p.sendSystemMessage(Component.literal("You step back out of the rift.")
                        .withStyle(ChatFormatting.GRAY));
            } catch (Exception e) {
                System.out.println("[Craftfall] rift exit failed for "
                        + p.getGameProfile().getName() + ": " + e);
            }
        }
    }

    private void tellParty(MinecraftServer server, String msg, ChatFormatting colour) {
        for (UUID id : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                p.sendSystemMessage(Component.literal(msg).withStyle(colour));
            }
        }
    }

    private static void tell(List<ServerPlayer> party, String msg, ChatFormatting colour) {
        for (ServerPlayer p : party) {
            p.sendSystemMessage(Component.literal(msg).withStyle(colour));
        }
    }

    // --- construction helpers --------------------------------------------

    /** Depth-from-entrance per room, so difficulty can rise with distance. */
    private void measureDepths() {
        depth.clear();
        depth.put(plan.entranceIndex(), 0);
        // putIfAbsent keeps the first depth a room is given. When bfsOrder runs outward from the
        // entrance, that is its shortest distance.
        for (int i : plan.bfsOrder()) {
            // A room never reached through a door reads as depth 0 here.
            int here = depth.getOrDefault(i, 0);
            for (RiftFloorplan.Door d : plan.rooms().get(i).doors) {
                depth.putIfAbsent(d.to(), here + 1);
            }
        }
    }

    /** Every interior door starts shut. */
    private void sealAllDoors(ServerLevel level) {
        for (int i = 0; i < plan.rooms().size(); i++) {
            for (RiftFloorplan.Door d : plan.rooms().get(i).doors) {
                if (d.to() < i) {
                    continue; // the far end seals the shared opening too
                }
                RiftCarver.setDoor(level, instance, type, d, false);
            }
        }
    }

    private void prepareSetPieces(ServerLevel level, long seed) {
        for (int i = 0; i < plan.rooms().size(); i++) {
            RiftFloorplan.Placed room = plan.rooms().get(i);
            // If several rooms qualify, the last one becomes parkourRoom and owns parkourFx.
            if (RiftBestiary.isParkour(type, room.template)) {
                RiftParkour.build(level, instance, plan, i, seed);
                RiftParkour.addGhasts(level, instance, plan, i, 3);
                parkourRoom = i;
                parkourFx = new BossTelegraph(level, 64, Blocks.MAGMA_BLOCK);
                // The room opens only once the parkour is done, so it must never be "cleared"
                // by the monster count.
                cleared.clear(i);
                populated.clear(i);
            }
        }
    }

    private BossTelegraph parkourFx;

    /** Wakes the boss once the party can reach it — a cleared room has a door into it, and
     *  every lever is pulled when the rift has them. Called whenever either changes. */
    private void spawnBossIfDue(ServerLevel level) {
        // The boss spawns at most once per session.
        if (bossPhase != null) {
            return;
        }
        int boss = plan.bossIndex();
        // A negative index means the plan has no boss room.
        if (boss < 0) {
            return;
        }
        if (leverTarget() > 0 && leversPulled.size() < leverTarget()) {
            return;
        }
        boolean reachable = false;
        // The boss counts as reachable when any cleared room has a door leading into it.
        for (int i = 0; i < plan.rooms().size() && !reachable; i++) {
            if (!cleared.get(i)) {
                continue;
            }
            for (RiftFloorplan.Door d : plan.rooms().get(i).doors) {
                if (d.to() == boss) {
                    reachable = true;
                    break;
                }
            }
        }
        if (!reachable) {
            return;
        }
        bossPhase = RiftBoss.spawn(level, this);
        tellParty(level.getServer(), "Something stirs beyond the door.", ChatFormatting.DARK_RED);
    }

    private void populateRooms(ServerLevel level, long seed) {
        List<Integer> emptyRooms = new ArrayList<>();
        for (int i = 0; i < plan.rooms().size(); i++) {
            // The entrance and boss rooms never get monsters.
            if (i == plan.entranceIndex() || i == plan.bossIndex()) {
                continue; // safe landing, and the boss waits for the while
            }
            int placed = RiftPopulate.fill(level, instance, plan, i,
                    depth.getOrDefault(i, 1), seed);
            if (placed > 0) {
                populated.set(i);
            } else if (!RiftBestiary.isParkour(type, plan.rooms().get(i).template)) {
                // Nothing was placed here, so this room can never clear the way everything else
                // does; count it now or the rift never finishes.
                emptyRooms.add(i);
            }
        }
        // Empty rooms are marked cleared quietly, since nothing in them could ever die to clear
        // them.
        for (int i : emptyRooms) {
            markCleared(level, i, false);
        }
    }

    // --- per-tick orchestration ------------------------------------------

    /** Marks a room cleared and opens its doors. The entrance may be re-marked. */
    private void markCleared(ServerLevel level, int roomIndex, boolean announce) {
        // Other rooms return early here, so their doors and the boss check run only once. The
        // entrance goes through again.
        if (cleared.get(roomIndex) && roomIndex != plan.entranceIndex()) {
            return;
        }
        cleared.set(roomIndex);

        // A door into the boss room stays shut until every lever is pulled.
        int boss = plan.bossIndex();
        // With no levers the target is 0, so this is always true.
        boolean leversDone = leversPulled.size() >= leverTarget();
        for (RiftFloorplan.Door d : plan.rooms().get(roomIndex).doors) {
            // Boss doors skipped here are opened later by pullLever once the last lever is pulled.
            if (d.to() == boss && !leversDone) {
                continue;
            }
            RiftCarver.setDoor(level, instance, type, d, true);
        }
        spawnBossIfDue(level);
        if (announce) {
            tellParty(level.getServer(), "The way onward opens.", ChatFormatting.GRAY);
        }
    }

    // --- levers -----------------------------------------------------------

    /** A lever was thrown. Opens the boss door once all are pulled. */
    public void pullLever(ServerLevel level, int roomIndex, ServerPlayer by) {
        if (!leverRooms.contains(roomIndex)) {
            return;
        }
        // Pulling the same lever twice does nothing, so the final branch below runs only once.
        if (!leversPulled.add(roomIndex)) {
            return;
        }
        int have = leversPulled.size();
        int want = leverTarget();
        tellParty(level.getServer(), by.getGameProfile().getName() + " pulled a lever \u2014 "
                + have + " of " + want + ".",
                have >= want ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
        if (have < want) {
            return;
        }
        tellParty(level.getServer(), "Every lever is pulled. The final door grinds open.", ChatFormatting.GREEN);
        // Open the boss doors from every cleared room, then raise the boss.
        int boss = plan.bossIndex();
        // These are the boss doors that markCleared skipped earlier for rooms cleared before the
        // levers were done.
        for (int i = 0; i < plan.rooms().size(); i++) {
            if (cleared.get(i)) {
                for (RiftFloorplan.Door d : plan.rooms().get(i).doors) {
                    if (d.to() == boss) {
                        RiftCarver.setDoor(level, instance, type, d, true);
                    }
                }
            }
        }
        spawnBossIfDue(level);
    }

    // --- events / reaping -------------------------------------------------

    private static void tickAll(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        // The checks run every 10th server tick, which is twice a second at 20 ticks per second.
        if (server.getTickCount() % 10 != 0) return;
        // Reap rifts whose party has all left, regardless of populate/boss state.
        for (RiftSession s : new ArrayList<>(ACTIVE)) {
            boolean anyone = false;
            for (UUID id : s.members) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p != null && p.level().dimension().equals(CFWorld.RIFT)) {
                    anyone = true;
                    break;
                }
            }
            if (!anyone) {
                s.close(server);
            }
        }
        ServerLevel level = server.getLevel(CFWorld.RIFT);
        if (level == null) {
            return;
        }
        for (RiftSession s : new ArrayList<>(ACTIVE)) {
            if (s.finished) {
                continue;
            }
            // A populated room clears when its monsters are gone.
            for (int i = s.populated.nextSetBit(0); i >= 0; i = s.populated.nextSetBit(i + 1)) {
                if (s.cleared.get(i)) {
                    continue;
                }
                // RiftPopulate.liveIn reports how many of the room's monsters are still alive. The
                // room clears at zero or below.
                if (RiftPopulate.liveIn(level, s.instance, i) <= 0) {
                    s.markCleared(level, i, true);
                }
            }
            RiftContain.keepInRooms(level, s.plan(), s.instance);
            // The parkour room opens once RiftParkour reports it done.
            if (s.parkourRoom >= 0 && !s.cleared.get(s.parkourRoom)) {
                // This counts 10-tick steps, not server ticks, and only while the room is still
                // uncleared.
                s.parkourTick++;
                // A true result means the parkour is done. The ghasts and effects are then removed
                // before the room opens.
                if (RiftParkour.tick(level, s, s.parkourRoom, s.parkourFx, s.parkourTick)) {
                    RiftParkour.clearGhasts(level, s.instance);
                    s.parkourFx.clear();
                    s.markCleared(level, s.parkourRoom, true);
                    s.tellParty(server, "The watchers fade. The way is open.", ChatFormatting.GOLD);
                }
            }
        }
    }

    /** Boss phases are driven every tick, not at the slower cadence of {@link #tickAll}. */
    private static void tickBosses(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        ServerLevel level = server.getLevel(CFWorld.RIFT);
        if (level == null) {
            return;
        }
        for (RiftSession s : new ArrayList<>(ACTIVE)) {
            if (s.finished || s.bossPhase == null) {
                continue;
            }
            RiftBoss.tick(level, s, s.bossPhase);
            // complete() closes the session, which removes it from ACTIVE. Iterating over a copy
            // keeps this loop valid.
            if (s.bossPhase.beaten) {
                s.complete(server);
            }
        }
        // This runs once per tick for the whole rift level, not once per session.
        RiftContain.fastBullets(level);
    }
    /** Called once the boss is beaten. Pays the cleared rift out, sends them home, and frees
     *  the cell for the next party. */
    private void complete(MinecraftServer server) {
        if (finished) {
            return;
        }
        // Milliseconds divided by 50 gives 20-per-second ticks. For example, 90 s = 90000 ms gives
        // 1800.
        long took = (System.currentTimeMillis() - startedMillis) / 50L;
        tellParty(server, "\"" + type.display() + "\" is cleared in "
                + AbyssRecords.format(took) + ".",
                ChatFormatting.GOLD);

        for (UUID id : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Members who are offline at completion get no rewards.
            if (p == null) {
                continue;
            }
            // Pay XP, move the boards, count the milestone.
            Leaderboards.submit(p, Leaderboards.riftBoard(type), took);
            Leaderboards.increment(p, Leaderboards.keeperBoard(type), 1L);
            String riftKey = "rift_" + type.name().toLowerCase(Locale.ROOT);
            Milestones.add(p, riftKey, 1L);

            int lvl = p.getData(CFAttachments.PLAYER_DATA).getLevel();
            // levelsWorth = max(3, round(2400 / max(50, lvl))). Level 10 gives 48, level 100 gives
            // 24, and level 1000 rounds 2.4 to 2, which is then raised to the floor of 3.
            int levelsWorth = Math.max(3, (int) Math.round(2400.0 / Math.max(50, lvl)));
            long xp = 0;
            // The reward is the XP needed for the next levelsWorth levels, starting from the
            // player's current level.
            for (int i = 0; i < levelsWorth; i++) {
                xp += LevelSystem.xpForNext(lvl + i);
            }
            LevelSystem.award(p, xp);
            // Gear from the kind of rift it was.
            RiftLoot.grant(p, type);

            p.sendSystemMessage(Component.literal("The rift pays out: +" + xp + " experience")
                    .withStyle(ChatFormatting.GREEN));
            System.out.println("[Craftfall] milestone " + riftKey + " +1 for "
                    + p.getGameProfile().getName() + " (now "
                    + Milestones.of(p).get(riftKey)
                    + ", as " + p.getData(CFAttachments.PLAYER_DATA)
                    .getPlayerClass() + ")");
        }
        close(server);
    }

    public static void clearAll() {
        // This only empties the list. close() is not run, so nothing is despawned, cleared or
        // released.
        ACTIVE.clear();
    }

    public static final class Events {

        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            // Reaping runs first, so a rift closed this tick is not boss-ticked.
            tickAll(event.getServer());
            tickBosses(event.getServer());
        }

        /** Tells RiftBoss when a tagged rift boss dies. */
        @SubscribeEvent
        public void onBossDeath(LivingDeathEvent event) {
            // Only deaths of entities carrying this tag are passed on to RiftBoss.
            if (!event.getEntity().getTags().contains("craftfall_rift_boss")) {
                return;
            }
            RiftBoss.noteDeath(event.getEntity().getUUID());
        }
    }
}
