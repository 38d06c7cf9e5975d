package com.alrevan.jsimplex.util;

import java.io.File;
import java.net.URI;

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
     * A relative href resolves against the base given (the module that holds it, once it has a
     * location), else against the stylesheet file, else against the working folder.
     */
    public Source resolve(String href, String base) throws TransformerException {
        try {
            URI baseUri;
            if (base != null && base.length() > 0) {
                baseUri = new URI(base);
            } else if (_xsltFile != null) {
                baseUri = _xsltFile.getAbsoluteFile().toURI();
            } else {
                baseUri = new File(System.getProperty("user.dir")).toURI();
            }
            return new StreamSource(baseUri.resolve(href).toString());
        } catch (Exception e) {
            throw new TransformerException(e);
        }
    }
}
