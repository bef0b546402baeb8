package unnamed;

/**
 * A package named by an ignore record or a history item.
 */
public class IgnoreItem {

    private String packagsname;

    public String getPackagsname() {
        return packagsname;
    }

    public void setPackagsname(String packagsname) {
        this.packagsname = packagsname;
    }
}
