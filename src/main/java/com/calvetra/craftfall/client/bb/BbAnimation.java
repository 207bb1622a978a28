package com.calvetra.craftfall.client.bb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed Blockbench animation: keyframes per bone (rotation/position/scale), sampled by
 * time so the model is a pure function of (animation, time).
 */
public class BbAnimation {

	/**
	 * smooth comes from this key's own interpolation and shapes the span from this key to the
	 * next.
	 */
	private record Key(float time, float x, float y, float z, boolean smooth) {}

	private static final class Track {
		final List<Key> rotation = new ArrayList<>();
		final List<Key> position = new ArrayList<>();
		final List<Key> scale = new ArrayList<>();
	}

	public final String name;
	public final float length;
	private final Map<String, Track> tracks = new HashMap<>();

	private BbAnimation(String name, float length) {
		this.name = name;
		this.length = length;
	}

	/** Parse every animation in the file; a missing length counts as one second. */
	public static List<BbAnimation> loadAll(JsonObject json) {
		List<BbAnimation> out = new ArrayList<>();
		if (!json.has("animations")) return out;
		for (JsonElement el : json.getAsJsonArray("animations")) {
			JsonObject a = el.getAsJsonObject();
			float len = a.has("length") ? a.get("length").getAsFloat() : 1f;
			BbAnimation anim = new BbAnimation(a.has("name") ? a.get("name").getAsString() : "unnamed", len);
			if (a.has("animators")) {
				for (Map.Entry<String, JsonElement> entry : a.getAsJsonObject("animators").entrySet()) {
					if (!entry.getValue().isJsonObject()) continue;
					JsonObject animator = entry.getValue().getAsJsonObject();
					if (!animator.has("name") || !animator.has("keyframes")) continue;
					Track track = anim.tracks.computeIfAbsent(animator.get("name").getAsString(), k -> new Track());
					// The same Track can be reached under both the bone name and the animator's
					// key, so pose finds it by either.
					anim.tracks.putIfAbsent(entry.getKey(), track); // animator key alias → same track
					for (JsonElement kfe : animator.getAsJsonArray("keyframes")) {
						if (!kfe.isJsonObject()) continue;
						JsonObject kf = kfe.getAsJsonObject();
						if (!kf.has("channel") || !kf.has("time") || !kf.has("data_points")) continue;
						String channel = kf.get("channel").getAsString();
						JsonArray points = kf.getAsJsonArray("data_points");
						if (points == null || points.isEmpty() || !points.get(0).isJsonObject()) continue;
						JsonObject p = points.get(0).getAsJsonObject();
						// Catmullrom keys ease into the next key; anything else is linear.
						boolean smooth = "catmullrom".equals(kf.has("interpolation")
								? kf.get("interpolation").getAsString() : "linear");
						switch (channel) {
							case "rotation" -> track.rotation.add(new Key(kf.get("time").getAsFloat(),
									num(p, "x", 0), num(p, "y", 0), num(p, "z", 0), smooth));
							case "position" -> track.position.add(new Key(kf.get("time").getAsFloat(),
									num(p, "x", 0), num(p, "y", 0), num(p, "z", 0), smooth));
							case "scale" -> track.scale.add(new Key(kf.get("time").getAsFloat(),
									num(p, "x", 1), num(p, "y", 1), num(p, "z", 1), smooth));
							default -> { /* other channels are ignored */ }
						}
					}
				}
			}
			// sample walks adjacent pairs in order, so each channel must be sorted by time; keys
			// given out of order in the file are still fine.
			for (Track t : anim.tracks.values()) {
				t.rotation.sort((x, y) -> Float.compare(x.time, y.time));
				t.position.sort((x, y) -> Float.compare(x.time, y.time));
				t.scale.sort((x, y) -> Float.compare(x.time, y.time));
			}
			out.add(anim);
		}
		return out;
	}

	/** Reads a channel value given as a number or a numeric string; anything that doesn't
	 *  parse as a plain number returns the default. */
	private static float num(JsonObject o, String key, float missing) {
		// Numbers come back through getAsString as their text form. A string that isn't a plain
		// number, or a non-primitive value, falls to the default.
		if (!o.has(key) || o.get(key).isJsonNull()) return missing;
		try {
			String raw = o.get(key).getAsString().trim();
			if (raw.isEmpty()) return missing;
			return Float.parseFloat(raw);
		} catch (Exception e) { return missing; }
	}

	/** Pose the model for a looping animation playing for {@code seconds} from its start. */
	public void apply(BbModel model, float seconds) {
		// Time wraps into [0, length): with length 2, 5.5 seconds poses at 1.5. A length of zero
		// or less always poses at time 0.
		pose(model, length <= 0 ? 0 : seconds % length);
	}

	/** Pose for a NON-looping animation: plays to {@code length} and HOLDS the last frame. */
	public void applyOnce(BbModel model, float seconds) {
		pose(model, length <= 0 ? 0 : Math.max(0, Math.min(seconds, length)));
	}

	private void pose(BbModel model, float t) {
		// Every bone starts from its rest pose.
		for (BbModel.Bone bone : model.bones.values()) bone.reset();
		// Because of the reset, a bone or channel with no keys here stays at rest instead of
		// keeping the previous pose.
		for (Map.Entry<String, Track> entry : tracks.entrySet()) {
			BbModel.Bone bone = model.bones.get(entry.getKey());
			if (bone == null) continue;
			Track track = entry.getValue();
			float[] rot = sample(track.rotation, t);
			if (rot != null) {
				bone.xRot = (float) Math.toRadians(rot[0]);
				bone.yRot = (float) Math.toRadians(rot[1]);
				bone.zRot = (float) Math.toRadians(-rot[2]); // Blockbench z → renderer -z
			}
			float[] scale = sample(track.scale, t);
			if (scale != null) { bone.xScale = scale[0]; bone.yScale = scale[1]; bone.zScale = scale[2]; }
			float[] pos = sample(track.position, t);
			if (pos != null) {
				bone.xOff = pos[0];
				bone.yOff = pos[1];
				bone.zOff = pos[2];
			}
		}
	}

	private static float[] sample(List<Key> keys, float t) {
		if (keys.isEmpty()) return null;
		if (keys.size() == 1) { Key k = keys.get(0); return new float[] {k.x, k.y, k.z}; }
		// If t lies before the first key or after the last, a and b stay the first and last keys.
		// f is then clamped to 0..1, so the value holds at the nearer end key.
		Key a = keys.get(0), b = keys.get(keys.size() - 1);
		for (int i = 0; i < keys.size() - 1; i++) {
			if (t >= keys.get(i).time && t <= keys.get(i + 1).time) { a = keys.get(i); b = keys.get(i + 1); break; }
		}
		float span = b.time - a.time;
		// Keys sharing a time give a zero span, so f is 0 and a's value is used.
		float f = span <= 0 ? 0 : Math.max(0f, Math.min(1f, (t - a.time) / span));
		// Example: f = 0.25 becomes 0.25² × 2.5 = 0.15625, while the ends 0 and 1 are unchanged.
		if (a.smooth) f = f * f * (3f - 2f * f); // smoothstep eases through the key
		return new float[] {a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f, a.z + (b.z - a.z) * f};
	}
}
