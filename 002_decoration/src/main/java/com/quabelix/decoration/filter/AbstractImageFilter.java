package com.quabelix.decoration.filter;

import java.awt.image.BufferedImageOp;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JPanel;

import com.quabelix.decoration.component.MessageBundle;

/**
 * Abstract implementation for ImageFilter
 */
public class AbstractImageFilter implements ImageFilter {

   private BufferedImageOp op;
   private ResourceBundle bundle;
   private Map<String, String> params;
   
   /**
    * Create an abstract filter
    */
   public AbstractImageFilter() {
   }

   /**
    * Create an abstract filter and attach the Buffered image operation
    * 
    * @param op the operation to attach
    */
   public AbstractImageFilter(BufferedImageOp op) {
      initialize(op);
   }
   
   /**
    * Init the filter with an operation
    * @param op the operation to attach
    */
   protected final void initialize(BufferedImageOp op) {
      this.op = op;
      String className = getClass().getName();
      className = className.replace('.', '/');
      int index = className.lastIndexOf("/");
      String module = className.substring(0, index + 1) + "resources/" + className.substring(index + 1);
      bundle = MessageBundle.getBundle(module, Locale.getDefault(), getClass().getClassLoader());
      params = new LinkedHashMap<String, String>();
      Enumeration<String> keys = bundle.getKeys();
      while (keys.hasMoreElements()) {
         String key = keys.nextElement();
         if (key.endsWith(".default"))
            setParam(key.substring(0, key.length() - 8), bundle.getString(key));
      }
   }
   
   @Override
   public BufferedImageOp getFilter() {
      return op;
   }
   
   @Override
   public String getName() {
      String name = null;
      try {
         name = bundle.getString("Name");
      } catch (MissingResourceException e) {
         name = getClass().getSimpleName();
      }
      return name;
   }

   @Override
   public String getDescription() {
      String description = null;
      try {
         description = bundle.getString("Description");
      } catch (MissingResourceException e) {
         description = "The " + getName() + " filter.";
      }
      return description;
   }

   @Override
   public JPanel getUserInterface() {
      return new JPanel();
   }

   @Override
   public Map<String, String> getParams() {
      return params;
   }

   @Override
   public void setParam(String name, String value) {
      params.put(name, value);
   }
   
   protected final ResourceBundle getBundle() {
      return bundle;
   }
   
   protected String getLocalized(String key) {
      try {
         return bundle.getString(key);
      } catch (MissingResourceException e) {
         // Make a nice display
         char[] chars = key.toCharArray();
         String result = "" + chars[0];
         for (int i = 1; i < chars.length; i++) {
            char ch = chars[i];
            if (Character.isUpperCase(ch))
               result = result + ' ' + Character.toLowerCase(ch);
            else
               result += ch; 
         }
         return result;
      }
   }
   
   @Override
   public String toEffect() {
      if (getParams() == null || getParams().isEmpty())
         return getClass().getSimpleName();
      Set<Map.Entry<String, String>> entrySet = getParams().entrySet();
      String options = "[";
      for (Map.Entry<String,String> entry : entrySet) {
         String key = entry.getKey();
         options += key + "=" + entry.getValue() + ';';
      }
      options = options.substring(0, options.length() - 1) + "]";
      return getClass().getSimpleName() + options;
   }

   @Override
   public String toString() {
      if (getParams() == null || getParams().isEmpty())
         return getName();
      Set<Map.Entry<String, String>> entrySet = getParams().entrySet();
      String options = "[";
      for (Map.Entry<String,String> entry : entrySet) {
         String key = entry.getKey();
         try {
            key = bundle.getString(key);
         } catch (MissingResourceException ex) {}
         options += key + ": " + entry.getValue() + ';';
      }
      options = options.substring(0, options.length() - 1) + "]";
      return getName() + " " + options;
   }
}
