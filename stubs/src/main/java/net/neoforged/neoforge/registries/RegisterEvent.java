// Stand-in for NeoForge: mod-bus event: one per registry, during which DeferredRegisters add their entries; not the real game.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /**
     * Launcher side: posts one RegisterEvent per registry on the mod bus, in the game's order
     * (sounds, blocks, entity types, items, particles, armour materials, tabs), then every other
     * registry (attachment types among them).
     */
    public static void postAll(IEventBus modBus) {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.SOUND_EVENT, Registries.BLOCK,
                Registries.ENTITY_TYPE, Registries.ITEM, Registries.PARTICLE_TYPE, Registries.ARMOR_MATERIAL,
                Registries.CREATIVE_MODE_TAB));
        NeoForgeRegistries.ATTACHMENT_TYPES.key(); // make sure the NeoForge registries are in the root registry
        for (Registry<?> r : BuiltInRegistries.REGISTRY) {
            if (!order.contains(r.key())) order.add(r.key());
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> r = BuiltInRegistries.REGISTRY.get(key.location());
            if (r != null) modBus.post(new RegisterEvent(key, r));
        }
    }
}
