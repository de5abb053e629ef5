/*
 * Looks up a value in a text resource made of "[section]" headers and "key=value" lines that end
 * in "\r\n". findValue loads the text through readStream, collects the bracketed names, cuts out
 * the matching section and scans its lines for the key, also keeping the result in the value
 * field.
 */
package app.draw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import game.GameCanvas;

public final class ConfigReader {
    private String value;

    private String content = null;

    /**
     * Copies the stream to its end one byte at a time and decodes the bytes as UTF-8; any
     * exception yields null, and the stream is closed in every case.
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
            return new String(
                raw,
                "UTF-8"
            );
        } catch (
            Exception ioe
            ) {
        } finally {
            try {
                stream.close();
            } catch (Exception closeFailed) {
            }
        }
        return null;
    }

    public final String findValue(
        String filename,
        String section,
        String key
    ) throws IOException {

        String sectionSep = "[";
        String sectionSepE = "]";
        int sectionStart = -1;
        int sectionEnd = -1;
        int subsectionStart = -1;

        String lineSep = "=";
        int lineStart = -1;
        int lineEnd = -1;

        String keySep = "=";
        int keyEnd = -1;

        Vector sections = new Vector();
        Vector keys = new Vector();

        String data = null;
        value = null;
        content = readStream(GameCanvas.openResource(
            getClass(),
            filename
        ));
        if (content == null) {
            throw new IOException(filename);
        }
        data = content;

        // Each pass takes the text between the first '[' and the first ']' of what remains, then
        // drops everything up to that ']'.
        while ((sectionStart = content.indexOf(sectionSep)) != -1 && (sectionEnd = content.indexOf(sectionSepE)) != -1) {
            sections.addElement(content.substring(sectionStart + 1, sectionEnd));
            content = content.substring(sectionEnd + 1);
        }
        for (int i = 0; i < sections.size(); i++) {
            String curSection = (String) sections.elementAt(i);
            if (curSection.equals(section)) {
                // Skips the name, its ']' and one more character; for "[abc]\r\nk=v\r\n" the name
                // is at 1, so from is 6, the '\n', which lets the key loop below find the first
                // line by its leading '\n'.
                int from = data.indexOf(section) + section.length() + 2;
                String block = data.substring(from);
                if (block.indexOf(sectionSep) == -1) {
                    block = block + "\r\n" + sectionSep; // the last section ends with the file
                }

                // Cutting one character before the next '[' drops the '\n' but keeps the '\r' that
                // ends the section's last line, which the key loop needs to find.
                if ((subsectionStart = block.indexOf(sectionSep)) != -1) {
                    String str = block.substring(0, subsectionStart - 1);
                    while ((lineStart = str.indexOf('\n')) != -1 && (lineEnd = str.indexOf(lineSep)) != -1 && (keyEnd = str.indexOf('\r')) != -1) {

                        keys.addElement(str.substring(lineStart + 1, lineEnd));
                        str = str.substring(keyEnd + 1);
                    }
                    for (int i1 = 0; i1 < keys.size(); i1++) {
                        String curKey = (String) keys.elementAt(i1);
                        if (curKey.equals(key)) {
                            // The value runs from the first '=' after the key's first occurrence
                            // in the block up to the next '\r'.
                            String temp = block.substring(block.indexOf(key) + key.length());
                            int beg, end;
                            if ((beg = temp.indexOf(keySep)) != -1 && (end = temp.indexOf('\r')) != -1) {
                                value = temp.substring(beg + 1, end);
                            }
                        }
                    }
                }
                break;
            }
        }
        return value;
    }
}
