// Stand-in for the vendor's com.Player.Core.PlayerSearchCore: record file types for a remote search.
package com.Player.Core;

public class PlayerSearchCore {
	public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 31;
	public static final int NPC_D_MON_REC_FILE_TYPE_GENERAL = 32;
	public static final int NPC_D_MON_REC_FILE_TYPE_MALUAL = 33;
	public static final int NPC_D_MON_REC_FILE_TYPE_ALARM = 34;
	public static final int NPC_D_MON_REC_FILE_TYPE_PROBE = 35;
}
