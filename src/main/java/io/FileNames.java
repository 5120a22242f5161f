/*
 * Static getFileName simply delegates to FileUtils.getFileName with the same file.
 */
package io;

import java.io.File;

public abstract class FileNames extends FileUtils {

    public static String getFileName(File file) {
        return FileUtils.getFileName(file);
    }
}
