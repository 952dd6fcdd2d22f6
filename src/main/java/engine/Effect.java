package engine;

import java.util.Vector;

/**
 * Base of the per-frame effects. The game runs update and draw of every effect in activeEffects
 * once a frame, and takes away the effects that land in pendingEffects.
 */
public abstract class Effect {
    public static Vector<Effect> activeEffects= new Vector<>();
    public static Vector<Effect> pendingEffects= new Vector<>();

    public abstract void update();

    public abstract void draw(Canvas canvas);
}
