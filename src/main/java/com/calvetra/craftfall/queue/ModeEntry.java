package com.calvetra.craftfall.queue;

import com.calvetra.craftfall.abyss.AbyssCarver;
import com.calvetra.craftfall.abyss.AbyssSession;
import com.calvetra.craftfall.inferno.InfernoSession;
import com.calvetra.craftfall.raid.RaidSession;
import com.calvetra.craftfall.stronghold.StrongholdSession;
import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Where each mode's queue is, and how to move a player into it.
 *
 * Each queue-entry opens a session or reuses the one the player already has.
 */
public final class ModeEntry {

    private ModeEntry() {}

    /** Judgement's raid queue. */
    public static Vec3 judgement(ServerPlayer p) {
        // A null session means there is no landing spot, and enter then returns false.
        RaidSession rs = RaidSession.openOrGet(p);
        if (rs == null) return null;
        // Adding 0.5 puts the player at the centre of the block column.
        return new Vec3(rs.originX() + 0.5D, 41, 24.5D);
    }

    /** The Vessel queue. */
    public static Vec3 vessel(ServerPlayer p) {
        InfernoSession run = InfernoSession.openOrGet(p);
        if (run == null) return null;
        double[] e = run.entry();
        return new Vec3(e[0], e[1], e[2]);
    }

    /** The Stronghold queue. */
    public static Vec3 stronghold(ServerPlayer p) {
        StrongholdSession sh = StrongholdSession.openOrGet(p);
        if (sh == null) return null;
        return new Vec3(sh.originX() + 0.5D, 65, 2.5D);
    }

    /** The Abyss, at the entrance of your current level. */
    public static Vec3 abyss(ServerPlayer p) {
        AbyssSession run = AbyssSession.openOrGet(p);
        if (run == null) return null;
        // The player lands at the entrance for the session's current level number, centred on the
        // block in x and z.
        BlockPos e = AbyssCarver.entrance(run.originX(), run.levelNumber());
        return new Vec3(e.getX() + 0.5D, e.getY(), e.getZ() + 0.5D);
    }

    /** The dimension a queue lives in. */
    public static ResourceKey<Level> dimensionOf(AutoQueueData.Queueable m) {
        return switch (m) {
            case JUDGEMENT -> CFWorld.JUDGEMENT;
            case VESSEL -> CFWorld.INFERNO;
            case STRONGHOLD -> CFWorld.STRONGHOLD;
            case ABYSS -> CFWorld.ABYSS;
        };
    }

    /** Move the player into a mode's queue. False when there is no server, no landing spot or no
     *  target world. */
    public static boolean enter(ServerPlayer p, AutoQueueData.Queueable mode) {
        MinecraftServer server = p.getServer();
        if (server == null) return false;
        // These switches over Queueable have no default, so a new mode must be added here and in
        // dimensionOf or they will not compile. The landing spot is resolved first, which opens or
        // reuses a session even if the target world then turns out to be missing.
        Vec3 at = switch (mode) {
            case JUDGEMENT -> judgement(p);
            case VESSEL -> vessel(p);
            case STRONGHOLD -> stronghold(p);
            case ABYSS -> abyss(p);
        };
        if (at == null) return false;
        ServerLevel dest = server.getLevel(dimensionOf(mode));
        if (dest == null) return false;
        // The player arrives with zero velocity, keeps the current facing, and no post-transition
        // action runs.
        p.changeDimension(new DimensionTransition(dest, at, Vec3.ZERO,
                p.getYRot(), p.getXRot(), DimensionTransition.DO_NOTHING));
        return true;
    }
}
