/*
 * Reformats MM/dd/yyyy text to yyyy-MM-dd, returning an empty string when the text cannot be
 * parsed; it uses the same steps as FormatDateForOP but is called as a plain method.
 */
package oracle.apps.aia.ods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extension functions that transform OD data into formats Siebel OP accepts
 */
public class SiebelOPODExtensionFunctions {
    public SiebelOPODExtensionFunctions() {

    }

    public String FormatODDateForSiebelOP(String strDate) {
        String strFormattedDate = "";
        SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            // Parsing starts at the beginning of the text and ignores anything after the date, so
            // a value with a time suffix still converts.
            Date dtField = dtFormat.parse(strDate);
            dtFormat.applyPattern("yyyy-MM-dd");
            strFormattedDate = dtFormat.format(dtField);
        } catch (ParseException e) {

        }
        return strFormattedDate;
    }
}
