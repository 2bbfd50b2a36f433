/*
 * Configures CompositeOp: the panel chooses a blend or alpha effect and a transparency, plus
 * optional deco files whose output replaces the plain image in the lower and upper drawing passes.
 * setParam turns the Effect index into the name CompositeOp expects and turns deco paths into URL
 * strings. setFileLocation hands the op the URL of the current image.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.URLUtils;

import java.io.File;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Blends the image with colors
 *
 * Composite filter
 */
public class CompositeFilter extends AbstractImageFilter implements FileLocationAware {

	/**
	 * The Effect parameter is an index into this list. Entries without the Alpha prefix become
	 * BlendComposite.BlendingMode names by upper-casing them and replacing spaces, e.g. "Hard
	 * light" becomes HARD_LIGHT. Alpha entries keep their text so CompositeOp can read the
	 * AlphaComposite field named after the prefix, e.g. SrcOver.
	 */
	private static final String[] CHOICES = {
      // BlendingMode
      "Average",
      "Multiply",
      "Screen",
      "Darken",
      "Lighten",
      "Overlay",
      "Hard light",
      "Soft light",
      "Difference",
      "Negation",
      "Exclusion",
      "Color dodge",
      "Inverse color dodge",
      "Soft dodge",
      "Color burn",
      "Inverse color burn",
      "Soft burn",
      "Reflect",
      "Glow",
      "Freeze",
      "Heat",
      "Add",
      "Subtract",
      "Stamp",
      "Red",
      "Green",
      "Blue",
      "Hue",
      "Saturation",
      "Color",
      "Luminosity",
      // AlphaComposite
      "AlphaClear",
      "AlphaSrc",
      "AlphaDst",
      "AlphaSrcOver",
      "AlphaDstOver",
      "AlphaSrcIn",
      "AlphaDstIn",
      "AlphaSrcOut",
      "AlphaDstOut",
      "AlphaSrcAtop",
      "AlphaDstAtop",
      "AlphaXor",
   };

	public CompositeFilter() {
		super(new CompositeOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel effectPanel = ParameterPanelFactory.createChoicePanel("Effect", this, CHOICES);
		JPanel transparencyPanel = ParameterPanelFactory.createPercentPanel("Transparency", this);
		
		JLabel decoLabel = new JLabel(getTrans("OptionalDeco"));
		JPanel decoURLSourcePanel = ParameterPanelFactory.createDecoPanel("DecoURLSource", this);
		JPanel decoURLDestinationPanel = ParameterPanelFactory.createDecoPanel("DecoURLDestination", this);

		JPanel root = new JPanel();
		root.setLayout(new VerticalLayout(5));
		root.add(effectPanel);
		root.add(transparencyPanel);
		root.add(decoLabel);
		root.add(decoURLSourcePanel);
		root.add(decoURLDestinationPanel);
		
		return root;
	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		CompositeOp compositeOp = (CompositeOp) getFilter();
		if (name.equals("Transparency")) {
			// A whole percent of transparency becomes opacity, e.g. 40 gives 0.6.
			compositeOp.setOpacity(1f - Integer.parseInt(value)/100f);
		} else if (name.equals("Effect")) {
			int pos = Integer.parseInt(value);
			String effect = CHOICES[pos];
			if (!effect.startsWith("Alpha")) {
				effect = effect.toUpperCase().replace(' ', '_');
			}
			compositeOp.setEffect(effect);
		} else if (name.equals("DecoURLSource")) {
            if (URLUtils.isFullUrl(value) || value.startsWith("effects://") || !new File(value).exists()) {
                compositeOp.setDecoURLSource(value);
            } else {
            	//If file is not a URL, assume it is a file
                compositeOp.setDecoURLSource(new File(value).toURI().toString());
            }
		} else if (name.equals("DecoURLDestination")) {
            if (URLUtils.isFullUrl(value) || value.startsWith("effects://") || !new File(value).exists()) {
                compositeOp.setDecoURLDestination(value);
            } else {
            	//If file is not a URL, assume it is a file
                compositeOp.setDecoURLDestination(new File(value).toURI().toString());
            }
		}
	}
	
	@Override
	public void setFileLocation(URL imgURL) {
		CompositeOp compositeOp = (CompositeOp) getFilter();
		compositeOp.setImageURL(imgURL == null ? null : imgURL.toString());
	}

   /**
    * Needs a non-null url; the URL text is passed on without the null mapping that setFileLocation
    * applies.
    */
   public final void setFileUrl(URL fileUrl) {
      CompositeOp co = (CompositeOp) getFilter();
      co.setImageURL(fileUrl.toString());
   }
}
