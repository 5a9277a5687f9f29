/*
 * Frame layout that keeps a media content reference and an image scale type, each replaced by its
 * setter; the shown code only stores them.
 */
package ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

@Deprecated
public class MediaAdView extends FrameLayout {
    private media.MediaContent mediaContent;
    private ImageView.ScaleType imageScaleType;

    public MediaAdView(Context context) {
        super(context);
    }


    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageScaleType = scaleType;
    }

    public void setMediaContent(media.MediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }
}
