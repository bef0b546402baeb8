package unnamed;

/**
 * A system permission page was opened; carries the permission type (1, 5, 6 usage access,
 * 2 accessibility, 3 notification access) so the waiting screen can show its hint.
 */
public class ToastEvent {
    private int toastType;

    public ToastEvent(int toastType) {
        this.toastType = toastType;
    }

    public int getToastType() {
        return toastType;
    }
}
