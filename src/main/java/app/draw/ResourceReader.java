/*
 * Loads a whole text resource into a String through GameCanvas.openResource, decoding with the
 * platform's default charset; readText turns a failed read into an IOException carrying the file
 * name.
 */
package app.draw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import game.GameCanvas;

public final class ResourceReader {
    /**
     * Copies the stream to its end one byte at a time; any exception yields null, and the stream
     * is closed in every case.
     */
    private static String readStream(
        InputStream stream
    ) {
        try {
            ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
            int data;
            while ((data = stream.read()) != -1) {
                bOutput.write(data);
            }
            byte raw[] = null;
            for (int i = 0; i < bOutput.size(); i++) {
                raw = bOutput.toByteArray();
            }
            return new String(raw);
        } catch (Exception ioe) {
        } finally {
            try {
                stream.close();
            } catch (Exception closeFailed) {
            }
        }
        return null;
    }

    public final String readText(
        String fileName
    ) throws IOException {
        String data = null;
        InputStream stream = GameCanvas.openResource(getClass(), fileName);
        data = readStream(stream);
        if (data == null) {
            throw new IOException(fileName);
        }
        return data;
    }
}
