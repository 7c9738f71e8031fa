/*
 * Gives fault-policy actions a hand-built context whose fault carries a parts map. The custom
 * action is expected to answer "RETRY" only when the "summary" part is an XMLElement whose text
 * holds a listed error code. A plain String summary, or no parts at all, gets the same answer as
 * an unlisted code. The tests also check the error-code list read from the class path and the JAXB
 * round trip of SystemErrorCode.
 */
package oracle.aps.aia.core.odop.eh;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.oracle.bpel.client.config.faultpolicy.BPELFault;
import com.oracle.bpel.client.config.faultpolicy.IFaultRecoveryContext;
import oracle.aps.aia.core.odop.util.JAXBUtil;
import oracle.xml.parser.v2.XMLElement;
import org.junit.Test;

public class FaultActionsTest {
    /**
     * The fault name and ids are fixed, and only the parts vary between cases.
     */
    private static IFaultRecoveryContext context(Map parts) {
        BPELFault fault = new BPELFault("remoteFault", parts);
        return new IFaultRecoveryContext() {
            public BPELFault getFault() { return fault; }
            public String getProcessId() { return "P1"; }
            public long getInstanceId() { return 7; }
            public String getPartnerLinkName() { return "PL"; }
        };
    }

    private static Map summary(Object summary) {
        Map parts = new HashMap();
        parts.put("summary", summary);
        return parts;
    }

    @Test
    public void customActionRetriesOnlyListedSystemErrors() {
        CustomBPELJavaAction action = new CustomBPELJavaAction();
        assertEquals("RETRY", action.handleBPELFault(context(summary(new XMLElement("summary", "lost (ORA-03113) here")))));
        String fallback = action.handleBPELFault(context(summary(new XMLElement("summary", "Invalid account"))));
        // The fallback is not pinned to a literal; the later cases only have to match it.
        assertNotEquals("RETRY", fallback);
        assertEquals("summary not an XMLElement", fallback, action.handleBPELFault(context(summary("lost (ORA-03113) here"))));
        assertEquals("fault without parts", fallback, action.handleBPELFault(context(new HashMap())));
    }

    @Test
    public void shutDownActionAborts() {
        assertEquals("ABORT", new IntegrationShutDownBPELJavaAction().handleBPELFault(context(new HashMap())));
    }

    @Test
    public void errorCodeListIsLoadedFromTheClassPath() {
        assertTrue(ErrorCodeListHandler.checkForSystemErrorCodeInTheFaultMessage("failed (SBL-EAI-04376)"));
        assertFalse(ErrorCodeListHandler.checkForSystemErrorCodeInTheFaultMessage("failed (SBL-DAT-00382)"));
        // System.out is swapped to capture what main prints and is put back in finally, so a
        // failure cannot leave later output going into the buffer.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            ErrorCodeListHandler.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("true", printed.toString().trim());
    }

    @Test
    public void errorCodesPrintBackToXmlAndReadAgain() {
        SystemErrorCode codes = new SystemErrorCode();
        codes.setErrorCodes(Arrays.asList("A-1", "B-2"));
        String xml = JAXBUtil.getXMLString(codes, "oracle.aps.aia.core.odop.eh");
        assertTrue(xml.contains("<errorCodes>B-2</errorCodes>"));
        // Reading the XML back gives the codes in their original order.
        assertEquals(Arrays.asList("A-1", "B-2"), ((SystemErrorCode) JAXBUtil.getObject(xml, "oracle.aps.aia.core.odop.eh")).getErrorCodes());
    }
}
