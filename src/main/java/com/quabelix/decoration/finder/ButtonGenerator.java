/*
 * Swing panel where the user types one label per line, picks a font and a size mode, and then gets
 * one image entry per line in the model's image list. On confirmation, findImages calls
 * generateButtons, which first makes sure a TextFilter whose message contains %NAME% is present.
 * In fixed-size mode each line becomes a transparent PNG of the chosen size in a temp folder.
 * Otherwise it becomes a text: URL, served by the nested stream handler that registerTextProtocol
 * must install beforehand, or a 1x1 transparent temp file when that protocol is not available.
 * Static flags shared by all instances record whether the protocol was installed and whether the
 * file warning was already shown.
 */
package com.quabelix.decoration.finder;

import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.TextFilter;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.DesktopUtils;
import com.quabelix.decoration.component.JFontChooser;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog box to generate multiple images with some text. It generates filters
 * to add the text on a transparent background.
 */
public class ButtonGenerator extends JPanel implements ImageFinder {

	/**
	 * Set only when registerTextProtocol installs the text handler; while false, getTextUrl falls
	 * back to temp files.
	 */
	private static boolean TEXT_URL_ALLOWED = false;
	/**
	 * Cache for the 1x1 transparent PNG bytes; length zero means it is not built yet (see
	 * getEmptyPNG).
	 */
	private static byte[] EMPTY_IMAGE = new byte[0];
	/**
	 * Makes the invalid-characters message and website link appear at most once per run.
	 */
	private static boolean SHOWED_FILE_URL_WARNING = false;

	private DecorationModel model;
	private JTextArea jtaButtonsText;
	private JTextField jtfFont;
    /**
     * Finder settings shared with the model: the constructor reads them into the spinners, and
     * generateButtons writes the spinner values back.
     */
    private ImageSize settings;
    private ButtonGroup sizeGroup;

    private JRadioButton fixedSizeRadio;

    private JLabel heightLabel;

    private JSpinner heightSpinner;

    private JRadioButton variableSizeRadio;

    private JLabel widthLabel;

    private JSpinner widthSpinner;

	public ButtonGenerator(DecorationModel model) {
		this.model = model;
        this.settings = model.getFinderSettings();
		// Must run before the lines below, because the spinners, radio buttons and font field are
		// created there.
		initUI();
        ((JSpinner.DefaultEditor) widthSpinner.getEditor()).getTextField().setColumns(4);
        ((JSpinner.DefaultEditor) heightSpinner.getEditor()).getTextField().setColumns(4);
        widthSpinner.setValue(Integer.valueOf(this.settings.getSize().width));
        heightSpinner.setValue(Integer.valueOf(this.settings.getSize().height));
        // initUI already selects fixed size; selecting the variable radio here makes the button
        // group deselect the fixed one.
        variableSizeRadio.setSelected(!this.settings.isEnabled());
		Map<String, String> params = model.getParameters(TextFilter.class.getName());
        String font = "Lucida Sans";
        // Without stored TextFilter parameters the default font is kept. If parameters exist but
        // have no Font entry, the field receives null.
        if (params != null) {
            font = params.get("Font");
        }
        jtfFont.setText(font);
	}

	/**
	 * Opens the chooser on the current font and stores the encoded choice. Returns false on cancel
	 * and leaves the field unchanged.
	 */
	public boolean chooseFont() {
        Font font = JFontChooser.chooseFont(this, Font.decode(jtfFont.getText()), "Choose font");
        if (font != null) {
        	jtfFont.setText(FontUtils.encodeFont(font));
        }
        return font == null ? false : true;
	}

	public void generateButtons() {
		// The name-drawing filter is added only when none exists, so repeated generation doesn't
		// stack text layers. Its parameters are also stored in the model.
		if (!hasTextFilter()) {
			TextFilter filter = new TextFilter();
	        filter.setParam("Message", "%NAME%");
	        filter.setParam("Position", "C"); // Center
	        filter.setParam("Font", jtfFont.getText());
	        model.getImageFilters().addElement(filter);
	        model.putParameters(filter.getClass().getName(), filter.getParams());
		}
        // Update sizes
        int w = (Integer) widthSpinner.getValue();
        int h = (Integer) heightSpinner.getValue();
        // Size and mode are saved before any image is made, so the choice persists even if writing
        // fails.
        settings.setWidthAndHeight(w, h);
        settings.setEnabled(fixedSizeRadio.isSelected());
		File tmpDir = new File(IOUtils.getTempDirectory(model), "decoration");
		// The result of mkdir isn't checked; if the folder is missing, the PNG write fails and is
		// logged per line.
		tmpDir.mkdir();
		RefreshableListModel imagesModel = model.getImages();
		String buttonsText = jtaButtonsText.getText();
		// Splitting on newline skips empty lines, so blank lines produce no image. For example,
		// "OK\n\nCancel" gives two entries.
		StringTokenizer st = new StringTokenizer(buttonsText, "\n");
		while (st.hasMoreTokens()) {
			String text = st.nextToken();
			if (fixedSizeRadio.isSelected()) {
				// A transparent image of the fixed size named after the text
				File buttonFile = new File(tmpDir, IOUtils.toFileName(text) + ".png");
				buttonFile.deleteOnExit();
				// A new ARGB image starts with every pixel fully transparent.
				BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				try {
					// ImageIO.write returns false when no PNG writer is found; in that case
					// nothing is added.
					if (ImageIO.write(image, "png", buttonFile)) {
						imagesModel.addElement(buttonFile.toURI().toURL());
					}
				} catch (IOException e) {
					LogManager.logError(e);
				}
				continue;
			}
			// Variable size: a text: URL, or a temp file when that protocol is missing. A null
			// result is skipped.
			URL url = getTextUrl(text);
			if (url != null) {
				imagesModel.addElement(url);
			}
		}
	}

	private boolean hasTextFilter() {
		for (ImageFilter filter : model.getImageFilters()) {
			if (filter instanceof TextFilter) {
				String txt = filter.getParams().get("Message");
				if (txt.contains("%NAME%")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean findImages(DecorationModel model) {
		// generateButtons runs only when showDialog returns true.
		boolean added = WindowUtils.showDialog(model, this);
		if (added) {
			generateButtons();
			return true;
		}
		return false;
	}

	private void initUI() {
		setName("ButtonGenerator");
		JLabel jlbText = new JLabel(model.getRscString(this, "ButtonsText"));
		jtaButtonsText = new JTextArea(5, 20); // 5 rows, 20 columns
		JLabel jlbFont = new JLabel(model.getRscString(this, "Font"));
		jtfFont = new JTextField();
		// Read-only, so the font changes only through chooseFont and always holds an encoded font.
		jtfFont.setEditable(false);
		QuickAction chooseFontAction = new QuickAction(model, "ChooseFont", this::chooseFont);
		JButton btnFont = new JButton(chooseFontAction);
        sizeGroup = new ButtonGroup();
        fixedSizeRadio = new JRadioButton();
        variableSizeRadio = new JRadioButton();
        widthLabel = new JLabel();
        widthSpinner = new JSpinner();
        heightLabel = new JLabel();
        heightSpinner = new JSpinner();
        sizeGroup.add(fixedSizeRadio);
        fixedSizeRadio.setSelected(true);
        fixedSizeRadio.setText(model.getRscString(this, "FixedSize"));
        fixedSizeRadio.setName("jrbFixedSize");
        sizeGroup.add(variableSizeRadio);
        variableSizeRadio.setText(model.getRscString(this, "VariableSize"));
        variableSizeRadio.setName("jrbVariableSize");
        widthLabel.setText(model.getRscString(this, "Width"));
        widthLabel.setName("jlWidth");
        widthSpinner.setName("jsWidth");
        heightLabel.setText(model.getRscString(this, "Height"));
        heightLabel.setName("jlHeight");
        heightSpinner.setName("jsHeight");

		setLayout(new MigLayout("fill,nogrid"));
		add(jlbText, "span,wrap");
		add(new JScrollPane(jtaButtonsText), "span, grow, wrap");
		add(jlbFont);
		add(jtfFont, "growx");
		add(btnFont, "wrap");
		add(fixedSizeRadio, "span, wrap");
		add(variableSizeRadio, "span, wrap");
		add(widthLabel);
		add(widthSpinner);
		add(heightLabel);
		add(heightSpinner, "wrap");
	}

	public static void registerTextProtocol(DecorationModel model) {
		// Skipped for applets unless the root pane's client property marks a standalone IDE
		// runner.
		if (model.getApp().isApplet() && !"StandaloneIDEInterface".equals(model.getApp().getRootPane().getClientProperty("AppletRunnerIDEInterface"))) {
			// Don't initialize when running as an applet except in a standalone IDE
			return;
		}
		// Returning null for every other protocol keeps the JDK's default handlers for http, file
		// and so on.
		URLStreamHandlerFactory uriStreamHandlerFactory = protocol -> {
			if ("text".equals(protocol)) {
				return new TextUrlStreamHandler();
			} else {
				return null; // Use default handler
			}
		};
		try {
			// The JDK allows this factory to be set once per JVM; a second attempt throws an
			// Error, which is caught below.
			URL.setURLStreamHandlerFactory(uriStreamHandlerFactory);
			TEXT_URL_ALLOWED = true;
		} catch (Error err) {
			// The URL factory may already be defined
			try {
				// Use another way if we cannot set the URL factory
				Field factoryF = URL.class.getDeclaredField("factory");
				factoryF.setAccessible(true);
				factoryF.set(null, uriStreamHandlerFactory);
				TEXT_URL_ALLOWED = true;
			} catch (NoSuchFieldException | IllegalAccessException | InaccessibleObjectException e) {
				LogManager.logInfo("Cannot register text:// protocol.");
			}
		}
	}

	public static URL getTextUrl(String text) {
		if (TEXT_URL_ALLOWED) {
			// URLEncoder turns spaces into '+', so "Buy now" becomes "text:/Buy+now".
			String encodedText = URLEncoder.encode(text, StandardCharsets.UTF_8);
			try {
				return new URL("text:/" + encodedText);
			} catch (MalformedURLException error) {
				// Falls through to the temp-file path below instead of returning.
				LogManager.logError(error);
				// Using applet solution
			}
		}
		// Text URL not allowed
		File tmpDir = new File(IOUtils.getTempDirectory(Model.FIRST_MODEL), "decoration-text");
		tmpDir.mkdirs();
		String fileName = IOUtils.toFileName(text);
		// Warns only when toFileName changed the text, meaning the file name can't carry the exact
		// label.
		if (!SHOWED_FILE_URL_WARNING && !fileName.equals(text)) {
			SHOWED_FILE_URL_WARNING = true;
			DialogUtils.showMessage(Model.FIRST_MODEL, "InvalidCharactersInApplet", new String[0]);
			DesktopUtils.browse("https://" + Model.FIRST_MODEL.getRscString("Application.Website") + "/");
		}
		File file = new File(tmpDir, fileName + ".png");
		// An existing file is reused as-is, so the same text always maps to one file.
		if (!file.exists()) {
			// Create empty PNG
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(getEmptyPNG());
			} catch (Exception e) {
				LogManager.logError(e);
			}
			// Deletion at exit is registered only for files created in this call.
			file.deleteOnExit();
		}
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			LogManager.logError(e);
			return null;
		}
	}

	private static byte[] getEmptyPNG() {
		// Lazy build: if encoding fails the array stays empty, the next call retries, and callers
		// meanwhile get zero bytes.
		if (EMPTY_IMAGE.length == 0) {
			try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
				ImageIO.write(img, "png", out);
				EMPTY_IMAGE = out.toByteArray();
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
		return EMPTY_IMAGE;
	}

	static final class TextUrlStreamHandler extends URLStreamHandler {

		@Override
		protected final void parseURL(URL u, String spec, int start, int limit) {
			// For "text:/Buy+now", substring(5) drops "text:" and leaves the path "/Buy+now";
			// host, port and query stay unset.
			this.setURL(u, "text", "/", 0, null, null, spec.substring(5), null, null);
		}

		@Override
		protected final URLConnection openConnection(URL url) throws IOException {
			return new URLConnection(url) {
				@Override
				public final void connect() throws IOException {
					// There is nothing to open, so connect only sets the cache flag.
					setUseCaches(true);
				}

				@Override
				public final InputStream getInputStream() throws IOException {
					// Every text URL reads as the same transparent PNG; the label lives only in
					// the URL path.
					return new ByteArrayInputStream(getEmptyPNG());
				}

				@Override
				public final OutputStream getOutputStream() throws IOException {
					// The stream is pre-filled with the PNG bytes, and whatever is written to it
					// is kept nowhere.
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					os.writeBytes(getEmptyPNG());
					return os;
				}

				@Override
				public final String getContentType() {
					return "image/png";
				}
			};
		}
	}
}
