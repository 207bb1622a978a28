// Stand-in for Minecraft: Component, a chat text (literal or translatable) with style and siblings; not the real game.
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.core.HolderLookup;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component alone, without its siblings. */
    String contentString();

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    MutableComponent plainCopy();

    default MutableComponent copy() {
        MutableComponent out = plainCopy().setStyle(getStyle());
        for (Component c : getSiblings()) out.append(c);
        return out;
    }

    class Serializer {
        public static String toJson(Component c, HolderLookup.Provider registries) { return toTree(c).toString(); }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : fromTree(JsonParser.parseString(json));
        }

        static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return Component.literal(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    if (out == null) out = fromTree(part);
                    else out.append(fromTree(part));
                }
                return out == null ? Component.empty() : out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent out;
            if (o.has("translate")) {
                List<Object> args = new java.util.ArrayList<>();
                if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) args.add(fromTree(a));
                out = Component.translatable(o.get("translate").getAsString(), args.toArray());
            } else {
                out = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.EMPTY;
            if (o.has("color")) {
                String c = o.get("color").getAsString();
                if (c.startsWith("#")) {
                    s = s.withColor(TextColor.fromRgb(Integer.parseInt(c.substring(1), 16)));
                } else {
                    // An unknown colour name leaves the colour unset without an error, where the
                    // game rejects it.
                    for (net.minecraft.ChatFormatting f : net.minecraft.ChatFormatting.values())
                        if (f.isColor() && f.getName().equals(c)) s = s.withColor(f);
                }
            }
            if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("font")) s = s.withFont(net.minecraft.resources.ResourceLocation.parse(o.get("font").getAsString()));
            if (o.has("clickEvent")) {
                JsonObject c = o.getAsJsonObject("clickEvent");
                s = s.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(c.get("action").getAsString().toUpperCase(java.util.Locale.ROOT)),
                        c.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) {
                JsonObject h = o.getAsJsonObject("hoverEvent");
                // Only show_text with contents sets a hover event and any other action is dropped,
                // where the game also reads item and entity hovers.
                if ("show_text".equals(h.get("action").getAsString()) && h.has("contents"))
                    s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, fromTree(h.get("contents"))));
            }
            out.setStyle(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) out.append(fromTree(x));
            return out;
        }

        static JsonElement toTree(Component c) {
            MutableComponent m = (MutableComponent) c;
            Style s = c.getStyle();
            if (m.getKey() == null && s.isEmpty() && c.getSiblings().isEmpty()) return new JsonPrimitive(m.getText());
            JsonObject o = new JsonObject();
            if (m.getKey() == null) {
                o.addProperty("text", m.getText());
            } else {
                o.addProperty("translate", m.getKey());
                if (m.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : m.getArgs()) with.add(a instanceof Component ac ? toTree(ac) : new JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            }
            if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
            // Only true is written, so an explicit false reads back as unset, while the game keeps
            // false.
            if (s.isBold()) o.addProperty("bold", true);
            if (s.isItalic()) o.addProperty("italic", true);
            if (s.isStrikethrough()) o.addProperty("strikethrough", true);
            if (s.getFont() != null) o.addProperty("font", s.getFont().toString());
            if (s.getClickEvent() != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.getClickEvent().getAction().name().toLowerCase(java.util.Locale.ROOT));
                e.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", e);
            }
            if (s.getHoverEvent() != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.getHoverEvent().getAction().getName());
                Component text = s.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
                if (text != null) e.add("contents", toTree(text));
                o.add("hoverEvent", e);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(toTree(sib));
                o.add("extra", extra);
            }
            return o;
        }
    }
}
