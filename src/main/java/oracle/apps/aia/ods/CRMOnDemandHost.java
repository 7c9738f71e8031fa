package oracle.apps.aia.ods;

/**
 * One row of SIEBELODHOST, with the OD and OP passwords already decrypted. Only the OD values are
 * read, so only they are kept.
 */
public class CRMOnDemandHost
{
    private String m_strODWSEndPoint;
    private String m_strODUserName;
    private String m_strODPassword;

    public CRMOnDemandHost(String strHostId, String strODWSEndPoint, String strODUserName, String strODPassword,
                           String strODXRefColumnName, String strExtSysId, String strOPWSEndPoint,
                           String strOPUserName, String strOPPassword)
    {
        m_strODWSEndPoint = strODWSEndPoint;
        m_strODUserName = strODUserName;
        m_strODPassword = strODPassword;
    }

    public String getODWSEndPoint()
    {
        return m_strODWSEndPoint;
    }

    public String getODUserName()
    {
        return m_strODUserName;
    }

    public String getODPassword()
    {
        return m_strODPassword;
    }
}
