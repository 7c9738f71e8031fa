package oracle.apps.aia.ods;

/**
 * One row of SIEBELODHOST, with the OD and OP passwords already decrypted.
 */
public class CRMOnDemandHost
{
    private String m_strHostId;
    private String m_strODWSEndPoint;
    private String m_strODUserName;
    private String m_strODPassword;
    private String m_strODXRefColumnName;
    private String m_strExtSysId;
    private String m_strOPWSEndPoint;
    private String m_strOPUserName;
    private String m_strOPPassword;

    public CRMOnDemandHost(String strHostId, String strODWSEndPoint, String strODUserName, String strODPassword,
                           String strODXRefColumnName, String strExtSysId, String strOPWSEndPoint,
                           String strOPUserName, String strOPPassword)
    {
        m_strHostId = strHostId;
        m_strODWSEndPoint = strODWSEndPoint;
        m_strODUserName = strODUserName;
        m_strODPassword = strODPassword;
        m_strODXRefColumnName = strODXRefColumnName;
        m_strExtSysId = strExtSysId;
        m_strOPWSEndPoint = strOPWSEndPoint;
        m_strOPUserName = strOPUserName;
        m_strOPPassword = strOPPassword;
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
