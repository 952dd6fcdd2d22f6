package app.rope;

/** The game's network client, set by the game, whose reader counts the updates received. */
public class Network {
	public static Network client;
	public int receivedCount;
}
