/*
 * Integer codes for a batch's state: in progress, succeeded or failed.
 */
package oracle.apps.aia.siebel;

public interface BATCHSTATUS
{
  public static final int IN_PROGRESS = 1;
  public static final int SUCCEEDED   = 2;
  public static final int FAILED      = 3;
}
