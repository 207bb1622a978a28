// Stand-in for Minecraft: one instance of damage: its type and the entities behind it; not the real game.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null); }

    public DamageType type() { return DamageTypes.TYPES.get(type); }
    public String getMsgId() { return type().msgId(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
    /**
     * A tag test sees only witch_resistant_to and bypasses_armor as filled in DamageTypes; any
     * other tag gives false here, unlike the game, which reads tag contents from data packs.
     */
    public boolean is(TagKey<DamageType> tag) { return DamageTypes.inTag(type, tag); }
    /** Whether armour does not soften this damage (vanilla tag minecraft:bypasses_armor). */
    public boolean bypassesArmor() { return DamageTypes.inTag(type, "bypasses_armor"); }
    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.isCreative(); }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
