/*
 * Returns an image for a URL by trying three sources in turn: a memory cache of soft references, a
 * file in the app cache directory, and finally an HTTP download into that file. A cache hit is
 * returned at once and also passed to the callback. On a miss, loadDrawable returns null and
 * queues a task on a three-thread pool. That task downloads the file if needed, decodes it in
 * createPng and posts the result to a Handler, which calls ImageCallback. Utils.urlCache is shared
 * with other code and holds URLs whose download has been claimed, so the same URL is not fetched
 * twice at once.
 */
package com.android.yi.snys.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @description: 异步加载图片，先查内存缓存，再查本地缓存文件，最后从网络下载
 */

public class AsyncImageLoader {

    private String TAG = "AsyncImageLoader";
    // 创建一个新的固定大小的线程池
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    // 软引用
    private WeakHashMap<String, SoftReference<Drawable>> imageCache = new WeakHashMap<String, SoftReference<Drawable>>();

    // 先从内存中去查找图片，如果有返回。没有再去网络加载
    public Drawable loadDrawable(final Context context, final String imageUrl,
            final ImageCallback imageCallback) {
        // This stays null unless the memory cache hits, so on a miss the caller must wait for the
        // callback.
        Drawable result = null;
        // 首先判断url是否为空
        if (TextUtils.isEmpty(imageUrl)) {
            // A null or empty URL returns null and never calls the callback.
            return result;
        }
        // 软引用
        if (imageCache.containsKey(imageUrl)) {
            // 取得软引用
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            // The soft reference may have been cleared by the garbage collector. The WeakHashMap
            // entry itself can also vanish once its key string is no longer strongly held; either
            // way the code falls through to a reload.
            result = softReference.get();
            if (result != null) {
                // On a hit the callback runs synchronously on the caller's thread before the same
                // Drawable is returned, so the caller gets it both ways.
                imageCallback.imageLoaded(result, imageUrl);
                return result;
            }
        }
        // The no-argument Handler binds to the calling thread's Looper, so loadDrawable must be
        // called from a Looper thread, and every callback runs there. Message 1 carries the
        // decoded Drawable in obj; message 2 reports failure as a null image.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Drawable bitmap = (Drawable) msg.obj;
                        imageCallback.imageLoaded(bitmap, imageUrl);
                        break;
                    case 2:
                        imageCallback.imageLoaded(null, imageUrl);
                        break;
                }
            }
        };
        // With three pool threads, at most three loads run at once and the rest wait in the queue.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (imageUrl == null) {
                    // 如果没有设置图片的url，中断当前线程并关闭线程池
                    Thread.currentThread().interrupt();
                    executorService.shutdown();
                } else {
                    String end = "";
                    if (imageUrl != null && imageUrl.length() != 0)
                        end = Uri.encode(imageUrl);
                    if (TextUtils.isEmpty(end))
                        end="test.jpg";
                    File file = new File(context.getCacheDir(), end);
                    // 该url没有正在下载时，若本地文件不存在则下载
                    if (!Utils.urlCache.contains(imageUrl)) {
                        // Only the request that adds the URL here downloads it. Failure paths in
                        // writePngToLocal remove the URL so a later request can try again.
                        Utils.urlCache.add(imageUrl);
                        if (!file.exists()) {
                            writePngToLocal(file, imageUrl, handler);
                        }
                    }
                    // If the file is absent, this request sends nothing further; a failure message
                    // comes only from writePngToLocal, when it ran.
                    if (file.exists()) {
                        // 将本地文件解码成Drawable
                        createPng(file, handler, imageUrl);
                    }
                    System.gc();
                }
            }
        });
        return result;
    }

    /**
     * @description 将网络图片写入本地
     * @param file
     * @param imageUrl
     * @param handler
     */
    private void writePngToLocal(File file, String imageUrl, Handler handler) { 
        // Both streams start as null so the finally block closes only those that were actually
        // opened.
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            // The output file is created before the request runs. An error status or a response with
            // no entity deletes it again, so a later request downloads it anew.
            fos = new FileOutputStream(file);
            // 用Apache下的HttpClient发送Http请求
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(
                    imageUrl);
            HttpResponse response = client.execute(request);
            // Only status 200 is accepted. Any other status leaves is null, which leads to the
            // delete-and-fail branch below.
            if (null != response && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    // BufferedHttpEntity reads the whole body into memory before the copy loop
                    // streams it to the file.
                    BufferedHttpEntity buffHttpEntity = new BufferedHttpEntity(
                            httpEntity);
                    is = buffHttpEntity.getContent();
                }
            }

            if (is != null) {
                int count = 0;
                // The body is copied in chunks of up to 1024 bytes, and the file is flushed after
                // each chunk.
                byte[] b = new byte[1024];
                while (true) {
                    int data = is.read(b);
                    if (data == -1) {
                        break;
                    }
                    count++;
                    fos.write(b, 0, data);
                    fos.flush();
                }
            } else {
                // The empty file created above is removed and the URL released, and message 2
                // makes the callback receive null.
                file.delete();
                Utils.urlCache.remove(imageUrl);
                handler.sendEmptyMessage(2);
            }

        } catch (IOException ioe) {
            // An IOException from the request or the write drops any partial file, so it is not
            // decoded later as if it were complete.
            if (file.exists()) {
                file.delete();
            }
            Utils.urlCache.remove(imageUrl);
            handler.sendEmptyMessage(2);
            Log.e(TAG, "ioexception : " + imageUrl);
        } finally {
            // 关闭流
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString() + "流关闭异常");
            }
        }
    }

    /**
     * @description 将本地文件解码成Bitmap并封装成Drawable,同时优化Bitmap
     * @param file
     * @param handler
     * @param imageUrl
     */
    private void createPng(File file, Handler handler, String imageUrl) {
        String filestring = file.toString();
        try {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();

                // The first pass decodes only the dimensions and allocates no pixels. A width or
                // height of zero or less means the file is not a decodable image, so the method
                // reports failure.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filestring, opt);
                if (opt.outWidth <= 0 || opt.outHeight <= 0) {
                    handler.sendEmptyMessage(2);
                    return;
                }
                opt.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel instead of 4; a 400×300 image then takes 240,000
                // bytes rather than 480,000. The two flags that follow let the system reclaim
                // pixel memory and decode it again.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                Bitmap bm = BitmapFactory.decodeFile(filestring, opt);

                // 将bitmap转换为Drawable
                Drawable drawable = new BitmapDrawable(bm);
                // 判断drawable 是否存在
                if (bm != null && drawable != null) {
                    // 存入软引用
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    // The Drawable is cached before it is posted, so a later loadDrawable on the
                    // Looper thread finds it in memory. new BitmapDrawable never returns null, so
                    // bm alone decides this branch.
                    Message msg = handler.obtainMessage(1, drawable);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } catch (OutOfMemoryError err) {
                // Running out of memory while decoding still reaches the callback, with null.
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // Any other exception is only printed, and no message is sent, so the callback is not
            // called.
            e.printStackTrace();
        }
    }

    // 回调图片
    public interface ImageCallback {
        /**
         * imageDrawable is null on failure. Calls come from loadDrawable's thread, either directly
         * on a cache hit or through its Handler.
         */
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

}
