// Stand-in for the ffmpeg wrapper library's binary-load callback.
package com.github.hiteshsondhi88.libffmpeg;

public interface i {
    /** The binary could not be loaded. */
    void a();

    /** The binary is ready. */
    void b();
}
