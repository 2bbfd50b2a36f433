/*
 * Builds a JDialog around a content component, set up from the component's client properties, and
 * reads the "Approved" property once setVisible returns. Because the dialog is modal by default,
 * showDialog blocks until acceptWindow or closeWindow disposes the window that holds the content.
 * makeTransparent reshapes an existing window: it disposes the window first because decoration can
 * only change on a window that is not displayable, then restores its visibility.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialogs around a component. showDialog reads the component's client properties Window.OKCancelButtons (default
 * true), Window.Modal (default true), Window.Undecorated, Window.Transparent, Window.Pack, Window.DefaultFocus,
 * Window.RelativeComponent, Window.ExtraActions (a list of actions shown as buttons); the title
 * comes from the resource &lt;component name or class&gt;.title. "Approved" set to true approves it.
 */
public final class WindowUtils {

	private WindowUtils() {
	}

	/** Show content in a dialog; true when approved (OK, acceptWindow or the Approved client property). */
	@SuppressWarnings("unchecked")
	public static boolean showDialog(Model model, JComponent content) {
		// Clears any approval left over from an earlier showing of the same content, so only this
		// showing can return true.
		content.putClientProperty("Approved", null);
		// Without a model or app the dialog has no owner, and it is then centred on the screen.
		Window owner = model == null || model.getApp() == null ? null : model.getApp().getMainFrame();
		JDialog dialog = new JDialog(owner, title(model, content));
		// Only an explicit Boolean.FALSE makes the dialog modeless; setVisible then returns at
		// once, so the result is read before the user can act.
		dialog.setModal(!Boolean.FALSE.equals(content.getClientProperty("Window.Modal")));
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.add(content, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		Object extraActions = content.getClientProperty("Window.ExtraActions");
		if (extraActions instanceof List) {
			// Each element is cast to Action, so the list must hold only actions.
			for (Action action : (List<Action>) extraActions) {
				buttons.add(new JButton(action));
			}
		}
		if (!Boolean.FALSE.equals(content.getClientProperty("Window.OKCancelButtons"))) {
			// The button texts come from UIManager, so they follow the look-and-feel's locale.
			JButton ok = new JButton(new AbstractAction(UIManager.getString("OptionPane.okButtonText")) {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					acceptWindow(content);
				}
			});
			buttons.add(ok);
			buttons.add(new JButton(new AbstractAction(UIManager.getString("OptionPane.cancelButtonText")) {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeWindow(content);
				}
			}));
			// Enter anywhere in the dialog triggers OK, and so approves it.
			dialog.getRootPane().setDefaultButton(ok);
		}
		// With no extra actions and OK/Cancel turned off, no button row is added.
		if (buttons.getComponentCount() > 0) {
			dialog.add(buttons, BorderLayout.SOUTH);
		}
		// Escape closes without approval, whichever child has the focus.
		dialog.getRootPane().registerKeyboardAction(e -> closeWindow(content),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		if (Boolean.TRUE.equals(content.getClientProperty("Window.Undecorated"))) {
			// setUndecorated must run before pack makes the dialog displayable.
			dialog.setUndecorated(true);
			// No title bar: a click closes it
			MouseAdapter closeOnClick = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					closeWindow(content);
				}
			};
			content.addMouseListener(closeOnClick);
			// Removing the listener when the dialog closes stops reused content from trying to
			// close later dialogs on a click.
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					content.removeMouseListener(closeOnClick);
				}
			});
			// A see-through background needs the undecorated window set above and per-pixel
			// translucency on the screen; otherwise the default background stays.
			if (Boolean.TRUE.equals(content.getClientProperty("Window.Transparent")) && translucencySupported(dialog)) {
				dialog.setBackground(ColorUtils.TRANSPARENT);
			}
		}
		// Packing first gives the dialog its size, so the placement below can centre it.
		dialog.pack();
		Object relative = content.getClientProperty("Window.RelativeComponent");
		dialog.setLocationRelativeTo(relative instanceof Component ? (Component) relative : owner);
		Object focus = content.getClientProperty("Window.DefaultFocus");
		if (focus instanceof Component) {
			// Queued before the blocking setVisible, so the request runs once the dialog is on
			// screen.
			SwingUtilities.invokeLater(((Component) focus)::requestFocusInWindow);
		}
		dialog.setVisible(true);
		return Boolean.TRUE.equals(content.getClientProperty("Approved"));
	}

	/** Close the dialog of content as approved. */
	public static void acceptWindow(JComponent content) {
		// The property is set before the window closes, so showDialog reads true once setVisible
		// returns.
		content.putClientProperty("Approved", true);
		closeWindow(content);
	}

	/** Close the dialog of content. */
	public static void closeWindow(JComponent content) {
		Window window = findWindow(content);
		if (window != null) {
			window.dispose();
		}
	}

	public static Window findWindow(Component component) {
		return component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
	}

	/** Make the window undecorated and see-through (where the screen allows it), or back. */
	public static void makeTransparent(Window window, boolean transparent) {
		if (window == null) {
			return;
		}
		// Visibility is saved because dispose hides the window; it is restored at the end.
		boolean visible = window.isVisible();
		window.dispose();
		if (!transparent) {
			// Turning transparency off brings back the panel colour of the look-and-feel in place
			// of the clear background.
			window.setBackground(UIManager.getColor("Panel.background"));
		}
		if (window instanceof Frame) {
			((Frame) window).setUndecorated(transparent);
		} else if (window instanceof Dialog) {
			((Dialog) window).setUndecorated(transparent);
		}
		if (transparent && translucencySupported(window)) {
			window.setBackground(ColorUtils.TRANSPARENT);
		}
		// The content pane stops painting its own background so the transparent window shows
		// through, and paints it again when transparency is turned off.
		if (window instanceof RootPaneContainer && ((RootPaneContainer) window).getContentPane() instanceof JComponent) {
			((JComponent) ((RootPaneContainer) window).getContentPane()).setOpaque(!transparent);
		}
		window.setVisible(visible);
	}

	private static boolean translucencySupported(Window window) {
		return window.getGraphicsConfiguration().getDevice()
				.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
	}

	private static String title(Model model, JComponent content) {
		if (model == null) {
			return "";
		}
		// A panel named "Options" reads "Options.title"; an empty resource falls back to the
		// program's full name.
		String name = content.getName() != null ? content.getName() : content.getClass().getSimpleName();
		String text = model.getRscString(name + ".title");
		return text.isEmpty() ? model.getRscString("Application.FullName") : text;
	}
}
