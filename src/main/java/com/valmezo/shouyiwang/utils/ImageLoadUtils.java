package com.valmezo.shouyiwang.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.valmezo.shouyiwang.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Static helpers around the shared ImageLoader. initImageLoader must run before any display call,
 * since every other method goes through ImageLoader.getInstance().
 */
public class ImageLoadUtils {
	//通用的显示图片选项,
    public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.contact_head_default_color)
            .showImageOnFail(R.drawable.contact_head_default_color)
            .showImageOnLoading(R.drawable.contact_head_default_color)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)         		// 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true)            	    // 设置下载的图片是否缓存在SD卡中
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型 
            .build(); 
    
    /**
	 * 图片缓存路径
	 */
	public static String pathImage = CommonUtil.getRootFilePath() + "imageloader_cache" + File.separator;
	
    public static void initImageLoader(Context context) {
		File cacheDir = new File(pathImage);//自定义缓存文件存储路径
		int memoryCacheSize = 0 ;  
        // getMemoryClass exists from API level 5, so older platforms fall back to a fixed 20 MB.
        if(Build.VERSION.SDK_INT >=5){    //动态计算内存缓存大小
            int memClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();  
            // Integer division happens before scaling. A memClass of 64 gives 6 * 1048576 =
            // 6291456 bytes, 16 gives 1 MB, and anything under 10 gives 0.
            memoryCacheSize = (memClass / 10) * 1024 * 1024;   // 1/10 memory class  
        }else{  
            memoryCacheSize = 20 * 1024 * 1024;  
        }  
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
        	    .discCacheFileNameGenerator(new Md5FileNameGenerator())//缓存文件名用URI的MD5值
        	    .tasksProcessingOrder(QueueProcessingType.LIFO)
        	    .defaultDisplayImageOptions(options)
        	    .discCache(new UnlimitedDiskCache(cacheDir))        // 自定义缓存路径
        	    .memoryCacheSize(memoryCacheSize)	//缓存大小，单位为字节
        	    .discCacheFileCount(100)            //缓存的文件数量
        	    .threadPoolSize(3)					//线程池数量
        	    .memoryCache(new WeakMemoryCache())
        		.build();
		ImageLoader.getInstance().init(config);
		// The disc cache is wiped on every init, so downloaded images never survive an app
		// restart.
		ImageLoader.getInstance().clearDiscCache();//程序开始时，要删除缓存
	}
    
    public static void cleanCache() {
    	//利用子线程操作来清除缓存图片
    	new Thread(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().clearDiscCache();//清空缓存
				ImageLoader.getInstance().clearMemoryCache();
			}
		}).start();
    }
    /**
     * 直接采用默认显示图片参数
     */
    public static void loadImage(String uri,ImageView iv) {
		// Unlike the three-argument overload, the uri goes to the loader unchanged, so it must
		// already carry its scheme.
		ImageLoader.getInstance().displayImage(uri, iv,options);
	}
    
    public static void loadImage(String uri,ImageView iv,DisplayImageOptions dio) {
    	LogUtil.d("开始加载图片", uri);
    	if(!uri.contains("http")){
    		uri="file://"+uri;
    	}
    	ImageLoader.getInstance().displayImage(uri, iv,dio);
    	LogUtil.d("结束加载图片", uri);
	}
    /**
     * 显示SD卡上的图片
     * @param uri 图片绝对路径(如：/mnt/sdcard/image.png)
     * @param imageView 实例
     */
    public void displayFromSDCard(String uri, ImageView imageView,DisplayImageOptions dio) {
        ImageLoader.getInstance().displayImage("file://" + uri, imageView, dio);
    }
    
    
    /**
     * 显示Assets文件夹中的图片  
     * @param  imageName  图片名称（如：image.png）
     * @param  imageView  实例
     */
    public void dispalyFromAssets(String imageName,  ImageView imageView,DisplayImageOptions dio) {
    	/**  uri值得寻址方式
    	 * 1 )schemes
    	 *		string1 ) file // - access to a local file
    	 *  	string2 ) content // - access to a content provider
    	 *  	string3 ) assets // - access to an asset resource
    	 *  	string4 ) drawable // - access to a drawable resource
    	 * 2 (示例)
    	 *     file:///mnt/sdcard/image.png          - the image that was found on the filesystem
    	 *     content://media/external/images/media/13 - the image that was found at the content provider with the URI content://media/external/images/media/13
    	 *     assets://image.png             - the image that was found in the application assets folder with the name image.png
    	 *     drawable://{资源ID} - the image that was found in the application drawable resources
    	 */
        ImageLoader.getInstance().displayImage("assets://"+imageName, imageView,dio);
    }
    
    
    /**
     * 显示drawable文件中的图片
     * @param drawableResId  这个是drawable的ID
     * @param imageView 实例
     */
    public void displayFromDrawable(int drawableResId, ImageView imageView,DisplayImageOptions dio) {
        ImageLoader.getInstance().displayImage("drawable://" + String.valueOf(drawableResId), imageView,dio);
    }
    
    /**
     * 显示ContentProvider中的图片
     * @param imageUri  资源地址（如：media/external/images/media/1028）
     * @param imageView 实例
     */
    public void displayFromContent(String imageUri, ImageView imageView,DisplayImageOptions dio) {
        ImageLoader.getInstance().displayImage("content://" + imageUri, imageView,dio);
    }
}
