/*
 * Static connection settings for the streaming client, plus one mutable buffer size that can grow
 * at run time.
 */
package com.evvevik.stream;

/**
 * Where the binary streaming connections go. The primary connection (channel 1) carries quotes,
 * the secondary one (channel 2) index futures.
 */
public final class ServerConfig {

	/**
	 * Both channels use the same host, so only the port tells the primary and secondary
	 * connections apart.
	 */
	public static final String mainHost = "stream.example";

	public static final int mainPort = 10420;

	public static final String backupHost = "stream.example";

	public static final int backupPort = 10421;

	/**
	 * The size in bytes of g/stream/FrameDecoder's frame buffers; FrameDecoder
	 * raises it when a larger frame arrives. Starts at StreamReader's buffer size.
	 */
	public static int frameBufferSize = 10960;

	private ServerConfig() {
	}
}
