package com.quabelix.decoration.filter;

import com.quabelix.ui.DialogUtils;

import com.quabelix.io.URLUtils;

import java.awt.Font;
import java.io.File;
import java.net.URL;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Add text to the image.
 * <br>
 * Can draw a text with outline.
 * Text can be multiline by typing '\n' in the message field.
 * Text can be positioned on any side using margin.
 * Message can use the file name using placeholder %NAME%.
 *
 * @see TextOp Text drawing mechanism
 * @see ParameterPanelFactory Multiple ways to create filter parameter panels
 * Filter to add text on an image.
 */
public class TextFilter extends AbstractImageFilter implements FileLocationAware {

    public TextFilter() {
        super(new TextOp());
    }

    @Override
    public JPanel getUserInterface() {
        // Create parameter panels
        JPanel textParam = ParameterPanelFactory.createTextFieldPanel("Message", this);
        JPanel fontParam = ParameterPanelFactory.createFontPanel("Font", this);
        JPanel colorParam = ParameterPanelFactory.createColorPanel("Color", this, true);
        JPanel positionParam = ParameterPanelFactory.createDirectionPanel("Position", this);
        JPanel marginParam = ParameterPanelFactory.createNumberPanel("Margin", this);
        JPanel decoParam = ParameterPanelFactory.createDecoPanel("DecoURL", this);
        ParameterPanelFactory.addDecoButton(decoParam);
        // Outline width is limited to 0..20.
        JPanel outlineParam = ParameterPanelFactory.createNumberPanel("Outline", this, 0f, 20f, false);

        // Setup final panel using the parameter panels
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new VerticalLayout(5));
        textPanel.add(textParam);
        textPanel.add(fontParam);
        textPanel.add(colorParam);
        textPanel.add(positionParam);
        textPanel.add(marginParam);
        textPanel.add(decoParam);
        textPanel.add(outlineParam);
        return textPanel;
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        TextOp textFilter = (TextOp) getFilter();
        if (name.equals("Message")) {
            textFilter.setMessage(value);
        } else if (name.equals("Font") && !"".equals(value)) {
            textFilter.setFont(Font.decode(value));
        } else if (name.equals("Color")) {
            textFilter.setColor(value);
        } else if (name.equals("Position")) {
            textFilter.setPosition(value);
        } else if (name.equals("Margin")) {
            textFilter.setMargin(value);
        } else if (name.equals("DecoURL")) {
            if (!URLUtils.isFullUrl(value) && !value.startsWith("effects://") && new File(value).exists()) {
                textFilter.setDecoURL(new File(value).toURI().toString());
            } else {
                textFilter.setDecoURL(value);
            }
        } else if (name.equals("Outline")) {
            textFilter.setOutline(value);
        }
    }

    @Override
    public void setFileLocation(URL url) {
        TextOp textFilter = (TextOp) getFilter();
        // A null location clears the name, so %NAME% is replaced with nothing.
        textFilter.setFileName(url == null ? "" : URLUtils.getDisplayName(url));
    }

    public final void setFileUrl(URL url) {
        TextOp op = (TextOp) getFilter();
        // Uses only the URL path; a null url throws NullPointerException.
        op.setFileName(DialogUtils.fileNameFromUrl(url.getPath()));
    }
}
