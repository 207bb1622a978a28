// Stand-in for Minecraft: the client resource manager, reading assets/<namespace>/<path> from the classpath; not the real game.
package net.minecraft.client.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public class ClasspathResources {
    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = ClasspathResources.class.getClassLoader()
                .getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
