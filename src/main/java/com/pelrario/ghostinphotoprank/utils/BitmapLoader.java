/*
 * Loads an image file as a Bitmap sized for the width and height given at construction. loadBitmap
 * first decodes with an integer subsample factor that calculateInSampleSize picks from the file's
 * bounds. Unless told otherwise, scaleBitmap then stretches the result to exactly the target size.
 * The static helpers also work on their own. The constructor makes sure a cache directory exists,
 * but loading never touches it.
 */
package com.pelrario.ghostinphotoprank.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class BitmapLoader {
    private static final HashMap<File, Object> locks = new HashMap<>();
    private File cacheDir;//用来缓冲文件的目录
    private int width, height;
    public BitmapLoader(Context context, int width, int height){
        this.width = width;
        this.height = height;
        // When external storage is mounted the directory is a subfolder of the app's internal
        // files directory; otherwise it is the app cache directory. mkdirs also creates any
        // missing parents.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            this.cacheDir = new File(context.getFilesDir(), "dexati");
        } else {
            this.cacheDir = context.getCacheDir();
        }
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }

    /**
     * Returns null when the file is missing or decoding throws. With tryToDownload true the
     * subsampled bitmap comes back as decoded, keeping its aspect ratio; otherwise it is stretched
     * to width x height, which can distort it.
     */
    public Bitmap loadBitmap(String imagePath, boolean tryToDownload) {
        File fileSrc = new File(imagePath);
        Bitmap bitmap = null;
        if(fileSrc.exists()){
            try {
                bitmap = decodeSampledBitmap(fileSrc, this.width, this.height);
                if(tryToDownload){
                    return bitmap;
                }
                bitmap = scaleBitmap(bitmap, this.width,this.height,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //传入要转换文件和大致预期的w/h，返回一个合适的bitmap
    public static Bitmap decodeSampledBitmap(File file, int dstWidth, int dstHeight)
    {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, so the sample size is found without
        // allocating pixels. The stream is reopened for the second pass because the first one has
        // been read.
        options.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(file))
        {
            BitmapFactory.decodeStream(stream, null, options);//只获取图片真实的属性outHeight/outWidth
        } catch (IOException e) {}

        sampleSize = calculateInSampleSize(options, dstWidth, dstHeight);

        // A 16 KB scratch buffer for the decoder. Clearing inJustDecodeBounds makes this pass
        // produce real pixels.
        options.inTempStorage = new byte[16384];
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        try (FileInputStream stream = new FileInputStream(file))
        {
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }
        catch (IOException e)
        {
            bitmap = null;
        }
        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int sampleSize = 1; // 默认为1，表示原图大小
        int originalWidth = options.outWidth;   // 读取图片宽度
        int originalHeight = options.outHeight; // 读取图片高度
        // The ratio is taken along the shorter side. For a 4000x3000 image and a 1000x800 request,
        // the width is larger, so sampleSize = round(3000/800) = 4. The loop then checks that the
        // decoded pixel count is at most twice the requested count: 12,000,000/16 = 750,000 is
        // within 1,600,000, so 4 stays. A ratio that rounds to 0 is raised to 1 by the loop, since
        // float division by 0 gives infinity.
        if (originalHeight > reqHeight || originalWidth > reqWidth) {   // 如果图片过大，对它进行缩放
            int heightRatio;
            int widthRatio;
            if (originalWidth > originalHeight) {
                heightRatio = Math.round((float) originalHeight / (float) reqHeight);
                sampleSize = heightRatio;   // 缩放比率
            } else {
                widthRatio = Math.round((float) originalWidth / (float) reqWidth);
                sampleSize = widthRatio;
            }
            float totalPixels = originalWidth * originalHeight;
            float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    //根据目标尺寸
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight, boolean isRecycle) {
        try {
            return Bitmap.createScaledBitmap(origin, newWidth, newHeight, isRecycle);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return origin;//此处失败采用原图
    }
}
