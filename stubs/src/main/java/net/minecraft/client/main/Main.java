// Stand-in for the game's single-player start: loads the mod the way NeoForge would, starts an integrated server, logs one local player in and plays from standard input; not the real game.
package net.minecraft.client.main;

import net.neoforged.neoforge.event.level.LevelEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.RecordComponent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

public final class Main {
    private static boolean modLoaded;
    /** Every class of the classpath directories, kept from the mod's load (a second player's payload line finds its record here). */
    private static List<Class<?>> classes = List.of();

    public final MinecraftServer server;
    public final Minecraft mc = Minecraft.getInstance();
    public ServerPlayer player;
    private final Consumer<String> out;
    private boolean running = true;
    private boolean fromServer;

    /** Arguments: the player's name (default "Player") and --op for an operator. */
    public static void main(String[] args) throws Exception {
        String name = "Player";
        boolean op = false;
        for (String a : args) {
            if (a.equals("--op")) op = true;
            else name = a;
        }
        Main game = start(Path.of("run", "world"), name, op, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; game.running && (line = in.readLine()) != null; ) game.input(line);
        game.quit();
    }

    /** Loads the mod (once per process), starts the server on the world folder and logs the player in. */
    public static Main start(Path world, String name, boolean op, Consumer<String> out) throws Exception {
        loadMod();
        return new Main(world, name, op, out);
    }

    /** What NeoForge does: the @Mod class gets the mod bus, subscribers join their bus, mod-bus events are posted. */
    private static synchronized void loadMod() throws Exception {
        if (modLoaded) return;
        modLoaded = true;
        classes = classesOnClasspath();
        List<ModContainer> mods = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModContainer container = ModList.get().addMod(mod.value());
            mods.add(container);
            c.getConstructor(IEventBus.class, ModContainer.class).newInstance(container.getEventBus(), container);
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null) continue;
            IEventBus bus = sub.bus() == EventBusSubscriber.Bus.MOD
                    ? ModList.get().getModContainerById(sub.modid()).orElseThrow().getEventBus() : NeoForge.EVENT_BUS;
            bus.register(c);
        }
        Minecraft mc = Minecraft.getInstance();
        for (ModContainer container : mods) {
            IEventBus modBus = container.getEventBus();
            RegisterEvent.postAll(modBus);
            modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.CUSTOM));
            modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new RegisterKeyMappingsEvent(mc.options));
            modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        }
        mc.particleEngine.reload();
        mc.getEntityRenderDispatcher().createRenderers(new EntityRendererProvider.Context(
                new EntityModelSet(), new ItemRenderer(), new BlockRenderDispatcher()));
    }

    /** Every class in the directories of the classpath, loaded without running its initialiser. */
    private static List<Class<?>> classesOnClasspath() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader loader = Main.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources("");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if (!url.getProtocol().equals("file")) continue;
            Path root = new File(url.toURI()).toPath();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String rel = root.relativize(f).toString();
                    if (!rel.endsWith(".class") || rel.contains("-")) continue;
                    String name = rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.');
                    out.add(Class.forName(name, false, loader));
                }
            }
        }
        return out;
    }

    private Main(Path world, String name, boolean op, Consumer<String> out) {
        this.out = out;
        this.server = new MinecraftServer(world);
        PacketDistributor.serverExecutor = server::execute;
        // What the server sends is printed as it is sent (below); what the client shows of its own accord is printed here.
        mc.gui.echo = s -> { if (!fromServer) out.accept(s); };
        mc.screen = null;
        ServerGamePacketListenerImpl.listener = (p, kind, message) -> {
            out.accept("[" + (p == player ? "" : p.getGameProfile().getName() + " ") + kind + "] " + message.getString());
            if (p != player || mc.getConnection() == null) return;
            fromServer = true;
            try { switch (kind) {
                case "chat" -> mc.getConnection().handleSystemChat(message, false);
                case "action bar" -> mc.getConnection().handleSystemChat(message, true);
                case "title" -> mc.gui.setTitle(message);
                case "subtitle" -> mc.gui.setSubtitle(message);
                default -> { }
            } } finally { fromServer = false; }
        };
        ServerGamePacketListenerImpl.blockUpdates = (p, update) -> {
            if (p == player && mc.getConnection() != null) mc.getConnection().handleBlockUpdate(update);
        };
        // A second player has no client here: what its client would be sent is printed, each kind only when it changes.
        Map<List<Object>, String> lastSent = new HashMap<>();
        PacketDistributor.otherClient = (p, payload) -> {
            String text = payload.toString();
            if (!text.equals(lastSent.put(List.of(p, payload.getClass()), text))) out.accept("[" + p.getGameProfile().getName() + " payload] " + text);
        };
        server.start();
        GameProfile profile = profile(name);
        if (op) server.getPlayerList().op(profile);
        ClientPacketListener connection = new ClientPacketListener(
                command -> player.connection.handleCommand(command), chat -> player.connection.handleChat(chat));
        // The client joins the level the server will put the player in; it is re-pointed after login.
        mc.level = new ClientLevel(server.overworld());
        mc.player = new LocalPlayer(mc.level, profile, connection);
        PacketDistributor.clientPlayer = () -> mc.player;
        // Found by its id: what the player is sent while it logs in or respawns (before `player` is set) is its client's too.
        PacketDistributor.localServerPlayer = () -> server.getPlayerList().getPlayer(profile.getId());
        player = server.getPlayerList().login(profile);
        syncClient();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        tick(1);
    }

    /** One line of the player's input. */
    public void input(String line) {
        line = line.strip();
        if (line.isEmpty()) return;
        String[] w = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        try {
            switch (line.startsWith("/") ? "/" : w[0]) {
                case "/" -> player.connection.handleCommand(line);
                case "key" -> key(rest);
                case "screen" -> printScreen();
                case "keys" -> printKeys();
                case "click" -> click(rest, GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
                case "rclick" -> click(rest, GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
                case "press" -> click(rest, GLFW.GLFW_MOUSE_BUTTON_LEFT, false); // held until `release`
                case "release" -> mc.mouseHandler.onPress(0, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
                case "shift" -> { // holds Shift down, or lets it go
                    boolean down = !InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_SHIFT);
                    mc.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_LEFT_SHIFT, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
                    out.accept("[shift] " + (down ? "held" : "let go"));
                }
                case "scroll" -> mc.mouseHandler.onScroll(0, 0, Double.parseDouble(w[1]));
                case "type" -> rest.codePoints().forEach(c -> mc.keyboardHandler.charTyped(0, c, 0));
                case "close" -> mc.setScreen(null);
                case "use" -> use(); // a click: press, one tick held (or N with `use N`), release
                case "attack" -> attack();
                case "slot" -> player.getInventory().selected = Integer.parseInt(w[1]) - 1;
                case "look" -> player.moveTo(player.getX(), player.getY(), player.getZ(), Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                case "tp" -> player.teleportTo(player.serverLevel(), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                        Double.parseDouble(w[3]), player.getYRot(), player.getXRot());
                case "tick" -> tick(Integer.parseInt(w[1]));
                case "entities" -> printEntities(w.length > 1 ? Double.parseDouble(w[1]) : 8);
                case "block" -> {
                    var pos = new net.minecraft.core.BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    out.accept("[block] " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + mc.level.getBlockState(pos));
                }
                case "join" -> { // a second player logs in (`join NAME --op` as an operator)
                    if (w.length > 2 && w[2].equals("--op")) server.getPlayerList().op(profile(w[1]));
                    server.getPlayerList().login(profile(w[1]));
                }
                case "leave" -> server.getPlayerList().remove(other(w[1]));
                case "as" -> as(other(w[1]), rest.substring(w[1].length()).strip());
                case "quit" -> running = false;
                default -> player.connection.handleChat(line);
            }
        } catch (RuntimeException e) {
            out.accept("[error] " + e);
        }
        if (running && !w[0].equals("tick") && !w[0].equals("screen") && !w[0].equals("keys")) tick(1);
        if (running && w[0].equals("use")) {
            if (w.length > 1 && w[1].matches("\\d{1,6}")) tick(Integer.parseInt(w[1]) - 1);
            if (player.isUsingItem()) player.releaseUsingItem();
        }
    }

    /** The offline profile of a name, as a LAN game without accounts makes it. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** An online player other than the local one, by name. */
    private ServerPlayer other(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null || p == player) throw new IllegalArgumentException("no second player online called " + name);
        return p;
    }

    /** A line typed by a second player: a command, `payload NAME ARGS` (what its screen would send), or chat. */
    private void as(ServerPlayer p, String line) {
        if (line.startsWith("/")) p.connection.handleCommand(line);
        else if (line.startsWith("payload ")) PacketDistributor.sendToServerAs(p, payload(line.substring(8).strip().split("\\s+")));
        else p.connection.handleChat(line);
    }

    /** A payload record by its class's simple name, its fields given in order ("" for an empty string). */
    private static CustomPacketPayload payload(String[] w) {
        for (Class<?> c : classes) {
            if (!c.isRecord() || !c.getSimpleName().equals(w[0]) || !CustomPacketPayload.class.isAssignableFrom(c)) continue;
            RecordComponent[] fields = c.getRecordComponents();
            if (w.length - 1 != fields.length) throw new IllegalArgumentException(w[0] + " takes " + fields.length + " fields");
            Object[] values = new Object[fields.length];
            Class<?>[] types = new Class<?>[fields.length];
            for (int i = 0; i < fields.length; i++) {
                types[i] = fields[i].getType();
                String v = w[i + 1];
                values[i] = switch (types[i].getSimpleName()) {
                    case "int", "Integer" -> Integer.parseInt(v);
                    case "long", "Long" -> Long.parseLong(v);
                    case "float", "Float" -> Float.parseFloat(v);
                    case "double", "Double" -> Double.parseDouble(v);
                    case "boolean", "Boolean" -> Boolean.parseBoolean(v);
                    case "String" -> v.equals("\"\"") ? "" : v;
                    default -> throw new IllegalArgumentException("a " + types[i].getSimpleName() + " field cannot be typed");
                };
            }
            try {
                return (CustomPacketPayload) c.getDeclaredConstructor(types).newInstance(values);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no payload " + w[0]);
    }

    /** Runs game ticks: the server, then the client, keeping the local player in step. */
    public void tick(int n) {
        for (int i = 0; i < n && running; i++) {
            server.tickServer();
            if (player.isDeadOrDying() || player.isRemoved() && server.getPlayerList().getPlayer(player.getUUID()) == null) {
                if (player.isDeadOrDying()) player = server.getPlayerList().respawn(player);
                else { running = false; return; }
            }
            syncClient();
            mc.tick();
            frame(); // the game draws a frame after its ticks; the camera follows the player there
        }
    }

    public void quit() {
        running = false;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.stopServer();
    }

    public boolean running() { return running; }

    private void syncClient() {
        if (mc.level == null || mc.level.dimension() != player.level().dimension()) {
            if (mc.level != null) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(mc.level));
            mc.level = new ClientLevel(player.serverLevel());
            mc.player.setLevel(mc.level);
        }
        LocalPlayer local = mc.player;
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        // The server sends the client its synced attributes: the HUD reads the local max health.
        local.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(player.getMaxHealth());
        local.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).setBaseValue(player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED));
        local.setHealth(player.getHealth());
        local.setOnGround(player.onGround());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            local.getInventory().setItem(i, player.getInventory().getItem(i).copy());
        }
        local.getInventory().selected = player.getInventory().selected;
    }

    /** A key press and release; a mapping is found by its name, a plain key by its GLFW name (e.g. ESCAPE). */
    private void key(String name) throws RuntimeException {
        int code = -1;
        for (KeyMapping m : mc.options.keyMappings) if (m.getName().equals(name)) code = m.getKeyCode();
        if (code < 0) code = glfwKey(name.toUpperCase());
        if (code < 0) {
            out.accept("[error] no key " + name);
            return;
        }
        mc.keyboardHandler.keyPress(0, code, 0, GLFW.GLFW_PRESS, 0);
        mc.tick();
        mc.keyboardHandler.keyPress(0, code, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** A GLFW key code by name, read from GLFW's constants (inlined: reading them reflectively would load GLFW's native). */
    private static int glfwKey(String name) {
        if (name.length() == 1) return name.charAt(0); // a printable key's GLFW code is its ASCII code (A = 65, 0 = 48)
        return switch (name) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "KP_ENTER" -> GLFW.GLFW_KEY_KP_ENTER;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "LEFT_ALT" -> GLFW.GLFW_KEY_LEFT_ALT;
            default -> -1;
        };
    }

    private GuiGraphics frame() {
        return mc.gameRenderer.render(DeltaTracker.ONE, true);
    }

    private void printScreen() {
        Screen screen = mc.screen;
        out.accept("[screen] " + (screen == null ? "HUD" : screen.getClass().getSimpleName()));
        for (String s : frame().drawn()) out.accept("  " + s);
    }

    /** The key mappings by the names the game's Controls screen gives them: category, then mapping. */
    private void printKeys() {
        out.accept("[keys]");
        for (KeyMapping m : mc.options.keyMappings)
            out.accept("  " + Component.translatable(m.getCategory()).getString() + ": " + Component.translatable(m.getName()).getString());
    }

    /** Presses (and, unless it is held, releases) the button on the drawn text that equals (or else contains) TEXT, or the gui position "X Y". */
    private void click(String what, int button, boolean release) {
        double x, y;
        String[] xy = what.split(" ");
        if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
            x = Integer.parseInt(xy[0]);
            y = Integer.parseInt(xy[1]);
        } else {
            GuiGraphics.Text hit = null;
            for (GuiGraphics.Text t : frame().texts()) {
                if (t.text().strip().equals(what)) { hit = t; break; }
                if (hit == null && t.text().contains(what)) hit = t;
            }
            if (hit == null) {
                out.accept("[error] nothing drawn reads " + what);
                return;
            }
            x = hit.layoutX() + hit.width() / 2.0;
            y = hit.layoutY() + 4;
        }
        double scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(0, x * scale, y * scale);
        frame(); // the cursor rests there for a frame before the press: screens work out what is hovered while drawing
        mc.mouseHandler.onPress(0, button, GLFW.GLFW_PRESS, 0);
        if (release) mc.mouseHandler.onPress(0, button, GLFW.GLFW_RELEASE, 0);
    }

    /** The entities within R blocks of the player, as the world shows them: type, custom name or display text, health. */
    private void printEntities(double r) {
        out.accept("[entities]");
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(r))) {
            StringBuilder s = new StringBuilder("  " + net.minecraft.world.entity.EntityType.getKey(e.getType()));
            if (e.getCustomName() != null) s.append(" name \"").append(e.getCustomName().getString()).append('"');
            if (e instanceof net.minecraft.world.entity.Display.TextDisplay t) s.append(" text \"").append(t.getText().getString()).append('"');
            if (e instanceof net.minecraft.world.entity.LivingEntity l) s.append(" health ").append(l.getHealth()).append('/').append(l.getMaxHealth());
            out.accept(s.toString());
        }
    }

    /** What the player looks at: the nearest entity within 4.5 blocks before any block within 5. */
    private HitResult pick() {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1f).scale(5.0));
        BlockHitResult block = player.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = block.getType() == HitResult.Type.MISS ? 4.5 * 4.5 : Math.min(4.5 * 4.5, eye.distanceToSqr(block.getLocation()));
        EntityHitResult entity = null;
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(5.0))) {
            // As in the game, only pickable entities are looked at (not displays), and from inside when the box holds the eye.
            if (!e.isPickable()) continue;
            var at = e.getBoundingBox().contains(eye) ? java.util.Optional.of(eye) : e.getBoundingBox().clip(eye, end);
            if (at.isPresent() && eye.distanceToSqr(at.get()) < best) {
                best = eye.distanceToSqr(at.get());
                entity = new EntityHitResult(e, at.get());
            }
        }
        HitResult hit = entity != null ? entity : block;
        mc.hitResult = hit;
        return hit;
    }

    private void use() {
        HitResult hit = pick();
        if (!mc.startUseItem()) return;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ServerLevel level = player.serverLevel();
        if (hit instanceof EntityHitResult eh) {
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, eh.getEntity())).isCanceled()) return;
            if (eh.getEntity().interact(player, hand).consumesAction()) return;
        } else if (hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK) {
            var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, bh.getBlockPos()));
            if (event.isCanceled()) return;
            BlockState state = level.getBlockState(bh.getBlockPos());
            ItemStack stack = player.getItemInHand(hand);
            if (event.getUseBlock() != TriState.FALSE) {
                ItemInteractionResult r = state.useItemOn(stack, level, player, hand, bh);
                if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        && state.useWithoutItem(level, player, bh).consumesAction()) return;
                if (r.result().consumesAction()) return;
            }
            if (event.getUseItem() != TriState.FALSE && !stack.isEmpty()
                    && stack.getItem().useOn(new UseOnContext(level, player, hand, stack, bh)).consumesAction()) return;
        }
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return;
        InteractionResultHolder<ItemStack> held = player.getItemInHand(hand).use(level, player, hand);
        if (held.getResult() != InteractionResult.PASS) player.setItemInHand(hand, held.getObject());
    }

    private void attack() {
        HitResult hit = pick();
        if (!mc.startAttack()) return;
        if (hit instanceof EntityHitResult eh) {
            player.attack(eh.getEntity());
        } else if (hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK) {
            ServerLevel level = player.serverLevel();
            var pos = bh.getBlockPos();
            PlayerInteractEvent.LeftClickBlock.Action start = PlayerInteractEvent.LeftClickBlock.Action.START;
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, start)).isCanceled()) return;
            BlockState state = level.getBlockState(pos);
            state.attack(level, pos, player);
            if (state.getDestroySpeed(level, pos) < 0) return;
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return;
            level.destroyBlock(pos, true, player);
        }
    }
}
