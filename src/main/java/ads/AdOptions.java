/*
 * Immutable bundle of native-ad request settings, filled through the nested Builder and read back
 * with getters. A caller makes a Builder, which starts from fixed defaults, and chains setters
 * that each overwrite one field and return the same builder. It then calls build, whose private
 * constructor copies every builder field through the static accessors into final fields. Because
 * the copy happens at build time, setter calls made afterwards on the same builder do not change
 * an AdOptions already built, though the VideoOptions object itself is shared by reference.
 */
package ads;

import media.VideoOptions;

@Deprecated
public final class AdOptions {
    private final int imageOrientation;
   
    private final int adChoicesPlacement;
    
    private final int mediaAspectRatio;
    
    private final VideoOptions videoOptions;
    
    private final boolean requestMultipleImages;
  
    private final boolean clickToExpand;
   
    private final boolean customControls;

    /**
     * Called only from Builder.build, so each instance holds the builder's values as they were at
     * that moment; videoOptions stays null unless setVideoOptions was called.
     */
    private AdOptions(Builder builder) {
        clickToExpand = Builder.getClickToExpand(builder);
        adChoicesPlacement = Builder.getAdChoicesPlacement(builder);
        mediaAspectRatio = Builder.getMediaAspectRatio(builder);
        requestMultipleImages = Builder.getRequestMultipleImages(builder);
        imageOrientation = Builder.getImageOrientation(builder);
        videoOptions = Builder.getVideoOptions(builder);
        customControls= Builder.getCustomControls(builder);
    }

    /** Retrieves the image orientation. */
    public int getImageOrientation() {
        return imageOrientation;
    }

    @Deprecated
    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    public int getMediaAspectRatio() {
        return mediaAspectRatio;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public boolean getRequestMultipleImages() {
        return requestMultipleImages;
    }

    public boolean getClickToExpand() {
        return clickToExpand;
    }

    public final boolean getCustomControls() {
        return customControls;
    }

    /** Builder for {@link AdOptions} objects. */
    public static final class Builder {
        private int imageOrientation;
        private int adChoicesPlacement;
        private int mediaAspectRatio;
        private VideoOptions videoOptions;
        private boolean requestMultipleImages;
        private boolean clickToExpand;
        private boolean customControls;

        /** Creates a builder for AdOptions objects with default options values. */
        public Builder() {
            this.clickToExpand = false;
            // -1 is what getAdChoicesPlacement returns when setAdChoicesPlacement is never called.
            this.adChoicesPlacement = -1;
            this.mediaAspectRatio = 0;
            this.requestMultipleImages = false;
            // Orientation starts at 1 rather than Java's zero default, so an unset orientation
            // reads back as 1 while an unset aspect ratio reads back as 0.
            this.imageOrientation = 1;
            this.customControls = false;
        }

        /**
         * These static accessors take the builder as an argument and let the AdOptions constructor
         * read its fields.
         */
        static int getImageOrientation(Builder builder) {
            return builder.imageOrientation;
        }

        static int getAdChoicesPlacement(Builder builder) {
            return builder.adChoicesPlacement;
        }

        static int getMediaAspectRatio(Builder builder) {
            return builder.mediaAspectRatio;
        }

        static VideoOptions getVideoOptions(Builder builder) {
            return builder.videoOptions;
        }

        static boolean getRequestMultipleImages(Builder builder) {
            return builder.requestMultipleImages;
        }

        static boolean getClickToExpand(Builder builder) {
            return builder.clickToExpand;
        }

        static boolean getCustomControls(Builder builder) {
            return builder.customControls;
        }

        /** Creates an AdOptions object with this builder's options. */
        public AdOptions build() {
            // Each call returns a new AdOptions, so one builder can produce several instances. No
            // setter checks its value, so any int or flag passes straight through to the getters.
            return new AdOptions(this);
        }

        /** Sets the image orientation. */
        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        /** Sets the AdChoices placement. */
        @Deprecated
        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        /** Sets the media aspect ratio. */
        public Builder setMediaAspectRatio(int aspectRatio) {
            mediaAspectRatio = aspectRatio;
            return this;
        }

        /** Sets whether multiple images should be requested. */
        public Builder setRequestMultipleImages(boolean request) {
            requestMultipleImages = request;
            return this;
        }

        /** Sets the click-to-expand flag. */
        public Builder setClickToExpand(boolean setClickToExpand) {
            clickToExpand = setClickToExpand;
            return this;
        }

        /** Sets the requested VideoOptions. */
        public Builder setVideoOptions(VideoOptions options) {
            // The reference is stored as given, and null is accepted.
            videoOptions = options;
            return this;
        }

        /** Sets the custom-controls flag. */
        public Builder setCustomControls(boolean control) {
            customControls = control;
            return this;
        }
    }
}
