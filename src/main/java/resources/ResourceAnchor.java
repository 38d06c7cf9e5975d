package resources;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Anchor for the resources that lie beside this class: the strings bundle, the images and the
 * licence file, and the place of the per-user settings file.
 */
public class ResourceAnchor {

    /**
     * The strings bundle, strings.properties beside this class.
     */
    protected static final ResourceBundle _strings = ResourceBundle.getBundle("resources.strings");

    private ResourceAnchor() {
    }

    /**
     * Returns the string for the key.
     */
    public static String text(String key) {
        return _strings.getString(key);
    }

    /**
     * Returns the string for the key with {0}, {1}... replaced by the arguments.
     */
    public static String text(String key, String[] args) {
        return MessageFormat.format(text(key), (Object[]) args);
    }

    /**
     * Returns the image of that name beside this class.
     */
    public static ImageIcon getImageIcon(String name) {
        return new ImageIcon(ResourceAnchor.class.getResource(name));
    }

    /**
     * Returns the resource of that name beside this class, or null when there is none.
     */
    public static InputStream getInputStream(String name) {
        return ResourceAnchor.class.getResourceAsStream(name);
    }

    /**
     * Splits the comma-separated list into a Vector of its values.
     */
    public static Vector getVectorOfValues(String list) {
        Vector values = new Vector();
        StringTokenizer st = new StringTokenizer(list, ",");
        while (st.hasMoreTokens()) {
            values.add(st.nextToken().trim());
        }
        return values;
    }

    /**
     * Returns the per-user settings file, user.home/.jsimplex/jsimplex_config.xml. The first call
     * creates it as a copy of the default settings; null when it can't be had.
     */
    public static File getConfigFile() {
        File file = new File(System.getProperty("user.home"), ".jsimplex/jsimplex_config.xml");
        if (!file.exists()) {
            try (InputStream in = ResourceAnchor.class.getResourceAsStream("/jsimplex_config.xml")) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }
}
