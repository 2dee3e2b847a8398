// Stand-in for the ffmpeg wrapper library's command callback.
package com.github.hiteshsondhi88.libffmpeg;

public interface b {
    /** The command succeeded. */
    void a();

    /** The command failed. */
    void b();
}
