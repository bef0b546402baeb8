package unnamed;

/**
 * The Wi-Fi switch was turned: flag is true while Wi-Fi is being opened, false while closed.
 */
public class FlagEvent {
    public boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
