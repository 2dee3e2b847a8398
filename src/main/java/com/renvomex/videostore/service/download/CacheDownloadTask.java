/*
 * Downloads one HTTP byte range with a Range request and returns a DownloadResult holding its
 * status, byte count and any error. call runs download, which gets a stream from
 * getInputStreamFromURL and copies it in 4096-byte chunks until the range ends, the stream ends,
 * the network drops or the task is cancelled. Other threads steer the running task through pause,
 * resume and cancel, which set volatile flags the copy loop polls. getDownloadedBytes lets them
 * read progress while it runs.
 */
package com.renvomex.videostore.service.download;

import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Cache downloading task. Downloads one byte range of the source URL
 * into the cache file at the same offset.
 */
public final class CacheDownloadTask implements Callable
{
    /**
     * Byte range this task covers, endOffset included; the copy loop stops once startOffset plus
     * downloadedBytes passes endOffset.
     */
    private final File cacheFile;
    private final String url;
    private final int index;
    private final long startOffset;
    private final long endOffset;

    /**
     * Written by controlling threads and read by the copy loop, so volatile makes changes visible
     * without locking.
     */
    private volatile boolean stopped = false;
    private volatile boolean paused = false;
    /**
     * Only the task thread writes this, but getDownloadedBytes may read it from another thread,
     * hence volatile.
     */
    private volatile long downloadedBytes = 0;

    /**
     * Counts failed connection attempts; reset to zero after a successful connect, when giving up,
     * and after each written chunk.
     */
    private int retryCount;

    public CacheDownloadTask(File file, String url,
            int index, long startOffset, long endOffset)
    {
        super();
        this.cacheFile = file;
        this.url = url;
        this.index = index;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public final long getDownloadedBytes()
    {
        return downloadedBytes;
    }

    public final int getIndex()
    {
        return index;
    }

    public final void pause()
    {
        paused = true;
    }

    public final void resume()
    {
        paused = false;
    }

    public final void cancel()
    {
        // Clearing paused as well lets a task parked in the pause wait leave it, so the loop then
        // sees stopped and ends.
        stopped = true;
        paused = false;
    }

    @Override
    public final Object call()
    {
        return download();
    }

    private DownloadResult download()
    {
        DownloadResult result = new DownloadResult();
        InputStream is = null;
        BufferedInputStream bis = null;
        CacheRandomAccessFile bos = null;

        is = getInputStreamFromURL(url, startOffset, endOffset);
        // Null means the server refused the range or every connection attempt failed; the failure
        // carries a new IOException with no message and zero bytes.
        if (is == null)
        {
            result.fail(index, downloadedBytes, new IOException());
            return result;
        }
        else
        {
            try
            {
                bis = new BufferedInputStream(is);
                bos = new CacheRandomAccessFile(cacheFile, "rw");
                // Writing from startOffset lets tasks for other ranges share the same file without
                // overlapping.
                bos.seek(startOffset);

                byte[] downloadBuffer = new byte[4096];
                int bytesRead;
                // The network, cancel and range checks come before the read, so no new blocking
                // read starts once one fails. For example, with startOffset 1000 and endOffset
                // 1999 the loop stops after 1000 bytes, when 1000 + 1000 exceeds 1999.
                while (CommonUtil.isNetworkAvailable() &&
                        !stopped && (downloadedBytes + startOffset <= endOffset) &&
                        (bytesRead = bis.read(downloadBuffer, 0, downloadBuffer.length)) != -1)
                {
                    // A cancel can arrive while the read blocks; this check drops the chunk just
                    // read instead of writing it.
                    if (stopped)
                    {
                        break;
                    }

                    bos.write(downloadBuffer, 0, bytesRead);
                    downloadedBytes += bytesRead;
                    DebugLog.logError("Download_Executor", "       [new_cache] : " +
                            "call[" + index + "] : one cache  : " + bytesRead);

                    if(retryCount != 0)
                    {
                        retryCount = 0;
                    }

                    // The pause wait runs after a write and polls every 500 ms; an interrupt does
                    // not end it, only resume or cancel does.
                    while (paused == true)
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException t)
                        {
                        }
                    }
                }
            }
            catch (SocketTimeoutException ste)
            {
                // Each catch records the bytes written so far; the return still runs the finally
                // block that closes the streams.
                DebugLog.logError("Download_Executor", "[" + index
                        + "] SocketTimeoutException:", ste);
                result.fail(index, downloadedBytes, ste);
                return result;
            }
            catch (SocketException se)
            {
                DebugLog.logError("Download_Executor", "[" + index
                        + "] SocketException:", se);
                result.fail(index, downloadedBytes, se);
                return result;
            }
            catch (FileNotFoundException fnfe)
            {
                DebugLog.logError("Download_Executor", "[" + index
                        + "] FileNotFoundException:", fnfe);
                result.fail(index, downloadedBytes, fnfe);
                return result;

            }
            catch (IOException ioe)
            {
                DebugLog.logError("Download_Executor", "[" + index
                        + "] IOException:", ioe);
                result.fail(index, downloadedBytes, ioe);
                return result;
            }
            catch (Throwable t)
            {
                DebugLog.logError("Download_Executor", "[" + index
                        + "] Throwable:", t);
                result.fail(index, downloadedBytes, t);
                return result;
            }
            finally
            {
                if (bos != null)
                {
                    try
                    {
                        bos.close();
                    }
                    catch (IOException e)
                    {
                        DebugLog.logError("Download_Executor", "[" + index
                                + "] bos_close", e);
                    }
                }

                if (bis != null)
                {
                    try
                    {
                        bis.close();
                    }
                    catch (IOException e)
                    {
                        DebugLog.logError("Download_Executor", "[" + index
                                + "] bis_close", e);
                    }
                }

                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        DebugLog.logError("Download_Executor", "[" + index
                                + "] is_close", e);
                    }
                }
            }

            // status 2 marks a failed result, 1 a finished one
            if (result.status != 2)
            {
                // Reached only when the loop ended without an exception, so a stop by cancel,
                // network loss or end of stream counts as finished with the bytes copied.
                result.index = index;
                result.status = 1;
                result.downloadedBytes = downloadedBytes;
                result.error = null;
            }
        }

        return result;
    }

    /**
     * Retries the same URL after an IOException; retryCount starting at zero allows three attempts
     * in all before returning null. An empty or null URL returns null at once.
     */
    private InputStream getInputStreamFromURL(String url, long start, long end)
    {
        while (url != null && url.length() != 0)
        {
            try
            {
                URL httpURL = new URL(url);
                HttpURLConnection httpconn = (HttpURLConnection) httpURL
                        .openConnection();
                // A read timeout later shows up as SocketTimeoutException in the copy loop.
                httpconn.setConnectTimeout(30000);
                httpconn.setReadTimeout(30000);
                httpconn.setAllowUserInteraction(true);
                // The range is inclusive at both ends, so start 0 and end 1023 request 1024 bytes.
                httpconn.setRequestProperty("Range", "bytes=" + start + "-"
                        + end);
                httpconn.connect();
                int responseCode = httpconn.getResponseCode();
                // 404, 403, or a full 200 answer to a range not starting at zero, give up at once
                // without retrying.
                if(responseCode == HttpURLConnection.HTTP_NOT_FOUND ||
                        responseCode == HttpURLConnection.HTTP_FORBIDDEN ||
                        (responseCode == HttpURLConnection.HTTP_OK && start != 0))
                {
                    break;
                }

                // Codes not rejected above, such as 206, reach here; if getInputStream throws, the
                // attempt falls into the retry path.
                InputStream inputStream = httpconn.getInputStream();
                retryCount = 0;

                return inputStream;
            }
            catch (IOException e)
            {
                DebugLog.logError("Download_Executor", "getInputStreamFromURL()", e);
                if (retryCount < 2)
                {
                    retryCount ++;
                    DebugLog.debug("Download_Executor", "getInputStreamFromURL（）CDN地址重试一次");
                }
                else
                {
                    break;
                }
            }
        }

        // Reset so the counter starts from zero on the next call.
        retryCount = 0;
        return null;
    }
}
