/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.un4seen.bass;

import java.nio.ByteBuffer;

public class BASS {
    public static final int BASS_ACTIVE_STOPPED = 0, BASS_ACTIVE_PLAYING = 1, BASS_ACTIVE_STALLED = 2, BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_STREAM_AUTOFREE = 0x40000, BASS_STREAM_STATUS = 0x800000, BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_SYNC_META = 4, BASS_SYNC_OGG_CHANGE = 12, BASS_SYNC_STALL = 6, BASS_SYNC_END = 2, BASS_SYNC_DOWNLOAD = 7;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_CONFIG_NET_PLAYLIST = 21, BASS_CONFIG_NET_PREBUF_WAIT = 60, BASS_CONFIG_NET_PREBUF = 15, BASS_CONFIG_NET_BUFFER = 12, BASS_CONFIG_NET_AGENT = 16;
    public interface SYNCPROC { void SYNCPROC(int handle, int channel, int data, Object user); }
    public interface DOWNLOADPROC { void DOWNLOADPROC(ByteBuffer buffer, int length, Object user); }
    public static class BASS_CHANNELINFO { }
    public static int BASS_ChannelIsActive(int handle) { return 0; }
    public static boolean BASS_StreamFree(int handle) { return true; }
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) { return 0; }
    public static int BASS_ErrorGetCode() { return 0; }
    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) { return false; }
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) { return 0; }
    public static boolean BASS_ChannelPlay(int handle, boolean restart) { return false; }
    public static boolean BASS_ChannelStop(int handle) { return false; }
    public static boolean BASS_ChannelPause(int handle) { return false; }
    public static boolean BASS_Init(int device, int freq, int flags) { return true; }
    public static boolean BASS_SetConfig(int option, int value) { return true; }
    public static boolean BASS_SetConfigPtr(int option, Object value) { return true; }
    public static int BASS_PluginLoad(String file, int flags) { return 0; }
}
