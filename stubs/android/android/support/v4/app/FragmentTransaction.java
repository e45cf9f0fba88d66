// 代替 support-v4 的 android.support.v4.app.FragmentTransaction，包着平台的 FragmentTransaction
package android.support.v4.app;

/** 描述：碎片事务：添加、显示、隐藏、提交 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Fragments go to the platform transaction, which works only because this stub's Fragment
     * extends android.app.Fragment; in the support library the two fragment types are unrelated
     * and its own manager runs them.
     */
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
