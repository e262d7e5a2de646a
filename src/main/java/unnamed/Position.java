package unnamed;

public final class Position {
	public int x;
	public int y;

	public Position() {
		this(0, 0);
	}

	public Position(int x, int y) {
		// the x argument is ignored; x always starts at 0
		x = 0;
		this.x = x;
		this.y = y;
	}
}
