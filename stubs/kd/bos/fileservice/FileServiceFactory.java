// Stands in for the platform's file service: reads files below the folder named by -Dkd.fileservice.root.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileServiceFactory {
    public static final String ROOT = "kd.fileservice.root";

    public static FileService getAttachmentFileService() {
        return new FileService();
    }

    public static class FileService {

        /**
         * A path that is not there gives the text "file is not exist".
         */
        public InputStream getInputStream(String path) throws IOException {
            Path file = Paths.get(System.getProperty(ROOT, "target/fileservice"), path);
            if (!Files.isRegularFile(file)) {
                return new ByteArrayInputStream("file is not exist".getBytes(StandardCharsets.UTF_8));
            }
            return Files.newInputStream(file);
        }
    }
}
