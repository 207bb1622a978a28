/*
 * Registers data attachments under the "craftfall" namespace. Each entry pairs a default factory,
 * which supplies a value when a holder is asked for data it does not yet have, with a codec that
 * writes the value into saved data. Every entry is marked copyOnDeath, so a player's value carries
 * over to the player entity created on respawn. The public suppliers give the registered
 * AttachmentType to the code that reads or writes this data.
 */
package com.calvetra.craftfall.registry;

import com.mojang.serialization.Codec;
import com.calvetra.craftfall.abyss.AbyssRecords;
import com.calvetra.craftfall.alchemy.AlchemyData;
import com.calvetra.craftfall.bag.BagData;
import com.calvetra.craftfall.bestiary.BestiaryData;
import com.calvetra.craftfall.cheats.CheatData;
import com.calvetra.craftfall.craft.RecipeUnlockData;
import com.calvetra.craftfall.lobby.LobbyStash;
import com.calvetra.craftfall.milestone.MilestoneData;
import com.calvetra.craftfall.plate.PlateUpgradeData;
import com.calvetra.craftfall.quest.QuestData;
import com.calvetra.craftfall.queue.AutoQueueData;
import com.calvetra.craftfall.rebirth.RebirthData;
import com.calvetra.craftfall.shield.ShieldData;
import com.calvetra.craftfall.skill.SkillData;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.title.TitleData;
import com.calvetra.craftfall.wardrobe.WardrobeData;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Each factory returns a new instance on every call, so every holder gets its own mutable object.
 * The constructor references, such as PlayerData::new, behave the same as the lambdas, such as ()
 * -> new CheatData(). LOOT_FILTER is the one exception: it holds an immutable Integer that
 * defaults to 0 and is encoded with Codec.INT. To change it, a new value must be stored on the
 * holder, because nothing can be mutated in place.
 */
public class CFAttachments {
    /**
     * Saved values are keyed by these ids, for example craftfall:player_data. If an id is renamed,
     * data saved under the old key is no longer read into the renamed attachment. The suppliers
     * resolve only after this register has been processed.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "craftfall");

    /** Donnees de progression joueur. copyOnDeath : conservees a la mort. */
    public static final Supplier<AttachmentType<PlayerData>> PLAYER_DATA = ATTACHMENTS.register("player_data", () ->
            AttachmentType.builder(PlayerData::new).serialize(PlayerData.CODEC).copyOnDeath().build());

    /** Donnees de rebirth. copyOnDeath. */
    public static final Supplier<AttachmentType<RebirthData>> REBIRTH = ATTACHMENTS.register("rebirth", () ->
            AttachmentType.builder(RebirthData::new).serialize(RebirthData.CODEC).copyOnDeath().build());

    /** Garde-robe. copyOnDeath. */
    public static final Supplier<AttachmentType<WardrobeData>> WARDROBE = ATTACHMENTS.register("wardrobe", () ->
            AttachmentType.builder(WardrobeData::new).serialize(WardrobeData.CODEC).copyOnDeath().build());

    /** Cheats actifs. copyOnDeath. */
    public static final Supplier<AttachmentType<CheatData>> CHEATS = ATTACHMENTS.register("cheats", () ->
            AttachmentType.builder(() -> new CheatData()).serialize(CheatData.CODEC).copyOnDeath().build());

    /** File automatique. copyOnDeath. */
    public static final Supplier<AttachmentType<AutoQueueData>> AUTO_QUEUE = ATTACHMENTS.register("auto_queue", () ->
            AttachmentType.builder(() -> new AutoQueueData()).serialize(AutoQueueData.CODEC).copyOnDeath().build());

    /** Quetes. copyOnDeath. */
    public static final Supplier<AttachmentType<QuestData>> QUESTS = ATTACHMENTS.register("quests", () ->
            AttachmentType.builder(() -> new QuestData()).serialize(QuestData.CODEC).copyOnDeath().build());

    /** Titres obtenus. copyOnDeath. */
    public static final Supplier<AttachmentType<TitleData>> TITLES = ATTACHMENTS.register("titles", () ->
            AttachmentType.builder(() -> new TitleData()).serialize(TitleData.CODEC).copyOnDeath().build());

    /** Recettes debloquees. copyOnDeath. */
    public static final Supplier<AttachmentType<RecipeUnlockData>> RECIPE_UNLOCKS = ATTACHMENTS.register("recipe_unlocks", () ->
            AttachmentType.builder(() -> new RecipeUnlockData()).serialize(RecipeUnlockData.CODEC).copyOnDeath().build());

    /** Ameliorations de plaque. copyOnDeath. */
    public static final Supplier<AttachmentType<PlateUpgradeData>> PLATE_UPGRADES = ATTACHMENTS.register("plate_upgrades", () ->
            AttachmentType.builder(() -> new PlateUpgradeData()).serialize(PlateUpgradeData.CODEC).copyOnDeath().build());

    /** Bestiaire. copyOnDeath. */
    public static final Supplier<AttachmentType<BestiaryData>> BESTIARY = ATTACHMENTS.register("bestiary", () ->
            AttachmentType.builder(() -> new BestiaryData()).serialize(BestiaryData.CODEC).copyOnDeath().build());

    /** Reserve du lobby. copyOnDeath. */
    public static final Supplier<AttachmentType<LobbyStash>> LOBBY_STASH = ATTACHMENTS.register("lobby_stash", () ->
            AttachmentType.builder(() -> new LobbyStash()).serialize(LobbyStash.CODEC).copyOnDeath().build());

    /** Competences. copyOnDeath. */
    public static final Supplier<AttachmentType<SkillData>> SKILLS = ATTACHMENTS.register("skills", () ->
            AttachmentType.builder(() -> new SkillData()).serialize(SkillData.CODEC).copyOnDeath().build());

    /** Bouclier. copyOnDeath. */
    public static final Supplier<AttachmentType<ShieldData>> SHIELD = ATTACHMENTS.register("shield", () ->
            AttachmentType.builder(() -> new ShieldData()).serialize(ShieldData.CODEC).copyOnDeath().build());

    /** Sac. copyOnDeath. */
    public static final Supplier<AttachmentType<BagData>> BAG = ATTACHMENTS.register("bag", () ->
            AttachmentType.builder(() -> new BagData()).serialize(BagData.CODEC).copyOnDeath().build());

    /** Filtre de butin (palier entier, 0 par defaut). copyOnDeath. */
    public static final Supplier<AttachmentType<Integer>> LOOT_FILTER = ATTACHMENTS.register("loot_filter", () ->
            AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());

    /** Alchimie. copyOnDeath. */
    public static final Supplier<AttachmentType<AlchemyData>> ALCHEMY = ATTACHMENTS.register("alchemy", () ->
            AttachmentType.builder(() -> new AlchemyData()).serialize(AlchemyData.CODEC).copyOnDeath().build());

    /** Records de l'Abyss. copyOnDeath. */
    public static final Supplier<AttachmentType<AbyssRecords>> ABYSS_RECORDS = ATTACHMENTS.register("abyss_records", () ->
            AttachmentType.builder(() -> new AbyssRecords()).serialize(AbyssRecords.CODEC).copyOnDeath().build());

    /** Paliers reclames. copyOnDeath. */
    public static final Supplier<AttachmentType<MilestoneData>> MILESTONES = ATTACHMENTS.register("milestones", () ->
            AttachmentType.builder(() -> new MilestoneData()).serialize(MilestoneData.CODEC).copyOnDeath().build());
}
