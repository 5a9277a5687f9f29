/*
 * Pairs a file handle with its text, copied at construction into a new StringBuilder. getContent
 * returns that builder, so edits through it change this object.
 */
package app.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StringBuilder;

public class TextFile {

    private final FileHandle file;

    private final StringBuilder content;

    public TextFile(FileHandle file, CharSequence sequence) {
        this.file = file;
        this.content = new StringBuilder(sequence);
    }

    public FileHandle getFile() {
        return file;
    }

    public StringBuilder getContent() {
        return content;
    }

}
