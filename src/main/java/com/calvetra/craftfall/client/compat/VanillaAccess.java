package com.calvetra.craftfall.client.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Reflective access to vanilla members, each resolved lazily once. A member
 * that cannot be found or called switches only its own feature off.
 */
public final class VanillaAccess {

    /**
     * The class holds static helpers only.
     */
    private VanillaAccess() {}

    /**
     * Each feature is looked up once. OK or FAILED then stays for the session.
     */
    private enum State { UNRESOLVED, OK, FAILED }

    private static State cameraState = State.UNRESOLVED;
    private static Method cameraMove;
    private static boolean cameraTakesFloats = true;

    /** Slide the camera along its own axes. False means it did not happen. */
    public static boolean moveCamera(Camera camera, double near, double up, double side) {
        // After a failure this returns false without searching again.
        if (cameraState == State.UNRESOLVED) resolveCamera();
        if (cameraState != State.OK) return false;
        try {
            // The boxed argument must match the found overload, because invoke will not narrow a
            // Double to a float parameter.
            if (cameraTakesFloats) cameraMove.invoke(camera, (float) near, (float) up, (float) side);
            else cameraMove.invoke(camera, near, up, side);
            return true;
        } catch (Throwable t) {
            // One failed call switches the slide off for good.
            fail("Camera.move could not be called", t);
            cameraState = State.FAILED;
            return false;
        }
    }

    private static void resolveCamera() {
        try {
            for (Method m : Camera.class.getDeclaredMethods()) {
                // The first declared "move" with three parameters and a float or double first
                // parameter is taken; the other two parameters are not checked.
                if (!m.getName().equals("move") || m.getParameterCount() != 3) continue;
                Class<?> first = m.getParameterTypes()[0];
                if (first != float.class && first != double.class) continue;
                m.setAccessible(true);
                cameraMove = m;
                cameraTakesFloats = first == float.class;
                cameraState = State.OK;
                return;
            }
            // Reaching here means no match, so the state falls to FAILED below.
            fail("no Camera.move(x,x,x) found — the camera slide is off", null);
        } catch (Throwable t) {
            fail("Camera.move lookup threw", t);
        }
        cameraState = State.FAILED;
    }

    // -- Camera position ------------------------------------------------------

    private static State posState = State.UNRESOLVED;
    private static Method cameraSetPos;
    private static boolean posTakesVec = true;

    /** Place the eye. False means it did not happen. */
    public static boolean setCameraPosition(Camera camera, Vec3 position) {
        if (posState == State.UNRESOLVED) resolvePos();
        if (posState != State.OK) return false;
        try {
            if (posTakesVec) cameraSetPos.invoke(camera, position);
            else cameraSetPos.invoke(camera, position.x, position.y, position.z);
            return true;
        } catch (Throwable t) {
            fail("Camera.setPosition could not be called", t);
            posState = State.FAILED;
            return false;
        }
    }

    private static void resolvePos() {
        // Accepts either the (Vec3) or the (double, double, double) form.
        try {
            for (Method m : Camera.class.getDeclaredMethods()) {
                if (!m.getName().equals("setPosition")) continue;
                // Any one-parameter form that a Vec3 can be passed to counts.
                if (m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(Vec3.class)) {
                    m.setAccessible(true); cameraSetPos = m; posTakesVec = true;
                    posState = State.OK; return;
                }
                // Only the first of the three parameters is checked for double.
                if (m.getParameterCount() == 3
                        && m.getParameterTypes()[0] == double.class) {
                    m.setAccessible(true); cameraSetPos = m; posTakesVec = false;
                    posState = State.OK; return;
                }
            }
            fail("no Camera.setPosition found - the camera slide is off", null);
        } catch (Throwable t) {
            fail("Camera.setPosition lookup threw", t);
        }
        posState = State.FAILED;
    }

    // -- Camera left vector ---------------------------------------------------

    private static State leftState = State.UNRESOLVED;
    private static Method cameraLeft;

    /** The camera's left vector as {x, y, z}, or null if it cannot be read. */
    public static double[] cameraLeft(Camera camera) {
        if (leftState == State.UNRESOLVED) resolveLeft();
        if (leftState != State.OK) return null;
        try {
            Object v = cameraLeft.invoke(camera);
            // A null vector returns null without switching the feature off.
            if (v == null) return null;
            return new double[] { component(v, "x"), component(v, "y"), component(v, "z") };
        } catch (Throwable t) {
            fail("Camera left vector could not be read", t);
            leftState = State.FAILED;
            return null;
        }
    }

    /** Reads a vector component through an accessor method, or else a public float field. */
    private static double component(Object vec, String name) throws Exception {
        try {
            // getMethod sees public methods only. A missing accessor falls back to a public field,
            // read as float.
            Method m = vec.getClass().getMethod(name);
            return ((Number) m.invoke(vec)).doubleValue();
        } catch (NoSuchMethodException ignored) {
            Field f = vec.getClass().getField(name);
            return f.getFloat(vec);
        }
    }

    private static void resolveLeft() {
        try {
            for (Method m : Camera.class.getDeclaredMethods()) {
                // getDeclaredMethods has no set order; the first zero-argument getLeftVector found
                // is used.
                if (!m.getName().equals("getLeftVector") || m.getParameterCount() != 0) continue;
                m.setAccessible(true); cameraLeft = m; leftState = State.OK; return;
            }
            fail("no Camera.getLeftVector() found", null);
        } catch (Throwable t) {
            fail("Camera.getLeftVector lookup threw", t);
        }
        leftState = State.FAILED;
    }

    // -- command suggestions ---------------------------------------------------
    //
    // The suggestions field on ChatScreen is found by name or by type.

    private static State suggestState = State.UNRESOLVED;
    private static Field suggestField;
    private static Method suggestRender;

    /** True if the suggestion box can be drawn here at all. */
    public static boolean canDrawSuggestions() {
        if (suggestState == State.UNRESOLVED) resolveSuggestions();
        return suggestState == State.OK;
    }

    /** Draws the chat screen's command suggestion box, if it has one. */
    public static void drawSuggestions(ChatScreen screen, GuiGraphics gui, int mouseX, int mouseY) {
        if (!canDrawSuggestions()) return;
        try {
            // A null suggestions object draws nothing and is not treated as a failure.
            Object suggestions = suggestField.get(screen);
            if (suggestions != null) suggestRender.invoke(suggestions, gui, mouseX, mouseY);
        } catch (Throwable t) {
            fail("command suggestions could not be drawn", t);
            suggestState = State.FAILED;
        }
    }

    private static void resolveSuggestions() {
        try {
            for (Field f : ChatScreen.class.getDeclaredFields()) {
                String type = f.getType().getSimpleName();
                boolean byName = f.getName().equals("commandSuggestions");
                boolean byType = type.equals("CommandSuggestions");
                // The search stops at the first field matching by name or by simple type name.
                if (byName || byType) { f.setAccessible(true); suggestField = f; break; }
            }
            if (suggestField == null) {
                fail("no CommandSuggestions field on ChatScreen", null);
                suggestState = State.FAILED; return;
            }
            // render(GuiGraphics, int, int)
            for (Method m : suggestField.getType().getDeclaredMethods()) {
                // Only the name and parameter count are checked, not the types. A mismatch throws
                // at draw time and switches the feature off.
                if (!m.getName().equals("render") || m.getParameterCount() != 3) continue;
                m.setAccessible(true); suggestRender = m; break;
            }
            if (suggestRender == null) {
                fail("no CommandSuggestions.render(x,x,x)", null);
                suggestState = State.FAILED; return;
            }
            suggestState = State.OK;
        } catch (Throwable t) {
            fail("command suggestion lookup threw", t);
            suggestState = State.FAILED;
        }
    }

    // -- chat initial text -----------------------------------------------------
    //
    // The field named "initial" is preferred; otherwise the first String field
    // that holds text on the first screen seen.

    private static State initialState = State.UNRESOLVED;
    private static Field initialField;

    /** The initial chat text of {@code screen}, or "" if it cannot be read. */
    public static String initialText(ChatScreen screen) {
        // Resolution reads the first screen passed in. If that screen has no "initial" field and
        // no text, FAILED sticks for all later screens.
        if (initialState == State.UNRESOLVED) resolveInitial(screen);
        if (initialState != State.OK) return "";
        try {
            Object v = initialField.get(screen);
            return v instanceof String s ? s : "";
        } catch (Throwable t) {
            // Unlike the other features, this failure is not logged.
            initialState = State.FAILED;
            return "";
        }
    }

    private static void resolveInitial(ChatScreen screen) {
        try {
            Field named = null, nonEmpty = null;
            for (Field f : ChatScreen.class.getDeclaredFields()) {
                if (f.getType() != String.class) continue;
                // The field is made accessible before the read below, which would otherwise throw
                // for private fields.
                f.setAccessible(true);
                if (f.getName().equals("initial")) named = f;
                Object v = f.get(screen);
                // This keeps the first non-empty field in declared order, which Java does not fix.
                if (v instanceof String s && !s.isEmpty() && nonEmpty == null) nonEmpty = f;
            }
            // Prefer the named field; fall back to one that holds text.
            initialField = named != null ? named : nonEmpty;
            initialState = initialField != null ? State.OK : State.FAILED;
        } catch (Throwable t) {
            initialState = State.FAILED;
        }
    }

    private static void fail(String what, Throwable t) {
        // A null throwable means the lookup simply found nothing.
        System.out.println("Craftfall: " + what + " (" + (t == null ? "not found" : t)
                + "). That feature is off; everything else is unaffected.");
    }

    // ========================================================================
    // GameRenderer post effect (full-screen shader), used for the time-stop
    // greyscale. Resolved lazily; any failure turns the feature off instead of
    // breaking rendering.
    // ========================================================================

    private static State postState = State.UNRESOLVED;
    private static Method postLoad;
    private static Method postClear;
    private static Method postCurrent;

    private static boolean resolvePost() {
        // Resolution happens at most once; later calls return the cached outcome.
        if (postState != State.UNRESOLVED) return postState == State.OK;
        try {
            // Loader: void (ResourceLocation), preferably named loadEffect,
            // otherwise the first method of that shape.
            Class<?> gr = GameRenderer.class;
            Method shaped = null;
            for (Method m : gr.getDeclaredMethods()) {
                Class<?>[] ps = m.getParameterTypes();
                // The loader needs exactly one ResourceLocation parameter and a void return.
                if (ps.length != 1 || ps[0] != ResourceLocation.class) continue;
                if (m.getReturnType() != void.class) continue;
                // A method named loadEffect wins even if a same-shaped one came earlier.
                if (m.getName().equals("loadEffect")) { postLoad = m; break; }
                if (shaped == null) shaped = m;
            }
            if (postLoad == null) postLoad = shaped;
            for (Method m : gr.getDeclaredMethods()) {
                if (m.getParameterCount() != 0) continue;
                if (m.getName().equals("shutdownEffect"))  postClear = m;
                if (m.getName().equals("currentEffect"))   postCurrent = m;
            }
            // currentEffect may be missing; the load and the clear may not.
            if (postLoad == null || postClear == null) throw new NoSuchMethodException("post effect methods");
            postLoad.setAccessible(true);
            postClear.setAccessible(true);
            if (postCurrent != null) postCurrent.setAccessible(true);
            postState = State.OK;
            return true;
        } catch (Throwable t) {
            postState = State.FAILED;
            System.out.println("Craftfall: time-stop greyscale unavailable (" + t + ")");
            return false;
        }
    }

    /** Load a post-processing effect chain. False = it did not happen. */
    public static boolean loadPostEffect(GameRenderer gr, ResourceLocation chain) {
        if (!resolvePost()) return false;
        try {
            postLoad.invoke(gr, chain);
            return true;
        } catch (Throwable t) {
            // Turn the whole feature off so a failing shader is reported once.
            postState = State.FAILED;
            System.out.println("Craftfall: loading the time-stop greyscale failed (" + t + ")");
            return false;
        }
    }

    /** Remove the post-processing effect. Errors are ignored. */
    public static void clearPostEffect(GameRenderer gr) {
        if (!resolvePost()) return;
        // Clear errors are swallowed and do not change the state.
        try { postClear.invoke(gr); } catch (Throwable ignored) {}
    }

    /** Whether a post-processing effect is currently loaded. Returns true when
     *  this cannot be determined. */
    public static boolean hasPostEffect(GameRenderer gr) {
        // An unknown state is reported as true, so callers treat an effect as present.
        if (!resolvePost() || postCurrent == null) return true;
        try { return postCurrent.invoke(gr) != null; } catch (Throwable t) { return true; }
    }

}
