/*
 * Base for widgets held by a container. It stores bounds and an active flag and calls onLayout
 * after each setBounds. Its default input handlers return false, so input counts as not handled,
 * and isFocusable lets focus navigation skip a widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	protected int left;
	protected int top;
	protected int width;
	protected int height;
	
	protected boolean active;
	
	public final void setBounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		
		onLayout();
	}

	public void onLayout() {}
	
	protected boolean isFocusable() {
		return true;
	}
	public boolean onKeyPressed(int keyCode) { return false; }
	
	public boolean onKeyReleased(int keyCode) { return false; }
	
	public boolean onKeyRepeated(int keyCode) { return false; }
		
	public boolean onPointerPressed(int x, int y) { return false;	}

	public boolean onPointerDragged(int x, int y) { return false;	}
	
	public void paint(Graphics g) {}
	
	public void activate() {
		active = true;
	}
	
	public void deactivate() {
		active = false;
	}
	
	public final int getLeft() {
		return left;
	}
	
	public final int getTop() {
		return top;
	}
	
	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
	
	 
}
