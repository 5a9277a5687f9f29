/*
 * Splits a text file into protobuf text-format entries and parses each one into a message of the
 * prototype's type. A parse failure stops the whole read.
 */
package app.loaders;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

/**
 * A data file holds entries in protobuf text format, one after another, separated by lines
 * that hold only "---". Lines starting with "#" are comments.
 */
public class DataFile {

    public static final String SEPARATOR = "---";

    @SuppressWarnings("unchecked")
    public static <M extends Message> Array<M> read(FileHandle file, M prototype) {
        Array<M> entries = new Array<>();
        StringBuilder entry = new StringBuilder();
        // Adding a final separator closes the last entry even when the file does not end with one.
        // For example, "a: 1\n---\nb: 2" ends with "b: 2" and then "---", so it yields two
        // entries, not one.
        for (String line : (file.readString("UTF-8") + "\n" + SEPARATOR).split("\n")) {
            if (!line.trim().equals(SEPARATOR)) {
                entry.append(line).append('\n');
                continue;
            }
            // An entry made only of blank or "#" lines is dropped, so a leading, doubled or
            // trailing separator adds nothing.
            if (!entry.toString().replaceAll("(?m)^\\s*#.*$", "").isBlank()) {
                Message.Builder builder = prototype.newBuilderForType();
                try {
                    TextFormat.merge(entry, builder);
                } catch (TextFormat.ParseException e) {
                    // The file path goes into the message so the bad file can be found.
                    throw new IllegalArgumentException(file.path() + ": " + e.getMessage(), e);
                }
                entries.add((M) builder.build());
            }
            entry.setLength(0);
        }
        return entries;
    }

}
