/*
 * Describes each voice as a record: name, colour, blip sound supplier, ticks per typed character,
 * pitch, portrait scale, portrait movement and portrait model. Each constant is stored under its
 * id in a static map as the class initialises, so byId can turn an id back into its voice, falling
 * back to GENERIC. DialogueService sends speaker.id() in its payload and uses charTicks in its
 * hold time: characters × charTicks + 45 + round(characters × 1.6).
 */
package com.calvetra.craftfall.dialogue;

import com.calvetra.craftfall.registry.CFSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.sounds.SoundEvent;

/**
 * Who is talking, and everything about how they should be heard.
 */
public record Speaker(
        String id,
        String name,
        int colour,
        Supplier<SoundEvent> blip,
        int charTicks,
        float pitch,
        float portraitScale,
        Creep creep,
        String portraitModel
) {

    /** How a speaker's portrait moves. */
    public enum Creep {
        NONE,
        SHAKE,
        APPROACH
    }

    /**
     * Written only by add while the class initialises and only read afterwards. It must be
     * declared above the constants, because static initialisers run in textual order and add needs
     * the map to exist.
     */
    private static final Map<String, Speaker> BY_ID = new HashMap<>();

    /**
     * If two constants share an id, the later one replaces the earlier, and byId returns only the
     * later.
     */
    private static Speaker add(Speaker s) {
        BY_ID.put(s.id(), s);
        return s;
    }

    /**
     * At 3 ticks per character, "Hello, child." (13 characters) holds for 39 + 45 + round(20.8) =
     * 105 ticks. This is the only speaker with a portrait model.
     */
    public static final Speaker ANGELIC = add(new Speaker("angelic", "The Angelic Being", 0xFFF2E6B8,
            CFSounds.BLIP_ANGELIC, 3, 0.85F, 2.1F, Creep.NONE, "angelic_being123"));

    public static final Speaker WARDEN = add(new Speaker("warden", "Warden of Judgement", 0xFFE8C447,
            CFSounds.BLIP_WARDEN, 1, 0.7F, 1.9F, Creep.NONE, ""));

    public static final Speaker VESSEL = add(new Speaker("vessel", "The Vessel", 0xFFB07CE8,
            CFSounds.BLIP_VESSEL, 1, 1.15F, 1.15F, Creep.SHAKE, ""));

    public static final Speaker ABYSS = add(new Speaker("abyss", "The Abyss", 0xFF7FDBFF,
            CFSounds.BLIP_ABYSS, 2, 0.6F, 1.15F, Creep.SHAKE, ""));

    public static final Speaker RIFT_SUNKEN = add(new Speaker("rift_sunken", "The Drowned Keeper", 0xFF7FDBFF,
            CFSounds.BLIP_RIFT, 3, 0.65F, 1.2F, Creep.NONE, ""));

    public static final Speaker RIFT_INFERNAL = add(new Speaker("rift_infernal", "The Colossus", 0xFFE87F4A,
            CFSounds.BLIP_RIFT, 1, 1.35F, 1.3F, Creep.SHAKE, ""));

    public static final Speaker RIFT_LABYRINTH = add(new Speaker("rift_labyrinth", "The Patient One", 0xFF7FE87F,
            CFSounds.BLIP_RIFT, 2, 1.0F, 1.15F, Creep.NONE, ""));

    public static final Speaker RIFT = add(new Speaker("rift", "Rift", 0xFFE87FB0,
            CFSounds.BLIP_RIFT, 1, 1.0F, 1.1F, Creep.SHAKE, ""));

    public static final Speaker STRONGHOLD = add(new Speaker("stronghold", "Stronghold", 0xFFBFBFBF,
            CFSounds.BLIP_STRONGHOLD, 1, 0.9F, 1.0F, Creep.NONE, ""));

    public static final Speaker VASKAL = add(new Speaker("vaskal", "Vaskal", 0xFFE6E6EC,
            CFSounds.BLIP_STRONGHOLD, 1, 1.55F, 1.0F, Creep.SHAKE, ""));

    public static final Speaker HERALD = add(new Speaker("herald", "The Herald", 0xFFD0D0DC,
            CFSounds.BLIP_STRONGHOLD, 1, 0.95F, 1.0F, Creep.NONE, ""));

    /**
     * BIOME_BOSS, RELEASE and GENERIC have an empty display name.
     */
    public static final Speaker BIOME_BOSS = add(new Speaker("biome", "", 0xFF7FE87F,
            CFSounds.BLIP_BIOME, 1, 1.0F, 1.0F, Creep.NONE, ""));

    public static final Speaker UNMAKING = add(new Speaker("unmaking", "The Unmaking", 0xFF9A7FE8,
            CFSounds.BLIP_BIOME, 2, 0.55F, 1.8F, Creep.NONE, ""));

    /**
     * With charTicks 0, the hold time comes only from the reading allowance: a 10-character line
     * holds for 0 + 45 + 16 = 61 ticks.
     */
    public static final Speaker RELEASE = add(new Speaker("release", "", 0xFFEAE4D6,
            CFSounds.BLIP_VESSEL, 0, 0.5F, 1.0F, Creep.SHAKE, ""));

    /**
     * byId returns this for any id it does not know, so those ids get these settings.
     */
    public static final Speaker GENERIC = add(new Speaker("generic", "", 0xFFE8E8E8,
            CFSounds.BLIP_GENERIC, 1, 1.0F, 1.0F, Creep.NONE, ""));

    /**
     * A null id also returns GENERIC, because no entry has a null key.
     */
    public static Speaker byId(String id) {
        return BY_ID.getOrDefault(id, GENERIC);
    }

    /**
     * Returns the same value for every speaker and does not read any record field.
     */
    public static ChatFormatting defaultStyle() {
        return ChatFormatting.WHITE;
    }

    /** The colour used for the speaker's name. */
    public int nameColour() {
        // Returns the same value as colour().
        return colour;
    }
}
