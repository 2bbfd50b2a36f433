package com.quabelix.decoration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXImageView;
import org.jdesktop.swingx.painter.CheckerboardPainter;
import org.jdesktop.swingx.painter.Painter;

/**
 * Panel showing a preview of the filtered image
 */
@SuppressWarnings("serial")
public final class PreviewPanel extends JPanel implements ActionListener, ListDataListener, ListSelectionListener
{

	DecorationSettings model;
	private com.quabelix.decoration.component.RefreshableListModel imageList;
	private SoftReference<JXImageView> viewRef;
	JCheckBox autoPreviewBox;
	JCheckBox useSelectedBox;
	private JComboBox zoomBox;
	private JButton previewButton;
	private URL imageUrl;
	private SoftReference<BufferedImage> imageRef;
	
	public PreviewPanel(DecorationSettings model, com.quabelix.decoration.component.RefreshableListModel imageList) {
    	this.model = model;
    	this.imageList = imageList;
		initUI();
		imageList.addListDataListener(this);
		ResourceMap resourceMap = model.getAppContext().getResourceMap(PreviewPanel.class);
		ActionMap actionMap = model.getAppContext().getActionMap(this);
		previewButton.setAction(actionMap.get("preview"));
		resourceMap.injectComponents(this);
		if (!imageList.isEmpty()) // Show the preview on start if the list isn't empty
			preview(false);
	}
	
	/**
     * Setup the UI
     */
    public void initUI() {
    	setLayout(new BorderLayout(5, 5));

    	// Get image to preview
    	JXImageView iv = new PreviewImageView(this);
    	iv.setPreferredSize(new Dimension(300, 150));
    	try {
			BufferedImage img = ImageIO.read(model.getPreviewUrl());
			imageRef = new SoftReference<BufferedImage>(img);
			iv.setImage(img);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	viewRef = new SoftReference<JXImageView>(iv);
    	add(iv, BorderLayout.CENTER);
    	JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
    	JProgressBar imageLoadProgress = new JProgressBar();
    	autoPreviewBox = new JCheckBox();
    	autoPreviewBox.setName("jcbAutoPreview");
    	autoPreviewBox.setSelected(model.isAutoPreview());
    	autoPreviewBox.addActionListener(new PreviewPanel$AutoPreviewListener(this));
    	controlPanel.add(autoPreviewBox);
    	useSelectedBox = new JCheckBox();
    	useSelectedBox.setName("jcbUseSelected");
    	useSelectedBox.setSelected(model.isPreviewSelected());
    	useSelectedBox.addActionListener(new PreviewPanel$UseSelectedListener(this));
    	controlPanel.add(useSelectedBox);
    	ResourceMap resourceMap = model.getAppContext().getResourceMap(PreviewPanel.class);
    	zoomBox = new JComboBox();
    	zoomBox.setName("jcbZoom");
    	zoomBox.addItem(resourceMap.getString("Fit"));
    	zoomBox.addItem("50 %");
    	zoomBox.addItem("100 %");
    	zoomBox.addItem("200 %");
    	zoomBox.setSelectedIndex(2);
    	zoomBox.addActionListener(this);
    	controlPanel.add(zoomBox);
    	previewButton = new JButton();
   		controlPanel.add(previewButton);
    	add(controlPanel, BorderLayout.SOUTH);
    }
    
    private JXImageView ensureView() {
    	JXImageView view = viewRef.get();
    	if (view == null) {
    		view = new PreviewImageView(this);
    		Painter bgPainter = new CheckerboardPainter(Color.WHITE, Color.DARK_GRAY, 32.0);
    		view.setBackgroundPainter(bgPainter);
			viewRef = new SoftReference<JXImageView>(view);
			view.setImage(loadImage());
			add(view, BorderLayout.CENTER);
			revalidate();
    	}
    	return view;
    }
    
    private BufferedImage loadImage() {
    	BufferedImage img = imageRef.get();
    	URL url = model.getPreviewUrl();
    	if (img == null || !url.equals(imageUrl)) {
    		try {
				img = ImageIO.read(model.getPreviewUrl());
				imageRef = new SoftReference<BufferedImage>(img);
				imageUrl = url;
				ensureView().setImage(img);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return img;
    }

	public void intervalAdded(ListDataEvent e) {
		preview(false);
	}

	public void intervalRemoved(ListDataEvent e) {
		preview(false);
	}

	public void contentsChanged(ListDataEvent e) {
		preview(model.isEnabled()); // Only forced if model is enabled
	}
	
	public void showImage(BufferedImage img) {
		JXImageView view = ensureView();
		view.setImage(img);
		String zoomValue = (String) zoomBox.getSelectedItem();
		if (zoomBox.getSelectedIndex() == 0) // Fit
			zoomValue = "Fit";
		zoom(zoomValue);
	}
	
	public void zoom(String value) {
		JXImageView view = ensureView();
	    if (value.equals("50 %"))
	    	view.setScale(0.5);
	    else if (value.equals("100 %"))
	    	view.setScale(1.0);
	    else if (value.equals("200 %"))
	    	view.setScale(2.0);
	    else if (value.equals("Fit")) {
	    	int width = view.getWidth();
	    	int height = view.getHeight();
	    	float fitWidth = (float)width / view.getImage().getWidth(null);
	    	float fitHeight = (float)height / view.getImage().getHeight(null);
	    	if (fitWidth < fitHeight)
	    		view.setScale(fitWidth);
	    	else
	    		view.setScale(fitHeight);
	    }
	}

	@Action
	public void preview() {
		preview(true);
	}

	/**
	 * Shows the preview if forced or if auto preview is on. The image is filtered in a
	 * background task when the list isn't empty.
	 */
	public void preview(boolean forced) {
		if ((forced || model.isAutoPreview())) {
			if (imageList.isEmpty()) {
				showImage(loadImage());
			} else {
				// Do this in background task!
				FilterImageTask previewTask = new FilterImageTask(model, imageList, loadImage(), model.getPreviewUrl());
				previewTask.addTaskListener(new PreviewPanel$PreviewTaskListener(this));
				model.getAppContext().getTaskService().execute(previewTask);
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			preview(false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		String zoomValue = (String) zoomBox.getSelectedItem();
		if (zoomBox.getSelectedIndex() == 0) // Fit
			zoomValue = "Fit";
		zoom(zoomValue);
	}
}
