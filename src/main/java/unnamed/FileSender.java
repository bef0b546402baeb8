package unnamed;

import java.io.File;
import java.util.List;

/**
 * Sends a batch of event files; true when the batch was delivered.
 */
interface FileSender {
    boolean send(List<File> events);
}
