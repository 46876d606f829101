/*
 * Base class for drawable screen parts: subclasses must implement paint, and every lifecycle, key
 * and pointer hook does nothing by default. The pointer hooks return false. dispatchKeyDown,
 * dispatchKeyUp and renderContent only forward to onKeyDown, onKeyUp and paint, so a subclass can
 * override either the dispatch layer or the handler layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component
{
    public abstract void paint(final Graphics graphics);
    
    public void onShow() {
    }
    
    public void onHide() {
    }
    
    protected void onEnter() {
    }
    
    protected void onExit() {
    }
    
    protected void dispatchKeyDown(final int n) {
        this.onKeyDown(n);
    }
    
    protected void dispatchKeyUp(final int n) {
        this.onKeyUp(n);
    }
    
    protected void onKeyDown(final int n) {
    }
    
    protected void onKeyUp(final int n) {
    }
    
    protected boolean onPointerDown(final int x, final int y) {
        return false;
    }
    
    protected boolean onPointerDrag(final int x, final int y) {
        return false;
    }
    
    protected boolean onPointerUp(final int x, final int y) {
        return false;
    }
    
    protected boolean onPointerPressed(final int x, final int y) {
        return false;
    }
    
    protected void renderContent(final Graphics graphics) {
        this.paint(graphics);
    }
}
