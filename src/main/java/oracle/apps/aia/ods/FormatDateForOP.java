/*
 * An XPath extension function that reorders a date written as MM/dd/yyyy into yyyy-MM-dd. call
 * accepts exactly one argument, either a string or a DOM node whose text content is used. Any
 * other count or type raises XPathFunctionException.
 */
package oracle.apps.aia.ods;

import com.oracle.bpel.xml.xpath.IXPathContext;
import com.oracle.bpel.xml.xpath.IXPathFunction;
import com.oracle.bpel.xml.xpath.XPathFunctionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;

public class FormatDateForOP implements IXPathFunction {
    @Override
    public Object call(IXPathContext context, List list) throws XPathFunctionException {
        if (list.size() == 1) {
            if (list.get(0) instanceof String) {
                return (FormatDateForSiebelOP((String)list.get(0)));
            } else if (list.get(0) instanceof Node) {
                Node n = (Node)list.get(0);
                return (FormatDateForSiebelOP(n.getTextContent()));
            }
        }
        throw new XPathFunctionException("FormatDateForOP() requires one string arugment.");
    }

    /**
     * Text that does not begin with a parseable MM/dd/yyyy value gives an empty string.
     * SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls into the
     * next year instead of failing.
     */
    public String FormatDateForSiebelOP(String strDate) {
        String strFormattedDate = "";
        SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date dtField = dtFormat.parse(strDate);
            // The same formatter is switched to the output pattern. It is created on each call, so
            // concurrent calls share no state.
            dtFormat.applyPattern("yyyy-MM-dd");
            strFormattedDate = dtFormat.format(dtField);
        } catch (ParseException e) {

        }
        return strFormattedDate;
    }
}
