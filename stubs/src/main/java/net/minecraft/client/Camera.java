// Stand-in for Minecraft: the render camera (position and orientation only; nothing is drawn); not the real game.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Places the view at the entity's eye position and angles. Unlike Minecraft, which interpolates,
 * partialTick is ignored. The detached pull-back moves the full event distance, without the
 * block-collision clip that Minecraft applies.
 */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, -1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(-1, 0, 0);

    /** Places the camera at the entity's eyes, or behind it when detached (third person). */
    public void setup(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getEyePosition());
        if (detached) {
            if (mirrored) setRotation(yRot + 180.0F, -xRot);
            float distance = NeoForge.EVENT_BUS.post(new CalculateDetachedCameraDistanceEvent(4.0F)).getDistance();
            move(-distance, 0.0F, 0.0F);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        new Vector3f(0, 0, -1).rotate(rotation, forwards);
        new Vector3f(0, 1, 0).rotate(rotation, up);
        new Vector3f(-1, 0, 0).rotate(rotation, left);
    }

    protected void move(float zoom, float dy, float dx) {
        Vector3f v = new Vector3f(dx, dy, -zoom).rotate(rotation);
        setPosition(new Vec3(position.x + v.x, position.y + v.y, position.z + v.z));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Vector3f getLeftVector() { return left; }

    /** Applies angles computed by ViewportEvent.ComputeCameraAngles. */
    public void setAngles(float yRot, float xRot) {
        setRotation(yRot, xRot);
    }
}
