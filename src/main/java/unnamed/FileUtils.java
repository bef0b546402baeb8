package unnamed;

import java.io.ByteArrayOutputStream;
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
}
