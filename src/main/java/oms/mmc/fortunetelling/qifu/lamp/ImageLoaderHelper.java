/*
 * Configures the Universal Image Loader singleton once and loads URLs into ImageViews. getInstance
 * builds the helper on first use, and its constructor initialises the loader with the global
 * configuration. displayImage then supplies per-call display options.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageLoaderHelper {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built helper.
     */
    private static volatile ImageLoaderHelper instancs;
    private ImageLoader imageLoader;

    private ImageLoaderHelper(Context context) {
        imageLoader = ImageLoader.getInstance();
        initImageLoader(context);
    }

    /**
     * dimens is the drawable resource shown while loading, for an empty URI and on failure;
     * isReverse picks ARGB_8888 with alpha, otherwise RGB_565 at half the memory per pixel.
     */
    private DisplayImageOptions getOptions(int dimens, boolean isReverse) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(dimens)
                .showImageForEmptyUri(dimens)
                .showImageOnFail(dimens)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                ;
        if (isReverse) {
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        } else {
            builder.bitmapConfig(Bitmap.Config.RGB_565);
        }
        return builder.build();
    }

    public static ImageLoaderHelper getInstance(Context context) {
        if (instancs == null) {
            synchronized (ImageLoaderHelper.class) {
                if (instancs == null) {
                    // Keeps only the application context, and later calls ignore their context
                    // argument.
                    instancs = new ImageLoaderHelper(context.getApplicationContext());
                }
            }
        }
        return instancs;
    }

    private void initImageLoader(Context context) {
        // Three download threads, newest requests first (LIFO), an 8 MB LRU memory cache keeping
        // one size per image, 100 MB on disk, and 5 s connect / 30 s read timeouts.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(8 * 1024 * 1024))
                .memoryCacheSize(8 * 1024 * 1024)
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(context,
                        5000, 30000))
                .build();

        // Initialize ImageLoader with configuration.
        imageLoader.init(imageLoaderConfiguration);
    }

    public void displayImage(String url, ImageView imageView, int size) {
        // The size argument is used as the placeholder drawable resource, and images are always
        // decoded as ARGB_8888.
        imageLoader.displayImage(url, imageView, getOptions(size, true));
    }

}
