package oracle.apps.aia.ods;

/**
 * Named settings of the OnDemand integration, read from SIEBELBPELCONFIG for all hosts.
 */
public class CRMOnDemandConfig
{
    /**
     * Returns "" when the parameter has no row.
     */
    public String GetCRMOnDemandConfigValue(String strName)
    {
        String strValue = new SiebelBPELHardConfig().getValueForParam(strName);
        return (strValue == null) ? "" : strValue.trim();
    }
}
