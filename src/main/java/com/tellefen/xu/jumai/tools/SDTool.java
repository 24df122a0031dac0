package com.tellefen.xu.jumai.tools;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * External storage helpers.
 */
public class SDTool {

    /**
     * true when external storage is mounted and writable.
     */
    public static boolean isHaveSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space of external storage in KB (0 when there is none).
     */
    public static long SDAvailSize() {
        if (!isHaveSD()) {
            return 0;
        }
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) {
            return 0;
        }
        return dir.getUsableSpace() / 1024;
    }

    /**
     * Full paths of the files in dir (empty when dir does not exist).
     */
    public static List<String> getPathFromSD(String dir) {
        List<String> paths = new ArrayList<String>();
        if (dir == null) {
            return paths;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return paths;
        }
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
