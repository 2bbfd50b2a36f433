package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageFileFilter;
import com.quabelix.decoration.component.ImageUtils;
import com.quabelix.ui.DialogUtils;

import java.awt.Font;
import java.io.File;
import java.net.URL;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to add text on an image.
 */
public class TextFilter extends AbstractImageFilter implements FileUrlListener {

    public TextFilter() {
        super(new TextOp());
    }

    @Override
    public JPanel getUserInterface() {
        JPanel mP = ParameterPanelFactory.createTextPanel("Message", this);
        JPanel fP = ParameterPanelFactory.createFontPanel("Font", this);
        JPanel cP = ParameterPanelFactory.createColorPanel("Color", this);
        JPanel dP = ParameterPanelFactory.createDirectionPanel("Position", this);
        JPanel imgP = ParameterPanelFactory.createIntegerPanel("Margin", this);
        JPanel decoP = ParameterPanelFactory.createFileChooserPanel("DecoURL", this,
                ImageFileFilter.DECO_EXTENSIONS, "Decoration (*.deco)");

        JPanel all = new JPanel();
        all.setLayout(new VerticalLayout(5));
        all.add(mP);
        all.add(fP);
        all.add(cP);
        all.add(dP);
        all.add(imgP);
        all.add(decoP);
        return all;
    }

    @Override
    public void setParam(String key, String param) {
        super.setParam(key, param);
        TextOp txtOp = (TextOp) getFilter();
        if (key.equals("Message")) {
            txtOp.setMessage(param);
        } else if (key.equals("Font") && !"".equals(param)) {
            txtOp.setFont(Font.decode(param));
        } else if (key.equals("Color")) {
            String c = param;
            txtOp.setColor(ImageUtils.parseColor(c, true));
        } else if (key.equals("Position")) {
            txtOp.setPosition(param);
        } else if (key.equals("Margin")) {
            txtOp.setMargin(param);
        } else if (key.equals("DecoURL")) {
            if (param.startsWith("http://") || param.startsWith("https://") || param.startsWith("effects://")
                    || !(new File(param)).exists()) {
                txtOp.setDecoURL(param);
            } else {
                txtOp.setDecoURL(new File(param).toURI().toString());
            }
        }
    }

    public final void setFileUrl(URL url) {
        TextOp op = (TextOp) getFilter();
        op.setFileName(DialogUtils.fileNameFromUrl(url.getPath()));
    }
}
