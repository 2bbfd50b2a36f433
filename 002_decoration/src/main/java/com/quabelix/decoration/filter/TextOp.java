package com.quabelix.decoration.filter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;

/**
 * Operation to add text on an image.
 */
public class TextOp extends AbstractBufferedOp {

    private Color color;
    private Font font;
    private String position;
    private String margin;
    private String message;
    private String decoUrl;
    private String fileName;

    public void setColor(Color c) {
        this.color = c;
    }

    public void setFont(Font f) {
        this.font = f;
    }

    public void setPosition(String p) {
        this.position = p;
    }

    public void setMargin(String d) {
        this.margin = d;
    }

    public void setMessage(String m) {
        this.message = m;
    }

    public void setDecoURL(String url) {
        this.decoUrl = url;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    @Override
    public final void applyOp(BufferedImage image, BufferedImage dst) {
        String text = message.replaceAll("%NAME%", fileName);

        Graphics2D g = dst.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.setColor(color);
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics(font);
        int tW = fm.stringWidth(text);
        LineMetrics lm = font.getLineMetrics(text, g.getFontRenderContext());
        int tH = (int) lm.getHeight();

        int x = ParameterPanelFactory.parsePercentValue(image.getWidth(), margin);
        int mx = x;
        if (position.equals("N") || position.equals("C") || position.equals("S")) {
            x = image.getWidth() / 2 - tW / 2;
        }
        if (position.endsWith("E")) {
            x = image.getWidth() - tW - mx;
        }
        int margin2 = ParameterPanelFactory.parsePercentValue(image.getHeight(), margin);
        float y = tH + margin2;
        if (position.equals("W") || position.equals("C") || position.equals("E")) {
            y = image.getHeight() / 2.0f + tH / 2.0f - lm.getDescent();
        }
        if (position.startsWith("S")) {
            y = image.getHeight() - margin2;
        }
        if (decoUrl == null || decoUrl.equals("")) {
            // Write message in normal way
            g.drawString(text, x, y);
        } else {
            // Write message with some image background
            BufferedImage buffer = new BufferedImage(tW, tH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bg = buffer.createGraphics();
            bg.setColor(color);
            bg.setFont(font);
            bg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            bg.drawString(text, 0, tH - lm.getDescent());
            DecoFileOp dOp = new DecoFileOp();
            dOp.setDecoUrl(decoUrl);
            dOp.setImageUrl(fileName);
            BufferedImage deco = dOp.filter(buffer, null);
            y = (float) (y - (tH - lm.getDescent()));
            g.drawImage(deco, x, (int) y, null);
        }
        g.dispose();
    }
}
