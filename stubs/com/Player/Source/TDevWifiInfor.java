// Stand-in for the vendor SDK's com.Player.Source.TDevWifiInfor: a device's Wi-Fi settings.
package com.Player.Source;

public class TDevWifiInfor {
	public int bEnable, bDhcpEnable, bFieldEnable_AuthType;
	public String sWifiSSID, sWifiPwd, sIpaddr, sNetmask, sGateway;
}
