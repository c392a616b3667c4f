// Stand-in of the host platform: the metadata of entities and forms, from the host's
// host-metadata.properties and the project's metadata.properties; keys are "<entity or form>.<item>".
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EntityMetadataCache {
    private static final Properties META = new Properties();

    static {
        for (String file : new String[]{"/host-metadata.properties", "/metadata.properties"}) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream(file)) {
                META.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String meta(String name, String item) {
        return META.getProperty(name + "." + item);
    }

    /** The metadata of the entity or form, null when it is unknown. */
    public static MainEntityType getDataEntityType(String name) {
        boolean known = META.stringPropertyNames().stream().anyMatch(k -> k.startsWith(name + "."));
        return known ? new MainEntityType(name) : null;
    }
}
