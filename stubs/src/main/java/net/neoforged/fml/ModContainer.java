// Stand-in for NeoForge: one loaded mod: its id, metadata and mod event bus; not the real game.
package net.neoforged.fml;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final String version;
    private final IEventBus eventBus = BusBuilder.builder().build();

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return new IModInfo() {
            public String getModId() { return modId; }
            public String getVersion() { return version; }
        };
    }

    /** The mod bus the launcher hands to the @Mod constructor and posts registration events on. */
    public IEventBus getEventBus() {
        return eventBus;
    }
}
