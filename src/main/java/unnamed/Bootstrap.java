/*
 * Class initialization registers the class with Static under 31 and constructs a StartupTask.
 */
package unnamed;

public abstract class Bootstrap {
    static {
        Static.regClass(31);
        cinitclone();
    }
    
    public static void cinitclone() {
        new StartupTask();
    }
    
    public static void clears() {}
}
