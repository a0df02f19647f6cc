/*
 * Stand-in for the AIDE IDE's debug runtime (adrt), a host program that is not rebuilt here.
 * Every activity calls onContext; the real one forwards logcat to the IDE. This one does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader
{
	public static void onContext(Context context, String ide)
	{
	}
}
