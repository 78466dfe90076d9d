/*
 * Stand-in for com.un4seen.bass.BASS, the Java API of the native BASS audio library
 * (un4seen.com), which no registry serves. Own code, written from MyBass's calls, with BASS's
 * constant values. There is no sound device and no decoder: BASS_StreamCreateURL opens the URL
 * over HTTP and a thread downloads the body, handing the bytes to the DOWNLOADPROC. A playing
 * channel goes through what it has downloaded at the stream's byte rate when the body is a RIFF
 * WAVE file, otherwise at once. Once the download has ended and the channel has been started,
 * the DOWNLOAD syncs fire, then the END syncs when the channel has played what was downloaded.
 * STALL, META and the other syncs never fire.
 * Error codes are kept per thread, as BASS keeps them.
 */
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {

    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_STREAM_AUTOFREE = 0x40000;
    public static final int BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_STREAM_STATUS = 0x800000;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_STALL = 6;
    public static final int BASS_SYNC_DOWNLOAD = 7;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_AGENT = 16;
    public static final int BASS_CONFIG_NET_PLAYLIST = 21;
    public static final int BASS_CONFIG_NET_PREBUF_WAIT = 60;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    /** Receives the downloaded bytes; a null buffer tells that the download has ended. */
    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static class BASS_CHANNELINFO {
    }

    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> BASS_OK);
    private static final Map<Integer, Object> config = new ConcurrentHashMap<>();
    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static final AtomicInteger lastHandle = new AtomicInteger(0x10000);
    private static volatile boolean initialized;

    private static class Sync {
        final int handle = lastHandle.incrementAndGet();
        final int type;
        final SYNCPROC proc;
        final Object user;

        Sync(int type, SYNCPROC proc, Object user) {
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    /** A stream opened from a URL: its connection, its download thread, its state and syncs. */
    private static class Channel implements Runnable {
        final int handle = lastHandle.incrementAndGet();
        final int flags;
        final HttpURLConnection connection;
        final DOWNLOADPROC proc;
        final Object user;
        final List<Sync> syncs = new CopyOnWriteArrayList<>();
        int state = BASS_ACTIVE_STOPPED;
        int byteRate;
        long downloaded;
        long playedMillis;
        long playingSince;
        volatile boolean freed;
        boolean started;

        Channel(int flags, HttpURLConnection connection, DOWNLOADPROC proc, Object user) {
            this.flags = flags;
            this.connection = connection;
            this.proc = proc;
            this.user = user;
        }

        /**
         * Milliseconds of audio played: the device's clock runs it while the channel plays (under
         * Robolectric that clock moves when a test moves it, hence the short waits below).
         */
        long position() {
            return playedMillis + (state == BASS_ACTIVE_PLAYING ? SystemClock.uptimeMillis() - playingSince : 0);
        }

        long downloadedMillis() {
            return byteRate == 0 ? 0 : downloaded * 1000 / byteRate;
        }

        synchronized void setState(int newState) {
            playedMillis = position();
            playingSince = SystemClock.uptimeMillis();
            state = newState;
            notifyAll();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                int read;
                while ((read = in.read(buffer)) != -1 && !freed) {
                    synchronized (this) {
                        if (downloaded == 0 && read >= 32 && new String(buffer, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                                && new String(buffer, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                            byteRate = (buffer[28] & 0xff) | (buffer[29] & 0xff) << 8
                                    | (buffer[30] & 0xff) << 16 | (buffer[31] & 0xff) << 24;
                        }
                        downloaded += read;
                    }
                    if (proc != null) {
                        proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, read), read, user);
                    }
                }
            } catch (IOException e) {
                // a dropped connection ends the download as the end of the body does
            }
            if (freed) {
                return;
            }
            if (proc != null) {
                proc.DOWNLOADPROC(null, 0, user);
            }
            synchronized (this) {
                // Until the first play the download is only prebuffering, so its end is told then
                // (MyBass sets its syncs between the create and the play).
                while (!freed && !started) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (freed) {
                return;
            }
            fire(BASS_SYNC_DOWNLOAD);
            synchronized (this) {
                while (!freed && (state != BASS_ACTIVE_PLAYING || position() < downloadedMillis())) {
                    try {
                        wait(state == BASS_ACTIVE_PLAYING ? Math.min(downloadedMillis() - position(), 100) : 0);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (freed) {
                    return;
                }
                setState(BASS_ACTIVE_STOPPED);
            }
            fire(BASS_SYNC_END);
            if ((flags & BASS_STREAM_AUTOFREE) != 0) {
                free(this);
            }
        }

        void fire(int type) {
            for (Sync sync : syncs) {
                if (sync.type == type) {
                    sync.proc.SYNCPROC(sync.handle, handle, 0, sync.user);
                }
            }
        }
    }

    private static boolean ok() {
        error.set(BASS_OK);
        return true;
    }

    private static boolean fail(int code) {
        error.set(code);
        return false;
    }

    private static Channel channel(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            fail(BASS_ERROR_HANDLE);
        } else {
            ok();
        }
        return channel;
    }

    private static void free(Channel channel) {
        channels.remove(channel.handle);
        synchronized (channel) {
            channel.freed = true;
            channel.setState(BASS_ACTIVE_STOPPED);
        }
        channel.connection.disconnect();
    }

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    /**
     * The arguments are ignored, and only a second call fails. BASS opens the given device at the
     * given rate and fails when it cannot.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        synchronized (BASS.class) {
            if (initialized) {
                return fail(BASS_ERROR_ALREADY);
            }
            initialized = true;
        }
        return ok();
    }

    /**
     * Any option is stored, unknown ones included, and of the stored options only
     * BASS_CONFIG_NET_AGENT is ever read, by BASS_StreamCreateURL. BASS fails for an option it
     * does not know.
     */
    public static boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return ok();
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        config.put(option, value);
        return ok();
    }

    /** No plugin can be loaded here; https goes through HttpURLConnection. */
    public static int BASS_PluginLoad(String file, int flags) {
        fail(BASS_ERROR_FILEOPEN);
        return 0;
    }

    /** Connects and waits for the response headers; the body downloads on a thread of its own. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        // offset is ignored, so the body is always read from its first byte, and of the flags only
        // BASS_STREAM_AUTOFREE takes effect. BASS starts at the offset and applies BLOCK and
        // STATUS too.
        if (!initialized) {
            fail(BASS_ERROR_INIT);
            return 0;
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            if (config.get(BASS_CONFIG_NET_AGENT) != null) {
                connection.setRequestProperty("User-Agent", config.get(BASS_CONFIG_NET_AGENT).toString());
            }
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                fail(BASS_ERROR_FILEOPEN);
                return 0;
            }
        } catch (IOException | ClassCastException e) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        Channel channel = new Channel(flags, connection, proc, user);
        channels.put(channel.handle, channel);
        Thread download = new Thread(channel, "BASS download " + channel.handle);
        download.setDaemon(true);
        download.start();
        ok();
        return channel.handle;
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        free(channel);
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return BASS_ACTIVE_STOPPED;
        }
        synchronized (channel) {
            return channel.state;
        }
    }

    /**
     * info is not filled in, as this BASS_CHANNELINFO has no fields; BASS fills in the channel's
     * rate, channel count and type.
     */
    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        return channel(handle) != null;
    }

    /** Returns the sync's handle, or 0. Only DOWNLOAD and END syncs ever fire here. */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        // param is ignored here, whereas BASS reads it for the sync types that take one.
        Channel channel = channel(handle);
        if (channel == null) {
            return 0;
        }
        Sync sync = new Sync(type, proc, user);
        channel.syncs.add(sync);
        return sync.handle;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        synchronized (channel) {
            channel.started = true;
            if (channel.state != BASS_ACTIVE_PLAYING) {
                channel.setState(BASS_ACTIVE_PLAYING);
            }
        }
        return true;
    }

    /**
     * Pauses a channel in any state; BASS fails with BASS_ERROR_NOPLAY when the channel is not
     * playing.
     */
    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        channel.setState(BASS_ACTIVE_PAUSED);
        return true;
    }

    /** Stops the channel; a stream made with BASS_STREAM_AUTOFREE is freed. */
    public static boolean BASS_ChannelStop(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        if ((channel.flags & BASS_STREAM_AUTOFREE) != 0) {
            free(channel);
        } else {
            channel.setState(BASS_ACTIVE_STOPPED);
        }
        return true;
    }
}
