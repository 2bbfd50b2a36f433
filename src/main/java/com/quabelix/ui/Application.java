package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * A program of the suite. Its life: startUpApplication(args) in its main, init(), init(args) (start-up parameters,
 * createModel()), then on the event thread createUserInterface() in the main frame with getMenuBar() and
 * getToolBar(); closing the frame calls exit().
 */
public abstract class Application {

	protected JMenuBar menuBar;
	protected JToolBar toolBar;
	/** Set by the paid programs. */
	protected boolean isPro;

	private Model model;
	private final Model arguments = new Model(null);
	private JPanel userInterface;
	private JFrame mainFrame;

	/** Start the program whose main calls this: create it, init it and show its main frame. */
	public static void startUpApplication(String[] args) {
		// The caller's class is the program to create, so only a program's own class may call
		// this, and that class needs an accessible no-argument constructor.
		Class<?> programClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		try {
			Application app = (Application) programClass.getDeclaredConstructor().newInstance();
			app.init();
			app.init(args);
			Model model = app.getModel();
			// Counts the launches in the saved settings: a stored 4 becomes 5, and a missing value
			// becomes 1. It is saved before any window exists.
			model.setParam("Application.OpenedCount", String.valueOf(model.getIntParam("Application.OpenedCount", 0) + 1));
			model.saveSettings();
			// Swing components are built on the event thread. Waiting here lets a failure in
			// createMainFrame reach the catch below.
			EventQueue.invokeAndWait(app::createMainFrame);
		} catch (Exception e) {
			LogManager.logError(e);
			throw new IllegalStateException("Cannot start " + programClass.getName(), e);
		}
	}

	/** First initialisation hook, before init(args). */
	public void init() {
	}

	/** Read the start-up parameters (Name=Value, names from getParameterNames()) and create the model. */
	public void init(String[] args) {
		List<String> names = Arrays.asList(getParameterNames());
		for (String arg : args) {
			int index = arg.indexOf('=');
			// An index above 0 rules out an empty name and arguments without '='. The value is
			// everything after the first '=', so "A=b=c" gives "b=c".
			if (index > 0 && names.contains(arg.substring(0, index))) {
				arguments.setParam(arg.substring(0, index), arg.substring(index + 1));
			} else {
				LogManager.logInfo("Start-up parameter ignored: " + arg);
			}
		}
		// The model is created after the arguments are read, so createModel can use
		// getArguments(). Only the model it returns gets the run parameters.
		model = createModel();
		for (String name : names) {
			// An empty value counts as not given, so "HideMenu=" changes nothing.
			if (!arguments.getParam(name).isEmpty()) {
				model.setRunParam(name, arguments.getParam(name));
			}
		}
	}

	protected abstract Model createModel();

	protected abstract JPanel createUserInterface();

	public Model getModel() {
		return model;
	}

	/** The start-up parameters. */
	public Model getArguments() {
		return arguments;
	}

	/** The names of the start-up parameters the program reads. */
	public String[] getParameterNames() {
		return new String[] { "HideMenu", "HideToolBar" };
	}

	public JPanel getUserInterface() {
		if (userInterface == null) {
			userInterface = createUserInterface();
		}
		return userInterface;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public JRootPane getRootPane() {
		return mainFrame == null ? null : mainFrame.getRootPane();
	}

	/** False: the programs run in their own window. */
	public boolean isApplet() {
		return false;
	}

	/** Save the parameters and end the program. */
	public boolean exit() {
		if (model != null) {
			model.saveSettings();
		}
		if (mainFrame != null) {
			mainFrame.dispose();
		}
		// Ends the whole JVM, not only this frame.
		System.exit(0);
		return true;
	}

	private void createMainFrame() {
		JPanel panel = getUserInterface();
		mainFrame = new JFrame(model.getRscString("Application.FullName"));
		// Closing goes through exit() alone, which saves the settings first.
		mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		JMenuBar bar = getMenuBar();
		JToolBar tools = getToolBar();
		mainFrame.setJMenuBar(bar);
		if (tools != null) {
			mainFrame.add(tools, BorderLayout.NORTH);
		}
		mainFrame.add(panel, BorderLayout.CENTER);
		// The HideMenu and HideToolBar parameters hide the bars
		Runnable hideBars = () -> {
			if (bar != null) {
				bar.setVisible(!model.getBoolParam("HideMenu"));
			}
			if (tools != null) {
				tools.setVisible(!model.getBoolParam("HideToolBar"));
			}
		};
		hideBars.run();
		// Run again on each change, so the bars follow the parameters while the program runs.
		model.getChangeListener().addPropertyChangeListener("HideMenu", e -> hideBars.run());
		model.getChangeListener().addPropertyChangeListener("HideToolBar", e -> hideBars.run());
		mainFrame.pack();
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Clamps the packed size to the usable screen: a packed 1600 x 1200 on a 1366 x 728 area
		// becomes 1366 x 728.
		mainFrame.setSize(Math.min(mainFrame.getWidth(), screen.width), Math.min(mainFrame.getHeight(), screen.height));
		mainFrame.setLocationRelativeTo(null);
		if (model.getBoolParam("Window.Transparent")) {
			// Done before setVisible: makeTransparent disposes the frame and restores its
			// visibility, so the frame stays hidden until the next line shows it.
			WindowUtils.makeTransparent(mainFrame, true);
		}
		mainFrame.setVisible(true);
	}
}
