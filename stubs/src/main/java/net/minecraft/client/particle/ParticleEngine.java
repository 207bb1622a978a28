// Stand-in for Minecraft: the particle engine, which records the registered providers and, at the client start, reads each sprite-set particle's description and builds its provider; particles are never drawn; not the real game.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public class ParticleEngine {
    private final Map<ParticleType<?>, SpriteParticleRegistration<?>> registrations = new HashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    /** The sprites a description lists (textures are not loaded here). */
    private record Sprites(List<ResourceLocation> textures) implements SpriteSet {}

    /**
     * Only records the registration; in Minecraft register also builds the provider at once, over
     * a sprite set filled in later, so getProviders here lacks it until reload runs.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        registrations.put(type, registration);
    }

    public Map<ParticleType<?>, SpriteParticleRegistration<?>> getRegistrations() {
        return registrations;
    }

    public Map<ParticleType<?>, ParticleProvider<?>> getProviders() {
        return providers;
    }

    /** The client start's resource load: each sprite-set particle's description (particles/<id>.json) gives its sprites. */
    public void reload() throws Exception {
        for (Map.Entry<ParticleType<?>, SpriteParticleRegistration<?>> e : registrations.entrySet()) {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(e.getKey());
            List<ResourceLocation> textures = textures(id);
            if (textures == null) throw new IllegalStateException("Missing texture list for particle " + id);
            providers.put(e.getKey(), e.getValue().create(new Sprites(textures)));
        }
    }

    private static List<ResourceLocation> textures(ResourceLocation id) throws Exception {
        Optional<Resource> res = Minecraft.getInstance().getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json"));
        if (res.isEmpty()) return null;
        try (InputStream in = res.get().open()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("textures")) return null;
            List<ResourceLocation> out = new ArrayList<>();
            for (JsonElement t : json.getAsJsonArray("textures")) out.add(ResourceLocation.parse(t.getAsString()));
            return out;
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
