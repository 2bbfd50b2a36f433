package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationSettings;
import com.quabelix.decoration.component.JFontChooser;
import com.quabelix.decoration.component.RefreshableListModel;
import com.quabelix.decoration.filter.TextFilter;
import com.quabelix.ui.DialogUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.util.WindowUtils;

/**
 * Dialog box to generate multiple images with some text. It generates filters
 * to add the text on a transparent background.
 */
public class ButtonGenerator extends JPanel implements ImageFinder {

    private DecorationSettings decoration;
    private DialogSettings settings;

    /**
     * Creates new form ButtonGenerator
     */
    public ButtonGenerator(DecorationSettings settings) {
        this.decoration = settings;
        this.settings = settings.getFinderSettings();
        initComponents();

        ((JSpinner.DefaultEditor) widthSpinner.getEditor()).getTextField().setColumns(4);
        ((JSpinner.DefaultEditor) heightSpinner.getEditor()).getTextField().setColumns(4);
        widthSpinner.setValue(Integer.valueOf(this.settings.getSize().width));
        heightSpinner.setValue(Integer.valueOf(this.settings.getSize().height));
        String font = "Lucida Sans";
        Map m = settings.getFilterParams(TextFilter.class.getName());
        if (m != null) {
            font = (String) m.get("Font");
        }
        fontField.setText(font);
        variableSizeRadio.setSelected(!this.settings.isEnabled());
        putClientProperty("Title", settings.getAppContext().getResourceMap(ButtonGenerator.class).getString("ButtonGenerator.title"));
    }

    @Action
    public void chooseFont() {
        Font f = Font.decode(fontField.getText());
        Font newFont = JFontChooser.showDialog(decoration.getFrame(), f);
        if (newFont != null) {
            fontField.setText(JFontChooser.fontToString(newFont));
        }
    }

    @Action
    public void generateButtons() {
        // Add filters
        TextFilter txtFilter = new TextFilter();
        txtFilter.setParam("Message", "%NAME%");
        txtFilter.setParam("Position", "C");
        txtFilter.setParam("Font", fontField.getText());
        decoration.getFilterList().addElement(txtFilter);
        decoration.putFilterParams(txtFilter.getClass().getName(), txtFilter.getParams());
        // Update sizes
        int w = (Integer) widthSpinner.getValue();
        int h = (Integer) heightSpinner.getValue();
        settings.setWidthAndHeight(w, h);
        settings.setEnabled(fixedSizeRadio.isSelected());
        // Generate buttons
        Font font = Font.decode(fontField.getText());
        Toolkit tk = Toolkit.getDefaultToolkit();
        FontMetrics fm = tk.getFontMetrics(font);
        File tmpDir = new File(System.getProperty("java.io.tmpdir"), "decoration");
        tmpDir.mkdir();
        RefreshableListModel model = decoration.getImageModel();
        String textList = buttonsTextArea.getText();
        StringTokenizer st = new StringTokenizer(textList, "\n");
        while (st.hasMoreTokens()) {
            String text = st.nextToken();
            File buttonFile = new File(tmpDir, text + ".png");
            buttonFile.deleteOnExit();
            BufferedImage image = null;
            if (fixedSizeRadio.isSelected()) {
                image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            } else {
                int tW = fm.stringWidth(text);
                int tH = fm.getAscent();
                image = new BufferedImage(tW + w + w, tH + h + h, BufferedImage.TYPE_INT_ARGB);
            }
            try {
                if (ImageIO.write(image, "png", buttonFile)) {
                    model.addElement(buttonFile.toURI().toURL());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        closeWindow();
    }

    @Action
    public void cancel() {
        closeWindow();
    }

    private void closeWindow() {
        Window w = WindowUtils.findWindow(this);
        if (w != null) {
            w.dispose();
            w.setVisible(false);
        }
    }

    public void findImages(DecorationSettings settings) {
        DialogUtils.showPanelDialog(this, settings);
    }

    // Generated code ...
    private ButtonGroup sizeGroup;

    private JRadioButton fixedSizeRadio;

    private JScrollPane scrollPane;

    private JButton cancelButton;

    private JLabel heightLabel;

    private JButton chooseFontButton;

    private JButton generateButton;

    private JLabel buttonsTextLabel;

    private JTextArea buttonsTextArea;

    private JTextField fontField;

    private JLabel fontLabel;

    private JSpinner heightSpinner;

    private JRadioButton variableSizeRadio;

    private JLabel widthLabel;

    private JSpinner widthSpinner;

    private void initComponents() {
        sizeGroup = new ButtonGroup();
        buttonsTextLabel = new JLabel();
        scrollPane = new JScrollPane();
        buttonsTextArea = new JTextArea();
        generateButton = new JButton();
        cancelButton = new JButton();
        fixedSizeRadio = new JRadioButton();
        variableSizeRadio = new JRadioButton();
        widthLabel = new JLabel();
        widthSpinner = new JSpinner();
        heightLabel = new JLabel();
        heightSpinner = new JSpinner();
        fontLabel = new JLabel();
        fontField = new JTextField();
        chooseFontButton = new JButton();

        setName("Form");

        ResourceMap resourceMap = decoration.getAppContext().getResourceMap(ButtonGenerator.class);
        buttonsTextLabel.setText(resourceMap.getString("jlButtonsText.text"));
        buttonsTextLabel.setName("jlButtonsText");

        scrollPane.setName("jScrollPane1");

        buttonsTextArea.setColumns(20);
        buttonsTextArea.setRows(5);
        buttonsTextArea.setName("jtaButtonsText");
        scrollPane.setViewportView(buttonsTextArea);

        ActionMap actionMap = decoration.getAppContext().getActionMap(ButtonGenerator.class, this);
        generateButton.setAction(actionMap.get("generateButtons"));
        generateButton.setName("jbGenerate");

        cancelButton.setAction(actionMap.get("cancel"));
        cancelButton.setName("jbCancel");

        sizeGroup.add(fixedSizeRadio);
        fixedSizeRadio.setSelected(true);
        fixedSizeRadio.setText(resourceMap.getString("jrbFixedSize.text"));
        fixedSizeRadio.setActionCommand(resourceMap.getString("jrbFixedSize.actionCommand"));
        fixedSizeRadio.setName("jrbFixedSize");

        sizeGroup.add(variableSizeRadio);
        variableSizeRadio.setText(resourceMap.getString("jrbVariableSize.text"));
        variableSizeRadio.setName("jrbVariableSize");

        widthLabel.setText(resourceMap.getString("jlWidth.text"));
        widthLabel.setName("jlWidth");

        widthSpinner.setName("jsWidth");
        widthSpinner.setValue(settings.getSize().width);

        heightLabel.setText(resourceMap.getString("jlHeight.text"));
        heightLabel.setName("jlHeight");

        heightSpinner.setName("jsHeight");
        heightSpinner.setValue(settings.getSize().height);

        fontLabel.setText(resourceMap.getString("jlFont.text"));
        fontLabel.setName("jlFont");

        fontField.setEditable(false);
        fontField.setName("jtfFont");

        chooseFontButton.setAction(actionMap.get("chooseFont"));
        chooseFontButton.setName("jbChooseFont");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING).add(scrollPane,
                GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE).add(fixedSizeRadio).add(variableSizeRadio)
                .add(layout.createSequentialGroup().add(widthLabel).addPreferredGap(LayoutStyle.RELATED)
                .add(widthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED).add(heightLabel).addPreferredGap(LayoutStyle.RELATED)
                .add(heightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(buttonsTextLabel)
                .add(layout.createSequentialGroup().add(fontLabel).addPreferredGap(LayoutStyle.RELATED)
                .add(fontField, GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE).addPreferredGap(
                LayoutStyle.UNRELATED).add(chooseFontButton))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(generateButton).addPreferredGap(LayoutStyle.RELATED).add(cancelButton)))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap()
                .add(buttonsTextLabel).addPreferredGap(LayoutStyle.UNRELATED)
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(fontLabel).
                add(chooseFontButton).add(fontField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED).add(fixedSizeRadio).addPreferredGap(LayoutStyle.RELATED)
                .add(variableSizeRadio).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(
                GroupLayout.BASELINE).add(widthLabel).add(widthSpinner, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(heightSpinner, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(heightLabel))
                .addPreferredGap(LayoutStyle.UNRELATED).add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(cancelButton).add(generateButton)).addContainerGap()));

    }
}
