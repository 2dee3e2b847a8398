// Stand-in for the ffmpeg wrapper library: runs commands with the host's own `ffmpeg`
// program when there is one; without it every command reports failure.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    /**
     * The context is ignored here; the real library keeps it to find its installed binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Here this only looks for an executable ffmpeg on the host PATH; the real library installs
     * its bundled binary for the device's CPU.
     */
    public void loadBinary(final i callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasBinary()) {
                    callback.b();
                } else {
                    callback.a();
                }
            }
        });
    }

    private static boolean hasBinary() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(java.io.File.pathSeparator)) {
            if (new java.io.File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void execute(final String[] cmd, final b callback) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        new Thread() {
            @Override
            public void run() {
                boolean ok;
                try {
                    List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y"));
                    command.addAll(Arrays.asList(cmd));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    while (process.getInputStream().read() != -1) {
                        // drain the output so the process can finish
                    }
                    ok = process.waitFor() == 0;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                synchronized (FFmpeg.this) {
                    running = false;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.a();
                        } else {
                            callback.b();
                        }
                    }
                });
            }
        }.start();
    }
}
