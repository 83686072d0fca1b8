package permissions;

import adcore.AdTypes.PermissionType;

/**
 * Runtime permissions: state, rationale and the one-time request.
 */
public interface AdAnalytics {
    boolean isGranted(PermissionType type);

    boolean shouldShowRationale(PermissionType type);

    /**
     * True only after a request made with remember set; it says nothing about the player's answer.
     */
    boolean wasAsked(PermissionType type);

    /**
     * With remember set, the request is recorded so wasAsked answers true from then on.
     */
    void request(PermissionType type, int requestCode, boolean remember);
}
