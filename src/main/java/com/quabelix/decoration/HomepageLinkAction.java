/*
 * Homepage link action: a click opens the target URL string through BrowserControl and then marks
 * the link visited.
 */
package com.quabelix.decoration;

import com.quabelix.ui.BrowserControl;

import java.awt.event.ActionEvent;

import org.jdesktop.swingx.action.LinkAction;

final class HomepageLinkAction extends LinkAction {

    HomepageLinkAction(AboutPanel aboutPanel, Object target) {
        super(target);
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        BrowserControl.openUrl((String) getTarget());
        setVisited(true);
    }
}
