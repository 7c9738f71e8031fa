/*
 * Tests the two date conversions, which read MM/dd/yyyy and write yyyy-MM-dd. The XPath function
 * is called through call and the XSLT function directly.
 */
package oracle.apps.aia.ods;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import com.oracle.bpel.xml.xpath.XPathFunctionException;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DateFunctionsTest {
    @Test
    public void xpathFunctionConvertsAStringOrANodeAndRefusesOtherArguments() throws Exception {
        FormatDateForOP f = new FormatDateForOP();
        // Worked example: "03/15/2024" becomes "2024-03-15".
        assertEquals("2024-03-15", f.call(null, Arrays.asList("03/15/2024")));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        assertEquals("2024-03-15", f.call(null, Arrays.asList(doc.createTextNode("03/15/2024"))));
        Element element = doc.createElement("date");
        element.setTextContent("03/15/2024");
        // For an element, the function uses the element's text content, the same as for a bare
        // text node.
        assertEquals("an element's text", "2024-03-15", f.call(null, Arrays.asList(element)));
        // Input that is already ISO does not match the expected MM/dd/yyyy pattern and gives ""
        // rather than an exception.
        assertEquals("unparsable", "", f.call(null, Arrays.asList("2024-03-15")));
        try {
            f.call(null, Arrays.asList("03/15/2024", "03/16/2024"));
            fail("two arguments");
        } catch (XPathFunctionException expected) {
            // Only the start of the message is pinned, so the text after "requires one string" may
            // change.
            assertTrue(expected.getMessage().startsWith("FormatDateForOP() requires one string"));
        }
    }

    @Test
    public void xsltFunctionConvertsODDates() {
        SiebelOPODExtensionFunctions f = new SiebelOPODExtensionFunctions();
        assertEquals("2023-12-31", f.FormatODDateForSiebelOP("12/31/2023"));
        // The XSLT function also returns "" for text it cannot parse.
        assertEquals("", f.FormatODDateForSiebelOP("not a date"));
    }
}
