package unnamed;

import java.io.File;
import java.util.List;

/**
 * The upload that RetrySender guards: one attempt to deliver a batch of event files.
 */
interface UploadSender {
    boolean send(List<File> events);
}
