/*
 * Wraps the JAXP parser, serializer and schema validator behind static methods. These read XML
 * from files or streams, build empty documents, validate files against an XSD, and write
 * documents, optionally through an XSLT stylesheet. The factories, the default transformer and the
 * document builder are created lazily on first use and then shared; every public method is
 * synchronized on the class, so those shared objects serve one caller at a time. Writing to a path
 * goes to a temporary file wrapped in a UTF-8 writer and fed to the transformer, while reading
 * with an XSD validates the file before parsing it.
 */
package com.syrelio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;

public class XmlBuilder
{
    /**
     * Factory and no-argument transformer, created once by initializeTransformer; the shared
     * transformer is an identity transform that serializes the DOM unchanged.
     */
    private static TransformerFactory transformerFactory = null;
    private static Transformer        transformer = null;

    /**
     * Created once by initializeBuilder and reused for every parse and every new document.
     */
    private static DocumentBuilderFactory documentBuilderFactory = null;
    private static DocumentBuilder        documentBuilder = null;

    private static SchemaFactory schemaFactory = null;


    /**
     * Uses the shared identity transformer unless an XSLT path is given, in which case a new
     * transformer is compiled from that stylesheet on each call. Parameters are set on whichever
     * transformer is used. Returns false on any failure, and the writer is closed only after a
     * successful transform.
     */
    public static synchronized boolean writeDocument (Document document, Writer writer, String xsltPathname, Map<String,String> xsltParameterMap) {
        boolean success = false;
        if (XmlBuilder.initializeTransformer()) {
            Transformer transformerCurrent = XmlBuilder.transformer;
            if (xsltPathname != null) {
                try {
                    transformerCurrent = XmlBuilder.transformerFactory.newTransformer(new StreamSource(new File(xsltPathname)));
                }
                catch (Exception exception) {
                    Log.write("ERROR: Cannot create XSL transformer writing XML document (" + exception + ")");
                    return (success);
                }
            }
            if (xsltParameterMap != null) {
                try {
                    Iterator<String> parameterNameIterator = xsltParameterMap.keySet().iterator();
                    while (parameterNameIterator.hasNext()) {
                        String parameterName = parameterNameIterator.next();
                        String parameterValue = xsltParameterMap.get(parameterName);
                        transformerCurrent.setParameter(parameterName, parameterValue);
                    }
                }
                catch (Exception exception) {
                    Log.write("ERROR: Cannot process XSL parameters writing XML document (" + exception + ")");
                    return (success);
                }
            }
            try {
                DOMSource domSource = new DOMSource(document);
                StreamResult streamResult = new StreamResult(writer);
                // UTF-8 here matches the encoding of the writer built by the stream overload, so
                // the XML declaration agrees with the bytes written.
                transformerCurrent.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformerCurrent.transform(domSource, streamResult);
                // Closing an OutputStreamWriter also closes the stream it wraps.
                writer.close();
                success = true;
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot write XML document (" + exception + ")");
            }
        }
        return (success);
    }

    /**
     * Wraps the stream in a UTF-8 writer; the writer overload closes the stream only when writing
     * succeeds.
     */
    public static synchronized boolean writeDocument (Document document, OutputStream outputStream, String xsltPathname, Map<String,String> xsltParameterMap)
    {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(outputStream, "UTF8");
        }
        catch (Exception exception) {
            Log.write("ERROR: Cannot write to XML stream (" + exception + ")");
            return (false);
        }
        return (XmlBuilder.writeDocument(document, writer, xsltPathname, xsltParameterMap));
    }

    /**
     * Writes to a temporary file in the target's directory first, so a failed transform leaves the
     * existing file untouched; only then is the target deleted and replaced by renaming. A bare
     * file name resolves against the working directory, so the temporary file goes there.
     */
    public static synchronized boolean writeDocument (Document document, String pathname, String xsltPathname, Map<String,String> xsltParameterMap) {
        boolean success = false;
        try {
            File file = new File(pathname);
            File directory = file.getAbsoluteFile().getParentFile();
            // Creating the temporary file in the target's own directory keeps the later rename
            // within one directory.
            File temporaryFile = File.createTempFile("temp_", ".xml", directory);
            FileOutputStream outputStream = new FileOutputStream(temporaryFile);

            if (XmlBuilder.writeDocument(document, outputStream, xsltPathname, xsltParameterMap)) {
                outputStream.close();
                // The old target is removed first because File.renameTo may fail on some platforms
                // when the destination exists.
                file.delete();
                if (temporaryFile.renameTo(file))
                {
                    // Sets read and execute permission for the owner only; both calls must succeed
                    // for the write to count as successful, even though the file is already in
                    // place.
                    if (file.setReadable(true, true) && file.setExecutable(true, true))
                    {
                        success = true;
                    }
                    else
                    {
                        Log.write("ERROR: Cannot write to XML file " + pathname + " (cannot set permissions for "+file.getAbsolutePath()+")");
                    }
                }
                else
                {
                    Log.write("ERROR: Cannot write to XML file " + pathname + " (cannot rename "+temporaryFile.getAbsolutePath()+" to "+file.getAbsolutePath()+")");
                }
            }
            else {
                // On a failed write the stream is closed and the target file is left as it was.
                outputStream.close();
            }
        }
        catch (Exception exception) {
            Log.write("ERROR: Cannot write to XML file " + pathname + " (" + exception + ")");
        }
        return (success);
    }

    /**
     * Compiles the XSD on every call and validates the file as a stream, returning true only if
     * validation throws nothing. The input stream is closed in finally whether or not validation
     * passed.
     */
    public static synchronized boolean validateDocument (String pathnameXML, String pathnameXSD) {
        boolean success = false;
        if (XmlBuilder.initializeSchema()) {
            Schema schema = null;
            try {
                schema = XmlBuilder.schemaFactory.newSchema(new File(pathnameXSD));
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot create schema from " + pathnameXSD + " (" + exception + ")");
                return (success);
            }
            Validator validator = schema.newValidator();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(pathnameXML));
                validator.validate(new StreamSource(fileInputStream));
                success = true;
            }
            catch (Exception exception) {
                Log.write("ERROR: Validating " + pathnameXML + " by " + pathnameXSD + " failed (" + exception + ")");
            }
            finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    }
                    catch (Exception exception) {
                    }
                }
            }
        }
        return (success);
    }

    /**
     * Both read overloads return null, logging the cause, when the builder cannot be created or
     * the content fails to parse.
     */
    public static synchronized Document readDocument (InputStream inputStream) {
        Document document = null;
        if (XmlBuilder.initializeBuilder()) {
            try {
                document = XmlBuilder.documentBuilder.parse(inputStream);
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot parse XML file from stream (" + exception + ")");
            }
        }
        return (document);
    }

    public static synchronized Document readDocument (String pathname) {
        Document document = null;
        if (XmlBuilder.initializeBuilder()) {
            try {
                document = XmlBuilder.documentBuilder.parse(new File(pathname));
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot parse XML file " + pathname + " (" + exception + ")");
            }
        }
        return (document);
    }

    /**
     * Returns null if validation fails; otherwise the file is opened and parsed a second time.
     */
    public static synchronized Document readDocument (String pathnameXML, String pathnameXSD) {
        Document document = null;
        if (XmlBuilder.validateDocument(pathnameXML, pathnameXSD)) {
            document = XmlBuilder.readDocument(pathnameXML);
        }
        return (document);
    }

    /**
     * Returns a new empty document declared as XML 1.0 and standalone, or null when the builder
     * cannot be created.
     */
    public static synchronized Document buildDocument () {
        Document document = null;
        if (XmlBuilder.initializeBuilder()) {
            try {
                document = XmlBuilder.documentBuilder.newDocument();
                document.setXmlVersion("1.0");
                document.setXmlStandalone(true);
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot build XML document (" + exception + ")");
            }
        }
        return (document);
    }


    /**
     * Each object is created only while its field is null, so after a failure the next call tries
     * again; a factory created before a later failure is kept.
     */
    private static synchronized boolean initializeTransformer () {
        if (XmlBuilder.transformerFactory == null) {
            try {
                XmlBuilder.transformerFactory = TransformerFactory.newInstance();
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot create transformer factory writing XML document (" + exception + ")");
                return (false);
            }
        }
        if (XmlBuilder.transformer == null) {
            try {
                XmlBuilder.transformer = XmlBuilder.transformerFactory.newTransformer();
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot create default transformer writing XML document (" + exception + ")");
                return (false);
            }
        }
        return (true);
    }

    private static synchronized boolean initializeBuilder () {
        if (XmlBuilder.documentBuilderFactory == null) {
            try {
                XmlBuilder.documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // Namespace awareness gives parsed elements their namespace URIs and local names.
                XmlBuilder.documentBuilderFactory.setNamespaceAware(true);
                // Keep parsed documents from pulling in external entities or DTDs
                try {
                    XmlBuilder.documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    XmlBuilder.documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    XmlBuilder.documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                }
                catch (Exception exception) {
                    // A parser that rejects any of these features is still used, with only a
                    // warning logged.
                    Log.write("WARNING: Cannot restrict external entities parsing XML file (" + exception + ")");
                }
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot create document builder factory parsing XML file (" + exception + ")");
                return (false);
            }
        }
        if (XmlBuilder.documentBuilder == null) {
            try {
                XmlBuilder.documentBuilder = XmlBuilder.documentBuilderFactory.newDocumentBuilder();
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot create document builder parsing XML file (" + exception + ")");
                return (false);
            }
        }
        return (true);
    }

    /**
     * Creates the W3C XML Schema factory once; the schema itself is compiled per call in
     * validateDocument.
     */
    private static synchronized boolean initializeSchema () {
        if (XmlBuilder.schemaFactory == null) {
            try {
                XmlBuilder.schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            }
            catch (Exception exception) {
                Log.write("ERROR: Cannot create schema factory validating XML file (" + exception + ")");
                return (false);
            }
        }
        return (true);
    }

}
