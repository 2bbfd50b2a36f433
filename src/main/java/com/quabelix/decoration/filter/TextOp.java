/*
 * Draws a message onto a copy of the source image at a compass position plus a margin, with %NAME%
 * replaced by the current file name. transform measures the text with getTextBounds, offsets the
 * source through getImagePosition and computes the baseline with getXPosition and getYPosition. It
 * then draws in one of four modes, in this priority order: deco effect, multiline, outline, plain.
 * getBounds2D uses the same measurement, so the output canvas can grow to fit text larger than the
 * image. The font override and the multiline switch are static and shared by every instance, and
 * applyOp is a separate, simpler path based on FontMetrics.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.GraphicsUtils;
import com.quabelix.util.StringUtils;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.font.LineMetrics;

/**
 * Add text to the image.
 * Operation to add text on an image.
 * Can draw a text with outline.
 * Text can be multiline by typing "\n" character.
 * Text can be customized using deco effects.
 */
public class TextOp extends AbstractBufferedOp {
    private String color;
    private String position;
    private Font font;
    /**
     * Static: when set, getFont returns it instead of each instance's own font.
     */
    private static Font overwriteFont;
    private String message;
    private String fileName = "";
    private String margin;
    private String decoURL;
    private String outline;
    /**
     * Static switch shared by all instances; a newline in the message splits it into lines only
     * while this is true.
     */
    private static boolean multiline;

    public void setColor(String color) {
        this.color = color;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDecoURL(String decoURL) {
        this.decoURL = decoURL;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    private boolean hasOutline() {
        // Blank, "0" and "0.0" mean no outline; any other value is later parsed as a float stroke
        // width.
        return StringUtils.isNotBlank(outline) && !outline.equals("0") && !outline.equals("0.0");
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public static void setOverwriteFont(Font font) {
        overwriteFont = font;
    }

    public static Font getOverwriteFont() {
        return overwriteFont;
    }

    public static void setMultiline(boolean newMultiline) {
        multiline = newMultiline;
    }

    @Override
    public void transform(BufferedImage src, BufferedImage dest) {
        // message and position must both be set before transform runs, since both are dereferenced
        // here and in the positioning helpers.
        String text = message.replace("%NAME%", fileName);
        Rectangle2D textBounds = getTextBounds(true);
        Graphics2D g2d = dest.createGraphics();
        // The source is shifted only when the text bounds exceed it, so that it lines up with
        // where the text lands.
        Point imagePosition = getImagePosition(src, textBounds);
        g2d.drawImage(src, imagePosition.x, imagePosition.y, null);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setFont(getFont());
        float x = getXPosition(dest, textBounds);
        float y = getYPosition(dest, textBounds);
        // Top of the text, used to place the gradient
        int paintY = (int) (y - Math.abs(textBounds.getY()));
        Paint paint = ColorUtils.stringToPaint(new Dimension((int) textBounds.getWidth(), (int) textBounds.getHeight()), color);
        if (StringUtils.isBlank(decoURL)) {
            // Gradients are moved to start at the text's top-left; with a deco effect the paint is
            // applied in a separate image whose origin is already the text corner.
            paint = ColorUtils.translateGradient(paint, (int) x, paintY);
        }
        g2d.setPaint(paint);
        // The first matching branch wins, so a deco effect skips multiline and outline drawing,
        // and multiline text gets its outline per line inside drawMultiline.
        if (StringUtils.isNotBlank(decoURL) && !text.isEmpty()) {
            drawWithEffect(g2d, x, y, text, paint, textBounds);
        } else if (isMultiline(text)) {
            drawMultiline(g2d, x, y, text, textBounds);
        } else if (hasOutline()) {
            drawOutline(g2d, x, y, text, Float.parseFloat(outline));
        } else {
            g2d.drawString(text, x, y);
        }
        g2d.dispose();
    }

    /**
     * @return the X start point of the text in image (= "-" the starting X of the text)
     */
    private float getXPosition(BufferedImage image, Rectangle2D textBounds) {
        // x is the visual left offset of the glyphs; subtracting it puts the visible ink, not the
        // origin, at the margin.
        double x = (float) textBounds.getX();
        int margin = ParameterPanelFactory.parseScaledOffset(image.getWidth(), this.margin);
        double xPosition = margin - x;
        if (StringUtils.equalsAny(position, "N", "C", "S")) {
            // Worked example: image width 400, text width 100 and x offset 2 give -50 + 200 - 2 =
            // 148.
            xPosition = -textBounds.getWidth() / 2 + image.getWidth() / 2.0 - x;
        }
        // Checked after the centered case, so NE, E and SE place the text's right edge margin
        // pixels from the image border.
        if (position.endsWith("E")) {
            xPosition = image.getWidth() - textBounds.getWidth() - x - margin;
        }
        return (float) xPosition;
    }

    /**
     * @return the Y start point of the text in image
     */
    private float getYPosition(BufferedImage image, Rectangle2D textBounds) {
        // Absolute ascent: the baseline must sit this far below the top edge for the glyphs to
        // start at it.
        float y = Math.abs((float) textBounds.getY());
        float textHeight = (float) textBounds.getHeight();
        int margin = ParameterPanelFactory.parseScaledOffset(image.getHeight(), this.margin);
        float yPosition = margin + y;
        if (StringUtils.equalsAny(position, "W", "C", "E")) {
            // Example: image height 300, text height 40 and ascent 30 give -20 + 150 + 30 = 160.
            yPosition = -textHeight / 2 + image.getHeight() / 2.0f + y;
        }
        if (position.startsWith("S")) {
            yPosition = image.getHeight() - margin - textHeight + y;
        }
        // The position is truncated to whole pixels before being returned as a float.
        return (int) yPosition;
    }

    private Rectangle2D getTextBounds(boolean withExtra) {
        String text = message.replace("%NAME%", fileName);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        if (isMultiline(text)) {
            return getMultilineTextBounds(text, frc);
        }
        GlyphVector glyphVector = getFont().createGlyphVector(frc, text);
        Rectangle2D textBounds = glyphVector.getVisualBounds();
        // Outline padding is the stroke width rounded up and added on both sides, so an outline of
        // 2.5 adds 6 to the width and to the height.
        int padding = (int) (StringUtils.isNotBlank(outline) ? Math.ceil(Float.parseFloat(outline)) : 0);
        if (padding > 0) {
            textBounds = new Rectangle2D.Double(textBounds.getX(), textBounds.getY(), textBounds.getWidth() + (2 * padding), textBounds.getHeight() + (2 * padding));
        }
        // With a deco effect the size is replaced by what the deco op reports for a text-sized
        // image, keeping the original x and y offset; drawWithEffect passes false to get the plain
        // size.
        if (StringUtils.isNotBlank(decoURL) && withExtra) {
            DecoFileOp decoOp = new DecoFileOp();
            decoOp.setDecoUrl(decoURL);
            decoOp.setImageUrl("text://" + URLEncoder.encode(message.replace("%NAME%", fileName), StandardCharsets.UTF_8));
            decoOp.setSkipTextFilters(true);
            Rectangle2D opBounds = decoOp.getBounds2D(GraphicsUtils.createFakeImage((int) textBounds.getWidth(), (int) textBounds.getHeight()));
            textBounds = new Rectangle2D.Double(textBounds.getX(), textBounds.getY(), opBounds.getWidth(), opBounds.getHeight());
        }
        return textBounds;
    }

    private Point getImagePosition(BufferedImage image, Rectangle2D textBounds) {
        // When the text is wider than the image, the source shifts by the negated X position of
        // the text; otherwise it stays at the left edge.
        int x = image.getWidth() >= textBounds.getWidth() ? 0 : (int) -getXPosition(image, textBounds);
        if (image.getHeight() >= textBounds.getHeight()) {
            return new Point(x, 0);
        }
        // When the text is taller, north positions push the source down so the two bottoms align,
        // south positions leave it at the top, and W, C and E center it.
        int y = (int) (textBounds.getHeight() - image.getHeight());
        if (position.startsWith("S")) {
            y = 0;
        }
        if (StringUtils.equalsAny(position, "W", "C", "E")) {
            y = (int) (textBounds.getHeight() / 2 - image.getHeight() / 2);
        }
        return new Point(x, y);
    }

    private boolean isMultiline(String text) {
        return multiline && text.contains("\n");
    }

    private Rectangle2D getMultilineTextBounds(String text, FontRenderContext frc) {
        double width = 0;
        double height = 0;
        double minX = 0;
        double minY = 0;
        // Every line advances by the font's maximum character height rather than its own glyph
        // height, so line spacing stays uniform.
        double fontHeight = getFont().getMaxCharBounds(frc).getHeight();
        double maxBottomOfAllLines = fontHeight;
        boolean left = StringUtils.equalsAny(position, "NW", "W", "SW");
        for (String line : text.split("\n")) {
            Rectangle2D lineBounds = getFont().createGlyphVector(frc, line).getVisualBounds();
            boolean wider = lineBounds.getWidth() > width;
            width = Math.max(width, lineBounds.getWidth());
            height += fontHeight;
            // Overwritten on every line, so after the loop it holds only the bottom of the last
            // line.
            maxBottomOfAllLines = lineBounds.getY() + lineBounds.getHeight();
            // For positions that are not on the left, minX follows the widest line seen so far;
            // for left positions it is the smallest x among all lines.
            if (wider && !left) {
                minX = lineBounds.getX();
            }
            if (left) {
                minX = Math.min(minX, lineBounds.getX());
            }
            // minY is taken from the first line whose top offset is non-zero.
            if (minY == 0) {
                minY = lineBounds.getY();
            }
        }
        // Height drops the first line's unused space above its ink and adds the last line's
        // bottom: three lines with fontHeight 20, minY -15 and last bottom 4 give 60 - 5 + 4 = 59.
        return new Rectangle2D.Double(minX, minY, width, height - (fontHeight + minY) + maxBottomOfAllLines);
    }

    private void drawMultiline(Graphics2D g2d, float x, float y, String text, Rectangle2D textBounds) {
        FontRenderContext frc = new FontRenderContext(null, true, true);
        float nextY = y;
        double fontHeight = getFont().getMaxCharBounds(frc).getHeight();
        for (String line : text.split("\n")) {
            Rectangle2D lineBounds = getFont().createGlyphVector(frc, line).getVisualBounds();
            int xPos = 0;
            // Lines are aligned inside the block: with a block width of 200, a centered 120-pixel
            // line is offset by 40 and an east-aligned one by 80.
            if (StringUtils.equalsAny(position, "N", "C", "S")) {
                xPos = (int) (textBounds.getWidth() / 2 - lineBounds.getWidth() / 2);
            }
            if (position.endsWith("E")) {
                xPos = (int) (textBounds.getWidth() - lineBounds.getWidth());
            }
            if (hasOutline()) {
                drawOutline(g2d, xPos + x, nextY, line, Float.parseFloat(outline));
            } else {
                g2d.drawString(line, xPos + x, nextY);
            }
            nextY += fontHeight;
        }
    }

    private void drawOutline(Graphics2D g2d, float x, float y, String text, float outline) {
        // Only the glyph outline is stroked, not filled; the stroke and the antialiasing hint stay
        // set on g2d after return.
        GlyphVector glyphVector = g2d.getFont().createGlyphVector(g2d.getFontRenderContext(), text);
        Shape outlineShape = glyphVector.getOutline(x, y);
        g2d.setStroke(new BasicStroke(outline, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.draw(outlineShape); // outline
    }

    private void drawWithEffect(Graphics2D g2d, float x, float y, String text, Paint paint, Rectangle2D textBounds) {
        // Draw text in an image
        Rectangle2D plainBounds = getTextBounds(false);
        // The temporary image is sized to the plain text, and drawing at the negated bounds origin
        // places the visible glyphs at its top-left corner.
        BufferedImage textImage = GraphicsUtils.createImage((int) Math.ceil(plainBounds.getWidth()), (int) Math.ceil(plainBounds.getHeight()));
        Graphics2D graphics = textImage.createGraphics();
        graphics.setPaint(paint);
        graphics.setFont(getFont());
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.drawString(text, (float) -plainBounds.getX(), (float) -plainBounds.getY());
        graphics.dispose();
        // Apply deco
        DecoFileOp decoOp = new DecoFileOp();
        decoOp.setDecoUrl(decoURL);
        decoOp.setImageUrl("text://" + URLEncoder.encode(text, StandardCharsets.UTF_8));
        decoOp.setSkipTextFilters(true);
        // The filtered image replaces the plain rendering and is drawn with its top-left corner at
        // the text's top edge.
        textImage = decoOp.filter(textImage, null);
        // Draw deco
        g2d.drawImage(textImage, (int) x, (int) (y - Math.abs((float) textBounds.getY())), null);
    }

    /**
     * @return overwrite font or font set in the UI
     */
    private Font getFont() {
        return overwriteFont == null ? font : overwriteFont;
    }

    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        // Deal with margin
        int xMargin = ParameterPanelFactory.parseScaledOffset(src.getWidth(), margin);
        int yMargin = ParameterPanelFactory.parseScaledOffset(src.getHeight(), margin);
        Rectangle2D textBounds = getTextBounds(true);
        // The margin counts on both sides: text 500 wide with a 10-pixel margin on a 400-pixel
        // image gives a width of 520.
        double width = textBounds.getWidth() + 2 * xMargin;
        double height = textBounds.getHeight() + 2 * yMargin;
        int finalWidth = (int) Math.ceil(Math.max(src.getWidth(), width));
        int finalHeight = (int) Math.ceil(Math.max(src.getHeight(), height));
        Dimension bounds = new Dimension(finalWidth, finalHeight);
        return new Rectangle(bounds);
    }

    public void setColor(Color c) {
        // Stores the color in the same string form that the other setter accepts.
        setColor(ColorUtils.colorToString(c));
    }

    @Override
    public final void applyOp(BufferedImage image, BufferedImage dst) {
        // This path uses the font field directly, so the static override does not apply here; it
        // paints a solid color and positions the text with FontMetrics and parsePercentValue.
        String text = message.replace("%NAME%", fileName);
        Color color = ColorUtils.stringToColor(this.color);
        String decoUrl = decoURL;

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
        int xMargin = x;
        if (position.equals("N") || position.equals("C") || position.equals("S")) {
            x = image.getWidth() / 2 - tW / 2;
        }
        if (position.endsWith("E")) {
            x = image.getWidth() - tW - xMargin;
        }
        int yMargin = ParameterPanelFactory.parsePercentValue(image.getHeight(), margin);
        // For north positions the baseline sits one line height below the margin; centered rows
        // subtract the descent so that the line box is centered.
        float y = tH + yMargin;
        if (position.equals("W") || position.equals("C") || position.equals("E")) {
            y = image.getHeight() / 2.0f + tH / 2.0f - lm.getDescent();
        }
        if (position.startsWith("S")) {
            // South positions put the baseline margin pixels above the bottom edge.
            y = image.getHeight() - yMargin;
        }
        if (decoUrl == null || decoUrl.equals("") || text.isEmpty()) {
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
            // The baseline inside the buffer is tH minus the descent, so the glyphs fill the
            // buffer from its top.
            bg.drawString(text, 0, tH - lm.getDescent());
            DecoFileOp dOp = new DecoFileOp();
            dOp.setDecoUrl(decoUrl);
            dOp.setImageUrl(fileName);
            BufferedImage deco = dOp.filter(buffer, null);
            // Moves y from the baseline to the buffer's top, so the decorated text covers the
            // place where plain text would have been drawn.
            y = y - (tH - lm.getDescent());
            g.drawImage(deco, x, (int) y, null);
        }
        g.dispose();
    }
}
