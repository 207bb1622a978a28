// Stand-in for Minecraft: one resource found by a resource manager, opened as a stream; not the real game.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    public interface Opener { InputStream open() throws IOException; }

    private final Opener opener;

    public Resource(Opener opener) { this.opener = opener; }

    public InputStream open() throws IOException { return opener.open(); }
}
