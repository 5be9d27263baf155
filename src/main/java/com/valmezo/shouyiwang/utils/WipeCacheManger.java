/*
 * Measures and clears the app's cached files on background threads. A size pass sums the files
 * under six folders on external storage and the app cache directory, and a wipe pass deletes them.
 * The two runnables share static flags: each pass does nothing if another pass of the same kind is
 * already running, and the size pass stops walking and reports zero once a wipe starts. Registered
 * listeners receive the computed size and the wipe start and end events on the worker thread. The
 * download folder is handled only for image and video files, and FormatFileSize turns a byte count
 * into a display string.
 */
package com.valmezo.shouyiwang.utils;

import android.content.Context;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.constant.CommonConstant;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class WipeCacheManger{

	/**SD卡下路径*/
	public static final  String SDPath = CommonUtil.getSDPath() + File.separator + "shouyiwang";
	/**图片压缩路径*/
	private static final String FILE_COMPRESS_DIR = SDPath + File.separator + CommonConstant.FILE_COMPRESS_DIR;
	/**拍摄文件夹路径*/
	private static final String FILE_TAKE_PHOTO_DIR = SDPath + File.separator + CommonConstant.FILE_TAKE_PHOTO_DIR;
	/**视频文件夹路径*/
	private static final String FILE_VIDEOS_DIR = SDPath + File.separator + "videos";
	/**头像文件夹路径*/
	private static final String FILE_HEAD_ICON_DIR = SDPath + File.separator + CommonConstant.HEAD_ICON_FOLDER;
	/**APK文件夹路径*/
	private static final String FILE_DOWNLOADAPK_DIR = CommonConstant.downLoadUrl;
	/**下载文件夹路径*/
	private static final String FILE_DOWNLOAD_DIR = SDPath + File.separator + CommonConstant.FILE_DOWNLOAD_DIR;
	
	/**
	 * Shared by every instance and guarded by its own monitor. Callbacks iterate a copy from
	 * snapshotListeners, so a listener can add or remove itself during a callback without a
	 * ConcurrentModificationException.
	 */
	private static ArrayList<CacheListener> mListeners = new ArrayList<WipeCacheManger.CacheListener>();
	
	private static WipeCacheManger mWipeCacheManger;
	
	public static WipeCacheManger getInstance(){
		if(mWipeCacheManger == null){
			mWipeCacheManger = new WipeCacheManger();
		}
		return mWipeCacheManger;
	}
	
	private WipeCacheManger(){}
	
	public interface CacheListener{
		void onCalculateArrived(long size);
		void onWipeBegin();
		void onWipeEnd();
	}
	public void addCacheListener(CacheListener mListener){
		synchronized(mListeners){
			mListeners.add(mListener);
		}
	}
	public void removeCacheListener(CacheListener mListener){
		synchronized(mListeners){
			mListeners.remove(mListener);
		}
	}
	
	private static ArrayList<CacheListener> snapshotListeners(){
		synchronized(mListeners){
			return new ArrayList<CacheListener>(mListeners);
		}
	}
	
	/**
	 * Starts a new size pass and returns at once with the size field as it stands. The value is
	 * therefore from an earlier pass, or 0 before any pass finishes or after a wipe. The new total
	 * arrives through onCalculateArrived.
	 */
	public long getCacheSize(){    //计算缓存大小，返回上次计算的结果
		Thread thread = new Thread(new CalculateCacheSizeRunnable());
		thread.start();
		LogUtil.d("size="+CalculateCacheSizeRunnable.size);
		return CalculateCacheSizeRunnable.size;	
	}
	
	/**
	 * Deletion runs on its own thread, and progress is reported only through onWipeBegin and
	 * onWipeEnd.
	 */
	public void wipeCache(Context context){
		Thread thread = new Thread(new wipeCacheRunnable(context));
		thread.start();
	}
	
	private static class CalculateCacheSizeRunnable implements Runnable{

		/**
		 * Tested and set under the class lock, so only one size pass runs at a time. A second run
		 * while one is active returns without doing anything.
		 */
		private static volatile boolean isRun = false;
		/**
		 * Static so getCacheSize can read the last total. It is reset to 0 at the start of each
		 * pass and again when a wipe finishes.
		 */
		private static volatile long size = 0;
		
		@Override
		public void run() {
			boolean start;
			synchronized(WipeCacheManger.class){
				start = !isRun;
				if(start){
					isRun = true;
				}
			}
			if(start){
				size = 0;
				size += calculateAllFilesSize(FILE_COMPRESS_DIR);
				size += calculateAllFilesSize(FILE_TAKE_PHOTO_DIR);
				size += calculateAllFilesSize(FILE_VIDEOS_DIR);
				size += calculateAllFilesSize(FILE_HEAD_ICON_DIR);
				size += calculateAllFilesSize(FILE_DOWNLOADAPK_DIR);
				size += calculateAllImageAndVideoFileSize(FILE_DOWNLOAD_DIR);
				size += calculateAllFilesSize(NetPhoneApplication.getContext().getCacheDir());
				// A wipe that started mid-pass makes the partial total meaningless, so the total
				// is dropped to 0 and no listener is told.
				if(wipeCacheRunnable.isRunning){
					size = 0;
				}else{
					LogUtil.d("size="+size);
					for(CacheListener listener : snapshotListeners()){
						listener.onCalculateArrived(size);
					}
				}
				// Cleared only inside the start branch, so a refused run never clears the flag of
				// the pass that owns it.
				isRun = false;
			}
		}
		
		//计算文件大小值，单位为字节
		private long calculateAllFilesSize(String path){
			long size = 0;
			// A missing path and a running wipe both yield 0.
			if(!wipeCacheRunnable.isRunning){
				File file = new File(path);
				if(file!=null&&file.exists()){
					size = calculateAllFilesSize(file);
				}
			}
			return size;
		}
		
		//递归遍历目录下所有文件的大小，顺带删除0B文件
		private long calculateAllFilesSize(File f){
			long size = 0;
			// Checked on entry to each directory level. A wipe that starts mid-walk makes deeper
			// directories return 0, while the current loop still finishes.
			if(!wipeCacheRunnable.isRunning){
				File[] flist = f.listFiles();
				// listFiles returns null when f is not a directory or cannot be read.
				if(flist == null){
					return size;
				}
				for(File file : flist){
					if(file.isDirectory()){
						size += calculateAllFilesSize(file);
					}else{
						size = size+file.length();
						// Empty files add nothing to the total but are deleted as a side effect of
						// measuring.
						if(file.length()<=0){
							LogUtil.d(file.getPath()+"删除0B文件");
							file.delete();
						}
					}
				}
				return size;
			}else{
				return size;
			}
		}
		
		//计算图片和视频文件大小值，单位为字节
		private long calculateAllImageAndVideoFileSize(String path){
			long size = 0;
			if(!wipeCacheRunnable.isRunning){
				File file = new File(path);
				if(file!=null&&file.exists()){
					size = calculateAllImageAndVideoFileSize(file);
				}
			}
			return size;
		}
		
		//递归遍历目录下所有图片和视频文件的大小
		private long calculateAllImageAndVideoFileSize(File f){
			long size = 0;
			if(!wipeCacheRunnable.isRunning){
				File[] flist = f.listFiles();
				if(flist == null){
					return size;
				}
				for(File file : flist){
					if(file.isDirectory()){
						size += calculateAllImageAndVideoFileSize(file);
					}else if(MediaFile.isImageFileType(file.getName())||MediaFile.isVideoFileType(file.getName())){
						size = size+file.length();
						if(file.length()<=0){
							LogUtil.d(file.getPath()+"删除0B文件");
							file.delete();
						}
					}
				}
				return size;
			}else{
				return size;
			}
		}
		

	}
	
	private static class wipeCacheRunnable implements Runnable {
		
		/**
		 * Read by the size pass so it can abort. It is set under the same class lock the size pass
		 * uses.
		 */
		private static volatile boolean isRunning = false;
		private Context mContext = null;
		public wipeCacheRunnable(Context ctx) {
			mContext = ctx;
		}
		//删除所有文件夹下所有文件
		@Override
		public void run() {
			boolean start;
			synchronized(WipeCacheManger.class){
				start = !isRunning;
				if(start){
					isRunning = true;
				}
			}
			if(start){
				// Listeners are notified before any deletion and after all of it, on this worker
				// thread.
				for(CacheListener listener : snapshotListeners()){
					listener.onWipeBegin();
				}
				wipeAllFiles(FILE_COMPRESS_DIR,true);
				wipeAllFiles(FILE_TAKE_PHOTO_DIR,true);
				wipeAllFiles(FILE_VIDEOS_DIR,true);
				wipeAllFiles(FILE_HEAD_ICON_DIR,true);
				wipeAllFiles(FILE_DOWNLOADAPK_DIR,true);
				wipeAllImageAndVideoFile(FILE_DOWNLOAD_DIR,true);
				// Files in the app-private cache are deleted without a media scan request.
				wipeAllFiles(mContext.getCacheDir(),false);
				for(CacheListener listener : snapshotListeners()){
					listener.onWipeEnd();
				}
				// Makes getCacheSize report 0 until a new size pass completes.
				CalculateCacheSizeRunnable.size = 0;
				isRunning = false;
			}
		}
		
		private void wipeAllFiles(String path, boolean updateMedia){
			File file = new File(path);
			if(file!=null&&file.exists()){
				wipeAllFiles(file,updateMedia);
			}
		}
		
		//递归删除目录下所有的文件
		private void wipeAllFiles(File f, boolean updateMedia){
			// Only files are deleted; directories, including emptied ones, are kept.
			File[] flist = f.listFiles();
			if(flist == null){
				return;
			}
			for(File file : flist){
				if(file.isDirectory()){
					wipeAllFiles(file,updateMedia);
				}else{
					deleteFile(file,updateMedia);
				}
			}
		}
		
		private void wipeAllImageAndVideoFile(String path, boolean updateMedia){
			File file = new File(path);
			if(file!=null&&file.exists()){
				wipeAllImageAndVideoFile(file,updateMedia);
			}
		}
		
		private void wipeAllImageAndVideoFile(File f, boolean updateMedia){
			File[] flist = f.listFiles();
			if(flist == null){
				return;
			}
			for(File file : flist){
				if(file.isDirectory()){
					wipeAllImageAndVideoFile(file,updateMedia);
				}else if(MediaFile.isImageFileType(file.getName())||MediaFile.isVideoFileType(file.getName())){
					deleteFile(file,updateMedia);
				}
			}
		}
		
		/**
		 * A scan is requested only after a successful delete, so the media library can drop the
		 * removed entry. Failed deletes are only logged.
		 */
		private void deleteFile(File file, boolean updateMedia){
			boolean success = file.delete();
			if(success){
				LogUtil.d(file.getPath()+"删除成功");
				if(updateMedia){
					sendScanFile(file.getPath());
				}
			}else{
				LogUtil.d(file.getPath()+"删除失败");
			}
		}
		
		private void sendScanFile(String path){
			if(mContext!=null){
				LogUtil.d("通知更新媒体库");
				CommonUtil.scanFileAsync(mContext, path);
			}else{
				LogUtil.d("mContext==null"+",无法通知媒体库");
			}
		}
		
	}
	

	// 格式化单位
	public static String FormatFileSize(long fileS,String defaultValue) {
		// Non-positive sizes return defaultValue. The pattern #.0 keeps one decimal: 1536 gives
		// "1.5 KB", 500 gives "500.0 B", and 3221225472 gives "3.0 G".
		if (fileS <= 0)
			fileS = 0;

		String fileSizeString = defaultValue;
		if (fileS != 0) {
			DecimalFormat df = new DecimalFormat("#.0");
			if (fileS < 1024)
				fileSizeString = df.format((double) fileS) + " B";
			else if (fileS < 1048576)
				fileSizeString = df.format((double) fileS / 1024) + " KB";
			else if (fileS < 1073741824)
				fileSizeString = df.format((double) fileS / 1048576) + " MB";
			else
				fileSizeString = df.format((double) fileS / 1073741824) + " G";
		}
		return fileSizeString;
	}
	
}
