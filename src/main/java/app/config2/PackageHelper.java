/*
 * Resolves a class by a name relative to the app's package, falling back to a fixed prefix. It
 * also reads the package name, returning an empty string when the lookup fails.
 */
package app.config2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageHelper {

    public static Class loadClass(String className, Context context) throws ClassNotFoundException  {
        String packageName = context.getApplicationContext().getPackageName();

        Class clazz;
        try {
            // For package "com.x.app" and name "util.Foo", this tries "com.x.app.util.Foo" and
            // then "com.dallania.util.Foo". A second miss propagates ClassNotFoundException to the
            // caller.
            clazz = Class.forName(packageName + "." + className);
        } catch(ClassNotFoundException ase) {
            clazz = Class.forName("com.dallania." + className);
        }

        return clazz;
    }

    public static String getPackageName(Context context)
    {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
