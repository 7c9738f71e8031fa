// Stand-in for the BPEL engine's XPath function exception.
package com.oracle.bpel.xml.xpath;

public class XPathFunctionException extends Exception {
    public XPathFunctionException(String message) {
        super(message);
    }
}
