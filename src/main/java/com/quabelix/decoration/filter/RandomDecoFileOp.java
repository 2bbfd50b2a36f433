/*
 * Picks a deco file at random from a directory and hands it to a wrapped DecoFileOp, which does
 * the actual drawing and sizing. setImageUrl resets the choice, and the next getBounds2D call runs
 * loadDecoFilter, so the deco is fixed before transform delegates to the same DecoFileOp. When
 * sameDecoPerURL is on, the deco picked for an image URL is stored in decoUrlPerUrl and reused for
 * that URL until cleanCachedFilters empties the map.
 */
package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.io.LogManager;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RandomDecoFileOp extends AbstractBufferedOp {
    private String decoDirectory;
    private boolean sameDecoPerURL;
    // Set once the deco is loaded for the current image: getBounds2D runs more than once per image
    private boolean firstLoaded;
    
    /**
     * Image URL to the deco URL picked for it; read and filled only while sameDecoPerURL is true.
     */
    private Map<String,String> decoUrlPerUrl = new HashMap<>();
    
    private DecoFileOp decoFileOp = new DecoFileOp();

    public void setDecoDirectory(String decoDirectory) {
        this.decoDirectory = decoDirectory;
        // Dropping the current deco means nothing from the old directory is drawn until
        // loadDecoFilter picks again.
        decoFileOp.setDecoUrl(null);
    }
    
    public void setSameDecoPerURL(boolean sameDecoPerURL) {
        this.sameDecoPerURL = sameDecoPerURL;
    }

    public void setImageUrl(String imageUrl) {
        decoFileOp.setImageUrl(imageUrl);
        decoFileOp.setDecoUrl(null);
        // Lets the next getBounds2D call pick a deco for the new image.
        firstLoaded = false;
    }
    
    public void cleanCachedFilters() {
        decoUrlPerUrl.clear();
        decoFileOp.setDecoUrl(null);
    }

    @Override
    public void transform(BufferedImage src, BufferedImage destination) {
        decoFileOp.transform(src, destination);
    }
    
    public void loadDecoFilter() {
        String decoUrl = null;
        final String imageUrl = decoFileOp.getImageUrl();
        if (sameDecoPerURL) {
            // A cached choice skips the directory scan, so the same image keeps the same deco
            // across runs.
            decoUrl = decoUrlPerUrl.get(imageUrl);
        }
        if (decoUrl == null) {
            File dir = new File(decoDirectory);
            if (!dir.exists() || !dir.isDirectory()) {
                LogManager.logInfo("Not a directory: " + dir.getAbsolutePath());
                decoFileOp.setDecoUrl(null);
                return;
            }
            // Only files whose lowercased name ends with a dot plus the first DECO_EXTENSIONS
            // entry are candidates.
            File[] decos = dir.listFiles(f -> f.getName().toLowerCase().endsWith("." + DecoFileTypes.DECO_EXTENSIONS[0]));
            if (decos.length == 0) {
                LogManager.logInfo("No deco files found in " + decoDirectory);
                decoFileOp.setDecoUrl(null); // That's not an error
                return;
            }
            // Math.random() is below 1, so the index stays in range: with 3 files it is 0, 1 or 2.
            File deco = decos[(int) (Math.random() * decos.length)];
            decoUrl = deco.toURI().toString();
            if (sameDecoPerURL) {
                decoUrlPerUrl.put(imageUrl, decoUrl);
            }
        }
        decoFileOp.setDecoUrl(decoUrl);
    }
    
    public RefreshableListModel<ImageFilter> getFilters() {
        return decoFileOp.getFilters();
    }

    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        // Loads only on the first call after setImageUrl; later calls for the same image reuse the
        // deco already set.
        if (!firstLoaded) {
            loadDecoFilter();
        }
        firstLoaded = true;
        return decoFileOp.getBounds2D(src);
    }
}
