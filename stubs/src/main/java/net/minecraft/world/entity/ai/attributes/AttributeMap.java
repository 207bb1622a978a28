// Stand-in for Minecraft: all attribute instances of one entity, made from its type's supplier; not the real game.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        for (Map.Entry<Holder<Attribute>, Double> e : supplier.values().entrySet())
            instances.put(e.getKey(), new AttributeInstance(e.getKey(), e.getValue()));
    }

    public boolean hasAttribute(Holder<Attribute> a) { return instances.containsKey(a); }
    public AttributeInstance getInstance(Holder<Attribute> a) { return instances.get(a); }
    /**
     * Here and in getBaseValue, an attribute the entity lacks yields its default value; the game's
     * AttributeMap throws IllegalArgumentException for it.
     */
    public double getValue(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        return i != null ? i.getValue() : a.value().getDefaultValue();
    }
    public double getBaseValue(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        return i != null ? i.getBaseValue() : a.value().getDefaultValue();
    }

    /** Base values and permanent modifiers, as vanilla saves them. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance i : instances.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(i.getAttribute().value()).toString());
            t.putDouble("base", i.getBaseValue());
            ListTag mods = new ListTag();
            for (AttributeModifier m : i.getModifiers()) if (i.isPermanent(m.id())) mods.add(m.save());
            if (!mods.isEmpty()) t.put("modifiers", mods);
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int n = 0; n < list.size(); n++) {
            CompoundTag t = list.getCompound(n);
            for (AttributeInstance i : instances.values()) {
                ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(i.getAttribute().value());
                if (key == null || !key.toString().equals(t.getString("id"))) continue;
                i.setBaseValue(t.getDouble("base"));
                ListTag mods = t.getList("modifiers", 10);
                for (int k = 0; k < mods.size(); k++) i.addPermanentModifier(AttributeModifier.load(mods.getCompound(k)));
            }
        }
    }
}
