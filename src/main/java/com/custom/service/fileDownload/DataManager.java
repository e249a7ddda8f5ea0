/*
 * Formats a size in bytes as text by dividing by 1024 at each step, stopping at the first unit
 * where the value is below 1024, up to terabytes, and adding a suffix string for each step.
 */
package com.custom.service.fileDownload;

import com.garvalix.enigma.EnigmaUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DataManager {
    /**
     * 转换文件大小
     */
    public static String getFormatSize(double fileSize) {
        String fileSizeString = null;
        String result;
        double kb = fileSize / 1024;
        if (kb < 1) {

            // Values below 1024, including zero and negatives, are not rounded: 512 gives "512.0"
            // plus the suffix.
            fileSizeString = fileSize + EnigmaUtils.enigmatization(new byte[]{});
        } else {
            double mb = kb / 1024;
            if (mb < 1) {
                // Double.toString gives BigDecimal the short decimal form; for example, 1536 bytes
                // gives kb 1.5 and the text "1.50".
                result = new BigDecimal(Double.toString(kb))
                        .setScale(2, RoundingMode.HALF_UP).toPlainString();
                fileSizeString = result + EnigmaUtils.enigmatization(new byte[]{});
            } else {
                double gb = mb / 1024;
                if (gb < 1) {
                    result = new BigDecimal(Double.toString(mb))
                            .setScale(2, RoundingMode.HALF_UP).toPlainString();
                    fileSizeString = result + EnigmaUtils.enigmatization(new byte[]{});
                } else {
                    double tb = gb / 1024;
                    if (tb < 1) {
                        result = new BigDecimal(Double.toString(gb))
                                .setScale(2, RoundingMode.HALF_UP).toPlainString();
                        fileSizeString = result + EnigmaUtils.enigmatization(new byte[]{});
                    } else {
                        // No unit above terabytes exists, so 2048 TB prints as "2048.00" plus the
                        // suffix.
                        result = new BigDecimal(tb)
                                .setScale(2, RoundingMode.HALF_UP).toPlainString();
                        fileSizeString = result + EnigmaUtils.enigmatization(new byte[]{});
                    }
                }
            }
        }
        return fileSizeString;
    }
}
