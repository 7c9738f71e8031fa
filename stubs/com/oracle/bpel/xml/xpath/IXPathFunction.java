// Stand-in for the BPEL engine's XPath extension-function API: only what this project calls.
package com.oracle.bpel.xml.xpath;

import java.util.List;

public interface IXPathFunction {
    Object call(IXPathContext context, List args) throws XPathFunctionException;
}
