/*
 * Declares permission name strings as constants so code can refer to them without retyping the
 * literal text.
 */
package android.osm.shop.shopboss;

public final class Manifest {

    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        /**
         * Unlike the platform permission above, this name sits under the app's own package
         * namespace.
         */
        public static final String JPUSH_MESSAGE = "android.osm.shop.shopboss.permission.JPUSH_MESSAGE";

        public permission() {
        }
    }

    public Manifest() {
    }
}
