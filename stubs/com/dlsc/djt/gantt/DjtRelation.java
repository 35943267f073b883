/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): a link between two
 * diagram entries, from a handle of the source to a handle of the target (4 = start, 16 = end of
 * the bar). It registers itself with both entries when created and is drawn by the diagram panel
 * as an arrow while visible; destroy takes it away again.
 */
package com.dlsc.djt.gantt;

public class DjtRelation {

    public static final int HANDLE_START = 4;

    public static final int HANDLE_END = 16;

    private final DjtDiagramEntry moSource;

    private final DjtDiagramEntry moTarget;

    private final int miSourceHandle;

    private final int miTargetHandle;

    private boolean mbVisible = true;

    public DjtRelation(DjtDiagramEntry poSource, DjtDiagramEntry poTarget, int piSourceHandle, int piTargetHandle) {
        moSource = poSource;
        moTarget = poTarget;
        miSourceHandle = piSourceHandle;
        miTargetHandle = piTargetHandle;
        poSource.relationList().add(this);
        if (poTarget != poSource) {
            poTarget.relationList().add(this);
        }
        repaintPanels();
    }

    public DjtDiagramEntry getSource() {
        return moSource;
    }

    public DjtDiagramEntry getTarget() {
        return moTarget;
    }

    public int getObjectSourceHandle() {
        return miSourceHandle;
    }

    public int getObjectTargetHandle() {
        return miTargetHandle;
    }

    public boolean isVisible() {
        return mbVisible;
    }

    public void setVisible(boolean pbVisible) {
        mbVisible = pbVisible;
        repaintPanels();
    }

    /**
     * Löst die Beziehung von beiden Einträgen.
     */
    public void destroy() {
        moSource.relationList().remove(this);
        moTarget.relationList().remove(this);
        repaintPanels();
    }

    private void repaintPanels() {
        if (moSource.getParent() != null) {
            moSource.getParent().repaint();
        }
        if (moTarget.getParent() != null && moTarget.getParent() != moSource.getParent()) {
            moTarget.getParent().repaint();
        }
    }
}
