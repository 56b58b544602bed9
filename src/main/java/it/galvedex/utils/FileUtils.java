/*
 * Copies one file's bytes into another through NIO channels. It repeats transferTo until the whole
 * source size has been written. Both channels are closed even when a transfer or the first close
 * throws.
 */
package it.galvedex.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File copy helper.
 */
public class FileUtils {

    /**
     * Copies everything from one file to the other, then closes both streams.
     */
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            // The size is read once before copying. An empty source skips the loop, and only the
            // closes run.
            long size = fromChannel.size();
            long position = 0;
            while (position < size) {
                // transferTo may move fewer bytes than asked. For a 10 MB source, a first call
                // copying 8 MB leaves position at 8 MB, and the next call asks for the remaining 2
                // MB.
                position += fromChannel.transferTo(position, size - position, toChannel);
            }
        } finally {
            // The nested finally makes toChannel close even if closing fromChannel throws.
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
            } finally {
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        }
    }
}
