// Stand-in for the vendor SDK's com.Player.Source.TFileOpOrder: a local-mode file order (0 = read, 1 = write).
package com.Player.Source;

public class TFileOpOrder {
	public int iOrderId;
	public int iRequId;
	public String sFileName;
	/** bytes to write; 0 deletes the file */
	public int iFileDataLen;
}
