package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

/** Host stand-in (file storage): folders under the system property "receipt.bakRoot". */
public class FileStorageUtil {
    public static String getFileBakPathByAccNoAndDate(String bankCode, String accNo, String date) {
        File folder = new File(System.getProperty("receipt.bakRoot"), bankCode + "/" + accNo + "/" + date);
        folder.mkdirs();
        return folder.getPath();
    }
}
