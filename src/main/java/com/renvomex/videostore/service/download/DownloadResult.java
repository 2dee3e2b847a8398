/*
 * Mutable outcome of one range download, holding its range index, bytes copied, status code and
 * error, filled by the download task.
 */
package com.renvomex.videostore.service.download;

public final class DownloadResult
{
      public int status;
      public long downloadedBytes;
      public Throwable error;
      public int index;

      public final void fail(int index, long downloadedBytes, Throwable e)
      {
          this.index = index;
          // 2 marks a failed result
          this.status = 2;
          this.downloadedBytes = downloadedBytes;
          this.error = e;
      }
}
