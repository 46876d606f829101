package unnamed;

/**
 * Marks the panels (alerts, the clip player) that are drawn over the screen beneath them; setCanvas
 * never keeps one as the previous canvas.
 */
public interface AlertPanelListener {
}
