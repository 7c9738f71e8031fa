// Stand-in for the BPEL engine's XPath evaluation context; the engine hands it to each call.
package com.oracle.bpel.xml.xpath;

public interface IXPathContext {
}
