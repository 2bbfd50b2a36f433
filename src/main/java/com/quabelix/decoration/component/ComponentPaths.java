/*
 * Static helpers for files and folders. They create a temporary directory that is removed when the
 * JVM exits, open a local file URL on the desktop, read a keyword's text entry from an image's
 * metadata, and find the user's pictures folder. On Windows the folder comes from a reg query
 * process, whose output a ProcessOutputReader thread collects, and values that are found go into
 * registryCache so later calls skip the process. Elsewhere the Pictures folder under the home
 * directory is used if it exists, otherwise the home directory itself.
 */
package com.quabelix.decoration.component;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.DesktopUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * Method to get paths to common folders with Windows registry (like ~/Pictures on Linux and macOS)
 */
public final class ComponentPaths {

    /**
     * Maps the quoted registry key argument to the path read for it. Only successful lookups are
     * stored, so a key that fails is queried again on every call.
     */
    private static Properties registryCache = new Properties();

    public static File createTempDirectory(String prefix) {
        try {
            // The temp file reserves a unique name. Deleting it frees that path so mkdir can
            // create a directory there.
            File dir = IOUtils.createTempFile(Model.FIRST_MODEL, prefix, "");
            dir.delete();
            if (!dir.mkdir()) {
                throw new IOException("Failed to create temporary directory " + dir.getAbsolutePath());
            }
            // deleteOnExit removes only an empty directory, so the shutdown hook below deletes the
            // contents first.
            dir.deleteOnExit();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public final void run() {
                    try {
                        deleteRecursively(dir);
                    } catch (Throwable t) {
                        LogManager.logInfo("Failed to delete " + dir.getAbsolutePath() + ": " + t.getMessage());
                    }
                }
            });
            return dir;
        } catch (IOException e) {
            // On any failure the error is logged and the caller gets null instead of a directory.
            LogManager.logError(e);
            return null;
        }
    }

    public static File getCacheDirectory(String prefix) {
        return createTempDirectory(prefix);
    }

    /**
     * Deletes the direct entries of dir and then dir itself, logging each path whose delete
     * returns false. It does not descend into nested directories.
     */
    private static void deleteRecursively(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                boolean deleted = file.delete();
                if (!deleted) {
                    LogManager.logInfo("Not deleted: " + file.getAbsolutePath());
                }
            }
        }
        boolean deleted = dir.delete();
        if (!deleted) {
            LogManager.logInfo("Not deleted: " + dir.getAbsolutePath());
        }
    }

    public static void open(URL url) {
        File file = toLocalFile(url);
        if (file != null) {
            DesktopUtils.open(file);
        }
    }

    private static File toLocalFile(URL url) {
        try {
            // Only file-scheme URLs that point to an existing path yield a File. Other URLs give
            // null, and URIs that File rejects are logged and also give null.
            if (url.toString().startsWith("file") && (new File(url.toURI())).exists()) {
                return new File(url.toURI());
            }
            return null;
        } catch (Exception e) {
            LogManager.logError(e);
            return null;
        }
    }

    public static String getValue(File file, String keyWord) {
        try {
            try (FileImageInputStream iis = new FileImageInputStream(file)) {
                return readTextChunk(iis, keyWord);
            }
        } catch (Exception e) {
            LogManager.logError(e);
            return null;
        }
    }

    private static String readTextChunk(ImageInputStream iis, String keyWord) {
        try {
            // Uses the first reader ImageIO offers for the stream and reads image 0's metadata in
            // that reader's native format. If no reader exists, next() throws, and the error is
            // shown before null is returned.
            ImageReader reader = ImageIO.getImageReaders(iis).next();
            reader.setInput(iis);
            IIOMetadata metadata = reader.getImageMetadata(0);
            Node tree = metadata.getAsTree(metadata.getNativeMetadataFormatName());
            return findTextEntry(keyWord, tree);
        } catch (Exception e) {
            LogManager.showError(e);
        }
        return null;
    }

    /**
     * Depth-first search of the metadata tree for a tEXtEntry node, as found in PNG native
     * metadata, whose keyword attribute matches. It returns that node's value attribute, so the
     * first match in document order wins, and null means no match.
     */
    private static String findTextEntry(String keyWord, Node tree) {
        Node child = tree.getFirstChild();
        while (child != null) {
            if (child.getNodeName().equals("tEXtEntry") && keyWord.equals(child.getAttributes().getNamedItem("keyword").getNodeValue())) {
                return child.getAttributes().getNamedItem("value").getNodeValue();
            }
            String text = findTextEntry(keyWord, child);
            if (text != null) {
                return text;
            }
            child = child.getNextSibling();
        }
        return null;
    }

    public static File getDefaultDirectory() {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("windows")) {
            String sRegKey = "\"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v \"My Pictures\"";
            // Reads the My Pictures value under the current user's Shell Folders key.
            String path = queryRegistry(sRegKey);
            return new File(path);
        }
        File userFolder = new File(System.getProperty("user.home"));
        File pictureFolder = new File(userFolder, "Pictures");
        return pictureFolder.exists() ? pictureFolder : userFolder;
    }

    private static String queryRegistry(String sRegKey) {
        if (registryCache.containsKey(sRegKey)) {
            return registryCache.getProperty(sRegKey);
        }
        try {
            // Runs reg as a separate process. Its output is drained on another thread while
            // waitFor blocks, and join ensures all output has been read before it is parsed.
            Process process = Runtime.getRuntime().exec("reg query " + sRegKey);
            ProcessOutputReader procOutputReader = new ProcessOutputReader(process.getInputStream());
            procOutputReader.start();
            process.waitFor();
            procOutputReader.join();
            String p;
            String response = procOutputReader.getOutput();
            int valuePos = response.indexOf("REG_SZ");
            // If the output has no REG_SZ marker, the home directory is returned and nothing is
            // cached.
            if (valuePos == -1) {
                p = System.getProperty("user.home");
            } else {
                // The value follows the REG_SZ marker, so skipping its six characters and trimming
                // leaves just the path that ends the line.
                p = response.substring(valuePos + 6).trim();
                registryCache.setProperty(sRegKey, p);
            }
            return p;
        } catch (Exception e) {
            // Any failure of the process falls back to the home directory.
            return System.getProperty("user.home");
        }
    }

    /**
     * Copies a stream into a StringWriter on its own thread, turning each byte read into one char.
     * getOutput is complete only after the thread has finished.
     */
    static final class ProcessOutputReader extends Thread {

        private InputStream is;
        private StringWriter sw;

        ProcessOutputReader(InputStream is) {
            this.is = is;
            this.sw = new StringWriter();
        }

        public final void run() {
            try {
                int c;
                while ((c = is.read()) != -1) {
                    sw.write(c);
                }
            } catch (IOException e) {
                // Ignore
            }
        }

        final String getOutput() {
            return sw.toString();
        }
    }
}
