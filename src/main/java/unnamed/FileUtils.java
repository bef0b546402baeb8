package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Reads the whole file into memory in 4096-byte chunks; an empty file yields an empty array.
     */
    public static byte[] readFile(String filePath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        FileInputStream is = new FileInputStream(filePath);

        byte[] b = new byte[4096];
        int n;
        while ((n = is.read(b)) != -1)
        {
            baos.write(b, 0, n);
        }
        is.close();

        byte[] dataByte = baos.toByteArray();
        baos.close();

        return dataByte;
    }

    /**
     * A Uri that another app can read the file through: a file: Uri before Android 7, else one
     * served by the app's FileProvider (authority "<package>.fileprovider", res/xml/file_paths).
     * type is the MIME type the receiving app is told; it does not change the Uri.
     */
    public static Uri getFileUri(Context context, String type, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
