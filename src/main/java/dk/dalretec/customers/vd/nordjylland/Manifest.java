/*
 * Holds this app's own cloud-messaging permission name as a constant.
 */
package dk.dalretec.customers.vd.nordjylland;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="dk.dalretec.customers.vd.nordjylland.permission.C2D_MESSAGE";
    }
}
