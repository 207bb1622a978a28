// Stand-in for Minecraft: the vanilla damage type keys the mod names, with their message ids and the tags they belong to; not the real game.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();

    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire", "inFire");
    public static final ResourceKey<DamageType> CAMPFIRE = key("campfire", "inFire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "onFire");
    public static final ResourceKey<DamageType> LAVA = key("lava", "lava");
    public static final ResourceKey<DamageType> HOT_FLOOR = key("hot_floor", "hotFloor");
    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic", "magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player");
    public static final ResourceKey<DamageType> ARROW = key("arrow", "arrow");
    public static final ResourceKey<DamageType> THROWN = key("thrown", "thrown");
    public static final ResourceKey<DamageType> FIREBALL = key("fireball", "fireball");
    public static final ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom", "sonic_boom");
    public static final ResourceKey<DamageType> THORNS = key("thorns", "thorns");
    public static final ResourceKey<DamageType> WITHER = key("wither", "wither");
    public static final ResourceKey<DamageType> FALL = key("fall", "fall");

    /** Contents of the damage type tags the mod tests (vanilla data). */
    private static final Map<String, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            "witch_resistant_to", Set.of(MAGIC, INDIRECT_MAGIC, SONIC_BOOM, THORNS),
            "bypasses_armor", Set.of(ON_FIRE, GENERIC, WITHER, FALL, MAGIC, INDIRECT_MAGIC, SONIC_BOOM));

    /**
     * Message ids are fixed in code here, while the game loads each damage type, message id
     * included, from data packs into a registry.
     */
    private static ResourceKey<DamageType> key(String id, String msgId) {
        ResourceKey<DamageType> k = ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(id));
        TYPES.put(k, new DamageType(msgId));
        return k;
    }

    static boolean inTag(ResourceKey<DamageType> type, TagKey<DamageType> tag) { return inTag(type, tag.location().getPath()); }

    /**
     * Only these two tags exist and only keys declared above can be members, so every other tag is
     * empty here, unlike the game, which fills tags from data packs.
     */
    static boolean inTag(ResourceKey<DamageType> type, String tag) {
        Set<ResourceKey<DamageType>> members = TAGS.get(tag);
        return members != null && members.contains(type);
    }
}
