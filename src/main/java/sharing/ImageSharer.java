package sharing;

import java.io.File;

/**
 * Shares an image file with the platform's other apps.
 */
public interface ImageSharer {

    void share(File image) throws ShareException;

    /**
     * The image could not be shared.
     */
    class ShareException extends Exception {

        public ShareException(Throwable cause) {
            super(cause);
        }
    }
}
