package com.alrevan.jsimplex.util;

import java.io.File;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves the hrefs of xsl:include, xsl:import and document() against the stylesheet file's
 * folder, since the stylesheet reaches the factory as text with no location of its own.
 */
public class SimpleURIResolver implements URIResolver {

    protected File _xsltFile;

    /**
     * @param xsltFile the stylesheet file, or null for text typed in the editor
     */
    public SimpleURIResolver(File xsltFile) {
        _xsltFile = xsltFile;
    }

    /**
     * Without a stylesheet file, a relative href resolves against the base given, or else the
     * working folder.
     */
    public Source resolve(String href, String base) throws TransformerException {
        try {
            java.net.URI baseUri;
            if (_xsltFile != null) {
                baseUri = _xsltFile.getAbsoluteFile().toURI();
            } else if (base != null && base.length() > 0) {
                baseUri = new java.net.URI(base);
            } else {
                baseUri = new File(System.getProperty("user.dir"), "").getAbsoluteFile().toURI();
            }
            String systemId = baseUri.resolve(href).toString();
            return new StreamSource(systemId);
        } catch (Exception e) {
            throw new TransformerException(e);
        }
    }
}
