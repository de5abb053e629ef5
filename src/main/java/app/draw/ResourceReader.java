package app.draw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import game.GameCanvas;

public final class ResourceReader {
    private static String readStream(
        InputStream stream
    ) {
        String buffer = null;
        try {
            byte tempData[];

            ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
            int data;
            while ((data = stream.read()) != -1) {
                bOutput.write(data);
            }
            byte raw[] = null;
            for (int i = 0; i < bOutput.size(); i++) {
                tempData = bOutput.toByteArray();
                raw = tempData;
            }
            String input = new String(raw);
            return input;
        } catch (Exception ioe) {
        }
        return buffer;
    }

    public final String readText(
        String fileName
    ) {
        String data = null;
        InputStream stream = GameCanvas.openResource(getClass(), fileName);
        data = readStream(stream);
        return data;
    }
}
