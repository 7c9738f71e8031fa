package oracle.aps.aia.core.odop.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.xml.sax.InputSource;

public class JAXBUtil {

	private JAXBUtil() {

	}

	/**
	 * Generic method to dynamically convert a java object to an XML string
	 * <p>
	 * Creates a JAXBContext for the given package name at runtime. Initialization of
	 * Jaxbcontext and Marshaller performed for every call, but can optimize by
	 * caching the JAXBContext object on the basis of the package name
	 * </p>
	 * 
	 * @param object
	 *            The object to be converted
	 * @param objectPackage
	 *            object's package name  
	 *            
	 * 
	 */
	public static String getXMLString(Object object, String objectPackage) {
		// On failure the error is logged and the text written so far, possibly empty, is returned
		// instead of an exception being thrown.
		StringWriter stringWriter = new StringWriter();
		try {
			// A new context is built on every call. objectPackage must be a package JAXB can load
			// as a context path, with an ObjectFactory or jaxb.index, or newInstance fails.
			JAXBContext jaxbContext = JAXBContext.newInstance(objectPackage);
			Marshaller marshaller = jaxbContext.createMarshaller();
			// Formatted output
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);
			marshaller.marshal(object, stringWriter);
		} catch (JAXBException e) {
			LogUtil.error(JAXBUtil.class,
					"Error In JAXBUtil.getXMLString() Operation", e);
		}
		LogUtil.debug(JAXBUtil.class,
				"IN JAXBUtil" + stringWriter.toString());

		LogUtil.debug(JAXBUtil.class,
				"IN JAXBUtil" + stringWriter.toString());
		return stringWriter.toString();
	}

	/**
	 * Generic method to dynamically convert a Java object from an XML string
	 * <p>
	 * xmlString passed in has to be well-formed
	 * 
	 * @param xmlString
	 *            The XML to be converted
	 * @param objectPackage
	 *            object's package name
	 */
	public static Object getObject(String xmlString, String objectPackage) {

		// Any exception, including one caused by a null xmlString, is logged and gives null, so
		// callers must handle a null result.
		Object object = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(objectPackage);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			StringReader stringReader = new StringReader(xmlString);
			InputSource inputSource = new InputSource(stringReader);

			object = unmarshaller.unmarshal(inputSource);
		} catch (Exception e) {
			LogUtil.error(JAXBUtil.class,
					"Error In JAXBHandler.getObject() Operation", e);

		}

		return object;
	}
}
