package lib;

import java.util.Vector;

/**
 * Stand-in for the runtime adapter's Stack: keeps the live list of registered class ids; a
 * subclass re-runs (cinitclones) or releases (clears) the static state of each id.
 */
public abstract class Stack {
    protected final Vector classIds;

    public Stack(Vector classIds) {
        this.classIds = classIds;
    }

    public abstract void cinitclones(int classId);

    public abstract void clears(int classId);
}
