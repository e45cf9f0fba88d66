// 代替 support-v4 的 android.support.v4.app.Fragment，就是平台的 android.app.Fragment
package android.support.v4.app;

/** 描述：碎片，由平台的 FragmentManager 管理 */
public class Fragment extends android.app.Fragment {
}
