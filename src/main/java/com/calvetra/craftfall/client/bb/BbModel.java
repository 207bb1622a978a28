/*
 * Reads a Blockbench JSON model from the resource manager or the classpath, builds a tree of bones
 * whose faces are already baked into model-space quads, and draws that tree through a PoseStack.
 * load works out the texture size and hierarchy, readBone recurses through the groups, and bake
 * turns each cube into at most six Face records via addFace, which rotates the corners and maps
 * pixels to model units with Y flipped. The private constructor then indexes the tree for lookups,
 * counts and bounds. At render time draw walks the same tree, pushing one pose per bone that adds
 * the base pose, the animated rotation, the offset and the scale about the bone origin. The static
 * lastError keeps the reason for the latest failed load, and the static groupData lives only while
 * load runs.
 */
package com.calvetra.craftfall.client.bb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Loads a Blockbench model and draws it with per-face UVs.
 *
 * Returns null, with a reason in {@link #lastError}, on anything
 * it can't read.
 */
public class BbModel {
    /**
     * Blockbench pixels to model units: 16 pixels make 1.0.
     */
    private static final float UNIT = 1f / 16f;

    /** One source face. Corner i sits at xyz[i*3..] with uv i. */
    public record Face(float[] xyz, float u0, float v0, float u1, float v1, float nx, float ny, float nz) {}

    /**
     * Face corners are stored in model space, not relative to the bone, so origin serves only as
     * the pivot for the per-bone transform in draw.
     */
    public static final class Bone {
        public final String name;
        public final String uuid;
        public final Vector3f origin;
        public final List<Face> faces = new ArrayList<>();
        public final List<Bone> children = new ArrayList<>();
        /** Static pose from the .bbmodel, in radians. Set once at load. */
        public float baseXRot, baseYRot, baseZRot;
        /** Extra rotation applied on top of the base pose at render time. */
        public float xRot, yRot, zRot;
        /** Position offset in model pixels. */
        public float xOff, yOff, zOff;
        /** Per-bone scale multiplier. Defaults to identity. */
        public float xScale = 1f, yScale = 1f, zScale = 1f;
        /**
         * A bone built this way gets an empty uuid, so index registers it only by name.
         */
        Bone(String name, Vector3f origin) { this(name, "", origin); }
        Bone(String name, String uuid, Vector3f origin) {
            // A null uuid becomes "" so index can test isEmpty without a null check.
            this.name = name; this.uuid = uuid == null ? "" : uuid; this.origin = origin;
        }
        /** Zero rotation and offset, and set scale back to one. */
        public void reset() { xRot = yRot = zRot = xOff = yOff = zOff = 0f; xScale = yScale = zScale = 1f; }
    }

    /**
     * Both totals are filled by index, bone count including the synthetic root.
     */
    public int boneCount, faceCount;
    /**
     * Bounds start inverted so the first corner seen replaces both ends; MAX and MIN are static,
     * so they are set before this instance initializer runs even though they are declared below.
     */
    private float minX = MAX, maxX = MIN, minY = MAX, maxY = MIN, minZ = MAX, maxZ = MIN;
    /** Centre of the model's face geometry in model units. */
    public float centreX, centreZ, centreY;
    /** Lowest Y of the face geometry in model units. */
    public float lowestY;

    private static final float MAX = Float.MAX_VALUE, MIN = -Float.MAX_VALUE;
    /**
     * The synthetic "__root__" bone, holding top-level groups as children and top-level cubes as
     * faces.
     */
    public final Bone root;
    /** Every bone by name and uuid. */
    public final java.util.Map<String, Bone> bones = new java.util.HashMap<>();
    /**
     * Used during load to scale UVs to fractions, and kept for callers.
     */
    public final int textureWidth, textureHeight;

    private BbModel(Bone root, int tw, int th) {
        this.root = root;
        this.textureWidth = tw;
        this.textureHeight = th;
        // index runs only after root is assigned, because it compares each bone with root to know
        // when the whole tree is done.
        index(root);
    }

    /** Walk the tree once for counts, name lookups, and geometry bounds. */
    private void index(Bone b) {
        bones.put(b.name, b);
        if (!b.uuid.isEmpty()) bones.put(b.uuid, b);
        boneCount++;
        faceCount += b.faces.size();
        for (Face f : b.faces) {
            float[] p = f.xyz();
            // Every Face holds exactly four corners, twelve floats.
            for (int i = 0; i < 4; i++) {
                minX = Math.min(minX, p[i * 3]);     maxX = Math.max(maxX, p[i * 3]);
                minZ = Math.min(minZ, p[i * 3 + 2]); maxZ = Math.max(maxZ, p[i * 3 + 2]);
                minY = Math.min(minY, p[i * 3 + 1]); maxY = Math.max(maxY, p[i * 3 + 1]);
            }
        }
        for (Bone c : b.children) index(c);
        // Only the outermost call, for root, reaches this after all children are visited, so the
        // bounds cover the whole tree; with no faces the centre and lowestY stay 0. For example, X
        // spanning -0.25 to 0.5 gives centreX 0.125.
        if (b == root && faceCount > 0) {
            centreX = (minX + maxX) * 0.5f;
            centreZ = (minZ + maxZ) * 0.5f;
            centreY = (minY + maxY) * 0.5f;
            lowestY = minY;
        }
    }

    /** Why the last {@link #load} returned null, for the error box. */
    public static String lastError;

    /**
     * Returns the built model or null. lastError is cleared first, so it reflects only this call.
     */
    public static BbModel load(ResourceLocation path) {
        lastError = null;
        try (InputStream in = open(path)) {
            // open returns null when neither the resource manager nor the classpath has the file.
            if (in == null) { lastError = "not found at " + path; return null; }
            JsonObject json = JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();

            // Without resolution or texture_size the texture is taken as 16 by 16, and resolution
            // wins when both exist.
            int tw = 16, th = 16;
            if (json.has("resolution")) {
                JsonObject res = json.getAsJsonObject("resolution");
                tw = res.get("width").getAsInt();
                th = res.get("height").getAsInt();
            } else if (json.has("texture_size")) {
                JsonArray ts = json.getAsJsonArray("texture_size");
                tw = ts.get(0).getAsInt();
                th = ts.get(1).getAsInt();
            }

            // A missing elements array becomes empty, so every cube reference then resolves to
            // null.
            JsonArray elements = json.has("elements") ? json.getAsJsonArray("elements") : new JsonArray();
            // The outliner is preferred as the hierarchy, and groups stands in for it only when
            // there is no outliner.
            JsonArray groups = json.has("outliner")
                ? json.getAsJsonArray("outliner")
                : (json.has("groups") ? json.getAsJsonArray("groups") : null);
            if (groups == null) { lastError = "no outliner or groups array"; return null; }

            // Group data may sit on the groups array instead of the
            // outliner's inline copies, so index it by uuid.
            Map<String, JsonObject> byUuid = new HashMap<>();
            // The groups array is indexed even when the outliner is used, so field can fall back
            // to it.
            if (json.has("groups") && json.get("groups").isJsonArray()) {
                for (JsonElement ge : json.getAsJsonArray("groups")) {
                    if (!ge.isJsonObject()) continue;
                    JsonObject go = ge.getAsJsonObject();
                    if (go.has("uuid")) byUuid.put(go.get("uuid").getAsString(), go);
                }
            }
            // Published statically so field can read it without threading it through readBone; the
            // finally block resets it.
            groupData = byUuid;

            // Root bone at the origin with no rotation.
            Bone root = new Bone("__root__", new Vector3f(0f, 0f, 0f));

            // Top-level objects are groups; top-level strings are element references baked
            // straight onto the root.
            for (JsonElement entry : groups) {
                if (entry.isJsonObject()) {
                    Bone kid = readBone(entry.getAsJsonObject(), elements, tw, th);
                    if (kid != null) root.children.add(kid);
                } else if (entry.isJsonPrimitive()) {
                    JsonObject cube = findCube(elements, entry.getAsString());
                    if (cube != null) bake(root, cube, tw, th);
                }
            }
            // A root with neither bones nor faces means nothing was kept.
            if (root.children.isEmpty() && root.faces.isEmpty()) {
                lastError = "every bone is hidden or not exported";
                return null;
            }
            BbModel built = new BbModel(root, tw, th);
            // Animations are read from the same JSON once the tree is built.
            built.animations = BbAnimation.loadAll(json);
            return built;
        } catch (Exception e) {
            // Any parse failure, such as a missing key or a wrong JSON type, ends up here as a
            // one-line reason.
            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
            System.out.println("[Craftfall] could not load bbmodel " + path + ": " + e);
            return null;
        } finally {
            // Runs on every path so a later load never reads this load's group map.
            groupData = Map.of();
        }
    }

    /**
     * Tries the resource manager first and swallows its errors, then falls back to the classpath
     * at assets/namespace/path.
     */
    private static InputStream open(ResourceLocation path) {
        try {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(path);
            if (res.isPresent()) return res.get().open();
        } catch (Exception ignored) {
            // Fall back to the classpath below.
        }
        return BbModel.class.getClassLoader().getResourceAsStream(
            "assets/" + path.getNamespace() + "/" + path.getPath());
    }

    /** Live while {@link #load} runs. Read by {@link #field}. */
    private static java.util.Map<String, JsonObject> groupData = java.util.Map.of();

    /** Outliner copy first, groups-array copy second. */
    private static JsonElement field(JsonObject node, String key) {
        // Returns null when neither copy has the key, which callers treat as absent.
        if (node.has(key)) return node.get(key);
        if (node.has("uuid")) {
            JsonObject data = groupData.get(node.get("uuid").getAsString());
            if (data != null && data.has(key)) return data.get(key);
        }
        return null;
    }

    /**
     * A hidden or non-exported group returns null, which drops its whole subtree, cubes included.
     */
    private static Bone readBone(JsonObject g, JsonArray elements, int tw, int th) {
        JsonElement vis = field(g, "visibility");
        if (vis != null && !vis.getAsBoolean()) return null;
        JsonElement exp = field(g, "export");
        if (exp != null && !exp.getAsBoolean()) return null;

        JsonElement nameEl = field(g, "name");
        // The name falls back to the uuid, then to "bone".
        String name = nameEl != null ? nameEl.getAsString()
            : (g.has("uuid") ? g.get("uuid").getAsString() : "bone");
        Vector3f origin = new Vector3f(0f, 0f, 0f);
        JsonElement originEl = field(g, "origin");
        if (originEl != null && originEl.isJsonArray()) {
            JsonArray o = originEl.getAsJsonArray();
            // An origin with fewer than three entries leaves the pivot at 0,0,0.
            if (o.size() >= 3) origin.set(o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat());
        }
        Bone bone = new Bone(name, g.has("uuid") ? g.get("uuid").getAsString() : "", origin);

        JsonElement rotEl = field(g, "rotation");
        if (rotEl != null && rotEl.isJsonArray()) {
            JsonArray r = rotEl.getAsJsonArray();
            if (r.size() >= 3) {
                // For rotation [90, 45, 30] this gives baseXRot -π/2, baseYRot π/4 and baseZRot
                // -π/6.
                bone.baseXRot = (float) Math.toRadians(-r.get(0).getAsFloat());
                bone.baseYRot = (float) Math.toRadians(r.get(1).getAsFloat());
                // X and Z are negated. Y keeps the file's sign.
                bone.baseZRot = (float) Math.toRadians(-r.get(2).getAsFloat());
            }
        }
        // A group with no children array is kept as an empty bone.
        if (!g.has("children")) return bone;
        for (JsonElement child : g.getAsJsonArray("children")) {
            if (child.isJsonObject()) {
                Bone kid = readBone(child.getAsJsonObject(), elements, tw, th);
                if (kid != null) bone.children.add(kid);
            } else {
                JsonObject cube = findCube(elements, child.getAsString());
                if (cube != null) bake(bone, cube, tw, th);
            }
        }
        return bone;
    }

    /**
     * Resolves an element reference: either an index into the
     * elements array or an element uuid.
     */
    private static JsonObject findCube(JsonArray elements, String ref) {
        // A reference that parses as an integer is only ever tried as an index, so "3" means
        // elements[3] and never a uuid lookup.
        try {
            int idx = Integer.parseInt(ref);
            // An out-of-range index yields null and the reference is skipped.
            return (idx >= 0 && idx < elements.size()) ? elements.get(idx).getAsJsonObject() : null;
        } catch (NumberFormatException notAnIndex) {
            for (JsonElement el : elements) {
                if (!el.isJsonObject()) continue;
                JsonObject e = el.getAsJsonObject();
                if (e.has("uuid") && ref.equals(e.get("uuid").getAsString())) return e;
            }
            return null;
        }
    }

    /**
     * Cubes that are hidden, not exported, of a type other than "cube", or lacking from/to add
     * nothing; a cube with no type counts as a cube.
     */
    private static void bake(Bone bone, JsonObject cube, int tw, int th) {
        if (cube.has("visibility") && !cube.get("visibility").getAsBoolean()) return;
        if (cube.has("export") && !cube.get("export").getAsBoolean()) return;
        if (cube.has("type") && !"cube".equals(cube.get("type").getAsString())) return;
        if (!cube.has("from") || !cube.has("to")) return;

        JsonArray f = cube.getAsJsonArray("from"), t = cube.getAsJsonArray("to");
        float x0 = f.get(0).getAsFloat(), y0 = f.get(1).getAsFloat(), z0 = f.get(2).getAsFloat();
        float x1 = t.get(0).getAsFloat(), y1 = t.get(1).getAsFloat(), z1 = t.get(2).getAsFloat();

        // Stays the identity when the cube has no rotation, leaving corners unmoved.
        Matrix4f spin = new Matrix4f();
        if (cube.has("rotation")) {
            JsonElement rot = cube.get("rotation");
            if (rot.isJsonArray()) {
                // Euler rotation about the cube origin, applied as Z, then Y, then X.
                JsonArray euler = rot.getAsJsonArray();
                JsonArray ro = cube.has("origin") ? cube.getAsJsonArray("origin") : null;
                // Without an origin the cube turns about pixel 0,0,0.
                float ox = ro == null ? 0 : ro.get(0).getAsFloat();
                float oy = ro == null ? 0 : ro.get(1).getAsFloat();
                float oz = ro == null ? 0 : ro.get(2).getAsFloat();
                // Each JOML call multiplies on the right, so a corner is shifted by minus the
                // origin, turned about X, then Y, then Z, and shifted back.
                spin.translate(ox, oy, oz);
                spin.rotateZ((float) Math.toRadians(euler.get(2).getAsFloat()));
                spin.rotateY((float) Math.toRadians(euler.get(1).getAsFloat()));
                spin.rotateX((float) Math.toRadians(euler.get(0).getAsFloat()));
                spin.translate(-ox, -oy, -oz);
            } else {
                // Single-axis rotation about its own origin.
                JsonObject r = rot.getAsJsonObject();
                JsonArray ro = r.getAsJsonArray("origin");
                float ang = (float) Math.toRadians(r.get("angle").getAsFloat());
                String axis = r.get("axis").getAsString();
                spin.translate(ro.get(0).getAsFloat(), ro.get(1).getAsFloat(), ro.get(2).getAsFloat());
                // Any axis other than "x" or "y" turns about Z.
                switch (axis) {
                    case "x" -> spin.rotateX(ang);
                    case "y" -> spin.rotateY(ang);
                    default  -> spin.rotateZ(ang);
                }
                spin.translate(-ro.get(0).getAsFloat(), -ro.get(1).getAsFloat(), -ro.get(2).getAsFloat());
            }
        }

        JsonObject faces = cube.getAsJsonObject("faces");
        // A cube without a faces object contributes nothing.
        if (faces == null) return;

        // North is the -Z face.
        addFace(bone, faces, "north", spin, tw, th,
            new float[]{ x1, y0, z0,  x0, y0, z0,  x0, y1, z0,  x1, y1, z0 },
            0, 0, -1);
        // Each side list gives its two y0 corners first, so draw pairs the lower edge with v1 and
        // the upper edge with v0.
        addFace(bone, faces, "south", spin, tw, th,
            new float[]{ x0, y0, z1,  x1, y0, z1,  x1, y1, z1,  x0, y1, z1 },
            0, 0, 1);
        addFace(bone, faces, "west", spin, tw, th,
            new float[]{ x0, y0, z0,  x0, y0, z1,  x0, y1, z1,  x0, y1, z0 },
            -1, 0, 0);
        addFace(bone, faces, "east", spin, tw, th,
            new float[]{ x1, y0, z1,  x1, y0, z0,  x1, y1, z0,  x1, y1, z1 },
            1, 0, 0);
        // For up and down the first two corners lie at z1 for up and z0 for down, and these take
        // v1 in draw.
        addFace(bone, faces, "up", spin, tw, th,
            new float[]{ x0, y1, z1,  x1, y1, z1,  x1, y1, z0,  x0, y1, z0 },
            0, 1, 0);
        addFace(bone, faces, "down", spin, tw, th,
            new float[]{ x0, y0, z0,  x1, y0, z0,  x1, y0, z1,  x0, y0, z1 },
            0, -1, 0);
    }

    /**
     * Skips a side that is absent, has no uv, or has a null texture.
     */
    private static void addFace(Bone bone, JsonObject faces, String side, Matrix4f spin,
                                int tw, int th, float[] corners, float nx, float ny, float nz) {
        if (!faces.has(side)) return;
        JsonObject face = faces.getAsJsonObject(side);
        if (!face.has("uv")) return;
        // Faces with no texture are left out.
        if (face.has("texture") && face.get("texture").isJsonNull()) return;

        JsonArray uv = face.getAsJsonArray("uv");
        // UV as a fraction of the texture size.
        float u0 = uv.get(0).getAsFloat() / tw, v0 = uv.get(1).getAsFloat() / th;
        // For uv [0, 0, 8, 4] on a 64 by 32 texture this gives u0 0, v0 0, u1 0.125 and v1 0.125.
        float u1 = uv.get(2).getAsFloat() / tw, v1 = uv.get(3).getAsFloat() / th;
        // Corner order becomes vertex order. Each corner is rotated,
        // then moved from pixels to model units with Y flipped.
        float[] out = new float[12];
        for (int i = 0; i < 4; i++) {
            Vector3f p = new Vector3f(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2]);
            spin.transformPosition(p);
            // Pixel (8, 24, 8) maps to (0, 0, 0), and pixel (0, 0, 0) maps to (-0.5, 1.5, -0.5).
            out[i * 3]     = (p.x - 8f) * UNIT;
            out[i * 3 + 1] = (24f - p.y) * UNIT;
            out[i * 3 + 2] = (p.z - 8f) * UNIT;
        }
        // The normal turns with the cube and takes the same Y flip as the corners.
        Vector3f n = spin.transformDirection(new Vector3f(nx, ny, nz));
        // Negating Y keeps the normal in the same flipped space as the corners.
        bone.faces.add(new Face(out, u0, v0, u1, v1, n.x, -n.y, n.z));
    }

    /**
     * Empty until load replaces it.
     */
    public List<BbAnimation> animations = List.of();

    /** Draw the whole bone tree. */
    public void render(PoseStack pose, VertexConsumer vc, int light, int overlay) {
        // Starts at the synthetic root, whose zero origin and zero rotation leave the pose
        // unchanged unless a caller has set its offset, rotation or scale.
        draw(root, pose, vc, light, overlay);
    }

    /** Floor tiny scales so a zero never reaches PoseStack.scale. */
    private static float safeScale(float s) {
        // 0 and -0.00005 both become 1e-4, since the floor is always positive, while -0.5 keeps
        // its sign.
        return Math.abs(s) < 1e-4f ? 1e-4f : s;
    }

    private void draw(Bone bone, PoseStack pose, VertexConsumer vc, int light, int overlay) {
        pose.pushPose();
        // The pivot goes through the same pixel-to-model mapping as the face corners, so both
        // share one space.
        float ox = (bone.origin.x - 8f) * UNIT;
        float oy = (24f - bone.origin.y) * UNIT;
        float oz = (bone.origin.z - 8f) * UNIT;

        // yOff is subtracted because model Y runs opposite to file Y.
        pose.translate(ox + bone.xOff * UNIT, oy - bone.yOff * UNIT, oz + bone.zOff * UNIT);
        // Called in Z, Y, X order with right multiplication, so a vertex is turned about X first;
        // zero angles skip the call.
        float rz = bone.baseZRot + bone.zRot, ry = bone.baseYRot + bone.yRot, rx = bone.baseXRot + bone.xRot;
        if (rz != 0f) pose.mulPose(Axis.ZP.rotation(rz));
        if (ry != 0f) pose.mulPose(Axis.YP.rotation(ry));
        if (rx != 0f) pose.mulPose(Axis.XP.rotation(rx));
        if (bone.xScale != 1f || bone.yScale != 1f || bone.zScale != 1f)
            pose.scale(safeScale(bone.xScale), safeScale(bone.yScale), safeScale(bone.zScale));
        // Only the pivot is undone, not the offset, so rotation and scale act about the origin
        // while the offset stays applied.
        pose.translate(-ox, -oy, -oz);

        // Captured after this bone's transform; children push on top of it and so inherit it.
        Matrix4f mat = pose.last().pose();
        Matrix3f nor = pose.last().normal();
        for (Face face : bone.faces) {
            Vector3f n = nor.transform(new Vector3f(face.nx(), face.ny(), face.nz()));
            float[] p = face.xyz();
            // Corners 0 to 3 take (u0,v1), (u1,v1), (u1,v0) and (u0,v0), matching the corner order
            // built in bake.
            vertex(vc, mat, p, 0, face.u0(), face.v1(), light, overlay, n);
            vertex(vc, mat, p, 1, face.u1(), face.v1(), light, overlay, n);
            vertex(vc, mat, p, 2, face.u1(), face.v0(), light, overlay, n);
            vertex(vc, mat, p, 3, face.u0(), face.v0(), light, overlay, n);
        }
        for (Bone child : bone.children) draw(child, pose, vc, light, overlay);
        // Popping after the children keeps this bone's transform from leaking into its siblings.
        pose.popPose();
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, float[] p, int i,
                               float u, float v, int light, int overlay, Vector3f n) {
        // Each vertex is opaque white, positioned by the pose matrix, with a normal already turned
        // by the normal matrix.
        vc.addVertex(mat, p[i * 3], p[i * 3 + 1], p[i * 3 + 2])
            .setColor(1f, 1f, 1f, 1f)
            .setUv(u, v)
            .setOverlay(overlay)
            .setLight(light)
            .setNormal(n.x, n.y, n.z);
    }
}
