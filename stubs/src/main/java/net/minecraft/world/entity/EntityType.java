// Stand-in for Minecraft: an entity type (factory, size, category) with the vanilla types the mod names, registered in BuiltInRegistries.ENTITY_TYPE; not the real game.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** The type is passed raw so that factory lambdas with implicit parameters (the mod's ShipEntity) compile. */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6f, 1.8f);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5f, 0.5f);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = vanilla("small_fireball", SmallFireball::new, MobCategory.MISC, 0.3125f, 0.3125f);
    public static final EntityType<ShulkerBullet> SHULKER_BULLET = vanilla("shulker_bullet", ShulkerBullet::new, MobCategory.MISC, 0.3125f, 0.3125f);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = vanilla("text_display", Display.TextDisplay::new, MobCategory.MISC, 0f, 0f);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = vanilla("block_display", Display.BlockDisplay::new, MobCategory.MISC, 0f, 0f);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = vanilla("item_display", Display.ItemDisplay::new, MobCategory.MISC, 0f, 0f);
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f);
    public static final EntityType<EndCrystal> END_CRYSTAL = vanilla("end_crystal", EndCrystal::new, MobCategory.MISC, 2f, 2f);

    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    /**
     * The husk, drowned, zombie villager and zombified piglin types build a plain Zombie here,
     * while the game builds a separate Zombie subclass for each, so an instanceof test for those
     * subclasses never matches a stub entity.
     */
    public static final EntityType<Zombie> HUSK = vanilla("husk", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Zombie> DROWNED = vanilla("drowned", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Zombie> ZOMBIE_VILLAGER = vanilla("zombie_villager", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Zombie> ZOMBIFIED_PIGLIN = fireImmune(vanilla("zombified_piglin", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f));
    public static final EntityType<Skeleton> SKELETON = vanilla("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<Stray> STRAY = vanilla("stray", Stray::new, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = fireImmune(vanilla("wither_skeleton", WitherSkeleton::new, MobCategory.MONSTER, 0.7f, 2.4f));
    public static final EntityType<Spider> SPIDER = vanilla("spider", Spider::new, MobCategory.MONSTER, 1.4f, 0.9f);
    public static final EntityType<CaveSpider> CAVE_SPIDER = vanilla("cave_spider", CaveSpider::new, MobCategory.MONSTER, 0.7f, 0.5f);
    public static final EntityType<Creeper> CREEPER = vanilla("creeper", Creeper::new, MobCategory.MONSTER, 0.6f, 1.7f);
    public static final EntityType<EnderMan> ENDERMAN = vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6f, 2.9f);
    public static final EntityType<Ghast> GHAST = fireImmune(vanilla("ghast", Ghast::new, MobCategory.MONSTER, 4f, 4f));
    public static final EntityType<Phantom> PHANTOM = vanilla("phantom", Phantom::new, MobCategory.MONSTER, 0.9f, 0.5f);
    public static final EntityType<Shulker> SHULKER = fireImmune(vanilla("shulker", Shulker::new, MobCategory.MONSTER, 1f, 1f));
    public static final EntityType<Silverfish> SILVERFISH = vanilla("silverfish", Silverfish::new, MobCategory.MONSTER, 0.4f, 0.3f);
    public static final EntityType<Warden> WARDEN = fireImmune(vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9f, 2.9f));
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    /**
     * Every type from here through piglin brute builds a plain Monster, while the game gives each
     * its own class. In the game slime and hoglin are not Monster subclasses at all, so a Monster
     * check that is false in the game is true here.
     */
    public static final EntityType<Monster> BLAZE = fireImmune(vanilla("blaze", Monster::new, MobCategory.MONSTER, 0.6f, 1.8f));
    public static final EntityType<Monster> MAGMA_CUBE = fireImmune(vanilla("magma_cube", Monster::new, MobCategory.MONSTER, 2.04f, 2.04f));
    public static final EntityType<Monster> SLIME = vanilla("slime", Monster::new, MobCategory.MONSTER, 2.04f, 2.04f);
    public static final EntityType<Monster> EVOKER = vanilla("evoker", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> VINDICATOR = vanilla("vindicator", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> PILLAGER = vanilla("pillager", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> RAVAGER = vanilla("ravager", Monster::new, MobCategory.MONSTER, 1.95f, 2.2f);
    public static final EntityType<Monster> VEX = fireImmune(vanilla("vex", Monster::new, MobCategory.MONSTER, 0.4f, 0.8f));
    public static final EntityType<Monster> WITCH = vanilla("witch", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Monster> ENDERMITE = vanilla("endermite", Monster::new, MobCategory.MONSTER, 0.4f, 0.3f);
    public static final EntityType<Monster> GUARDIAN = vanilla("guardian", Monster::new, MobCategory.MONSTER, 0.85f, 0.85f);
    public static final EntityType<Monster> ELDER_GUARDIAN = vanilla("elder_guardian", Monster::new, MobCategory.MONSTER, 1.9975f, 1.9975f);
    public static final EntityType<Monster> HOGLIN = vanilla("hoglin", Monster::new, MobCategory.MONSTER, 1.3965f, 1.4f);
    public static final EntityType<Monster> PIGLIN_BRUTE = vanilla("piglin_brute", Monster::new, MobCategory.MONSTER, 0.6f, 1.95f);
    /**
     * Iron golem and polar bear build a plain PathfinderMob, not the game's IronGolem and
     * PolarBear classes.
     */
    public static final EntityType<PathfinderMob> IRON_GOLEM = vanilla("iron_golem", PathfinderMob::new, MobCategory.MISC, 1.4f, 2.7f);
    public static final EntityType<PathfinderMob> POLAR_BEAR = vanilla("polar_bear", PathfinderMob::new, MobCategory.CREATURE, 1.4f, 1.4f);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private boolean fireImmune;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float w, float h) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory, category, w, h, false));
    }

    private static <T extends Entity> EntityType<T> fireImmune(EntityType<T> type) { type.fireImmune = true; return type; }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean fireImmune() { return fireImmune; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public String toShortString() { ResourceLocation k = getKey(this); return k == null ? "unregistered" : k.getPath(); }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public static java.util.Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? java.util.Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    /** Builds an entity (and its "Passengers") from a tag naming its type in "id"; null when the id is unknown. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        Entity e = byString(tag.getString("id")).map(t -> (Entity) t.create(level)).orElse(null);
        if (e == null) return null;
        // A runtime exception thrown while loading propagates to the caller here, whereas the game
        // catches it, logs it and treats the entity as not loaded.
        e.load(tag);
        e = onLoaded.apply(e);
        if (e != null && tag.contains("Passengers")) {
            net.minecraft.nbt.ListTag list = tag.getList("Passengers", 10);
            for (int i = 0; i < list.size(); i++) {
                Entity p = loadEntityRecursive(list.getCompound(i), level, onLoaded);
                if (p != null) p.startRiding(e, true);
            }
        }
        return e;
    }

    @Override public String toString() { return "EntityType[" + toShortString() + "]"; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> fireImmune() { this.fireImmune = true; return this; }
        /**
         * These three calls store nothing, so tracking range, update interval and whether the type
         * can be summoned are lost. The game's builder keeps each of them on the built type.
         */
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        public Builder<T> updateInterval(int ticks) { return this; }
        public Builder<T> noSummon() { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, fireImmune); }
    }
}
