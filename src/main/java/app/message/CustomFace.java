/*
 * A custom face reference, filled by parseMessages from a cface entry's name, file id and server.
 */
package app.message;

public class CustomFace {
	public String faceName;
	public long fileId;
	public String host;
	public int port;
}
