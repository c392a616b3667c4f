// Stand-in of the host platform: an entity's metadata, read from the metadata files (see EntityMetadataCache).
package kd.bos.entity;

import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MainOrgProp;

public class MainEntityType {
    private final String name;

    MainEntityType(String name) {
        this.name = name;
    }

    public String getDBRouteKey() {
        return EntityMetadataCache.meta(name, "route");
    }

    public String getMainOrg() {
        return EntityMetadataCache.meta(name, "mainorg");
    }

    public FieldProp getProperty(String field) {
        // Only the main org field has a property here; the platform gives every field's property.
        return field.equals(getMainOrg()) ? new MainOrgProp(field, EntityMetadataCache.meta(name, "orgfunc")) : null;
    }
}
