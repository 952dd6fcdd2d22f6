package app.effects;

import java.util.Vector;

/**
 * The ids of the classes that registered themselves when loaded.
 */
public final class Static {
    public static Vector<Integer> registeredClasses = new Vector<>();

    public static void regClass(int id) {
        registeredClasses.addElement(id);
    }
}
