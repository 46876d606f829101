import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile of a shared sprite sheet, drawn through a clip rectangle.
 */
final class SpriteFrame
{
	//---------------------------------------------------------------------------------------------
	//                                            MEMBERS                                            
	//---------------------------------------------------------------------------------------------

    // Image data for the entire sprite
    private Image     image;
    
    // Whether clipping is to be enabled when drawing the image
    private boolean   clipEnabled;
    
    // Viewport in the sprite where this frame is located
    private short     offsetX;
    private short     offsetY;
	private short     width;
	private short     height;

	
    
	//--------------------------------------------------------------------------------------------
    //                                           METHODS
	//--------------------------------------------------------------------------------------------

	// Constructor
    public SpriteFrame(Image image, int xIndex, int yIndex, int width, int height)
    {
        this.image = image;
        this.width = (short)width;
        this.height = (short)height;
        // The offset is the tile index times tile size, so the short holds sheets up to 32767
        // pixels across.
        this.offsetX = (short)(xIndex * width);
        this.offsetY = (short)(yIndex * height);
        
        // Sprite frames are clipped by default
        this.clipEnabled = true;
    }
    
    // Copy constructor
    public SpriteFrame(SpriteFrame source)
    {
        this.image = source.image;
        // The image is shared, not duplicated; only the viewport fields are copied.
        this.clipEnabled = source.clipEnabled;
        this.offsetX = source.offsetX;
        this.offsetY = source.offsetY;
        this.width = source.width;
        this.height = source.height;
    }

    public final void draw(Graphics g, int xPos, int yPos)
    {
        if (this.clipEnabled)
        {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Clip is where the frame and the existing clip overlap, so the rest of the sheet
            // never shows. The caller's clip is restored afterwards.
            g.clipRect(xPos, yPos, this.width, this.height);
            // The whole sheet is drawn shifted back by the frame offset so that only this frame
            // lands inside the clip. Frame (2,1) of 32x32 tiles draws the sheet at xPos-64,
            // yPos-32.
            g.drawImage(this.image, xPos - this.offsetX, yPos - this.offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        else
            g.drawImage(this.image, xPos, yPos, Graphics.TOP | Graphics.LEFT);
    }
}
