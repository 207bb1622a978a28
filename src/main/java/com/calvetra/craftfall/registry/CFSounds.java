/*
 * Declares the mod's sound events through one NeoForge deferred register in the craftfall
 * namespace: music tracks, a timestop ability sound and per-speaker dialogue blips. Each holder is
 * created eagerly when the class loads. Its SoundEvent supplier runs only once SOUNDS is
 * registered on the mod event bus, so calling get() on a holder before then fails. Every entry
 * uses the same string as its registry path and as its sound location path, and that string is the
 * key the sound definitions must use.
 */
package com.calvetra.craftfall.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CFSounds {

    /**
     * Must stay declared above every holder. Static fields initialise in text order, so a holder
     * placed before it would call register on a null SOUNDS and fail with a NullPointerException
     * at class load.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "craftfall");

    /**
     * Variable-range events have no fixed audible distance; it grows with the volume they are
     * played at. The registry path and the location path are written out twice and must match,
     * e.g. both music.craftfall.menu_hub, giving craftfall:music.craftfall.menu_hub.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_MENU_HUB = SOUNDS.register("music.craftfall.menu_hub", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.menu_hub")));

    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_LOBBY = SOUNDS.register("music.craftfall.lobby", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.lobby")));

    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_PLATE = SOUNDS.register("music.craftfall.plate", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.plate")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_TUTORIAL_FRONTIER = SOUNDS.register("music.craftfall.tutorial_frontier", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.tutorial_frontier")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_FRONTIER = SOUNDS.register("music.craftfall.frontier", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.frontier")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_STRONGHOLD = SOUNDS.register("music.craftfall.stronghold", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.stronghold")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_JUDGEMENT = SOUNDS.register("music.craftfall.judgement", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.judgement")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_MINES = SOUNDS.register("music.craftfall.mines", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.mines")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_BOSS = SOUNDS.register("music.craftfall.boss", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.boss")));

    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_RUSH = SOUNDS.register("music.craftfall.rush", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.rush")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_RIFT = SOUNDS.register("music.craftfall.rift", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.rift")));
    /**
     * Sits among the music entries but uses the ability prefix, so its id is
     * craftfall:ability.craftfall.timestop.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TIMESTOP = SOUNDS.register("ability.craftfall.timestop", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "ability.craftfall.timestop")));
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_ABYSS = SOUNDS.register("music.craftfall.abyss", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("craftfall", "music.craftfall.abyss")));

    /**
     * Builds both the registry path and the location path from one argument, so the two cannot
     * drift apart; blip("warden") registers craftfall:dialogue.craftfall.warden. Being static, it
     * can be called from field initialisers, but only from those placed below SOUNDS.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> blip(String name) {
        return SOUNDS.register("dialogue.craftfall." + name,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("craftfall", "dialogue.craftfall." + name)));
    }

    // One dialogue blip timbre per speaker.
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_ANGELIC = blip("angelic");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_WARDEN = blip("warden");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_VESSEL = blip("vessel");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_ABYSS = blip("abyss");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_RIFT = blip("rift");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_STRONGHOLD = blip("stronghold");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_BIOME = blip("biome");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIP_GENERIC = blip("generic");
}
