/* Stand-in for GeoTools (org.geotools, not served): the name of a referencing object, "codespace:code". */
package org.geotools.referencing;

import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.ReferenceIdentifier;

public class NamedIdentifier implements ReferenceIdentifier {
    private final String codeSpace;
    private final String code;

    public NamedIdentifier(String codeSpace, String code) {
        this.codeSpace = codeSpace;
        this.code = code;
    }

    public String getCode() { return code; }
    public String getCodeSpace() { return codeSpace; }
    public String getVersion() { return null; }
    public Citation getAuthority() { return null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamedIdentifier && toString().equals(o.toString());
    }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() {
        return codeSpace == null ? String.valueOf(code) : codeSpace + ":" + code;
    }
}
