package com.quabelix.decoration;

import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.IIOImage;
import javax.imageio.ImageReader;

/**
 * Image informations: thumbnail, size, name (URL) and last modified date
 * Optionally store the image and reader
 */
public final class ImageInfo {
  
  private URL url;
  private BufferedImage thumbnail;
  private ColorModel colorModel;
  private Dimension size;
  private long lastModified;
  private ImageReader reader;
  private BufferedImage image;
  
  /**
   * Construct a new instance for the given image represented by the URL
   */
  public ImageInfo(URL url) {
    this.url = url;
  }
  
  /**
   * Read the image from IIOImage and store a thumbnail
   * @param iioimage the ioImage read so far
   * @param reader the image reader to read the image
   * @param thumbnailSize the thumbnail size
   * @param storeImage whether to store the image
   */
  public final void readImage(IIOImage iioimage, ImageReader reader, int thumbnailSize, boolean storeImage) {
    iioimage.getMetadata();
    // The cast requires the reader to have produced a BufferedImage.
    BufferedImage img = (BufferedImage)iioimage.getRenderedImage();
    this.size = new Dimension(img.getWidth(), img.getHeight());
    this.colorModel = img.getColorModel();
    // The thumbnail is chosen in this order: an embedded one, then a scaled copy if the image is
    // larger than thumbnailSize, then the image itself. With size 200, a 4000x3000 image is scaled
    // and a 150x100 image is used as is. With -1 no branch matches, and the thumbnail keeps its
    // previous value.
    if (thumbnailSize != -1 && iioimage.getNumThumbnails() > 0) {
      this.thumbnail = iioimage.getThumbnails().get(0);
    }
    else if (thumbnailSize != -1 && (thumbnailSize < size.getWidth() || thumbnailSize < size.getHeight())) {
      this.thumbnail = GraphicsUtils.getSmartScaledInstance(img, thumbnailSize);
    }
    else if (size.getWidth() <= thumbnailSize && size.getHeight() <= thumbnailSize) {
      this.thumbnail = img; // thumbnail = image if it is small enough
    }
    try {
      URLConnection connection = url.openConnection();
      // ImagePreloader compares this value to decide whether the info is stale. URLConnection
      // returns 0 when the date is unknown, and on an IOException the previous value is kept.
      this.lastModified = connection.getLastModified();
      connection.getInputStream().close(); // the stream the connection opened on the image
    } catch (IOException e) {
      LogManager.logError(e);
    }
    // Image and reader are kept only on request; otherwise they keep their earlier values, which
    // are null on a fresh instance.
    if (storeImage) {
      this.image = img;
      this.reader = reader;
    }
  }

  public final BufferedImage getThumbnail() {
    return thumbnail;
  }
  
  public final Dimension getSize() {
    return size;
  }
  
  public final String getDisplayName() {
    return URLUtils.getDisplayName(url);
  }
  
  public final URL getUrl() {
    return url;
  }
  
  public final ColorModel getColorModel() {
    return colorModel;
  }
  
  public final long getLastModified() {
    return lastModified;
  }

  public final ImageReader getReader() {
    return reader;
  }
    
  public final BufferedImage getImage() {
    return image;
  }
}
