package kd.ebg.receipt.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Host stand-in (download helper): HTTP GET into folder/fileName. */
public class DownloadUtils {
    public static void download(String url, String fileName, String folder) {
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, Paths.get(folder, fileName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
