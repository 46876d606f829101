/**
 * Holds one pipe piece: its type, grid position, start and end points scaled by 16, their offsets
 * and a fill flag.
 */
final class PipeSegment {
	
	public PipeSegment(byte segType, short xStart, short xEnd, short yEnd, short posX, short posY) {
		// Initialize the pipe segment and calculate coordinates
		this.type = segType;

		this.startX = xStart << 4;
		this.startY = 2416;
		this.posX = posX;
		this.posY = posY;

		this.endX = xEnd << 4;
		this.endY = yEnd << 4;

		// Offsets are end minus start; xStart 2 and xEnd 5 give 32 and 80, so deltaX is 48.
		this.deltaX = endX - startX;
		this.deltaY = endY - startY;
	}

	public int startX;
	public int startY;

	public short posX;
	public short posY;

	public int endX;
	public int endY;

	int deltaX;
	int deltaY;

	public byte type;
	
	public boolean filled = false;
}
