package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares content through the system's share sheet. Built with ShareBuilder.
 */
public class ShareHelper {

    private final Activity activity;
    private final String contentType;
    private final Uri shareFileUri;
    private final String title;

    private ShareHelper(ShareBuilder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.shareFileUri = builder.shareFileUri;
        this.title = builder.title;
    }

    /**
     * Opens the chooser with the file attached; read access to the URI is granted to the target.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ShareBuilder {
        private final Activity activity;
        private String contentType = "*/*";
        private Uri shareFileUri;
        private String title;

        public ShareBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ShareBuilder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public ShareBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareHelper build() {
            return new ShareHelper(this);
        }
    }
}
