package com.alrevan.jsimplex.controller;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Performs XML Transformation Using XSLT
 */
public class SimpleTransform  {
    /**
     * System property that TransformerFactory.newInstance() reads to choose the implementation
     * class.
     */
    protected static final String TRANSFORMER = "javax.xml.transform.TransformerFactory";   // NON-NLS
    protected static String _defaultTransformer = null;


    static {
        // Captured once at class load so that "${default}" can restore it after later calls have
        // overwritten the property.
        _defaultTransformer = System.getProperty(TRANSFORMER);
    }
    private SimpleTransform() {                                                    
    }

    /**
     * Performs the transformation
     * @param source java.io.Reader  (must extend java.io.Reader)
     * @param stylesheet reader for the XSLT stylesheet
     * @param writer java.io.Writer (must extend java.io.Writer)
     * @param resolver resolution for static data and entity resolution
     * @param transformerName transformer factory class name, or "${default}" for the startup default
     * @throws TransformerException
     * @throws TransformerConfigurationException
     */
    public static void transform(Reader source, Reader stylesheet, Writer writer, URIResolver resolver, String transformerName)
            throws TransformerException, TransformerConfigurationException {
        
        // The property is JVM-wide, so each call changes the factory used by every later
        // newInstance(), including getDomDocument. Removing the property lets JAXP fall back to
        // its normal lookup.
        if("${default}".equals(transformerName) ) {
            if(_defaultTransformer == null) {
                System.getProperties().remove(TRANSFORMER);
            }
            else {
                System.setProperty(TRANSFORMER, _defaultTransformer);
            }
            
        }
        else {            
            System.setProperty(TRANSFORMER, transformerName);
        }        

        TransformerFactory transformerFactory = TransformerFactory.newInstance();

        // The resolver is set on both objects: the factory uses it for includes and imports while
        // compiling the stylesheet, and the transformer uses it for document() calls at run time.
        transformerFactory.setURIResolver(resolver);

        Transformer transformer = transformerFactory.newTransformer(new StreamSource(stylesheet));
        transformer.setURIResolver(resolver);

        transformer.transform(new StreamSource(source), new StreamResult(writer));
    }

    /**
     * Parses xml into a DOM through an identity transform. It returns null, after printing the
     * stack trace, if parsing fails.
     */
    public static Document getDomDocument(String xml) {
         Document domDoc = null;

        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            DOMResult result = new DOMResult();
            transformer.transform(new StreamSource(new StringReader(xml)), result);

            domDoc = (Document) result.getNode();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return domDoc;

    }


}
