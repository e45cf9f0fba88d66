// 代替 support-v4 的 android.support.v4.app.FragmentManager，包着平台的 FragmentManager
package android.support.v4.app;

/** 描述：碎片管理 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Each call returns a new wrapper around a fresh platform transaction; the support library
     * instead runs its own fragment manager, not the platform's.
     */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
