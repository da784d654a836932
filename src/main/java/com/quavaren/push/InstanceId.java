package com.quavaren.push;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The device ID: a random UUID written to the app's files on first use and read back on every
 * later start.
 */
final class InstanceId {

    private static final String FILE_NAME = "com.quavaren.push.INSTANCE_ID";

    private InstanceId() {
    }

    static synchronized String get(Context context) throws IOException {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
            }
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        }
    }
}
