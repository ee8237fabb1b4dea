/*
 * Turns a fully qualified class name string into a new instance of one of a few SDK classes by
 * calling their constructors directly. Any name that does not match returns null. A second method
 * builds the purchase view only when the caller's parameter type list is exactly Activity then
 * Bundle. It then casts the matching argument objects and passes them to the constructor.
 */
package app.factory;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.games37.Games37Application;
import com.lanrato.riversdk.games37.Games37SDKApi;
import com.lanrato.riversdk.games37.model.Games37JSMethod;
import com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView;

public class SdkFactory {
    /**
     * Matches by exact string equality against literals, so a null or differently cased name falls
     * through and returns null.
     */
    public static Object createInstanceByName(String className) {
        if ("com.lanrato.riversdk.games37.Games37SDKApi".equals(className)) {
            return new Games37SDKApi();
        }
        else if ("com.lanrato.riversdk.games37.model.Games37JSMethod".equals(className)) {
            return new Games37JSMethod();
        }
        else if ("com.lanrato.riversdk.games37.Games37Application".equals(className)) {
            return new Games37Application();
        }

        return null;
    }

    /**
     * Types are compared by identity, so a subclass of Activity or Bundle in parameterTypes does
     * not match and null is returned.
     */
    public static Object createPurchaseView(String className, Class<?>[] parameterTypes, Object[] parameterObjects) {
        if ("com.lanrato.riversdk.games37.purchase.view.Games37PurchaseView".equals(className)
                && parameterTypes.length == 2 &&
                Activity.class == parameterTypes[0] &&
                Bundle.class == parameterTypes[1]) {
            // Assumes parameterObjects holds the values in the same order as parameterTypes; an
            // object of another type throws ClassCastException here.
            Activity activity = (Activity)(parameterObjects[0]);
            Bundle bundle = (Bundle)(parameterObjects[1]);

            return new Games37PurchaseView(activity, bundle);
        }

        return null;
    }
}
