/*
 * Defines the stats a potion can change, each carrying an id, a display label, a
 * flat-or-percentage flag, a per-unit value and four naming lexicons. The lexicon strings are
 * parsed once, when the constants are built, into tiers of alternative words. byId turns a stored
 * id back into a constant, and describe turns a signed amount into readout text. Brewing keys its
 * unit maps by these constants and, in next, cycles them through transmute families that do not
 * follow the groups declared here.
 */
package com.calvetra.craftfall.alchemy;

/**
 * The attributes the potion system can move. Each has a unit value, a display lexicon
 * for the adaptive effect name, and a label.
 */
public enum AlchemyStat {
    // Defensive
    HEALTH   ("health",   "Health",     false, 0.04,   "Hale|Hearty, Stalwart|Robust, Titanic|Mountainous, Undying|Everlasting",
                                                       "Frail|Sickly, Withered|Gaunt, Hollowed|Wasting, Deathly|Moribund",
                                                       "Oak|Ox, Bear|Boulder, Colossus|Behemoth, Immortal|World Tree",
                                                       "Husk|Invalid, Wraith|Skeleton, Corpse|Carcass, Grave|Tomb"),
    /**
     * Brewing.next transmutes HEALTH into DEFENSE, and DEFENSE into REGEN. REGEN leads to
     * LIFESTEAL, which closes the cycle back at HEALTH.
     */
    DEFENSE  ("defense",  "Defense",    false, 0.03,   "Guarded|Shielded, Ironclad|Armoured, Unbreakable|Adamant, Invulnerable|Aegis-Bound",
                                                       "Exposed|Unguarded, Brittle|Cracked, Shattered|Splintered, Defenceless|Naked",
                                                       "Tortoise|Hedgehog, Bastion|Shieldbearer, Rampart|Fortress, Citadel|Mountain King",
                                                       "Glass|Paper, Eggshell|Porcelain, Ruin|Rubble, Open Wound|Broken Gate"),
    /**
     * Although declared under Defensive, SPEED sits in Brewing.next's offensive cycle, between
     * DAMAGE and CRIT_CHANCE.
     */
    SPEED    ("speed",    "Speed",      false, 0.025,  "Swift|Quick, Fleet|Nimble, Windborne|Galloping, Lightning|Blinding",
                                                       "Sluggish|Slow, Leaden|Plodding, Anchored|Mired, Petrified|Frozen",
                                                       "Hare|Fox, Falcon|Stag, Tempest|Cheetah, Comet|Storm God",
                                                       "Snail|Slug, Mire|Millstone, Glacier|Boulder Chain, Statue|Standing Stone"),
    /**
     * LUCK is one of only two flat stats, with LIGHT, so describe prints it as a count rather than
     * a percentage.
     */
    LUCK     ("luck",     "Luck",       true,  6.0,    "Lucky|Fortunate, Charmed|Favoured, Fated|Starlit, Destined|Miraculous",
                                                       "Unlucky|Ill-Starred, Hexed|Jinxed, Doomed|Luckless, Catastrophic|Calamitous",
                                                       "Clover|Rabbit's Foot, Gambler|Horseshoe, Fortune|Wishing Star, Jackpot|Lady Luck",
                                                       "Raven|Black Cat, Broken Mirror|Loaded Dice, Omen|Bad Penny, Calamity|Doom Bell"),

    // Offensive
    CRIT_CHANCE ("crit_chance",  "Crit Chance",  false, 0.02,  "Keen|Sharp-Eyed, Precise|Deft, Unerring|Surgical, Flawless|Perfect-Aimed",
                                                              "Clumsy|Shaky, Blind|Bleary, Fumbling|Butterfingered, Hopeless|Aimless",
                                                              "Hawk|Owl, Marksman|Duelist, Needle|Sniper, Bullseye|Eagle Eye",
                                                              "Bumbler|Klutz, Mole|Squinter, Oaf|Buffoon, Blindfold|Missed Mark"),
    /**
     * Brewing.next sends CRIT_CHANCE to CRIT_DAMAGE and CRIT_DAMAGE to DAMAGE.
     */
    CRIT_DAMAGE ("crit_damage",  "Crit Damage",  false, 0.1,   "Brutal|Vicious, Savage|Ferocious, Ruinous|Devastating, Annihilating|Cataclysmic",
                                                              "Blunted|Softened, Dull|Rounded, Toothless|Clawless, Gentle|Tender",
                                                              "Wolf|Boar, Butcher|Headsman, Guillotine|Executioner, Apocalypse|World Ender",
                                                              "Pillow|Kitten, Feather|Puppy, Lamb|Dove, Cloud|Daisy"),
    DAMAGE      ("damage",       "Damage",       false, 0.03,  "Fierce|Stout, Mighty|Powerful, Godslaying|Overwhelming, Omnipotent|Supreme",
                                                              "Weak|Puny, Feeble|Limp, Harmless|Impotent, Pathetic|Useless",
                                                              "Champion|Brawler, Warlord|Conqueror, Titan|Juggernaut, God|Demigod",
                                                              "Peasant|Urchin, Coward|Milksop, Weakling|Wimp, Nobody|Worm"),

    // Class damage
    WARRIOR_DAMAGE("warrior_damage","Warrior Damage", false, 0.05, "Martial|Battle-Hardened, Warborn|Veteran, Unyielding|Ironwilled, Heroic|Unconquered",
                                                              "Unarmed|Untrained, Rusted|Notched, Disarmed|Routed, Defeated|Surrendered",
                                                              "Bull|Soldier, Gladiator|Knight, Berserker|Centurion, Warbringer|Conqueror King",
                                                              "Squire|Recruit, Deserter|Turncoat, Broken Blade|Bent Spear, Prisoner|Captive"),
    /**
     * The five class-damage stats share one transmute cycle, running warrior, ranger, mage,
     * summoner, rogue and back to warrior.
     */
    RANGER_DAMAGE ("ranger_damage","Ranger Damage",  false, 0.05, "Hunting|Tracking, Farsighted|Steady-Handed, Piercing|Deadeye, Skyshot|Heartseeking",
                                                              "Shortsighted|Wavering, Unstrung|Loose-Strung, Crooked|Warped, Quiverless|Arrowless",
                                                              "Archer|Scout, Stalker|Tracker, Longbow|Crossbow, Huntmaster|Wild Hunt",
                                                              "Poacher|Trespasser, Snapped Bow|Frayed String, Stray Arrow|Broken Quiver, Lost Hunter|Hunted Stag"),
    MAGE_DAMAGE   ("mage_damage",  "Mage Damage",    false, 0.05, "Arcane|Mystic, Sorcerous|Eldritch, Astral|Starborn, Cosmic|Primal",
                                                              "Mundane|Magicless, Fizzling|Sputtering, Spellbroken|Manaless, Silenced|Nullified",
                                                              "Apprentice|Acolyte, Sorcerer|Warlock, Archmage|Magus, Starweaver|Void Sage",
                                                              "Charlatan|Trickster, Hedge Wizard|Fraud, Burnt Tome|Broken Wand, Empty Grimoire|Dead Star"),
    SUMMONER_DAMAGE("summoner_damage","Summoner Damage",false, 0.05, "Beckoning|Calling, Commanding|Binding, Legion-Bound|Swarming, Sovereign|Endless",
                                                              "Forsaken|Lonely, Masterless|Leaderless, Abandoned|Deserted, Solitary|Isolated",
                                                              "Caller|Beastmaster, Shepherd|Conjurer, Overlord|Necromancer, Horde|Legion",
                                                              "Hermit|Stray, Orphan|Outcast, Empty Crown|Silent Bell, Exile|Last Survivor"),
    ROGUE_DAMAGE  ("rogue_damage", "Rogue Damage",   false, 0.05, "Shadowed|Sly, Venomous|Cunning, Silent|Deadly, Phantom|Unseen",
                                                              "Clattering|Loud, Noisy|Blundering, Caught|Unmasked, Jailed|Hanged",
                                                              "Cutpurse|Thief, Assassin|Cutthroat, Viper|Shade, Nightblade|Death's Whisper",
                                                              "Town Crier|Tattler, Jester|Fool's Bell, Informant|Snitch, Gallows|Noose"),

    // Minor
    XP       ("xp",       "XP Gain",    false, 0.06,   "Curious|Studious, Learned|Wise, Enlightened|Brilliant, Omniscient|All-Knowing",
                                                       "Forgetful|Absent, Addled|Muddled, Mindless|Witless, Oblivious|Empty-Headed",
                                                       "Student|Scholar, Savant|Sage, Oracle|Prophet, Loremaster|Great Library",
                                                       "Dunce|Dullard, Fool|Simpleton, Blank Page|Burnt Scroll, Void Mind|Lost Memory"),
    /**
     * GOLD transmutes into XP, and XP into LIGHT, within the cycle that starts at LUCK.
     */
    GOLD     ("gold",     "Gold Gain",  false, 0.06,   "Gilded|Coin-Lined, Golden|Wealthy, Opulent|Lavish, Midas-Touched|Kingly",
                                                       "Tarnished|Frugal, Penniless|Broke, Bankrupt|Ruined, Destitute|Impoverished",
                                                       "Merchant|Trader, Magnate|Banker, Dragon Hoard|Treasury, Emperor|Golden King",
                                                       "Beggar|Pauper, Pickpocket|Swindler, Debtor|Moneylender, Empty Purse|Broken Bank"),
    /**
     * LIGHT is the second flat stat, and it closes the LUCK, GOLD, XP cycle by transmuting back to
     * LUCK.
     */
    LIGHT    ("light",    "Light",      true,  4.0,    "Glowing|Bright, Radiant|Shining, Sunlit|Blazing, Celestial|Solar",
                                                       "Dusky|Murky, Gloomy|Shaded, Lightless|Pitch-Black, Umbral|Voidlit",
                                                       "Candle|Firefly, Lantern|Torchbearer, Dawn|Beacon, Sun|Morning Star",
                                                       "Moth|Shadow, Eclipse|Nightfall, Abyss|Blackout, Void|Endless Night"),
    /**
     * describe scales LIFESTEAL amounts by 0.02 before the percentage step, so its readout is far
     * smaller than the same amount on another stat.
     */
    LIFESTEAL("lifesteal","Lifesteal",  false, 0.005,  "Thirsting|Hungry, Sanguine|Bloodied, Vampiric|Crimson, Exsanguinating|Bloodsworn",
                                                       "Bloodless|Pale, Anemic|Wan, Drained|Bled, Sapped|Ashen",
                                                       "Leech|Mosquito, Bat|Tick, Vampire Lord|Blood Countess, Blood God|Crimson Tide",
                                                       "Donor|Pale Maiden, Bled Saint|Bloodletter, Martyr|Sacrifice, Empty Vein|Dry Well"),
    /**
     * REGEN has the smallest per-unit value here. In the transmute cycle it lies between DEFENSE
     * and LIFESTEAL.
     */
    REGEN    ("regen",    "Regeneration", false, 0.002, "Mending|Soothing, Blooming|Restoring, Everliving|Rejuvenating, Resurrecting|Evergreen",
                                                       "Festering|Ailing, Rotting|Blighted, Plagued|Pestilent, Necrotic|Decaying",
                                                       "Healer|Herbalist, Druid|Cleric, Phoenix|Life Spring, Tree of Life|Eternal Bloom",
                                                       "Leper|Sickbed, Plague Rat|Carrion, Rotting King|Pox Lord, Blight|Pestilence");

    /**
     * This is the key byId matches with a case-sensitive equals, so recipes or saved data must
     * spell it exactly.
     */
    public final String id;
    /**
     * describe appends it after the number, so changing it changes every readout.
     */
    public final String label;
    public final boolean flat;     // displayed as a flat count (1 Luck), else as a percentage
    public final double perUnit;   // the value of one unit

    /** Display lexicon, indexed by the magnitude bucket. */
    final String[][] goodAdj, badAdj, goodNoun, badNoun;

    /**
     * All four lexicons are parsed here, at enum initialisation, so no parsing happens when a name
     * is looked up later.
     */
    AlchemyStat(String id, String label, boolean flat, double perUnit,
                String goodAdj, String badAdj, String goodNoun, String badNoun) {
        this.id = id; this.label = label; this.flat = flat; this.perUnit = perUnit;
        this.goodAdj = lexicon(goodAdj); this.badAdj = lexicon(badAdj);
        this.goodNoun = lexicon(goodNoun); this.badNoun = lexicon(badNoun);
    }

    /**
     * Each comma-separated tier becomes one row, and its '|' alternatives become the row's
     * entries. HEALTH's good adjectives give four rows, the first holding Hale and Hearty.
     */
    private static String[][] lexicon(String spec) {
        String[] tiers = spec.split(",");
        String[][] out = new String[tiers.length][];
        // Only the whole tier is trimmed, not each alternative. A space placed beside a '|' would
        // therefore stay inside the word, while inner spaces such as in World Tree are kept on
        // purpose.
        for (int i = 0; i < tiers.length; i++) out[i] = tiers[i].trim().split("\\|");
        return out;
    }

    /**
     * This is a linear scan over all constants. An unknown id, or a null one (equals returns
     * false), yields null, so callers must check for it.
     */
    public static AlchemyStat byId(String id) {
        for (AlchemyStat s : values()) if (s.id.equals(id)) return s;
        return null;
    }

    /**
     * The readout of a value, floored to ONE decimal so a value never reads higher
     * than it actually is. Flat stats show a plain count, the rest a percentage.
     */
    public String describe(double units) {
        // The sign is taken before the magnitude is used, so zero reads with a plus sign.
        String sign = units >= 0 ? "+" : "-";
        double u = Math.abs(units);
        // For example, 2.37 floors to 2.3 and reads "+2.3 Luck", while exactly 3 reads "+3 Luck"
        // through trim. Flooring means a double lying just below a tenth loses that tenth.
        if (flat) return sign + trim(Math.floor(u * 10) / 10.0) + " " + label;
        // Lifesteal is shown on its own, smaller scale.
        if (this == LIFESTEAL) u *= 0.02;
        // The argument is treated as a fraction, so 0.0456 becomes 4.56 and then floors to "+4.5%
        // Health".
        double pct = u * 100;
        double oneDecimal = Math.floor(pct * 10) / 10.0;
        // The coarse one-decimal form is used when it is non-zero or the value is exactly zero. A
        // tiny non-zero magnitude would otherwise print as a misleading 0%.
        if (oneDecimal > 0 || pct == 0) return sign + trim(oneDecimal) + "% " + label;
        // Sub-0.1% magnitudes: show just enough precision to be non-zero.
        return sign + trim(Math.floor(pct * 10000) / 10000.0) + "% " + label;
    }

    private static String trim(double v) {
        // Whole values are cast to long so they print without ".0". For example, 3.0 gives "3" and
        // 2.3 stays "2.3".
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
