/*
 * Builds, once at class load, a fixed catalogue of Bestiary entries keyed by a slug of each
 * entry's name, and maps living mobs onto those slugs. The static block calls add, directly or
 * through the rift and boss helpers, with hand-written entries and with names walked from the
 * Frontier islands, pirate crews and biome definitions, so the map's insertion order is the page
 * order. At spawn, remember writes the slug into the mob's persistent data; at death, idFor reads
 * it back and falls back to the custom name and then the entity type. The section, all and get
 * methods only read the finished map, and Entry.modelType hands each entry to BestiaryModels for
 * the model shown on the page.
 */
package com.calvetra.craftfall.bestiary;

import com.calvetra.craftfall.biome.BiomeDef;
import com.calvetra.craftfall.biome.CFBiomes;
import com.calvetra.craftfall.ship.PirateRaids;
import com.calvetra.craftfall.world.FrontierIslands;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The canonical list of things that can enter your Bestiary, grouped into
 * section pages.
 *
 * <p><b>Identity is the entry name.</b> It is normalised by
 * {@link #idOf(String)} into the persistent-data id, stamped at spawn and
 * read at death. The name itself is what appears on the page.</p>
 *
 * <p>The drop notes are descriptive text shown on the page, not a loot-table
 * dump.</p>
 */
public final class BestiaryCatalogue {

    private BestiaryCatalogue() {}

    /**
     * Page sections in declaration order, each carrying the heading text and chat colour used for
     * its page.
     */
    public enum Section {
        FRONTIER   ("Frontier",      ChatFormatting.GREEN),
        EVENTS     ("World Events",  ChatFormatting.DARK_GREEN),
        MINE       ("Mine & Deep",   ChatFormatting.GRAY),
        STRONGHOLD ("Stronghold",    ChatFormatting.GOLD),
        JUDGEMENT  ("Judgement",     ChatFormatting.YELLOW),
        ABYSS      ("The Abyss",     ChatFormatting.DARK_PURPLE),
        INFERNO    ("Inferno",       ChatFormatting.RED),
        RIFTS      ("Rifts",         ChatFormatting.AQUA),
        BOSSES     ("Bosses",        ChatFormatting.LIGHT_PURPLE);

        public final String display;
        public final ChatFormatting colour;
        Section(String display, ChatFormatting colour) {
            this.display = display;
            this.colour = colour;
        }
    }

    /**
     * The id is always idOf(name), computed in add, so callers never build an Entry with a
     * mismatched id; drops may be empty when add is called with no drop notes.
     */
    public record Entry(String id, String name, Section section,
                        String where, List<String> drops) {
        /** The entity type to render this entry with, or null if there is none. */
        public EntityType<?> modelType() { return BestiaryModels.typeFor(this); }
    }

    /**
     * Insertion-ordered, so section() and all() return entries in the order add ran below; it is
     * filled only during class initialisation.
     */
    private static final Map<String, Entry> BY_ID = new LinkedHashMap<>();

    private static void add(String name, Section s, String where,
                            String... drops) {
        // The slug is taken before the duplicate check, so names that differ only in case or
        // punctuation collide, e.g. "Press-Gang" and "Press Gang" both become "press_gang".
        String id = idOf(name);
        // Two entries collapsing to one id would let one Kills counter
        // grade two mobs at once; report it so it doesn't go unnoticed.
        if (BY_ID.containsKey(id)) {
            // The warning is only printed; the call still goes on and replaces the earlier entry.
            System.out.println("[Craftfall] bestiary: duplicate catalogue id " + id);
        }
        // On a duplicate id, put swaps in the new Entry (new section, text and drops) but
        // LinkedHashMap keeps the key at its first insertion position. List.of makes an
        // unmodifiable list and throws on a null drop note.
        BY_ID.put(id, new Entry(id, name, s, where, List.of(drops)));
    }

    /** Lower-case slug of a name — shared so models/UI agree on ids. */
    public static String idOf(String name) {
        // Lower-cases, turns each run of characters outside a-z and 0-9 into one underscore, then
        // strips one leading and one trailing underscore, e.g. "Warden's Thrall" gives
        // "warden_s_thrall" and "Wharf Press-Gang" gives "wharf_press_gang".
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    // ================================================================
    //  The catalogue
    // ================================================================
    static {
        // --- Frontier ------------------------------------------------
        add("Scavenger Band", Section.FRONTIER,
                "Wandering bands, the Frontier's main island. Tier 1.",
                "Scrap Metal 1 in 8", "Loot cache on clear");
        add("Raider Band", Section.FRONTIER,
                "Wandering bands, the Frontier's main island. Tier 2.",
                "Scrap Metal 1 in 8", "Loot cache on clear");
        add("Warband", Section.FRONTIER,
                "Frontier Invasions on your plate. Tier 3.", "Loot cache on clear");
        add("Veteran Warband", Section.FRONTIER,
                "Frontier Invasions on your plate. Tier 4.", "Loot cache on clear");
        add("Bloodied Company", Section.FRONTIER,
                "Frontier Invasions on your plate. Tier 5, hardmode only.", "Loot cache on clear");
        add("Iron Company", Section.FRONTIER,
                "Frontier Invasions on your plate. Tier 6, hardmode only.", "Loot cache on clear");
        add("Riven Cohort", Section.FRONTIER,
                "Frontier Invasions on your plate. Tier 7, hardmode only.", "Loot cache on clear");
        add("Riven Legion", Section.FRONTIER,
                "Frontier Invasions on your plate. Tier 8, hardmode only. A find, not an encounter.",
                "Loot cache on clear");
        add("Frontier Guard", Section.FRONTIER,
                "Guarding Frontier sites.", "Scrap Metal 1 in 8");

        // The named floating islands — one page per mob of each island's theme.
        for (FrontierIslands.Island isle : FrontierIslands.NAMED) {
            // Each mob name in an island's theme becomes a page; a mob shared by two islands
            // collides in add, and the later island's text wins. For a tier-3, hardmode-only
            // island the text ends "Tier 3, hardmode only."
            for (String mob : isle.theme().mobs) {
                add(mob, Section.FRONTIER, "Lives on " + isle.name()
                                + ". Tier " + isle.tier().tier
                                + (isle.hardmodeOnly() ? ", hardmode only." : "."));
            }
        }
        // One page per pirate crew name.
        for (String pirate : PirateRaids.CREW_NAMES) {
            // No drop notes are passed, so these entries carry an empty drops list.
            add(pirate, Section.FRONTIER,
                    "Crews pirate ships that raid you at sea. Any tier.");
        }

        // The two fixed event entries are added before the per-biome loop, so they lead the EVENTS
        // page.
        add("Wandering Zombie", Section.EVENTS,
                "Wanders your plate between world events.", "Scrap Metal 1 in 8");
        add("Warden's Thrall", Section.EVENTS,
                "Called in by a biome warden mid-fight.", "Nothing");

        // World event mobs: one page per mob PER BIOME, read from the biomes
        // themselves. A mob listed twice in one biome gets a single page.
        for (BiomeDef def : CFBiomes.ALL) {
            // A fresh set per biome, so duplicates are dropped only within one biome; whether the
            // same type in two biomes yields two pages depends on eventMob returning different
            // names, since add keys by slug.
            Set<EntityType<?>> seen = new LinkedHashSet<>();
            for (EntityType<?> t : def.enemies()) {
                // Set.add returns false for a type already seen in this biome, skipping the
                // repeat.
                if (!seen.add(t)) continue;
                add(BestiaryNames.eventMob(def, t), Section.EVENTS,
                        "World event on your plate: " + def.displayName()
                        + (def.hardmode() ? ", hardmode." : "."),
                        "Event loot");
            }
        }

        // --- Mine ----------------------------------------------------
        add("Mineral Crab", Section.MINE,
                "The mine, among the ore.", "Scrap Metal 1 in 8");

        // --- Rush ----------------------------------------------------
        add("Cinderfall Raider", Section.FRONTIER,
                "Rush waves.", "Paid when you leave the Rush");
        // The Rush raiders are filed under FRONTIER; there is no Rush section constant.
        add("Hoarfrost Raider", Section.FRONTIER,
                "Rush waves.", "Paid when you leave the Rush");

        // --- Stronghold Gauntlet -------------------------------------
        add("Riven Adherent", Section.STRONGHOLD,
                "Gauntlet, early areas.", "Scrap Metal 1 in 8");
        add("Riven Adherent Knight", Section.STRONGHOLD,
                "Gauntlet, from the front gate.", "Scrap Metal 1 in 8");
        add("Riven Adherent Rider", Section.STRONGHOLD,
                "Gauntlet, open areas.", "Scrap Metal 1 in 8");
        add("Riven Adherent Mage", Section.STRONGHOLD,
                "Gauntlet, interior.", "Scrap Metal 1 in 8");
        add("Riven Adherent Assassin", Section.STRONGHOLD,
                "Gauntlet, interior.", "Scrap Metal 1 in 8");
        add("Riven Adherent Musketeer", Section.STRONGHOLD,
                "Gauntlet, from the front gate.", "Scrap Metal 1 in 8");
        add("Riven Sentinel", Section.STRONGHOLD,
                "Gauntlet, guarding the approach.", "Scrap Metal 1 in 4");
        add("Riven Automaton", Section.STRONGHOLD,
                "Gauntlet, bridge and interior.", "Scrap Metal 1 in 4");

        // --- Judgement Hall ------------------------------------------
        add("Judgement Acolyte", Section.JUDGEMENT,
                "Judgement hall, summoned during the raid.", "Undead Essence 1 in 40");
        add("Judgement Mirage", Section.JUDGEMENT,
                "Judgement hall, the Warden's copies.", "Nothing");
        add("Judgement Crystal", Section.JUDGEMENT,
                "Judgement hall, the Warden's phase.", "Nothing");

        // --- The Abyss -----------------------------------------------
        add("Abyssal Drifter", Section.ABYSS,
                "Abyss floors 1-5.", "Scrap Metal 1 in 8");
        add("Abyssal Stalker", Section.ABYSS,
                "Abyss floors 6-10.", "Silk Gland 1 in 3");
        add("Abyssal Revenant", Section.ABYSS,
                "Abyss floors 11-15.", "Undead Essence 1 in 50");
        add("Abyssal Horror", Section.ABYSS,
                "Abyss floor 16 and below.", "Undead Essence 1 in 30");

        // --- Inferno causeway ----------------------------------------
        add("Ember Thrall", Section.INFERNO,
                "Inferno hall, before the Vessel.", "Ember Shard 1 in 2");

        // --- Rift bestiary -------------------------------------------
        rift("Bilge Rat",          "The Sunken Sea — holds and lower decks.");
        // Every rift call files into RIFTS with the same "Rift loot table" note; only the name and
        // where-text differ.
        rift("Drowned Steward",    "The Sunken Sea — cabins.");
        rift("Barnacled Bones",    "The Sunken Sea — cabins, decks and galleys.");
        rift("Reef Sentry",        "The Sunken Sea — reefs and open water.");
        rift("Deckhand",           "The Sunken Sea — open decks.");
        rift("Keel Crawler",       "The Sunken Sea — the keel.");
        rift("Hull Crab",          "The Sunken Sea — keels and abyssal halls.");
        rift("Rigging Wraith",     "The Sunken Sea — the masts.");
        rift("Hull Breacher",      "The Sunken Sea — breached hulls.");
        rift("Lagoon Watcher",     "The Sunken Sea — lagoons.");
        rift("Tidecaller",         "The Sunken Sea — lagoons.");
        rift("Trench Watcher",     "The Sunken Sea — the trench.");
        rift("Abyssal Drowned",    "The Sunken Sea — the trench.");
        rift("Wharf Press-Gang",   "The Sunken Sea — the wharf.");
        rift("Spine Lurker",       "The Sunken Sea — the spine.");
        rift("Abyssal Sentry",     "The Sunken Sea — the abyssal hall.");
        rift("Deep Drowned",       "The Sunken Sea — the abyssal hall.");
        rift("Galley Cook",        "The Sunken Sea — the galley.");
        rift("Shaft Diver",        "The Sunken Sea — flooded shafts.");

        rift("Cinder Glob",        "Fiery Hellhole — flues and causeways.");
        rift("Forge Tender",       "Fiery Hellhole — the forge.");
        rift("Soot Piglin",        "Fiery Hellhole — forges, causeways and bastions.");
        rift("Ember Glob",         "Fiery Hellhole — ember rooms.");
        rift("Causeway Guard",     "Fiery Hellhole — causeways.");
        rift("Falling Ember",      "Fiery Hellhole — the drop.");
        rift("Ashen Legionary",    "Fiery Hellhole — drops, galleries and spans.");
        rift("Flue Wraith",        "Fiery Hellhole — chimneys, lakes and calderas.");
        rift("Bastion Brute",      "Fiery Hellhole — bastions and vaults.");
        rift("Lake Spawn",         "Fiery Hellhole — the lava lake.");
        rift("Caldera Hoglin",     "Fiery Hellhole — the caldera.");
        rift("Span Glob",          "Fiery Hellhole — the span.");
        rift("Vault Legionary",    "Fiery Hellhole — the vault.");
        rift("Ashen Watcher",      "Fiery Hellhole — the parkour. Cannot be killed.");

        rift("Stone Skitterer",    "Stoned Labyrinth — throughout.");
        rift("Crypt Spider",       "Stoned Labyrinth — alcoves, stairs and marches.");
        rift("Font Skitterer",     "Stoned Labyrinth — the font.");
        rift("Wandering Keeper",   "Stoned Labyrinth — fonts and spirals.");
        rift("Corridor Warden",    "Stoned Labyrinth — corridors.");
        rift("Stair Swarm",        "Stoned Labyrinth — stairs.");
        rift("Well Warden",        "Stoned Labyrinth — wells.");
        rift("Archive Keeper",     "Stoned Labyrinth — the library.");
        rift("Infested Swarm",     "Stoned Labyrinth — infested chambers.");
        rift("Spiral Warden",      "Stoned Labyrinth — spirals.");
        rift("Gallery Warden",     "Stoned Labyrinth — galleries.");
        rift("Marching Keeper",    "Stoned Labyrinth — the march.");
        rift("Portal Keeper",      "Stoned Labyrinth — the portal chamber.");
        rift("Portal Warden",      "Stoned Labyrinth — the portal chamber.");
        rift("Annex Warden",       "Stoned Labyrinth — the annex.");
        rift("Oubliette Swarm",    "Stoned Labyrinth — the oubliette.");

        rift("Drowned Crew",       "The Sunken Sea — anywhere.");
        rift("Molten Shard",       "Fiery Hellhole — from the Colossus when it breaks.");

        // --- Bosses --------------------------------------------------
        boss("Warden of Judgement", "Judgement hall, end of the raid.");
        // Each name becomes a BOSSES entry "<name> Warden", e.g. "The Glassing" gives the id
        // "the_glassing_warden". BestiaryModels.typeFor falls back to an iron golem for any entry
        // whose name ends in " Warden" with no mapped type.
        String[] wardenEventNames = {"Verdant Surge", "Moonlit Veil", "Cinderfall", "Hoarfrost",
                "Hollow March", "Ashfall", "The Glassing", "Rotbloom", "The Silent Hour",
                "Ironstorm", "Vermilion Tide", "Witchlight", "The Quiet", "Last Summer", "The Unmaking"};
        for (String w : wardenEventNames) {
            boss(w + " Warden", "World event on your plate: " + w + ".");
        }
        boss("The Vessel", "Inferno, at the end.");
        boss("The Drowned Guardian", "The Sunken Sea, final chamber.");
        boss("The Molten Colossus", "Fiery Hellhole, final chamber. Splits when broken.");
        boss("The Sealed Keeper", "Stoned Labyrinth, behind the lever door.");
    }

    /**
     * Shared by the rift lines above so every rift page gets the same section and drop note.
     */
    private static void rift(String name, String where) {
        add(name, Section.RIFTS, where, "Rift loot table");
    }

    /**
     * Shared by the boss lines so every boss page gets the BOSSES section and a single drop note.
     */
    private static void boss(String name, String where) {
        add(name, Section.BOSSES, where, "Boss loot table");
    }

    // ================================================================
    //  Identity
    // ================================================================

    /** The persistent-data key every tracked mob is stamped with. */
    public static final String ID_KEY = "craftfall_bestiary_id";

    /**
     * Resolves a dead mob to a catalogue id in three steps: the stamp from remember, then a usable
     * custom name, then the entity type's description text. The result is not checked against the
     * catalogue, so get may return null for it.
     */
    public static String idFor(LivingEntity dead) {
        // Honour the stamp first.
        String stamped = dead.getPersistentData().getString(ID_KEY);
        // A missing key reads back as empty here; a present stamp is returned as stored, without
        // running it through idOf again.
        if (!stamped.isEmpty()) return stamped;
        // Otherwise a custom name is the identity we have — unless that
        // "name" is a health bar, which would yield a new id per HP tick.
        if (dead.getCustomName() != null) {
            String name = dead.getCustomName().getString();
            // A blank name or a health readout such as "| 40/40" skips to the type fallback, so
            // the id stays the same while health changes.
            if (!name.isBlank() && !isHealthBar(name)) return idOf(name);
        }
        // The type's description is slugged the same way, e.g. a description "Zombie" gives
        // "zombie".
        return idOf(dead.getType().getDescription().getString());
    }

    /**
     * Stamp the creature id onto a mob while its name is still intact.
     * An existing stamp is never overwritten.
     */
    public static void remember(LivingEntity mob, String name) {
        // Returning without a stamp leaves the slot open, so a later call with a proper name can
        // still stamp this mob.
        if (name == null || !stampable(name)) return;
        // The first stamp wins; renaming a mob after spawn does not change the id it dies with.
        if (!mob.getPersistentData().getString(ID_KEY).isEmpty()) return;
        // Only the slug is stored, so idFor can return it as-is at death.
        mob.getPersistentData().putString(ID_KEY, idOf(name));
    }

    /** A nametag that is a health readout: it starts with '|'. */
    private static boolean isHealthBar(String name) {
        // Trimming lets a leading space before '|' still count; a name of only whitespace trims to
        // empty and is not a health bar.
        String trimmed = name.trim();
        return !trimmed.isEmpty() && trimmed.charAt(0) == '|';
    }

    /** A name that can serve as an identity: not blank and not a health bar. */
    private static boolean stampable(String name) {
        // The same test idFor applies to custom names, so a stamp and the fallback accept the same
        // names.
        return !name.isBlank() && !isHealthBar(name);
    }


    /**
     * Plain lookup; returns null for ids that no entry produced, such as type-fallback slugs.
     */
    public static Entry get(String id) { return BY_ID.get(id); }

    /**
     * Scans every entry on each call and builds a new list, in the order entries were added.
     */
    public static List<Entry> section(Section s) {
        List<Entry> out = new ArrayList<>();
        // Compares by identity, which is exact for enum constants.
        for (Entry e : BY_ID.values()) if (e.section() == s) out.add(e);
        return out;
    }

    /** How many creatures a section can hold when complete. */
    public static int sizeOf(Section s) { return section(s).size(); }

    /**
     * A new list each call, so callers may change it without touching the catalogue.
     */
    public static List<Entry> all() { return new ArrayList<>(BY_ID.values()); }

    /** Tagged decoys that are not creatures and never belong here. */
    public static boolean ignored(Entity e) {
        // True when the entity carries either decoy tag; both tags are checked on every call.
        return e.getTags().contains("craftfall_rift_ghast")
                || e.getTags().contains("craftfall_boss_mirage");
    }
}
