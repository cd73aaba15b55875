/*
 * Writes images into the directory given by ImageUploader.getCacheDir. User-picked files are
 * downsampled, recompressed as JPEG and saved under unique names; the app logo resource is copied
 * out as a file; and downloaded ad image bytes are re-encoded with their file name recorded in
 * AppPrefs. Decoding goes through decodeScaledBitmap, which reads the bounds first and uses
 * computeSampleSize to keep the decoded bitmap under a fixed pixel count. getAdImageUri pairs with
 * cacheImage: it uses the stored name to find the file and clears that name when the file has
 * gone.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.text.StringUtil;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageCache {
    
	
	/**
	 * 将图片压缩后保存到缓存目录
	 * @return 缓存文件的路径列表
	 */
	public static ArrayList<String> saveImagesToCache(Context context, ArrayList<String> images, User passport) {
		// 现在直接把这些图片缓存起来
		ArrayList<String> imgsCached = new ArrayList<String>();
		
		// Without a user holding a token, nothing is cached and an empty list is returned. The uid
		// is also needed for the file names below.
		if (passport == null || StringUtil.isEmpty(passport.getToken())) {
			return imgsCached;
		}
		
		int index = 0;
		for (String image : images) {
			new File(image);
			Bitmap scaledBitmap = decodeScaledBitmap(image);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A failed decode skips only that image, so the list holds the images that decoded.
			if (scaledBitmap == null) {
				continue;
			}
			
            // Every cached copy is re-encoded as JPEG at quality 70, whatever the source format.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            
            long timestamp = System.currentTimeMillis();
            // Name is timestamp + uid + index + extension; the index keeps names distinct within
            // one millisecond. A file name without an extension gets ".jpg", as the copy is a JPEG.
            int dot = image.lastIndexOf(".");
            // For example, "photo.png" keeps ".png", while "/a.b/photo" gets ".jpg" because its
            // last dot comes before its last slash.
            String extension = dot > image.lastIndexOf("/") ? image.substring(dot) : ".jpg";
            String fileName = "" + timestamp + passport.getUid() + (index++) + extension;
            
			// 写入缓存目录
            File file = new File(ImageUploader.getCacheDir(context) + "/" + fileName);
            
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				baos.writeTo(bos);
				bos.flush();
				bos.close();
				baos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			imgsCached.add(file.getPath());
		}
		
		return imgsCached;
	}
	
	/**
	 * Turns the raw ratio from calculateSampleSize into the inSampleSize value. Up to 8 it rounds
	 * up to a power of two (3 becomes 4, 5 becomes 8), and above 8 it rounds up to a multiple of 8
	 * (10 becomes 16).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
	
	/**
	 * Width and height come from a bounds-only decode. lowerBound is the smallest ratio that keeps
	 * w*h/ratio² at or under maxNumOfPixels, upperBound is the largest that keeps the shorter side
	 * at least minSideLength, and -1 turns either limit off.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		//根据面积压缩
		int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		
		//根据短边压缩
		int upperBound = (minSideLength == -1) ? 128 :
            (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
		
		// With only the pixel cap set, as decodeScaledBitmap passes it, the result is lowerBound.
		// For example, 6000x5000 against 25,000,000 gives ceil(sqrt(1.2)) = 2.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
	}

	public static String copyLogoToCache(Context context) {
        InputStream is = null;
        // The fixed name means each call overwrites the previous copy in the cache dir.
        String path = ImageUploader.getCacheDir(context) +"/icon_logo.png";
        File logo = new File(path);
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            is = context.getResources().openRawResource(R.drawable.icon_logo);
            bin = new BufferedInputStream(is);
            bout = new BufferedOutputStream(new FileOutputStream(logo));
            byte[] buffer = new byte[1024];
            int readBytes = 0;
            // Copies in 1 KB chunks until read returns -1. Errors are only printed, and the path
            // below is returned either way.
            while (-1 != (readBytes = bin.read(buffer, 0, buffer.length))) {
                bout.write(buffer, 0, readBytes);
            }

        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	try {
        		if (is != null) {
        			is.close();
        		}
        		if (bin != null) {
        			bin.close();
        		}
        		if (bout != null) {
        			bout.close();
        		}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logo.getPath();
	}
	
	/**
	 * 按像素上限缩小采样后解码图片，解码失败时返回null
	 */
	public static Bitmap decodeScaledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
    
        // This value goes in as maxNumOfPixels, so files above 25,000,000 pixels are sampled down.
        // For example, a 6000x5000 file decodes at 3000x2500.
        int width = 25000000;
		options.inSampleSize = computeSampleSize(options, -1, width);
		options.inJustDecodeBounds = false;
	
		Bitmap scaledBitmap = null;
		try {
			// An exception from the decode leaves the result null, and callers treat null as an
			// image to skip.
			scaledBitmap = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
		}
		
		return scaledBitmap;
	}
	
	
	/**
	 * 尝试从缓存目录里获取一张广告图
	 * 
	 * @param ctx
	 * @return 可用的图片的URI
	 */
	public static Uri getAdImageUri(Context ctx) {
		String imgName = AppPrefs.getAdsImgName(ctx);
		
		// No recorded name means there is no ad image to offer.
		if(StringUtil.isEmpty(imgName)) {
			return null;
		}
		
		File imgFile = new File(ImageUploader.getCacheDir(ctx) +"/" + imgName);
		if(imgFile.exists()) {
			return Uri.fromFile(imgFile);
		} else {
			// The name points at a file that no longer exists, so it is dropped and later calls
			// stop at the empty check above.
			AppPrefs.clearAdsImgName(ctx);
		}
		
		return null;
	}

	/**
	 * 将一张图片缓存
	 * @param ctx
	 * @param imgName 文件名
	 * @param imgData 图片数据
	 * @return true 缓存成功
	 */
	public static boolean cacheImage(Context ctx, String imgName, byte[] imgData) {
		String path = ImageUploader.getCacheDir(ctx) +"/" + imgName;
		
		// The ad image name is recorded only when writeJpegFile reports success, and each success
		// replaces the earlier name.
		boolean writed = writeJpegFile(path, imgData);
		if(writed) {
			new StringBuilder().append("保存缓存到").append(path);
			AppPrefs.setAdsImgName(ctx, imgName);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将一组数据保存为一个JPEG
	 * @param path
	 * @param imgData
	 * @return true 保存成功
	 */
	public static boolean writeJpegFile(String path, byte[] imgData) {
		// Decoding first rejects bytes that are not an image before any file is created. The
		// bitmap is then re-encoded as JPEG at quality 100, so the file is JPEG whatever the input
		// format.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		if (bitmap == null) {
			return false;
		}
		File imgFile = new File(path);
		
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
