package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.compat.VanillaAccess;
import com.calvetra.craftfall.network.TimeStopPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Client side of the time stop: while the player stands inside a zone the
 * world is greyed by a post effect (see shaders/post/timestop.json) and most
 * sounds are muted; entities the server lists as frozen stop ticking on the
 * client. */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public final class TimeStopClient {
    /** An active zone: dimension, centre, radius, wall-clock expiry in
     * milliseconds ({@code endsAt}) and the ids of the entities it freezes. */
    private record Zone(String dim, double x, double y, double z, double r, long endsAt,
            Set<Integer> frozen) {}
    /**
     * Keyed by payload id. A later payload with the same id replaces the zone.
     */
    private static final Map<Integer, Zone> ZONES = new HashMap<>();
    /** True while the grey post effect has been loaded by us. */
    private static boolean greyOn = false;
    /** Tick counter inside a zone: every 40 ticks the grey effect is checked
     * and reloaded if it is gone. */
    private static int greyCheck = 0;

    /** The grey pass itself (see {@code assets/craftfall/shaders/post/timestop.json}). */
    private static final ResourceLocation SHADER = ResourceLocation.fromNamespaceAndPath(
            "craftfall", "shaders/post/timestop.json");

    /** Sound path substrings that still play inside a zone; everything else
     * except MASTER-category sounds is muted. */
    private static final String[] ALLOWED = { "hurt", "damage", "step", "attack", "hit",
            "swing", "sweep", "crit", "strong", "knockback", "death", "land", "fall",
            "jump", "swim", "splash", "timestop", "dialogue" };

    /** Installs or replaces the zone named by the payload; a payload with no
     * ticks left or incomplete geometry removes it instead. */
    public static void receive(TimeStopPayload p) {
        // Geometry is read as x, y, z, radius, so fewer than four values cannot place a zone.
        if (p.ticks() <= 0 || p.geometry().size() < 4) { ZONES.remove(p.id()); return; }
        List<Float> g = p.geometry();
        // Ticks become wall-clock milliseconds at 50 ms per tick, e.g. 200 ticks expires 10 000 ms
        // from now. Expiry therefore does not depend on the client tick rate.
        ZONES.put(p.id(), new Zone(p.dim(), g.get(0), g.get(1), g.get(2), g.get(3),
                System.currentTimeMillis() + p.ticks() * 50L, new HashSet<>(p.frozen())));
    }

    /** Current client dimension id, or empty with no level. */
    private static String dim(Minecraft mc) {
        return mc.level == null ? "" : mc.level.dimension().location().toString();
    }

    /** True while the client player stands inside an unexpired zone of their
     * current dimension. */
    public static boolean inZone() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || ZONES.isEmpty()) return false;
        long now = System.currentTimeMillis();
        String d = dim(mc);
        for (Zone z : ZONES.values()) {
            if (now >= z.endsAt() || !z.dim().equals(d)) continue;
            double dx = mc.player.getX() - z.x(), dy = mc.player.getY() - z.y(), dz = mc.player.getZ() - z.z();
            // Squared distances avoid a square root. A point exactly on the radius counts as
            // inside.
            if (dx * dx + dy * dy + dz * dz <= z.r() * z.r()) return true;
        }
        return false;
    }

    /** Per-tick driver: drops expired zones and keeps the grey effect in step
     * with whether the player is inside a zone. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) ZONES.clear();   // never carry zones across a world change
        long now = System.currentTimeMillis();
        // Expired zones are dropped before inZone() so the grey state below follows only live
        // zones.
        ZONES.values().removeIf(z -> now >= z.endsAt());
        boolean want = inZone();
        // When the effect is off, short-circuiting skips the counter and loads at once. While it
        // is on, the counter re-checks every 40 ticks (about 2 s).
        if (want && (!greyOn || ++greyCheck % 40 == 0)) {
            // Load on entry; afterwards reload only if the effect has gone.
            if (!greyOn || !VanillaAccess.hasPostEffect(mc.gameRenderer)) {
                // greyOn takes the load result, so a failed load is retried on the next tick.
                greyOn = VanillaAccess.loadPostEffect(mc.gameRenderer, SHADER);
            }
        } else if (!want && greyOn) {
            VanillaAccess.clearPostEffect(mc.gameRenderer); greyOn = false;
        }
    }

    /** Inside a zone, mutes every sound outside the MASTER category whose
     * path contains none of {@link #ALLOWED}. */
    @SubscribeEvent
    public static void onSound(PlaySoundEvent event) {
        if (event.getSound() == null || !inZone()) return;
        if (event.getSound().getSource() == SoundSource.MASTER) return;
        String path = event.getSound().getLocation().getPath();
        // Substring match: any path containing an allowed word, e.g. "step", keeps its sound.
        for (String w : ALLOWED) if (path.contains(w)) return;
        event.setSound(null);
    }

    /** Cancels the client tick of entities frozen by an active zone, which also
     * stills their visible animation. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (ZONES.isEmpty()) return;
        Entity e = event.getEntity();
        // Only client-side entities are held. Server ticking is not touched here.
        if (!e.level().isClientSide()) return;
        long now = System.currentTimeMillis();
        // The expiry is checked again because expired zones are removed only in the client tick.
        for (Zone z : ZONES.values())
            if (now < z.endsAt() && z.frozen().contains(e.getId())) { event.setCanceled(true); return; }
    }

    private TimeStopClient() {}
}
