// Stand-in for the permission result type of the runtime-permission helper library (see
// PermissionChecker): one permission, whether it was granted and whether Android would show a
// rationale for it.
package unnamed;

public class PermissionResult {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRationale;

    public PermissionResult(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }
}
