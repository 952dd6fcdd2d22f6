package unnamed;

// The running engine, set by the game, whose loop counts its ticks.
public class Engine
{
	public static Engine instance;
	public int tickCount;
}
