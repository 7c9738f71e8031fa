// Does the BPEL engine's part for the extension classes it loads: the XPath and XSLT date
// functions, the two fault-policy actions, and the system error code list printed back as XML.
// Run: java -cp 'target/classes:target/lib/*' examples/EngineExtensions.java
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.oracle.bpel.client.config.faultpolicy.BPELFault;
import com.oracle.bpel.client.config.faultpolicy.IFaultRecoveryContext;
import com.oracle.bpel.xml.xpath.XPathFunctionException;
import oracle.apps.aia.ods.FormatDateForOP;
import oracle.apps.aia.ods.SiebelOPODExtensionFunctions;
import oracle.aps.aia.core.odop.eh.CustomBPELJavaAction;
import oracle.aps.aia.core.odop.eh.IntegrationShutDownBPELJavaAction;
import oracle.aps.aia.core.odop.eh.SystemErrorCode;
import oracle.aps.aia.core.odop.util.JAXBUtil;
import oracle.xml.parser.v2.XMLElement;

public class EngineExtensions {
    /**
     * Builds the recovery context that the fault actions receive. Its fault is a "remoteFault"
     * whose "code" part is "500" and whose "summary" part is the text passed in. The other three
     * getters return fixed values, so calls differ only in that summary.
     */
    static IFaultRecoveryContext context(String summary) {
        Map parts = new HashMap();
        parts.put("code", new XMLElement("code", "500"));
        parts.put("summary", new XMLElement("summary", summary));
        BPELFault fault = new BPELFault("remoteFault", parts);
        return new IFaultRecoveryContext() {
            public BPELFault getFault() { return fault; }
            public String getProcessId() { return "SyncAccountProcess"; }
            public long getInstanceId() { return 42; }
            public String getPartnerLinkName() { return "SiebelAccountService"; }
        };
    }

    public static void main(String[] args) throws Exception {
        FormatDateForOP xpath = new FormatDateForOP();
        // The XPath function is called with a null context and a one-item argument list. The next
        // call passes a DOM text node instead of a string, and both go through the same entry
        // point.
        System.out.println("String 03/15/2024: " + xpath.call(null, Arrays.asList("03/15/2024")));
        Object node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createTextNode("03/15/2024");
        System.out.println("Text node 03/15/2024: " + xpath.call(null, Arrays.asList(node)));
        // The result is printed between quotes because an unparsable date gives an empty string
        // rather than an exception, and the quotes keep that empty result visible.
        System.out.println("Unparsable date: '" + xpath.call(null, Arrays.asList("15.03.2024")) + "'");
        try {
            // Two arguments make call throw XPathFunctionException, so this path prints the
            // exception message instead of a result.
            xpath.call(null, Arrays.asList("03/15/2024", "extra"));
        } catch (XPathFunctionException e) {
            System.out.println("Two arguments: " + e.getMessage());
        }
        System.out.println("XSLT 12/31/2023: " + new SiebelOPODExtensionFunctions().FormatODDateForSiebelOP("12/31/2023"));

        // The two handleBPELFault calls differ only in the summary text. Any difference between
        // their printed results therefore comes from how the action reads that summary.
        System.out.println("Listed code: " + new CustomBPELJavaAction().handleBPELFault(context("Connection lost (ORA-03113)")));
        System.out.println("No listed code: " + new CustomBPELJavaAction().handleBPELFault(context("Invalid account name")));
        System.out.println("Shutdown action: " + new IntegrationShutDownBPELJavaAction().handleBPELFault(context("retries exhausted")));

        SystemErrorCode codes = new SystemErrorCode();
        codes.setErrorCodes(Arrays.asList("SBL-EAI-04376", "ORA-12541"));
        // The second argument is the package name handed to JAXBUtil for marshalling the error
        // code list into the printed XML.
        System.out.println(JAXBUtil.getXMLString(codes, "oracle.aps.aia.core.odop.eh"));
    }
}
