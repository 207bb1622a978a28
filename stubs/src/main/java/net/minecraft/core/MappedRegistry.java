// Stand-in for Minecraft: the plain map-backed Registry implementation; not the real game.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps entries by id in registration order and by value identity; unlike Minecraft's registry it
 * is never frozen, so registration works at any time and only a duplicate id is refused.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    /** Run before the first read (BuiltInRegistries uses it to load the vanilla constant classes). */
    private Runnable beforeRead;

    public void beforeRead(Runnable hook) { this.beforeRead = hook; }

    private void ready() {
        Runnable r = beforeRead;
        if (r != null) {
            // Cleared before running, so reads made by the hook itself do not run it again.
            beforeRead = null;
            r.run();
        }
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** defaultId: the entry returned for unknown ids (ITEM/BLOCK: minecraft:air). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Holder.Reference<T> registerEntry(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create((ResourceKey<Registry<T>>) key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public ResourceLocation getKey(T value) {
        ready();
        Holder.Reference<T> r = byValue.get(value);
        if (r != null) return r.key().location();
        return defaultId;
    }

    @Override public T get(ResourceLocation id) {
        ready();
        Holder.Reference<T> r = id == null ? null : byId.get(id);
        if (r == null && defaultId != null) r = byId.get(defaultId);
        return r == null ? null : r.value();
    }

    @Override public Optional<T> getOptional(ResourceLocation id) {
        ready();
        Holder.Reference<T> r = id == null ? null : byId.get(id);
        return r == null ? Optional.empty() : Optional.of(r.value());
    }

    @Override public boolean containsKey(ResourceLocation id) { ready(); return byId.containsKey(id); }

    @Override public Set<ResourceLocation> keySet() { ready(); return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        ready();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byId.values()) out.add(Map.entry(r.key(), r.value()));
        return out;
    }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        ready();
        return Optional.ofNullable(byId.get(id));
    }

    @Override public Iterator<T> iterator() {
        ready();
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
