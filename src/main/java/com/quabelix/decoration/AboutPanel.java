package com.quabelix.decoration;

import java.awt.Window;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXHeader;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.action.LinkAction;
import org.jdesktop.swingx.util.WindowUtils;

public final class AboutPanel extends JPanel {

    /**
     * Model holding the application context; the constructor uses it again to get the action map.
     */
    private DecorationModel context;
    private LinkAction homepageAction;
    private LinkAction licenseAction;
    private JButton closeButton;
    private JXHeader header;
    private JLabel authorLabel;
    private JLabel copyrightLabel;
    private JLabel homePageLabel;
    private JLabel infoSystemLabel;
    private JLabel osJavaLabel;
    private JXHyperlink homepageLink;
    private JXHyperlink licenseLink;

    AboutPanel(DecorationModel model) {
        context = model;

        // Each action keeps its URL string as its target, and its actionPerformed opens that
        // target.
        homepageAction = new HomepageLinkAction(this, model.getAppContext().getResourceMap().getString("Application.homepage"));
        licenseAction = new LicenseLinkAction(this, model.getAppContext().getResourceMap().getString("Application.license"));

        ResourceMap resourceMap = model.getAppContext().getResourceMap(AboutPanel.class);
        // Only the license link gets display text from the panel's resources; the homepage action
        // keeps the name LinkAction gives it.
        licenseAction.putValue(javax.swing.Action.NAME, resourceMap.getString("license.text"));

        // Initialize all components
        header = new JXHeader();
        copyrightLabel = new JLabel();
        authorLabel = new JLabel();
        homePageLabel = new JLabel();
        homepageLink = new JXHyperlink();
        infoSystemLabel = new JLabel();
        osJavaLabel = new JLabel();
        closeButton = new JButton();
        licenseLink = new JXHyperlink();

        setName("About");

        // Each component's name matches the prefix of its resource keys, as with jhTitle for
        // jhTitle.title and jhTitle.description.
        header.setDescription(resourceMap.getString("jhTitle.description"));
        header.setTitle(resourceMap.getString("jhTitle.title"));
        header.setName("jhTitle");

        copyrightLabel.setText(resourceMap.getString("jlCopyright.text"));
        copyrightLabel.setName("jlCopyright");

        authorLabel.setText(resourceMap.getString("jlAuthor.text"));
        authorLabel.setName("jlAuthor");

        homePageLabel.setText(resourceMap.getString("jlHomePage.text"));
        homePageLabel.setName("jlHomePage");

        homepageLink.setAction(homepageAction);
        homepageLink.setName("jxhHomepage");

        infoSystemLabel.setText(resourceMap.getString("jlInfoSystem.text"));
        infoSystemLabel.setName("jlInfoSystem");

        // Built from system properties at runtime rather than from resources, giving text such as
        // "Linux; Java 11".
        osJavaLabel.setText(System.getProperty("os.name") + "; Java " + System.getProperty("java.version"));
        osJavaLabel.setName("jlOsJava");

        // Passing this panel binds AboutPanel's @Action methods to this instance, so the "close"
        // entry calls close() here.
        ActionMap appActionMap = context.getAppContext().getActionMap(AboutPanel.class, this);

        closeButton.setAction(appActionMap.get("close"));
        closeButton.setFocusCycleRoot(true);
        closeButton.setName("jbClose");

        licenseLink.setAction(licenseAction);
        licenseLink.setName("jxhLicense");

        // Initialize layout
        GroupLayout panelLayout = new GroupLayout(this);
        setLayout(panelLayout);
        // Each row is a container gap, the component or components, then a trailing gap whose
        // preferred size (116, 89, 151 or 81) can grow to Short.MAX_VALUE. The header spans the
        // full width with a preferred width of 224, and the close row starts with a growing gap so
        // the button stays right-aligned.
        panelLayout.setHorizontalGroup(
                panelLayout.createParallelGroup(GroupLayout.LEADING).add(header, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE).add(panelLayout.createSequentialGroup().addContainerGap().add(copyrightLabel).addPreferredGap(LayoutStyle.UNRELATED).add(licenseLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(116, Short.MAX_VALUE)).add(panelLayout.createSequentialGroup().addContainerGap().add(authorLabel).addContainerGap(89, Short.MAX_VALUE)).add(panelLayout.createSequentialGroup().addContainerGap().add(homePageLabel).addPreferredGap(LayoutStyle.RELATED).add(homepageLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(151, Short.MAX_VALUE)).add(panelLayout.createSequentialGroup().addContainerGap().add(infoSystemLabel).addPreferredGap(LayoutStyle.RELATED).add(osJavaLabel).addContainerGap(81, Short.MAX_VALUE)).add(GroupLayout.TRAILING, panelLayout.createSequentialGroup().addContainerGap(155, Short.MAX_VALUE).add(closeButton).addContainerGap()));
        panelLayout.setVerticalGroup(
                panelLayout.createParallelGroup(GroupLayout.LEADING).add(panelLayout.createSequentialGroup().add(header, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(panelLayout.createParallelGroup(GroupLayout.BASELINE).add(copyrightLabel).add(licenseLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(authorLabel).addPreferredGap(LayoutStyle.RELATED).add(panelLayout.createParallelGroup(GroupLayout.TRAILING).add(homePageLabel).add(homepageLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(panelLayout.createParallelGroup(GroupLayout.BASELINE).add(infoSystemLabel).add(osJavaLabel)).addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE).add(closeButton).addContainerGap()));
        putClientProperty("Title", resourceMap.getString("AboutPanel.title"));
        // Client properties naming the title and the component that gets focus first.
        putClientProperty("DefaultFocus", closeButton);
        // The same for WindowUtils.showDialog, which shows it without OK/Cancel: it has its close button
        putClientProperty("Window.DefaultFocus", closeButton);
        putClientProperty("Window.OKCancelButtons", false);
    }

    @Action
    public final void close() {
        // If the panel is not inside any window, findWindow returns null and nothing happens;
        // otherwise the window is disposed and then hidden.
        Window window = WindowUtils.findWindow(this);
        if (window != null) {
            window.dispose();
            window.setVisible(false);
        }
    }
}
