/*
 * Lays the images of a directory out in a grid and draws them into the destination, with the
 * source image centred on top. getBounds2D scans the directory and measures the grid so the
 * reported bounds cover both the grid and the source. transform then walks the same list with
 * processImages to paint each file into its cell.
 */
package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.io.GenericFileFilter;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

/**
 * Draws the images of a directory as a collage behind the image
 *
 */
public class CollageOp extends AbstractBufferedOp {

    private String collageDirectory;
    private int columns = 1;
    private String sortOrder = "Date";

    /**
     * Flips on every getBounds2D call, so the directory is rescanned on the first call and on
     * every second call after it.
     */
    private boolean firstLoaded;
    private List<File> imageFiles;

    public void setCollageDirectory(String collageDirectory) {
        this.collageDirectory = collageDirectory;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void transform(BufferedImage src, BufferedImage dest) {
        Graphics2D g2d = dest.createGraphics();
        processImages((imageFile, paintBounds) -> {
            try {
            	g2d.drawImage(ImageIO.read(imageFile), paintBounds.x, paintBounds.y, paintBounds.width, paintBounds.height, null);
            } catch (IOException e) {
            	// Ignore broken image
            }
        });
        // Integer halves centre the source over the destination, e.g. a 300x200 destination and a
        // 100x50 source put it at (100, 75).
        g2d.drawImage(src, dest.getWidth()/2 - src.getWidth()/2, dest.getHeight()/2 - src.getHeight()/2, null);
        g2d.dispose();
    }

    private void loadImageFiles() {
        GenericFileFilter filter = new GenericFileFilter("Images", DecoFileTypes.IMAGE_EXTENSIONS);
        File dir = new File(collageDirectory);
        File[] files = dir.listFiles(filter);
        // listFiles returns null when the path is not a readable directory, which leaves an empty
        // list; Date sorts oldest first, Filename sorts by case-sensitive name, and an
        // unrecognised order keeps the listFiles order.
        imageFiles = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        if (sortOrder.equals("Date")) {
            Collections.sort(imageFiles, Comparator.comparingLong(File::lastModified));
        } else if (sortOrder.equals("Filename")) {
            Collections.sort(imageFiles, Comparator.comparing(File::getName));
        } else if (sortOrder.equals("Random")) {
            Collections.shuffle(imageFiles);
        }
    }

    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        if (!firstLoaded) {
            loadImageFiles();
        }
        firstLoaded = !firstLoaded;
        Dimension collageDim = processImages((image, bounds) -> {});
    	Dimension combined = new Dimension(Math.max(src.getWidth(), collageDim.width), Math.max(src.getHeight(), collageDim.height));
        int shiftX = 0;
        int shiftY = 0;
        return new Rectangle(shiftX, shiftY, combined.width, combined.height);
    }
    
    private Dimension processImages(BiConsumer<File, Rectangle> imageProcessor) {
        Dimension total = new Dimension();
        Dimension row = new Dimension();
        // Cells run left to right with no spacing, wrapping after columns images; each row is as
        // tall as its tallest image, and the total is the widest row by the sum of row heights.
        // With columns 2 and images 100x50, 80x70 and 60x40, the bounds are (0,0), (100,0) and
        // (0,70), and the result is 180x110. columns must be positive, since i % columns throws on
        // zero.
        for (int i=0; i < imageFiles.size(); i++) {
            
            int col = i % columns;
            File image = imageFiles.get(i);
        	Dimension imageSize = GraphicsUtils.getImageSize(image);
        	Rectangle bounds = new Rectangle(row.width, total.height, imageSize.width, imageSize.height);
            if (row.height < imageSize.height) {
                row.setSize(row.width, imageSize.height);
            }
            row.setSize(row.width + imageSize.width, row.height);
            
            imageProcessor.accept(image, bounds);
            
            if (col == columns -1 || i == imageFiles.size() - 1) {
            	total.setSize(Math.max(total.width, row.width), total.height + row.height);
            	row = new Dimension();
            }
        }
        return total;
    }
}
