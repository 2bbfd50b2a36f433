package org.jdesktop.swingx.action;

import javax.swing.AbstractAction;

/**
 * Stand-in for SwingX's LinkAction (older SwingX; swingx-core 1.6.2-2 lacks it): an action with a
 * link target and a visited flag, for JXHyperlink. Only the members the AboutPanel links call.
 */
public abstract class LinkAction extends AbstractAction {

    private final Object target;

    public LinkAction(Object target) {
        this.target = target;
        putValue(NAME, String.valueOf(target));
    }

    public Object getTarget() {
        return target;
    }

    public void setVisited(boolean visited) {
        putValue("visited", visited);
    }
}
