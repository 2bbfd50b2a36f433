package com.quabelix.decoration;

import com.quabelix.decoration.component.FileListTransferable;
import com.quabelix.decoration.component.FileUtils;
import com.quabelix.decoration.component.MessageViewport;
import com.quabelix.decoration.component.RefreshableListModel;
import com.quabelix.decoration.finder.ButtonGenerator;
import com.quabelix.decoration.finder.ClipboardFinder;
import com.quabelix.decoration.finder.FileImageFinder;
import com.quabelix.decoration.finder.FlickrFinder;
import com.quabelix.decoration.finder.ImageFinder;
import com.quabelix.decoration.finder.ImageSizePrompt;
import com.quabelix.decoration.finder.UrlImageFinder;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationActionMap;
import org.jdesktop.application.ResourceMap;

/**
 * The thumbnails panel to display all images in the list and actions on the
 * list
 */
public final class ThumbnailsListPanel extends JPanel
{
    /** To change the width of the thumbnail */
    public static final String THUMBNAIL_WIDTH = "ThumbnailWidth";
    /** To change the height of the thumbnail */
    public static final String THUMBNAIL_HEIGHT = "ThumbnailHeight";
    /** To say if the thumbnails should be sorted */
    public static final String THUMBNAIL_SORT = "ThumbnailSort";
    private JScrollPane scrollPane;
    /** The list of thumbnails */
    JList thumbnailList;
    private String emptyText;
    DecorationSettings appContext;
    private boolean imageAdded;
    private boolean imageSelected;
    private boolean fromFinder;
    private ThumbnailCache thumbnailCache;
    
    public ThumbnailsListPanel(DecorationSettings appContext)
    {
        this(appContext, true);
    }

    public ThumbnailsListPanel(DecorationSettings appContext, boolean isFinder)
    {
        this.appContext = appContext;
        this.fromFinder = isFinder;
        initUI();
        if (isFinder)
        {
            appContext.setImageList(thumbnailList);
        }
        thumbnailCache = new ThumbnailCache(appContext, getThumbnailModel());
        thumbnailCache.start();
        thumbnailList.addListSelectionListener(new ThumbnailSelectionListener(this));
        thumbnailList.getModel().addListDataListener(new ThumbnailCountListener(this));
        thumbnailList.addMouseListener(new DoubleClickOpener(this));
        setImageAdded(false);
        setImageSelected(false);
        ActionMap actionMap = appContext.getAppContext().getActionMap(ThumbnailsListPanel.class, this);
        if (isFinder)
        {
            thumbnailList.addMouseListener(new EmptySpaceClickListener(this));
            new DropTarget(thumbnailList, new ThumbnailDropHandler(this));
        }
        else
        {
            // Allow drag and drop
            thumbnailList.setDragEnabled(true);
            thumbnailList.setTransferHandler(new ThumbnailTransferHandler(this));
            thumbnailList.registerKeyboardAction(
                    actionMap.get("saveImages"), 
                    KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        thumbnailList.registerKeyboardAction(
                actionMap.get("cleanSelected"), 
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 
                JComponent.WHEN_FOCUSED);
    }

    /**
     * Init the UI components of the thumbnail panel
     */
    public final void initUI()
    {
        setLayout(new BorderLayout());
        thumbnailList = new JList(new RefreshableListModel());
        thumbnailList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        thumbnailList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        thumbnailList.setVisibleRowCount(-1);
        thumbnailList.setCellRenderer(new ThumbnailCellRenderer(this));
        thumbnailList.setFixedCellWidth(appContext.getThumbnailLength() + 20);
        thumbnailList.setFixedCellHeight(appContext.getThumbnailLength() + 30);
        scrollPane = new JScrollPane();
        ResourceMap resourceMap = appContext.getAppContext().getResourceMap(ThumbnailsListPanel.class);
        String suffix = ".viewport.text";
        emptyText = resourceMap.getString("jlThumbnails" + suffix);
        if (!fromFinder)
        {
            suffix = ".viewport.save.text";
            emptyText = resourceMap.getString("jlThumbnails" + suffix);
        }
        MessageViewport viewport = new MessageViewport(emptyText);
        viewport.setView(thumbnailList);
        scrollPane.setViewport(viewport);
        add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     * @return the list of thumbnails (list of images)
     */
    public final JList getImagesList()
    {
        return thumbnailList;
    }
    
    /**
     * @return the model of the thumbnail list
     */
    final RefreshableListModel getThumbnailModel()
    {
        return (RefreshableListModel) thumbnailList.getModel();
    }

    /**
     * @return true if at least one image has been added
     */
    public final boolean isImageAdded()
    {
        return imageAdded;
    }

    /**
     * Set the flag to know if at least one image has been added
     * @param flag true if at least one image has been added
     */
    public final void setImageAdded(boolean flag)
    {
        imageAdded = flag;
        ApplicationActionMap actionMap = appContext.getAppContext().getActionMap(ThumbnailsListPanel.class, this);
        actionMap.get("cleanAll").setEnabled(flag);
        if (thumbnailList.getModel().getSize() == 0)
        {
            thumbnailList.setToolTipText(null);
        }
        else
        {
            thumbnailList.setToolTipText(emptyText);
        }
    }

    /**
     * @return true if at least one image is selected
     */
    public final boolean isImageSelected()
    {
        return imageSelected;
    }

    /**
     * Set the flag to know if at least one image is selected
     * @param selected true if at least one image is selected
     */
    public final void setImageSelected(boolean selected)
    {
        imageSelected = selected;
        ActionMap actionMap = appContext.getAppContext().getActionMap(ThumbnailsListPanel.class, this);
        actionMap.get("cleanSelected").setEnabled(selected);
        actionMap.get("keepSelected").setEnabled(selected);
    }

    @Action
    public final void addFromDirectory()
    {
        new FileImageFinder(true).chooseFiles(appContext);
    }

    @Action
    public final void addFromFiles()
    {
        new FileImageFinder().chooseFiles(appContext);
    }

    @Action
    public final void addFromHttp()
    {
        UrlImageFinder finder = new UrlImageFinder();
        DecorationSettings context = appContext;
        ResourceMap resourceMap = context.getAppContext().getResourceMap(ImageFinder.class);
        String title = resourceMap.getString("http.title");
        String urlQuestion = resourceMap.getString("http.url.question");
        String typeQuestion = resourceMap.getString("http.link.question");
        String included = resourceMap.getString("http.included");
        String linked = resourceMap.getString("http.linked");
        JLabel question = new JLabel(urlQuestion);
        JTextField jtfContent = new JTextField(60);
        JLabel urlQuestion2 = new JLabel(typeQuestion);
        JRadioButton includedButton = new JRadioButton(included);
        includedButton.setSelected(true);
        JRadioButton linkedButton = new JRadioButton(linked);
        ButtonGroup group = new ButtonGroup();
        group.add(includedButton);
        group.add(linkedButton);
        JComponent[] components = new JComponent[] {question, jtfContent, urlQuestion2, includedButton, linkedButton};
        Object[] options =
        {
            resourceMap.getString("OK"), resourceMap.getString("Cancel")
        };

        int x = JOptionPane.showOptionDialog(context.getFrame(), components, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if (x == JOptionPane.YES_OPTION)
        {
            finder.collectFrom(jtfContent.getText(), linkedButton.isSelected(), context);
        }
    }

    @Action
    public final void addFromFlickr()
    {
        new FlickrFinder().importAlbum(appContext);
    }

    @Action
    public final void addFromClipboard()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(thumbnailList);
        new ClipboardFinder(transferable).importTransferable(appContext);
    }

    @Action
    public final void addFromNothing()
    {
        new ImageSizePrompt();
        ImageSizePrompt.askForSize(appContext);
    }

    @Action
    public final void buttonGenerator()
    {
        new ButtonGenerator(appContext).findImages(appContext);
    }

    @Action
    public final void saveImages()
    {
        JFileChooser chooser = new JFileChooser(appContext.getImageDirectory());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showSaveDialog(appContext.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File selectedDirectory = chooser.getSelectedFile();
            Object[] selected = thumbnailList.getSelectedValues();
            if (selected.length == 0)
            {
                selected = new URL[thumbnailList.getModel().getSize()];
                for (int i = 0; i < selected.length; i++)
                {
                    selected[i] = (URL) thumbnailList.getModel().getElementAt(i);
                }
            }
            for (Object elem : selected)
            {
                try
                {
                    File origin = new File(((URL) elem).toURI());
                    File destination = new File(selectedDirectory, origin.getName());
                    FileUtils.copyFile(origin, destination);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Action
    public final void copyImages()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(getSelectedTransferable(), null);
    }

    /**
     * Create a transferable object including the selected files
     * @return the selected files
     */
    final Transferable getSelectedTransferable()
    {
        Object[] selected = thumbnailList.getSelectedValues();
        FileListTransferable transferable = new FileListTransferable();
        for (Object elem : selected)
        {
            try
            {
                File origin = new File(((URL) elem).toURI());
                transferable.addFile(origin);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return transferable;
    }

    @Action
    public final void cleanSelected()
    {
        Object[] selected = thumbnailList.getSelectedValues();
        RefreshableListModel model = getThumbnailModel();
        for (Object elem : selected)
        {
            model.removeElement(elem);
        }
    }

    @Action
    public final void keepSelected()
    {
        List<Object> selected = Arrays.asList(thumbnailList.getSelectedValues());
        RefreshableListModel model = getThumbnailModel();
        for (int i = model.size() - 1; i >= 0; --i)
        {
            Object o = model.getElementAt(i);
            if (!selected.contains(o))
            {
                model.removeElement(o);
            }
        }
    }

    @Action
    public final void cleanAll()
    {
        thumbnailCache.clear();
        RefreshableListModel model = getThumbnailModel();
        model.removeAllElements();
    }
}
