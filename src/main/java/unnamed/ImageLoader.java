package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the placeholder at once and then the image at the URL, through Picasso.
 */
public class ImageLoader {

    public static void load(Context context, ImageView view, String url, int placeholderRes) {
        if (url == null || url.isEmpty()) {
            // A recycled row may still wait for an earlier image.
            Picasso.with(context).cancelRequest(view);
            view.setImageResource(placeholderRes);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholderRes).into(view);
    }
}
