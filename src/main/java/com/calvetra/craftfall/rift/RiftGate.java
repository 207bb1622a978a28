package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.dialogue.AngelicDialogue;
import com.calvetra.craftfall.entity.ModelPreview;
import com.calvetra.craftfall.registry.CFEntities;
import com.calvetra.craftfall.world.CFSweeper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A rift with a door that opens in half a minute.
 *
 * <p>A rift marks the ground and waits. Everyone who wants in right-clicks
 * it, and the door closes at the end of the count with whoever is still
 * queued. Leaving the queue costs nothing.</p>
 *
 * <p>The floor itself is generated the moment the countdown starts, not
 * when it ends, so a bad layout never costs anyone the wait.</p>
 */
public final class RiftGate {

    /** Thirty seconds, in ticks. */
    public static final int LIFETIME_TICKS = 600;
    /**
     * 200 ticks is ten seconds. The queue hears the count with 20 s and 10 s left, and once more
     * on the closing tick.
     */
    private static final int ANNOUNCE_EVERY = 200;
    /** How close to the gate you must be to take part. */
    public static final double JOIN_RANGE = 6.0;

    /**
     * Holds every gate still counting down. A gate leaves this list on the tick it fires.
     */
    private static final List<RiftGate> LIVE = new ArrayList<>();

    private final RiftType type;
    private final ServerLevel level;
    private final Vec3 at;
    /**
     * Keyed by UUID, so a player who logs out stays queued but is dropped when UUIDs are resolved.
     * Iteration order is join order.
     */
    private final Set<UUID> queued = new LinkedHashSet<>();
    private final long seed;
    private final RiftFloorplan plan;
    private final int instance;

    private int age;
    private boolean fired;
    /**
     * Null if the entity could not be created. The gate still counts down without a marker.
     */
    private Entity marker;

    private RiftGate(RiftType type, ServerLevel level, Vec3 at, long seed,
                     RiftFloorplan plan, int instance) {
        this.type = type;
        this.level = level;
        this.at = at;
        this.seed = seed;
        this.plan = plan;
        this.instance = instance;
    }

    /** Stands the rift up in the world: a visible angel, named in the rift's own colour. */
    private void spawnMarker() {
        ModelPreview e = CFEntities.MODEL_PREVIEW.get().create(level);
        if (e == null) return;
        e.setModelName("angelic_being123");
        e.setModelScale(1.6f);
        // removeMarker finds markers by this "rift" interaction tag.
        e.setInteraction("rift");
        e.setOptions(ModelPreview.OPT_GROUND);
        e.setCustomName(Component.literal(type.display()).withStyle(type.colour()));
        e.setCustomNameVisible(true);
        e.setInvulnerable(true);
        // The marker stands one block above the gate point.
        e.moveTo(at.x, at.y + 1.0, at.z, 0f, 0f);
        level.addFreshEntity(e);
        CFSweeper.markTemporary(e, "craftfall_temp");
        marker = e;
    }

    private void removeMarker() {
        if (marker != null) {
            marker.discard();
            marker = null;
        }
        // Belt and braces: take any rift marker standing here, not only the
        // one this gate made.
        var box = new AABB(at.x - 4, at.y - 4, at.z - 4, at.x + 4, at.y + 4, at.z + 4);
        for (var ent : level.getEntitiesOfClass(ModelPreview.class, box)) {
            if ("rift".equals(ent.getInteraction())) {
                ent.discard();
            }
        }
    }

    public RiftType type() {
        return type;
    }

    public Vec3 at() {
        return at;
    }

    public long seed() {
        return seed;
    }

    /** Seconds left until the door closes. */
    public int secondsLeft() {
        // Integer division floors, so age 0 gives 30 and age 590 gives 0.
        return Math.max(0, (LIFETIME_TICKS - age) / 20);
    }

    /**
     * Drops a rift at a place, or declines. A second gate will not open
     * within eight blocks of a live one in the same level.
     */
    public static RiftGate drop(RiftType type, ServerLevel level, Vec3 at, long seed) {
        for (RiftGate g : LIVE) {
            // 64 is 8 squared, so this is a plain 8-block distance check.
            if (g.level == level && g.at.distanceToSqr(at) < 64.0) {
                return null;
            }
        }
        // Generated first, with up to 8 seeds, so a floor that can't be built never takes a carver
        // instance.
        RiftFloorplan plan = RiftFloorplan.generate(type, seed, 8);
        if (plan == null) {
            return null;
        }
        int instance = RiftCarver.allocate();
        if (instance < 0) {
            return null;
        }
        // The floor starts building now, so it has the whole countdown to
        // finish before the queue closes.
        if (!RiftCarver.begin(instance, plan)) {
            // The instance was taken above, so it is handed back on any failure after that point.
            RiftCarver.release(instance);
            return null;
        }
        RiftGate gate = new RiftGate(type, level, at, seed, plan, instance);
        gate.spawnMarker();
        LIVE.add(gate);
        level.players().forEach(p -> p.sendSystemMessage(Component
                .literal("A rift has torn open: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(type.display()).withStyle(type.colour()))
                .append(Component.literal(" — right-click it within 30 seconds to enter.")
                        .withStyle(ChatFormatting.GRAY))));
        return gate;
    }

    /** The nearest live gate this player could still join, or null. */
    public static RiftGate near(ServerPlayer player) {
        RiftGate best = null;
        // Starts at the join range squared (36), so only gates within 6 blocks count. The closest
        // wins, and a tie goes to the later gate in LIVE.
        double bestDist = JOIN_RANGE * JOIN_RANGE;
        for (RiftGate g : LIVE) {
            if (g.level != player.level()) {
                continue;
            }
            double d = g.at.distanceToSqr(player.position());
            if (d <= bestDist) {
                bestDist = d;
                best = g;
            }
        }
        return best;
    }

    /** Joins or leaves. */
    public void toggle(ServerPlayer player) {
        // A fired gate ignores clicks, even from a caller still holding a reference to it.
        if (fired) {
            return;
        }
        // remove() returning true means the player was queued, so this click leaves the queue.
        if (queued.remove(player.getUUID())) {
            player.sendSystemMessage(Component.literal("You have left the queue for ")
                    .withStyle(ChatFormatting.GRAY).append(Component.literal(type.display())
                            .withStyle(type.colour())));
            return;
        }
        queued.add(player.getUUID());
        player.sendSystemMessage(Component.literal("You have queued for ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal("\"" + type.display() + "\"")
                        .withStyle(type.colour()))
                .append(Component.literal(" — entering in " + secondsLeft() + "s.")
                        .withStyle(ChatFormatting.GRAY)));
        announceCount();
    }

    private void announceCount() {
        for (ServerPlayer p : resolveQueued(level.getServer())) {
            // true sends the text to the action bar rather than chat.
            p.displayClientMessage(Component.literal(queued.size() + " queued · "
                    + secondsLeft() + "s").withStyle(type.colour()), true);
        }
    }

    private List<ServerPlayer> resolveQueued(MinecraftServer server) {
        List<ServerPlayer> out = new ArrayList<>(queued.size());
        for (UUID id : queued) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    /** The door opens. */
    private void fire(MinecraftServer server) {
        // Set first, so any click during the opening is ignored.
        fired = true;
        removeMarker();
        List<ServerPlayer> going = resolveQueued(server);
        if (going.isEmpty()) {
            // With nobody online to go, the instance is handed back.
            RiftCarver.release(instance);
            level.players().forEach(p -> p.sendSystemMessage(Component
                    .literal("The rift closed with nobody inside.")
                    .withStyle(ChatFormatting.DARK_GRAY)));
            return;
        }
        if (!RiftCarver.isReady(instance)) {
            // Walking into an unfinished floor is worse than waiting.
            RiftCarver.release(instance);
            for (ServerPlayer p : going) {
                p.sendSystemMessage(Component.literal(
                        "The rift did not finish forming in time. Nothing was lost.")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        // The instance is not released on this path. It passes to the session along with the plan.
        RiftSession.openFor(server, type, seed, going, instance, plan);
        // Each player who took the gate hears their own opening lines.
        for (ServerPlayer p : going) {
            AngelicDialogue.enteringRift(p, null, type.name());
        }
    }

    // ---------------------------------------------------------------- driver

    private static void tick(MinecraftServer server) {
        if (LIVE.isEmpty()) {
            return;
        }
        // Runs backwards, so removing index i leaves the gates still to visit at the same indices.
        for (int i = LIVE.size() - 1; i >= 0; i--) {
            RiftGate g = LIVE.get(i);
            g.age++;
            if (g.age % ANNOUNCE_EVERY == 0 && !g.queued.isEmpty()) {
                g.announceCount();
            }
            if (g.age >= LIFETIME_TICKS) {
                // Removed before firing, so a fire that throws is not retried every tick.
                LIVE.remove(i);
                try {
                    g.fire(server);
                } catch (Exception ex) {
                    // A rift that fails to open must not take the server tick
                    // down with it: log, tell the queued players, and carry on.
                    System.out.println("[Craftfall] rift gate failed to open: " + ex);
                    for (ServerPlayer p : g.resolveQueued(server)) {
                        p.sendSystemMessage(Component.literal("The rift collapsed before it opened. Nothing was lost.")
                                .withStyle(ChatFormatting.RED));
                    }
                }
            }
        }
    }

    /** A reload must not leave ghost gates firing. */
    public static void clearAll() {
        // Removes markers only. Queued players are dropped along with the list.
        for (RiftGate g : LIVE) {
            g.removeMarker();
        }
        LIVE.clear();
    }

    /**
     * onTick is an instance method, so an Events object must be registered on the bus, not the
     * class.
     */
    public static final class Events {
        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            tick(event.getServer());
        }
    }
}
