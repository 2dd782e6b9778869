/*
 * Stand-in for GeoTools referencing (gt-referencing is not served): base of the referencing objects
 * built over the GeoAPI 3.0 interfaces. Each object knows its name and authority code, and writes
 * itself as WKT 1 in the layout GeoTools uses.
 */
package org.geotools.referencing;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.geotools.referencing.wkt.Formatter;
import org.opengis.metadata.extent.Extent;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.util.GenericName;
import org.opengis.util.InternationalString;

public abstract class AbstractIdentifiedObject implements IdentifiedObject {
    protected final ReferenceIdentifier name;
    protected final Set<ReferenceIdentifier> identifiers;

    protected AbstractIdentifiedObject(Map<String, ?> properties) {
        Object n = properties == null ? null : properties.get(NAME_KEY);
        name = n instanceof ReferenceIdentifier ? (ReferenceIdentifier) n : new NamedIdentifier(null, n == null ? null : n.toString());
        Object ids = properties == null ? null : properties.get(IDENTIFIERS_KEY);
        identifiers = ids instanceof ReferenceIdentifier ? Collections.singleton((ReferenceIdentifier) ids) : Collections.<ReferenceIdentifier>emptySet();
    }

    protected AbstractIdentifiedObject(String name) {
        this(Collections.singletonMap(NAME_KEY, name));
    }

    public ReferenceIdentifier getName() { return name; }
    public Collection<GenericName> getAlias() { return Collections.emptySet(); }
    public Set<ReferenceIdentifier> getIdentifiers() { return identifiers; }
    public InternationalString getRemarks() { return null; }
    public Extent getDomainOfValidity() { return null; }
    public InternationalString getScope() { return null; }
    public InternationalString getAnchorPoint() { return null; }
    public Date getRealizationEpoch() { return null; }

    /** Writes the element body (after the name) and returns its WKT keyword. */
    public abstract String formatWKT(Formatter formatter);

    public String toWKT() {
        Formatter f = new Formatter();
        f.append(this);
        return f.toString();
    }

    @Override
    public String toString() { return toWKT(); }
}
