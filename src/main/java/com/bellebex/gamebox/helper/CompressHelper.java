/*
 * Shrinks an image file and writes the result as a new file. The Builder writes limits, format,
 * quality, output directory and an optional name into a single instance. compressToFile then
 * decodes the image at a power-of-two sample size and scales it to fit within maxWidth by
 * maxHeight, keeping the aspect ratio. It compresses the result into the destination directory,
 * which defaults to an images folder under the app cache.
 */
package com.bellebex.gamebox.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小到最大宽高以内，再以指定格式和质量写入目标目录
 */
public class CompressHelper {
    /**
     * Defaults used unless the Builder overrides them; maxWidth and maxHeight are in pixels, and
     * quality is the 0 to 100 value passed to Bitmap.compress.
     */
    private int maxWidth = 720;
    private int maxHeight = 960;
    private int quality = 80;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private String destinationDirectoryPath;
    /**
     * When null, the output name is the source file name with its last extension removed.
     */
    private String fileName;

    private CompressHelper(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
    }

    public File compressToFile(File file) {
        //先只读尺寸，按2的幂取样，减少解码时的内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int inSampleSize = 1;
        // The sample size doubles only while both sides would still be at or above the limits
        // after halving. Example: 4000x3000 with limits 720x960 gives 2 (2000x1500), then stops
        // because 3000/4 = 750 is below 960. Because the decoded image never drops below the
        // limits, the scaling step below finishes the job.
        while (options.outWidth / (inSampleSize * 2) >= maxWidth && options.outHeight / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);

        //再按比例缩小到最大宽高以内
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A scale of 1 or more means the image already fits, so it is never enlarged.
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The decoded bitmap is released at once, since only the scaled copy is used from here
            // on.
            bitmap.recycle();
            bitmap = scaled;
        }

        File dir = new File(destinationDirectoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The regex removes the last dot and everything after it: "photo.large.png" becomes
        // "photo.large", and a name with no dot stays as it is.
        String name = fileName != null ? fileName : file.getName().replaceAll("\\.[^.]*$", "");
        // FileOutputStream replaces any file already at this path, so compressing two sources with
        // the same base name into one directory keeps only the last result.
        File result = new File(dir, name + getExtension());
        try (FileOutputStream out = new FileOutputStream(result)) {
            bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            //写入失败时返回原图
            return file;
        } finally {
            // Runs on success and on failure alike, so the bitmap is always released before
            // returning.
            bitmap.recycle();
        }
        return result;
    }

    private String getExtension() {
        // WEBP and any other format get the .webp extension.
        switch (compressFormat) {
            case PNG:
                return ".png";
            case JPEG:
                return ".jpg";
            default:
                return ".webp";
        }
    }

    /**
     * Every setter writes straight into the one CompressHelper made in the constructor, and build
     * returns that same object. Setters called after build therefore still change it.
     */
    public static class Builder {
        private final CompressHelper mCompressHelper;

        public Builder(Context context) {
            mCompressHelper = new CompressHelper(context);
        }

        public Builder setMaxWidth(int maxWidth) {
            mCompressHelper.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            mCompressHelper.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            mCompressHelper.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            mCompressHelper.fileName = fileName;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            mCompressHelper.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            mCompressHelper.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public CompressHelper build() {
            return mCompressHelper;
        }
    }
}
