/*
 * Replaces vanilla music with the mod's own tracks, chosen from the current dimension and client
 * state on every client tick. desired picks a pool of tracks or silence. onClientTick then keeps
 * the current track while it still fits the pool, stops it at once when the pool changes, and
 * after a gap plays the next pool entry in turn. The shared fields carry this state from one tick
 * to the next. A separate handler draws a soundtrack credit on the title screen.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.registry.CFSounds;
import com.calvetra.craftfall.world.CFWorld;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CFMusic {
    /** A sound plus its length in ticks, used to tell a finished track from one cut short. */
    private record Track(Supplier<SoundEvent> event, int lengthTicks) {}

    /**
     * Lengths only set expectedEnd: a length longer than the real audio makes a natural finish
     * look cut short, which brings the 10-tick pause instead of the full gap.
     */
    private static final Track MENU_HUB = new Track(() -> CFSounds.MUSIC_MENU_HUB.get(), 1054);
    private static final Track LOBBY = new Track(() -> CFSounds.MUSIC_LOBBY.get(), 1011);
    private static final Track PLATE = new Track(() -> CFSounds.MUSIC_PLATE.get(), 1200);
    private static final Track TUTORIAL_FRONTIER = new Track(() -> CFSounds.MUSIC_TUTORIAL_FRONTIER.get(), 800);
    private static final Track FRONTIER = new Track(() -> CFSounds.MUSIC_FRONTIER.get(), 1001);
    private static final Track STRONGHOLD = new Track(() -> CFSounds.MUSIC_STRONGHOLD.get(), 5340);
    private static final Track JUDGEMENT = new Track(() -> CFSounds.MUSIC_JUDGEMENT.get(), 1091);
    private static final Track MINES = new Track(() -> CFSounds.MUSIC_MINES.get(), 2836);
    private static final Track BOSS = new Track(() -> CFSounds.MUSIC_BOSS.get(), 1377);
    private static final Track RUSH = new Track(() -> CFSounds.MUSIC_RUSH.get(), 3739);
    private static final Track RIFT = new Track(() -> CFSounds.MUSIC_RIFT.get(), 3154);
    private static final Track ABYSS = new Track(() -> CFSounds.MUSIC_ABYSS.get(), 1530);

    /** Ticks of silence between rotation tracks. */
    private static final int GAP_TICKS = 120;
    /** Ticks out of a world before the menu track is chosen (survives dimension loads). */
    private static final int ABSENCE_GRACE = 100;

    private static SoundInstance playing;
    private static Track playingTrack;
    private static int rotation = 0;
    /**
     * Starting at the full gap lets the first track play without waiting.
     */
    private static int idleTicks = GAP_TICKS;
    /**
     * Starting past the grace period makes the menu track play as soon as the game launches.
     */
    private static int absentTicks = ABSENCE_GRACE + 1;
    private static int clock = 0;
    /**
     * Clock value at which the current track should end if played through; used to tell a natural
     * finish from a cut.
     */
    private static int expectedEnd = 0;

    /**
     * Returns null to mean wait, an empty list to mean silence, and otherwise the pool to rotate
     * through. The order of checks sets priority: the time-stop zone silences everything, boss
     * music overrides every dimension but JUDGEMENT, and INFERNO always plays the boss track.
     */
    private static List<Track> desired(Minecraft mc) {
        boolean inWorld = mc.level != null && mc.player != null;
        if (!inWorld) return absentTicks > ABSENCE_GRACE ? List.of(MENU_HUB) : null;

        if (TimeStopClient.inZone()) return List.of();

        ResourceKey<Level> dim = mc.level.dimension();
        if (CFBossBars.bossMusic && !dim.equals(CFWorld.JUDGEMENT)) return List.of(BOSS);
        if (dim.equals(CFWorld.INFERNO)) return List.of(BOSS);
        if (dim.equals(CFWorld.LOBBY)) return List.of(LOBBY);
        if (dim.equals(CFWorld.HUB)) return List.of(MENU_HUB);
        if (dim.equals(CFWorld.TUTORIAL)) return List.of(TUTORIAL_FRONTIER);
        if (dim.equals(CFWorld.FRONTIER)) return List.of(FRONTIER, TUTORIAL_FRONTIER);
        if (dim.equals(CFWorld.STRONGHOLD)) return List.of(STRONGHOLD);
        if (dim.equals(CFWorld.JUDGEMENT)) return List.of(JUDGEMENT);
        if (dim.equals(CFWorld.MINE) || dim.equals(CFWorld.DEEP)) return List.of(MINES);
        if (dim.equals(CFWorld.RUSH)) return List.of(RUSH);
        if (dim.equals(CFWorld.RIFT)) return List.of(RIFT);
        if (dim.equals(CFWorld.ABYSS)) return List.of(ABYSS);
        if (dim.equals(Level.OVERWORLD)) {
            return CFBossBars.biomeActive ? List.of() : List.of(PLATE);
        }
        return List.of();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        clock++;
        boolean inWorld = mc.level != null && mc.player != null;
        // Any tick in a world resets the count, so each time the player leaves, the grace period
        // starts again.
        absentTicks = inWorld ? 0 : absentTicks + 1;

        // Take over from the vanilla music manager.
        mc.getMusicManager().stopPlaying();

        List<Track> pool = desired(mc);
        if (pool == null) return; // menu grace period, do nothing yet
        // Stopping and resetting idleTicks to the full gap here means the next non-empty pool
        // starts on its first tick.
        if (pool.isEmpty()) {
            if (playing != null) mc.getSoundManager().stop(playing);
            playing = null;
            playingTrack = null;
            idleTicks = GAP_TICKS;
            return;
        }

        boolean active = playing != null && mc.getSoundManager().isActive(playing);
        if (active) {
            if (pool.contains(playingTrack)) {
                // Kept at zero while a track plays, so the wait below counts from the first tick
                // after it stops.
                idleTicks = 0;
                return; // already playing a track of the right zone, never reload mid-song
            }
            mc.getSoundManager().stop(playing); // zone change, switch immediately
            playing = null;
            playingTrack = null;
            // With playingTrack cleared and the gap already counted, the new zone's track starts
            // on this same tick.
            idleTicks = GAP_TICKS;
        }

        // A track that stopped before its expected end was cut short, so resume after a short pause
        // instead of the full gap; with nothing played yet and the gap already waited, start at once.
        boolean cut = playingTrack != null && clock < expectedEnd;
        // Example: MENU_HUB started at clock 1000 has expectedEnd 2054; if it stops at clock 1500
        // the wait is 10 ticks, and if it stops at 2100 the wait is 120.
        int wait = cut ? 10 : GAP_TICKS;
        if (playingTrack == null && playing == null && idleTicks >= GAP_TICKS) wait = 0;
        if (++idleTicks < wait) return;

        idleTicks = 0;
        // rotation is shared across all pools and only grows, so pools alternate, e.g. the
        // two-track FRONTIER pool with rotation 3 picks index 1, TUTORIAL_FRONTIER.
        Track next = pool.get(rotation++ % pool.size());
        playingTrack = next;
        expectedEnd = clock + next.lengthTicks();
        // Plays once, not looping, on the MUSIC source so the music volume slider applies. Zero
        // attenuation with a relative position keeps the volume the same wherever the player
        // stands.
        playing = new SimpleSoundInstance(
                next.event().get().getLocation(), SoundSource.MUSIC,
                1.0F, 1.0F, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
        mc.getSoundManager().play(playing);
    }

    /** Soundtrack credit on the title screen. */
    @SubscribeEvent
    public static void onTitleRender(ScreenEvent.Render.Post event) {
        // Only the title screen gets the credit; other screens are skipped.
        if (!(event.getScreen() instanceof TitleScreen screen)) return;
        Minecraft mc = Minecraft.getInstance();
        String credit = "Soundtrack by lumenfold / harrowdale =)";
        // Centred horizontally, 20 pixels above the bottom edge, in an opaque light grey.
        event.getGuiGraphics().drawCenteredString(mc.font, credit,
                screen.width / 2, screen.height - 20, 0xFFB8B8C4);
    }
}
