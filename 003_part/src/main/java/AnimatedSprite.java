import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//---------------------------------------------------------------------------------------------
// Class AnimatedSprite
//---------------------------------------------------------------------------------------------
//
// Used to render gamesprites
//
//---------------------------------------------------------------------------------------------

public final class AnimatedSprite
{
	//---------------------------------------------------------------------------------------------
// MEMBERS
//---------------------------------------------------------------------------------------------

// Sprite frames
private SpriteFrame[] frames;

// Animation sequence index
short frameIndex = 0;

// Currently set frame sequence
private byte[] sequence;

// Position of sprite in map
short x = 0;
short y = 0;

// Visibility flag
private boolean visible = true;

//--------------------------------------------------------------------------------------------
//                                           METHODS                                            
//--------------------------------------------------------------------------------------------

// Constructor
public AnimatedSprite(String spriteName) throws IOException { 
		// Loads name.png and name.sprite as a pair; a missing .sprite gives a null stream and
		// fails on the first read.
		Image image = Image.createImage("/images/" + spriteName + ".png");
		// Open the binary resource
		InputStream inputStream = this.getClass().getResourceAsStream("/images/" + spriteName + ".sprite");
		
		// Read number of frames, width, and height of a tile in the sprite
		byte tileCount = (byte)inputStream.read();
		// The file stores half the tile size; a stored 16 gives 32 pixels. A byte result above 127
		// turns negative.
		byte tileWidth = (byte)(inputStream.read() << 1);
		byte tileHeight = (byte)(inputStream.read() << 1);

		// Determine number of tiles that fit width- and height-wise
		int xTileCount = image.getWidth() / tileWidth;
		int yTileCount = image.getHeight() / tileHeight;

		// Fill the original tile array
		SpriteFrame[] originals = new SpriteFrame[tileCount];
		int spriteIndex = 0;
		// Tiles are numbered row by row. The sheet must hold no more tiles than tileCount, or
		// originals overflows.
		for (int yIndex = 0; yIndex < yTileCount; yIndex++)
			for (int xIndex = 0; xIndex < xTileCount; xIndex++)
				originals[spriteIndex++] = new SpriteFrame(image, xIndex, yIndex, tileWidth, tileHeight);

		// Fill the frame array
		this.frames = new SpriteFrame[tileCount];
		for (int frameIndex = 0; frameIndex < tileCount; frameIndex++)
		{
			// Each frame record is two bytes: a tile index into originals, then a flag.
			spriteIndex = inputStream.read();
			boolean mirror = inputStream.read() != 0;

			// A nonzero flag gives the frame its own copy of the original tile
			frames[frameIndex] = (mirror ? new SpriteFrame(originals[spriteIndex]) : originals[spriteIndex]);
		}
		
		inputStream.close();
		
		// Initialize default animation sequence
		this.sequence = new byte[tileCount];
		// By default the sequence plays every frame once in file order.
		for (byte sequenceIndex = 0; sequenceIndex < tileCount; sequenceIndex++)
			this.sequence[sequenceIndex] = sequenceIndex;
}

public final void setPosition(int xPos, int yPos) {
	this.x = (short)xPos;
	this.y = (short)yPos;
}

public final void advance() {
	// Advance the sprite
	this.frameIndex++;

	// Bring frame index back to start if needed
	if (this.frameIndex >= this.sequence.length)
		this.frameIndex = 0;
}

public final void setSequence(byte[] sequence) {
	// Set the animation sequence and restart
	this.sequence = sequence;
	// Reset here so a shorter sequence is never indexed past its end.
	frameIndex = 0;
}

public final void draw(Graphics g, int originX, int originY) {
	// Draw the sprite at specified position on screen
	if (this.visible) {
		// x and y are offsets added to the given origin.
		int drawX = x + originX;
		int drawY = y + originY;

		// Calculate current frame to use
		int currentFrame = sequence[frameIndex];

		frames[currentFrame].draw(g, drawX, drawY);
	}
}
//--------------------------------------------------------------------------------------------
}
